/*
 * Builds the staff navigation drawer as a scrollable column of titled sections, each holding rows
 * that map a fixed route string to an icon and label. Each row is highlighted when its route
 * equals the caller's current route, and clicking it passes that same route to onNavigate, leaving
 * navigation to the caller. The Settings section is added only when the role string is exactly
 * "admin".
 */
package org.telvara.staff.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SpaceDashboard
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import org.telvara.staff.R

/**
 * Section-grouped left rail for the staff app: Overview, Market and
 * Management sections, plus a Settings section that is admin-only.
 * Everything else is visible to any staff account.
 */
@Composable
fun StaffSidebar(
    currentRoute: String?,
    userRole: String?,
    navController: NavController,
    onNavigate: (String) -> Unit,
) {
    // The drawer sheet fills the full height, and the inner column scrolls so rows below the
    // screen edge stay reachable on short displays.
    ModalDrawerSheet(modifier = Modifier.fillMaxHeight()) {
        // rememberScrollState keeps the scroll offset across recompositions, such as when a new
        // currentRoute arrives.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // Top-level Dashboard. Always rendered, regardless of role.
            SectionHeader(R.string.staff_sidebar_overview)
            // The dashboard route is the bare "staff". Selection uses exact equality, so being on
            // "staff/listings" does not also highlight this row.
            SidebarRow(
                route = "staff",
                currentRoute = currentRoute,
                icon = Icons.Filled.SpaceDashboard,
                labelRes = R.string.staff_sidebar_dashboard,
                onClick = { onNavigate("staff") }
            )
            HorizontalDivider()

            SectionHeader(R.string.staff_sidebar_market)
            // Each row repeats its route twice: once for the highlight test and once in the click
            // lambda. The two must match, or the row would highlight for one screen and open
            // another.
            SidebarRow("staff/listings", currentRoute, Icons.Filled.Inventory, R.string.staff_sidebar_listings) { onNavigate("staff/listings") }
            SidebarRow("staff/appeals", currentRoute, Icons.Filled.Gavel, R.string.staff_sidebar_appeals) { onNavigate("staff/appeals") }
            SidebarRow("staff/reports", currentRoute, Icons.Filled.Flag, R.string.staff_sidebar_reports) { onNavigate("staff/reports") }
            SidebarRow("staff/disputes", currentRoute, Icons.Filled.Report, R.string.staff_sidebar_disputes) { onNavigate("staff/disputes") }
            SidebarRow("staff/reviews", currentRoute, Icons.Filled.Star, R.string.staff_sidebar_reviews) { onNavigate("staff/reviews") }
            SidebarRow("staff/moderation", currentRoute, Icons.Filled.History, R.string.staff_sidebar_moderation) { onNavigate("staff/moderation") }
            SidebarRow("staff/categories", currentRoute, Icons.Filled.Category, R.string.staff_sidebar_categories) { onNavigate("staff/categories") }

            HorizontalDivider()
            SectionHeader(R.string.staff_sidebar_management)
            // Management rows appear for every role, including a null role.
            SidebarRow("staff/accounts", currentRoute, Icons.Filled.People, R.string.staff_sidebar_accounts) { onNavigate("staff/accounts") }
            SidebarRow("staff/team", currentRoute, Icons.Filled.Group, R.string.staff_sidebar_team) { onNavigate("staff/team") }

            // The check is case-sensitive and exact, so null, "Admin" or any other value hides the
            // section. Keeping the divider inside the branch avoids a trailing divider for
            // non-admins.
            if (userRole == "admin") {
                HorizontalDivider()
                SectionHeader(R.string.staff_sidebar_settings)
                SidebarRow("staff/config", currentRoute, Icons.Filled.Settings, R.string.staff_sidebar_config) { onNavigate("staff/config") }
            }

            // The spacer adds bottom breathing room so the last row does not sit flush against the
            // end of the scroll area.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

/**
 * The header text is resolved from a string resource, and its 28dp start inset lines it up with
 * the padded drawer items.
 */
@Composable
private fun SectionHeader(labelRes: Int) {
    Text(
        text = stringResource(labelRes),
        modifier = Modifier.padding(start = 28.dp, top = 20.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.titleSmall
    )
}

@Composable
private fun SidebarRow(
    route: String,
    currentRoute: String?,
    icon: ImageVector,
    labelRes: Int,
    onClick: () -> Unit
) {
    // A null currentRoute never matches, since every route passed here is non-null. A route
    // carrying arguments, such as "staff/listings/42", would also leave "staff/listings"
    // unselected.
    val selected = route == currentRoute
    // The icon has a null content description because the label text already names the row for
    // accessibility.
    NavigationDrawerItem(
        label = { Text(stringResource(labelRes)) },
        selected = selected,
        onClick = onClick,
        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
        icon = { Icon(icon, contentDescription = null) }
    )
}
