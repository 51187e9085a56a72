/*
 * Builds one clickable row for a settings home list, labelled "User accounts" with the short tag
 * "US". Tapping the row calls the given callback. A divider follows the row.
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
 * The factory is not itself composable and can run from a lazy list builder. The LazyItemScope
 * lambda it returns draws the row, routes taps to onOpenSystemUsers and uses a transparent
 * container.
 */
internal fun SystemUsersListItem(onOpenSystemUsers: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ListItem(
        headlineContent = { androidx.compose.material3.Text(text = "User accounts") },
        leadingContent = { androidx.compose.material3.Text(text = "US") },
        modifier = Modifier.clickable(onClick = onOpenSystemUsers),
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    )
    HorizontalDivider()
}
