/*
 * Builds one clickable row for a settings home list, labelled "System settings" with the short tag
 * "SS". Tapping the row calls the given callback. A divider is drawn beneath the row.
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
 * This returns a LazyItemScope lambda rather than composing directly, so a non-composable lazy
 * list builder can call it. The whole row is the click target for onOpenSystemSettings, and the
 * transparent container keeps the list background.
 */
internal fun SystemSettingsListItem(onOpenSystemSettings: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ListItem(
        headlineContent = { androidx.compose.material3.Text(text = "System settings") },
        leadingContent = { androidx.compose.material3.Text(text = "SS") },
        modifier = Modifier.clickable(onClick = onOpenSystemSettings),
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    )
    HorizontalDivider()
}
