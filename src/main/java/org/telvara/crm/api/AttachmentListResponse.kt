/*
 * Wraps a list of attachments, empty by default when none are supplied.
 */
package org.telvara.crm.api

import org.telvara.android.model.Attachment

data class AttachmentListResponse(
    val attachments: List<Attachment> = emptyList(),
)
