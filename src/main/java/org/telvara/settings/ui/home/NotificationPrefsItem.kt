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
 * Because invoke is an operator, callers write instance(scope) to place the row.
 */
internal class NotificationPrefsItem(private val onOpenNotificationPrefs: () -> Unit) {
    /**
     * The function is composable because it emits UI and resolves string and drawable resources
     * during composition.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // No LazyItemScope member is used here, so the scope only restricts where the row may be
        // called.
        with(scope) {
            // The clickable modifier on the ListItem makes the whole row the tap target, not only
            // the icon or the text.
            ListItem(
                headlineContent = { Text(stringResource(Res.string.home_notification_prefs)) },
                leadingContent = {
                    Icon(
                        painter = painterResource(MochRes.drawable.bell_ring),
                        contentDescription = stringResource(Res.string.home_notification_prefs),
                        modifier = Modifier.size(20.dp),
                    )
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                modifier = Modifier.clickable(onClick = onOpenNotificationPrefs),
            )
            // Every row in this list draws its own divider, so the last row also ends with one.
            HorizontalDivider()
        }
    }
}
