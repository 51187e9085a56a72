/*
 * Draws the "Community Rules" row. A tap calls the shared document callback with the key "rules",
 * and a divider follows the row.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Gavel
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.RulesItem(onOpenDocument: (String) -> Unit) {
    // The same onOpenDocument handler also receives "privacy" and "terms" from the sibling rows,
    // so it must tell documents apart by the string key. Changing "rules" changes which document
    // that handler is asked to open.
    ListItem(
        headlineContent = { Text("Community Rules") },
        leadingContent = { Icon(Icons.Outlined.Gavel, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable { onOpenDocument("rules") },
    )
    // This divider belongs to the same lazy item as the row.
    HorizontalDivider()
}
