/*
 * Feeds the attachments, mapped through the caller's URL functions, into a MediaGrid and keeps the
 * tapped index as the only state. While that index is set, a full-screen black dialog shows a
 * pager over all attachments, starting at that index, with a position counter on top. Dismissing
 * the dialog clears the index.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import org.telvara.android.R
import org.telvara.android.model.Attachment

/** Attachments as a [MediaGrid] of thumbnails; a tap opens them full size, swipeable. */
@Composable
fun AttachmentGallery(
    attachments: List<Attachment>,
    urlFor: (Attachment) -> String,
    thumbnailFor: (Attachment) -> String,
    modifier: Modifier = Modifier,
) {
    // Index into attachments of the image opened full size; null means the viewer is closed.
    var open by remember { mutableStateOf<Int?>(null) }
    // The three mapped lists keep the order of attachments, so an index from onClick points at the
    // same attachment.
    MediaGrid(
        urls = attachments.map(urlFor),
        onClick = { open = it },
        modifier = modifier,
        thumbs = attachments.map(thumbnailFor),
        descriptions = attachments.map { it.name.orEmpty() },
    )
    open?.let { start ->
        Dialog(onDismissRequest = { open = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // The page count is read from the list on each call, and initialPage applies only when
            // the pager state is first created.
            val pager = rememberPagerState(initialPage = start) { attachments.size }
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                HorizontalPager(pager, Modifier.fillMaxSize()) { page ->
                    AsyncImage(
                        model = urlFor(attachments[page]),
                        contentDescription = attachments[page].name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                }
                // Pages are zero-based, so the first of three shows as 1 of 3.
                Text(
                    stringResource(R.string.lightbox_position, pager.currentPage + 1, attachments.size),
                    color = Color.White,
                    modifier = Modifier.align(Alignment.TopCenter).padding(16.dp),
                )
            }
        }
    }
}
