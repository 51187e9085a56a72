/*
 * Renders one friend from a fixed list as a full-width clickable row, picked by the index the lazy
 * list passes in. Tapping anywhere on the row reports that friend's id to onConfirm.
 */
package org.telvara.chat.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.chat.model.Friend

/** LazyListScope per-item content: a clickable friend row with avatar and name. The avatar URL
 *  is only built when a server URL is set. */
class FriendRowItem(
    private val items: List<Friend>,
    private val onConfirm: (String) -> Unit,
    private val serverUrl: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val friend = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp)
                .clickable { onConfirm(friend.id) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // For example, serverUrl S and friend id 42 give S/people/42/-/avatar. A blank or
            // whitespace-only serverUrl yields null, so the avatar gets no image URL.
            val avatarUrl = if (serverUrl.isBlank()) null
            else "${serverUrl}/people/${friend.id}/-/avatar"
            EntityAvatar(
                name = friend.name,
                imageUrl = avatarUrl,
                entityId = friend.id,
                size = 24.dp,
            )
            // Keeps an 8 dp gap between the 24 dp avatar and the friend's name.
            Spacer(Modifier.width(8.dp))
            Text(friend.name)
        }
    }
}
