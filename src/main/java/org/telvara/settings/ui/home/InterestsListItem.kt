/*
 * Builds one clickable row for a settings home list, labelled "Interests" with the short tag "IN".
 * Tapping anywhere on the row calls the given callback. A divider follows the row.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Calling this function does no composition. The returned LazyItemScope lambda draws the row only
 * when a lazy list runs it as item content. A tap goes straight to onOpenInterests, and the
 * transparent container shows the list background.
 */
internal fun InterestsListItem(onOpenInterests: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ListItem(
        headlineContent = { androidx.compose.material3.Text(text = "Interests") },
        leadingContent = { androidx.compose.material3.Text(text = "IN") },
        modifier = Modifier.clickable(onClick = onOpenInterests),
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    )
    HorizontalDivider()
}
