/*
 * Carries Attachment items in a list that is empty when no value is passed.
 */
package org.telvara.projects.api

import org.telvara.android.model.Attachment

data class AttachmentListResponse(val attachments: List<Attachment> = emptyList())
