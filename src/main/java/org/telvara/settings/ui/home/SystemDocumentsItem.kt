/*
 * Draws the "System Documents" row of a lazy settings list. A tap goes to a callback with no
 * arguments, and a divider follows the row.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.SystemDocumentsItem(onOpenSystemDocuments: () -> Unit) {
    // Unlike the privacy, rules and terms rows, this row passes no document key, so the caller
    // decides what opens. It uses the same Description icon as the terms row.
    ListItem(
        headlineContent = { Text("System Documents") },
        leadingContent = { Icon(Icons.Outlined.Description, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable(onClick = onOpenSystemDocuments),
    )
    // This divider is emitted together with the row as one lazy item.
    HorizontalDivider()
}
