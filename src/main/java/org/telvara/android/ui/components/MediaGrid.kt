/*
 * Draws a tappable grid of remote images for a list of URLs, choosing its layout from how many
 * items will be shown. The count is the list size capped at maxCount: one item fills a 200dp tile,
 * two sit side by side, and three or more put a wide first tile above a row of smaller tiles. Each
 * tile loads its thumbnail when one exists at that index, otherwise the full URL, and passes its
 * index to onClick. When items are cut off by the cap, the last visible tile shows a dimmed
 * overlay with the hidden count.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import org.telvara.android.R

/**
 * 1/2/3/4+ media grid. Tiles prefer `thumbs` and fall back to `urls`
 * (`thumbs` optional); `onClick` gets the tapped index.
 */
@Composable
fun MediaGrid(
    urls: List<String>,
    onClick: (index: Int) -> Unit,
    modifier: Modifier = Modifier,
    thumbs: List<String>? = null,
    descriptions: List<String>? = null,
    maxCount: Int = 4,
) {
    // An empty list draws nothing, which also keeps urls[0] below from throwing.
    if (urls.isEmpty()) return
    // Caps the visible tiles, e.g. 7 URLs with the default maxCount of 4 gives count 4.
    val count = minOf(urls.size, maxCount)
    val shape = RoundedCornerShape(10.dp)

    // The fallback works per index, so a thumbs list shorter than urls still covers every tile;
    // missing entries use the matching URL.
    fun thumbOrUrl(i: Int): String = thumbs?.getOrNull(i) ?: urls[i]
    // A missing or short descriptions list leaves the image without a content description.
    fun describe(i: Int): String? = descriptions?.getOrNull(i)

    // Only 1 and 2 get their own layouts; every other count goes to the hero-plus-row branch.
    when (count) {
        1 -> {
            AsyncImage(
                model = thumbOrUrl(0),
                contentDescription = describe(0),
                modifier = modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .clip(shape)
                    .clickable { onClick(0) },
                contentScale = ContentScale.Crop,
            )
        }
        2 -> {
            Row(
                modifier = modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each of the two tiles has weight 1, so they split the row width equally.
                for (i in 0 until 2) {
                    AsyncImage(
                        model = thumbOrUrl(i),
                        contentDescription = describe(i),
                        modifier = Modifier
                            .weight(1f)
                            .height(160.dp)
                            .clip(shape)
                            .clickable { onClick(i) },
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
        else -> {
            // 3 and 4+ share the hero-on-top + thumb row layout.
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Index 0 is the wide hero tile, so the row below starts at index 1.
                AsyncImage(
                    model = thumbOrUrl(0),
                    contentDescription = describe(0),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(160.dp)
                        .clip(shape)
                        .clickable { onClick(0) },
                    contentScale = ContentScale.Crop,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The row holds count - 1 tiles; count 3 gives tiles 1 and 2, and count 4
                    // gives tiles 1 to 3, all of equal width.
                    for (i in 1 until count) {
                        // The click handler sits on this Box rather than the image, so a tap on
                        // the overlay still reports index i.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(100.dp)
                                .clip(shape)
                                .clickable { onClick(i) },
                            contentAlignment = Alignment.TopStart,
                        ) {
                            AsyncImage(
                                model = thumbOrUrl(i),
                                contentDescription = describe(i),
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                            // The overlay goes only on the last visible tile and only when items
                            // were cut off; 7 URLs with maxCount 4 puts it on tile 3.
                            if (i == count - 1 && urls.size > maxCount) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color.Black.copy(alpha = 0.5f)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The number passed to the string resource is the count of
                                    // hidden items, urls.size - maxCount; in that example it is 3.
                                    Text(
                                        stringResource(R.string.media_grid_more_count, urls.size - maxCount),
                                        color = Color.White,
                                        style = MaterialTheme.typography.titleLarge,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
