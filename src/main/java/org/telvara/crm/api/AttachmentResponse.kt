/*
 * Carries a single attachment, falling back to a default-built one when none is given.
 */
package org.telvara.crm.api

import org.telvara.android.model.Attachment

data class AttachmentResponse(
    val attachment: Attachment = Attachment(""),
)
