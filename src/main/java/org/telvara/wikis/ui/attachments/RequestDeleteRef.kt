/*
 * A one-argument function value that forwards each attachment it receives to the view model's
 * requestDelete.
 */
package org.telvara.wikis.ui.attachments

import org.telvara.wikis.model.Attachment

class RequestDeleteRef(
    private val viewModel: AttachmentsViewModel,
) : (Attachment) -> Unit {
    override operator fun invoke(attachment: Attachment) {
        viewModel.requestDelete(attachment = attachment)
    }
}
