/*
 * Draws the "Log Out" row of a lazy settings list and forwards a tap on it unchanged to the
 * caller's onLogout callback.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * This function has an expression body and emits only the row, with no trailing divider. Any
 * separator after this row must come from the caller.
 */
@Composable
internal fun LazyItemScope.LogoutItem(onLogout: () -> Unit) =
    ListItem(
        headlineContent = { Text("Log Out") },
        leadingContent = { Icon(Icons.AutoMirrored.Outlined.Logout, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable(onClick = onLogout),
    )
