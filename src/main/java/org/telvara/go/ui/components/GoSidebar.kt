/*
 * Builds the contents of a modal navigation drawer: a title, two filter entries and a "New Game"
 * entry. It holds no state of its own; the caller passes the current filter in and gets taps back
 * through onSelectFilter and onNewGame. The highlight moves only when the caller recomposes with a
 * new currentFilter. Because both enum values get a row, exactly one filter row is highlighted at
 * any time.
 */
package org.telvara.go.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.go.R

/**
 * Drawer contents: two filter rows + a "New Game" action row.
 */
@Composable
fun GoSidebar(
    currentFilter: GoSidebarFilter,
    onSelectFilter: (GoSidebarFilter) -> Unit,
    onNewGame: () -> Unit,
) {
    // fillMaxHeight makes the sheet span the full drawer height, whatever the length of the column
    // inside it.
    ModalDrawerSheet(modifier = Modifier.fillMaxHeight()) {
        Column(
            modifier = androidx.compose.ui.Modifier.then(
                Modifier
            ),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.go_app_title),
                style = MaterialTheme.typography.titleMedium,
                modifier = androidx.compose.ui.Modifier.padding(start = 28.dp, top = 24.dp, bottom = 12.dp),
            )
            androidx.compose.material3.HorizontalDivider()
            // This gap and the earlier divider separate the title from the filter rows.
            Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))

            // Both filter rows share one callback, and each row passes back its own enum value;
            // tapping the Completed row calls onSelectFilter(COMPLETED).
            FilterRow(
                item = GoSidebarFilter.ACTIVE,
                currentFilter = currentFilter,
                icon = Icons.Default.PlayArrow,
                labelRes = R.string.go_sidebar_active,
                onSelectFilter = onSelectFilter,
            )
            FilterRow(
                item = GoSidebarFilter.COMPLETED,
                currentFilter = currentFilter,
                icon = Icons.Default.CheckCircle,
                labelRes = R.string.go_sidebar_completed,
                onSelectFilter = onSelectFilter,
            )

            // The vertical padding sets the action row apart from the filter rows.
            HorizontalDivider(modifier = androidx.compose.ui.Modifier.padding(vertical = 8.dp))

            // selected is fixed at false, so this row is never highlighted; a tap calls onNewGame
            // and does not change the filter.
            NavigationDrawerItem(
                label = { Text(stringResource(R.string.go_sidebar_new_game)) },
                selected = false,
                onClick = onNewGame,
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                modifier = androidx.compose.ui.Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            )
        }
    }
}

/**
 * Draws one filter entry and marks it selected when its item matches the current filter.
 */
@Composable
private fun FilterRow(
    item: GoSidebarFilter,
    currentFilter: GoSidebarFilter,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    labelRes: Int,
    onSelectFilter: (GoSidebarFilter) -> Unit,
) {
    // With currentFilter = ACTIVE, this is true for the Active row and false for the Completed
    // row.
    val selected = currentFilter == item
    // The icon has a null content description, so it is treated as decorative and the text label
    // carries the meaning.
    NavigationDrawerItem(
        label = { Text(stringResource(labelRes)) },
        selected = selected,
        onClick = { onSelectFilter(item) },
        icon = { Icon(icon, contentDescription = null) },
        modifier = androidx.compose.ui.Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
    )
}
