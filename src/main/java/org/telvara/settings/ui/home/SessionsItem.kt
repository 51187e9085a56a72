package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * The class wraps only the callback; the operator invoke lets an instance be called like a
 * composable function.
 */
internal class SessionsItem(private val onOpenSessions: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Requiring a LazyItemScope keeps this row inside a lazy list item, though no scope member
        // is used.
        with(scope) {
            // A transparent containerColor overrides ListItem's default background, and clickable
            // spans the whole row.
            ListItem(
                headlineContent = { Text(stringResource(Res.string.home_sessions)) },
                leadingContent = {
                    Icon(
                        painter = painterResource(MochRes.drawable.monitor_cog),
                        contentDescription = stringResource(Res.string.home_sessions),
                        modifier = Modifier.size(20.dp),
                    )
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                modifier = Modifier.clickable(onClick = onOpenSessions),
            )
            // Each row ends with its own divider, including the final one.
            HorizontalDivider()
        }
    }
}
