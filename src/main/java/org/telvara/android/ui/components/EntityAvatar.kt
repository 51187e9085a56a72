package org.telvara.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * A round avatar: the image at [imageUrl] over a coloured initial, which shows while the image
 * loads, when it fails, or when there is none. The colour comes from [entityId] (else the name), so
 * one entity keeps one colour.
 */
@Composable
fun EntityAvatar(
    name: String,
    imageUrl: String? = null,
    entityId: String? = null,
    size: Dp = 32.dp,
    modifier: Modifier = Modifier,
    photoVersion: String? = null,
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(avatarColor(entityId ?: name)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = name.trim().take(1).uppercase().ifEmpty { "?" },
            color = Color.White,
            fontSize = with(LocalDensity.current) { (size * 0.45f).toSp() },
        )
        if (!imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = if (photoVersion == null) imageUrl else imageUrl + (if ('?' in imageUrl) "&" else "?") + "v=$photoVersion",
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** A mid-tone colour picked by the seed's hash. */
internal fun avatarColor(seed: String): Color =
    Color.hsv(hue = Math.floorMod(seed.hashCode(), 360).toFloat(), saturation = 0.45f, value = 0.7f)
