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
 * The tap callback is the only constructor argument, so the row has no state of its own.
 */
internal class NotificationsItem(private val onOpenNotifications: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The receiver scope gives access to lazy-item modifiers, although this body calls none of
        // them.
        with(scope) {
            // The same string resource supplies both the visible headline and the icon's
            // accessibility label, so the two stay in step.
            ListItem(
                headlineContent = { Text(stringResource(Res.string.home_notifications)) },
                leadingContent = {
                    Icon(
                        painter = painterResource(MochRes.drawable.bell),
                        contentDescription = stringResource(Res.string.home_notifications),
                        modifier = Modifier.size(20.dp),
                    )
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                modifier = Modifier.clickable(onClick = onOpenNotifications),
            )
            // Placed after the ListItem inside one item, the divider separates this row from the
            // next one.
            HorizontalDivider()
        }
    }
}
