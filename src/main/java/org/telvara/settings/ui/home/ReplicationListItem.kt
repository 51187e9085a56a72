/*
 * Builds one clickable row for a settings home list, labelled "Replication" with the short tag
 * "RP". A tap calls the given callback, and a divider separates the row from the next.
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
 * The headline text matches SystemReplicationListItem's, so the "RP" tag is the only visible
 * difference between the two rows. The returned LazyItemScope lambda is drawn as lazy list content
 * and has a transparent container.
 */
internal fun ReplicationListItem(onOpenReplication: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ListItem(
        headlineContent = { androidx.compose.material3.Text(text = "Replication") },
        leadingContent = { androidx.compose.material3.Text(text = "RP") },
        modifier = Modifier.clickable(onClick = onOpenReplication),
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    )
    HorizontalDivider()
}
