/*
 * Builds one clickable row for a settings home list, labelled "Domains" with the short tag "DO".
 * Tapping anywhere on the row calls the given callback. A divider is drawn under the row.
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
 * This returns a LazyItemScope lambda instead of drawing anything, so it can be handed to a lazy
 * list as item content. The clickable modifier passes onOpenDomains straight through, and the
 * transparent container keeps the list background visible.
 */
internal fun DomainsListItem(onOpenDomains: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ListItem(
        headlineContent = { androidx.compose.material3.Text(text = "Domains") },
        leadingContent = { androidx.compose.material3.Text(text = "DO") },
        modifier = Modifier.clickable(onClick = onOpenDomains),
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    )
    HorizontalDivider()
}
