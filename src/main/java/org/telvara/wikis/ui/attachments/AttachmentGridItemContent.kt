/*
 * Builds the cell for the attachment at one index. Opening an image passes its id to
 * onOpenImageAt; other types are downloaded with the token instead. Only the cell whose id equals
 * deletingId shows as deleting; a null deletingId marks none.
 */
package org.telvara.wikis.ui.attachments

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import org.telvara.wikis.model.Attachment

// Content of one attachment cell in the lazy grid.
internal class AttachmentGridItemContent(
    private val items: List<Attachment>,
    private val baseURL: String,
    private val deletingId: String?,
    private val onOpenImageAt: (String) -> Unit,
    private val context: Context,
    private val token: String,
    private val onRequestDelete: (Attachment) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Each items[index] reads the list captured at construction; an index past its end throws.
        AttachmentGridCell(
            attachment = items[index],
            baseURL = baseURL,
            isDeleting = deletingId == items[index].id,
            onOpen = {
                if (isImage(contentType = items[index].type)) {
                    onOpenImageAt(items[index].id)
                } else {
                    // baseURL is joined without a separator: a base ending /v1/ and id 7 give
                    // .../v1/attachments/7. Blank types download as application/octet-stream.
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
    }
}
