/*
 * Draws the "Sign In" row of a lazy settings list. A tap goes straight to the caller's callback,
 * and a divider follows the row.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Login
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.LoginItem(onOpenLogin: () -> Unit) {
    // The transparent container lets the list's own background show through. The icon has no
    // content description, so accessibility services announce only the headline text.
    ListItem(
        headlineContent = { Text("Sign In") },
        leadingContent = { Icon(Icons.AutoMirrored.Outlined.Login, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable(onClick = onOpenLogin),
    )
    // This divider is emitted in the same lazy item as the row, so it scrolls and recomposes
    // together with it.
    HorizontalDivider()
}
