package org.telvara.people.ui.friends

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects one-shot [FriendsEvent]s and dispatches the appropriate side effect:
 * - [FriendsEvent.Toast] → snackbar
 * - [FriendsEvent.MessageFriend] → launch mochi://chat/with deep link
 */
internal class FriendsEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : FlowCollector<FriendsEvent> {
    /**
     * Each event is handled in full before the next one is collected.
     */
    override suspend fun emit(event: FriendsEvent) {
        // The friend id goes through Uri.encode, so characters such as & or = cannot change the
        // query.
        when (event) {
            is FriendsEvent.Toast -> {
                // Suspends until the snackbar is dismissed, which delays events behind it.
                snackbarHostState.showSnackbar(event.message)
            }

            is FriendsEvent.MessageFriend -> {
                // Cross-entity deep link into the chat slice (`mochi://chat/with?friend=<id>`),
                // restricted to this app's own package.
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("mochi://chat/with?friend=${Uri.encode(event.friendId)}"),
                    ).apply { setPackage(context.packageName) },
                )
            }
        }
    }
}
