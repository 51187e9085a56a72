/*
 * Draws the "Preferences" row of a lazy settings list. A tap is passed straight to the caller's
 * callback, and a divider follows the row.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.PreferencesItem(onOpenPreferences: () -> Unit) {
    // The container is transparent so the row takes the list's background. The tune icon has no
    // content description, so accessibility services read only "Preferences".
    ListItem(
        headlineContent = { Text("Preferences") },
        leadingContent = { Icon(Icons.Outlined.Tune, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable(onClick = onOpenPreferences),
    )
    // This divider sits inside the same lazy item as the row, so the two always appear together.
    HorizontalDivider()
}
