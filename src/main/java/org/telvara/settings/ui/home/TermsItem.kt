/*
 * Draws the "Terms of Use" row. A tap calls the shared document callback with the key "terms", and
 * a divider follows the row.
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
internal fun LazyItemScope.TermsItem(onOpenDocument: (String) -> Unit) {
    // The string "terms" is the only thing that tells this tap apart from the privacy and rules
    // taps, which reach the same onOpenDocument handler.
    ListItem(
        headlineContent = { Text("Terms of Use") },
        leadingContent = { Icon(Icons.Outlined.Description, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable { onOpenDocument("terms") },
    )
    // This trailing divider stays in the same lazy item as the row.
    HorizontalDivider()
}
