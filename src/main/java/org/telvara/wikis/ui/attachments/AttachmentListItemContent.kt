/*
 * Builds the row for the attachment at one index. Opening an image hands its id to onOpenImageAt,
 * while every other type starts a download authorised with the token. The row shows as deleting
 * only when its id equals deletingId, so a null deletingId marks none.
 */
package org.telvara.wikis.ui.attachments

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import org.telvara.wikis.model.Attachment

// Content of one attachment row in the lazy list, followed by a divider.
internal class AttachmentListItemContent(
    private val items: List<Attachment>,
    private val baseURL: String,
    private val deletingId: String?,
    private val onOpenImageAt: (String) -> Unit,
    private val context: Context,
    private val token: String,
    private val onRequestDelete: (Attachment) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] is read from the list captured at construction; an index past its end
        // throws.
        AttachmentListRow(
            attachment = items[index],
            baseURL = baseURL,
            isDeleting = deletingId == items[index].id,
            onOpen = {
                if (isImage(contentType = items[index].type)) {
                    onOpenImageAt(items[index].id)
                } else {
                    // baseURL is joined with no separator: a base ending /v1/ and id 7 give
                    // .../v1/attachments/7. A blank type is sent as application/octet-stream.
                    startAttachmentDownload(
                        context = context,
                        url = "$baseURL${"attachments/${items[index].id}"}",
                        filename = items[index].name,
                        contentType = items[index].type.ifBlank { "application/octet-stream" },
                        token = token,
                    )
                }
            },
            onDelete = { onRequestDelete(items[index]) },
        )
        // Every row, the last one included, is followed by a divider.
        HorizontalDivider()
    }
}
