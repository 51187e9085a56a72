package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * The only state is the tap callback, which the row passes straight to clickable without wrapping
 * it.
 */
internal class DisplayItem(private val onOpenDisplay: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Taking a LazyItemScope means the row can only be emitted from a lazy list item block.
        with(scope) {
            // The container colour is set to transparent instead of the ListItem default, so the
            // row blends with the surrounding surface.
            ListItem(
                headlineContent = { Text(stringResource(Res.string.home_display)) },
                leadingContent = {
                    Icon(
                        painter = painterResource(MochRes.drawable.eye),
                        contentDescription = stringResource(Res.string.home_display),
                        modifier = Modifier.size(20.dp),
                    )
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                modifier = Modifier.clickable(onClick = onOpenDisplay),
            )
            // The divider is emitted after the ListItem, so it sits below this row rather than
            // above it.
            HorizontalDivider()
        }
    }
}
