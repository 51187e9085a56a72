/*
 * Adds one selectable row per directory search result to a lazy list. A row is highlighted and
 * shows a check mark when the person's id equals the selected id in the team UI state. Tapping a
 * row passes that person's id and name to the callback. Avatars get an image URL only when a
 * server URL is given.
 */
package org.telvara.staff.ui.dialog

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.staff.model.DirectorySearchResult
import org.telvara.staff.ui.team.TeamUiState

internal fun LazyListScope.AddTeamMemberPersonItem(
    items: List<DirectorySearchResult>,
    state: TeamUiState,
    onSelectPerson: (String?, String) -> Unit,
    serverUrl: String?
) {
    // Keying rows by id keeps each row's state attached to the same person when results change.
    // Compose throws if two results share an id.
    items(
        items = items,
        key = { it.id },
        itemContent = { person ->
            val selected = state.addSelectedId == person.id
            Row(
                modifier =
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
                        .clickable { onSelectPerson(person.id, person.name) }
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With serverUrl "base" and id "42", the image URL is
                // "base/staff/-/user/42/asset/avatar". A null serverUrl passes null.
                EntityAvatar(
                    name = person.name,
                    imageUrl = serverUrl?.let { it + "/staff/-/user/" + person.id + "/asset/avatar" },
                    entityId = person.id,
                    size = 28.dp,
                )
                Spacer(Modifier.width(8.dp))
                // Weight 1 gives the name the width left over after the avatar and check mark.
                // Long names are cut to one line with an ellipsis instead of pushing the icon out
                // of the row.
                Text(
                    person.name,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                if (selected) {
                    Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
                }
            }
        },
    )
}
