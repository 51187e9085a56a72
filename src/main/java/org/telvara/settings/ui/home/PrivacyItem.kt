/*
 * Draws the "Privacy Policy" row. A tap calls the shared document-opening callback with the fixed
 * key "privacy", and a divider closes the item.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Policy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.PrivacyItem(onOpenDocument: (String) -> Unit) {
    // The callback takes a key instead of being bound to a single action, so one handler serves
    // the privacy, rules and terms rows. Here the key is "privacy".
    ListItem(
        headlineContent = { Text("Privacy Policy") },
        leadingContent = { Icon(Icons.Outlined.Policy, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable { onOpenDocument("privacy") },
    )
    // This trailing divider is part of the same lazy item as the row.
    HorizontalDivider()
}
