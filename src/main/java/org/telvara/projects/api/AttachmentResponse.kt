/*
 * Wraps one Attachment and falls back to a default Attachment instance when no argument is given.
 */
package org.telvara.projects.api

import org.telvara.android.model.Attachment

data class AttachmentResponse(val attachment: Attachment = Attachment(""))
