/*
 * Dropdown menu body for a friend row, with a single Remove item. Tapping the item first sets the
 * shared showMenu state to false, which clears the flag held by the caller before the remove
 * callback runs. Then it calls onRemove.
 */
package org.telvara.people.ui.friends

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class FriendRowMenuContent(
    private val onRemove: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The icon has a null content description, so the Remove text is the item's only
        // accessibility label.
        androidx.compose.material3.DropdownMenuItem(
            onClick = {
                showMenu.value = false
                onRemove()
            },
            text = {
                androidx.compose.material3.Text("Remove")
            },
            leadingIcon = {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.PersonRemove,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
            },
        )
    }
}
