/*
 * Builds one clickable row for a settings home list, labelled "Status" with the short tag "SY". A
 * tap calls the given callback, and a divider separates the row from the next.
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
 * The returned LazyItemScope lambda is composed only when a lazy list draws it as item content.
 * The tap handler is onOpenSystemStatus with nothing added, and the transparent container lets the
 * list background show through.
 */
internal fun SystemStatusListItem(onOpenSystemStatus: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ListItem(
        headlineContent = { androidx.compose.material3.Text(text = "Status") },
        leadingContent = { androidx.compose.material3.Text(text = "SY") },
        modifier = Modifier.clickable(onClick = onOpenSystemStatus),
        colors = ListItemDefaults.colors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    )
    HorizontalDivider()
}
