/*
 * Shows the empty state for a group with no members: a faded person icon, a title, a hint, and a
 * button that opens the add-member dialog through the view model. The content is centered in a
 * full-width box with vertical padding.
 */
package org.telvara.people.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.people.R

class GroupDetailEmptyMembersItem(
    private val viewModel: GroupDetailViewModel,
) {
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.invoke() {
        // Full width plus Center alignment keeps the column horizontally centered whatever its own
        // width. The 32dp vertical padding separates it from neighbouring list items.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The icon is decorative, so contentDescription is null and screen readers skip
                // it. The tint is onSurfaceVariant at half alpha, so it reads as secondary.
                Icon(
                    Icons.Default.Person, contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                )
                // Spacers of 12, 8 and 16 dp set the gaps between the icon, title, hint and
                // button.
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.people_group_no_members),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(R.string.people_member_add_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(16.dp))
                // The method reference is passed rather than called, so the dialog opens only on
                // tap and not during composition.
                Button(onClick = viewModel::openAddDialog) {
                    Text(stringResource(R.string.people_member_add))
                }
            }
        }
    }
}
