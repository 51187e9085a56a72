/*
 * Draws a five-icon star rating, snapping the rating to half steps and splitting it into full,
 * half and outline stars in that order, with an optional review-count label after them.
 */
package org.telvara.market.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StarHalf
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.round
import org.telvara.market.R

val RatingStarGold = Color(0xFFFBBF24)

/**
 * Every star icon uses the same color and size and has no content description, so the icons are
 * decorative and any accessible text comes only from the count label.
 */
@Composable
fun RatingStars(
    rating: Float,
    modifier: Modifier = Modifier,
    reviewCount: Int = 0,
    showCount: Boolean = true,
    starSize: Dp = 14.dp,
    color: Color = MaterialTheme.colorScheme.primary,
) {
    // Snap the rating to the nearest half star within 0..5.
    val clamped = (round(rating.coerceIn(0f, 5f) * 2) / 2f).coerceIn(0f, 5f)
    // Worked example: a rating of 3.7 becomes round(7.4) = 7, then 3.5, so full is 3, hasHalf is
    // true and empty is 1.
    val full = clamped.toInt()
    val hasHalf = (clamped - full) >= 0.5f
    // The subtraction keeps the row at exactly five icons for any snapped value from 0 to 5.
    val empty = (5 - full - if (hasHalf) 1 else 0)
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        repeat(full) { Icon(Icons.Filled.Star, null, tint = color, modifier = Modifier.size(starSize)) }
        if (hasHalf) Icon(Icons.AutoMirrored.Filled.StarHalf, null, tint = color, modifier = Modifier.size(starSize))
        repeat(empty) { Icon(Icons.Outlined.StarOutline, null, tint = color, modifier = Modifier.size(starSize)) }
        // A reviewCount of zero or less hides the label even when showCount is true.
        if (showCount && reviewCount > 0) {
            Spacer(Modifier.width(4.dp))
            Text(
                text = stringResource(R.string.market_rating_reviews, reviewCount),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
