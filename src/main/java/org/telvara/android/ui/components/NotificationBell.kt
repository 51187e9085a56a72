/*
 * Draws the notification icon button with a badge fed by a shared unread-count store. By default
 * the store comes from Hilt's singleton graph through an entry point, because a composable cannot
 * take constructor injection; a caller may pass its own store instead. The bell starts the store
 * when it enters composition and redraws whenever the store's count changes.
 */
package org.telvara.android.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import org.telvara.android.R
import org.telvara.android.notifications.NotificationsUnreadStore

@EntryPoint
@InstallIn(SingletonComponent::class)
interface NotificationsBellEntryPoint {
    fun notificationsUnreadStore(): NotificationsUnreadStore
}

/** The bell of the top bars, badged with the live unread count. */
@Composable
fun NotificationBell(
    onClick: () -> Unit,
    store: NotificationsUnreadStore = EntryPointAccessors
        .fromApplication(LocalContext.current, NotificationsBellEntryPoint::class.java)
        .notificationsUnreadStore(),
) {
    // Keyed on the store, so start runs again only when a different store instance is passed in.
    LaunchedEffect(store) { store.start() }
    val count by store.count.collectAsState()
    val description = stringResource(R.string.notifications_title)
    IconButton(onClick = onClick) {
        // With a count of zero the badge slot is left empty, so no badge shows; any positive count
        // is written out in full.
        BadgedBox(
            badge = {
                if (count > 0) Badge { Text(count.toString()) }
            },
        ) {
            Icon(Icons.Default.Notifications, contentDescription = description)
        }
    }
}
