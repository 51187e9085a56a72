/*
 * Builds one clickable row for a settings home list, labelled "Account" with the short tag "A".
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
 * The factory is not itself composable, so a non-composable list builder can call it. Nothing is
 * drawn until the returned LazyItemScope lambda runs as a lazy list item. The transparent
 * container lets the list background show through.
 */
internal fun AccountListItem(onOpenAccount: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ListItem(
        headlineContent = { androidx.compose.material3.Text(text = "Account") },
        leadingContent = { androidx.compose.material3.Text(text = "A") },
        modifier = Modifier.clickable(onClick = onOpenAccount),
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    )
    HorizontalDivider()
}
