/*
 * Builds one clickable row for a settings home list, labelled "Replication" with the short tag
 * "SR". A tap calls the given callback, and a divider follows the row.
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
 * The headline matches ReplicationListItem's, so users can tell the two rows apart only by the
 * "SR" versus "RP" tag. The factory is not composable; the LazyItemScope lambda it returns draws
 * the row inside a lazy list.
 */
internal fun SystemReplicationListItem(onOpenSystemReplication: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ListItem(
        headlineContent = { androidx.compose.material3.Text(text = "Replication") },
        leadingContent = { androidx.compose.material3.Text(text = "SR") },
        modifier = Modifier.clickable(onClick = onOpenSystemReplication),
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    )
    HorizontalDivider()
}
