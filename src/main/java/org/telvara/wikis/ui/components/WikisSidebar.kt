/*
 * Builds the navigation drawer sheet for the wikis area: a header, a divider and three rows.
 * WikisSidebar passes the caller's current route to each SidebarRow, which marks itself selected
 * only when its own route equals that string exactly. The first two rows send fixed route strings
 * through onNavigate. The create row has no route and calls onCreateWiki instead, so it is never
 * highlighted.
 */
package org.telvara.wikis.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Search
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.wikis.R

/**
 * Drawer contents used at the Wikis sidebar level. Three rows: All Wikis,
 * Find, Create, grouped under a "Wikis" header.
 */
@Composable
fun WikisSidebar(
    currentRoute: String,
    onNavigate: (String) -> Unit,
    onCreateWiki: () -> Unit,
) {
    // fillMaxHeight makes the sheet span the drawer's full height even though the column content
    // is short.
    ModalDrawerSheet(modifier = Modifier.fillMaxHeight()) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.wikis_sidebar_header),
                modifier = Modifier
                    .padding(start = 28.dp, top = 24.dp, bottom = 12.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            HorizontalDivider()
            Spacer(Modifier.height(8.dp))

            // The route given here and the string passed to onNavigate must stay identical, or the
            // row would navigate to a screen where it is not highlighted.
            SidebarRow(
                route = "wikis",
                currentRoute = currentRoute,
                icon = Icons.Default.Book,
                labelRes = R.string.wikis_sidebar_all,
                onClick = { onNavigate("wikis") },
            )
            SidebarRow(
                route = "wikis/find",
                currentRoute = currentRoute,
                icon = Icons.Default.Search,
                labelRes = R.string.wikis_sidebar_find,
                onClick = { onNavigate("wikis/find") },
            )
            // A null route keeps this row unselected on every screen; its click goes to
            // onCreateWiki rather than to onNavigate.
            SidebarRow(
                route = null,
                currentRoute = currentRoute,
                icon = Icons.Default.Add,
                labelRes = R.string.wikis_sidebar_create,
                onClick = onCreateWiki,
            )
        }
    }
}

/** A drawer row; a null [route] is never shown as selected. */
@Composable
private fun SidebarRow(
    route: String?,
    currentRoute: String,
    icon: ImageVector,
    labelRes: Int,
    onClick: () -> Unit,
) {
    // Exact string match: a currentRoute of "wikis/find" selects only the Find row, not "wikis",
    // and a route carrying extra text such as "wikis/find?q=x" selects neither.
    val selected = route != null && route == currentRoute
    // The icon has a null contentDescription because the label text beside it already names the
    // row.
    NavigationDrawerItem(
        label = { Text(stringResource(labelRes)) },
        selected = selected,
        onClick = onClick,
        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
        icon = { Icon(imageVector = icon, contentDescription = null) },
    )
}
