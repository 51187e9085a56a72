/*
 * Builds the marketplace navigation drawer as a scrollable column of titled sections, each a
 * header followed by clickable rows. Every row gets a fixed route string plus the caller's current
 * route, and SidebarRow highlights it only when the two are equal. A click hands that same route
 * string to onNavigate. The isSeller flag adds the selling section and switches the label of the
 * seller settings row. The two badge counts go to the saved and inbox rows, which show only
 * positive numbers.
 */
package org.telvara.market.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Badge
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
import org.telvara.market.R

/**
 * Market drawer sheet with the browse, buying, selling, messages and settings sections.
 *
 * @param savedBadge / @param inboxUnreadBadge optional numeric hints for rows (0 hides the count).
 */
@Composable
fun MarketSidebar(
    currentRoute: String?,
    navController: NavController,
    onNavigate: (String) -> Unit,
    isSeller: Boolean = true,
    savedBadge: Int = 0,
    inboxUnreadBadge: Int = 0,
) {
    ModalDrawerSheet(modifier = Modifier.fillMaxHeight()) {
        // The column scrolls so that rows beyond the sheet's height stay reachable, and
        // rememberScrollState keeps the scroll position across recompositions.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            SectionHeader(R.string.market_sidebar_browse)
            // Each route literal must match exactly what currentRoute reports, because selection
            // is a plain string comparison: a current route of market?tab=new would leave this row
            // unhighlighted.
            SidebarRow(
                "market",
                currentRoute,
                Icons.Default.Home,
                R.string.market_sidebar_home,
                onClick = { onNavigate("market") },
            )

            HorizontalDivider()
            SectionHeader(R.string.market_sidebar_buying)
            // savedBadge fills the badge parameter by position, so a count of 0 or below shows no
            // badge here.
            SidebarRow(
                "market/saved",
                currentRoute,
                Icons.Default.Bookmark,
                R.string.market_sidebar_saved,
                savedBadge,
                onClick = { onNavigate("market/saved") },
            )
            SidebarRow(
                "market/purchases",
                currentRoute,
                Icons.Default.Receipt,
                R.string.market_sidebar_purchases,
                onClick = { onNavigate("market/purchases") },
            )
            SidebarRow(
                "market/bids",
                currentRoute,
                Icons.Default.Gavel,
                R.string.market_sidebar_bids,
                onClick = { onNavigate("market/bids") },
            )
            SidebarRow(
                "market/subscriptions",
                currentRoute,
                Icons.Default.Repeat,
                R.string.market_sidebar_subscriptions,
                onClick = { onNavigate("market/subscriptions") },
            )

            // Non-sellers get no selling section at all, not a disabled one, while the seller
            // settings row further down stays visible under another label.
            if (isSeller) {
                HorizontalDivider()
                SectionHeader(R.string.market_sidebar_selling)
                SidebarRow(
                    "market/listings",
                    currentRoute,
                    Icons.Default.Inventory,
                    R.string.market_sidebar_listings,
                    onClick = { onNavigate("market/listings") },
                )
                SidebarRow(
                    "market/sales",
                    currentRoute,
                    Icons.Default.PointOfSale,
                    R.string.market_sidebar_sales,
                    onClick = { onNavigate("market/sales") },
                )
                SidebarRow(
                    "market/subscribers",
                    currentRoute,
                    Icons.Default.Group,
                    R.string.market_sidebar_subscribers,
                    onClick = { onNavigate("market/subscribers") },
                )
            }

            HorizontalDivider()
            SectionHeader(R.string.market_sidebar_messages)
            // inboxUnreadBadge is passed by position as this row's badge. A value of 5 shows "5",
            // and 0 shows nothing.
            SidebarRow(
                "market/messages",
                currentRoute,
                Icons.Default.Email,
                R.string.market_sidebar_inbox,
                inboxUnreadBadge,
                onClick = { onNavigate("market/messages") },
            )
            SidebarRow(
                "market/reviews",
                currentRoute,
                Icons.Default.Star,
                R.string.market_sidebar_reviews,
                onClick = { onNavigate("market/reviews") },
            )

            HorizontalDivider()
            SectionHeader(R.string.market_sidebar_settings)
            // Both seller states share one route and only the label resource changes with
            // isSeller, so the destination receives non-sellers as well as sellers.
            SidebarRow(
                "market/account/seller",
                currentRoute,
                Icons.Default.Storefront,
                if (isSeller) R.string.market_sidebar_seller_settings else R.string.market_sidebar_become_seller,
                onClick = { onNavigate("market/account/seller") },
            )
            // Selection is exact, so on market/account/seller only the row above is highlighted,
            // even though this row's route is a prefix of it.
            SidebarRow(
                "market/account",
                currentRoute,
                Icons.Default.AccountCircle,
                R.string.market_sidebar_account,
                onClick = { onNavigate("market/account") },
            )

            // Trailing space keeps the last row from sitting flush against the sheet's bottom edge
            // when the column is scrolled to the end.
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * Renders a section title from a string resource in the muted onSurfaceVariant colour. It takes no
 * route or click, so it can never appear selected.
 */
@Composable
private fun SectionHeader(labelRes: Int) {
    Text(
        text = stringResource(labelRes),
        modifier =
            Modifier.padding(
                start = 28.dp,
                top = 20.dp,
                end = 0.dp,
                bottom = 8.dp,
            ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * Draws one drawer entry and leaves the navigation itself to the onClick it is given. Because
 * selected compares route with currentRoute, a null currentRoute selects no row. A badge is built
 * only when the count is above zero: a count of 3 shows "3", while 0 or -1 gets no badge.
 */
@Composable
private fun SidebarRow(
    route: String,
    currentRoute: String?,
    icon: ImageVector,
    labelRes: Int,
    badge: Int = 0,
    onClick: () -> Unit,
) {
    // The icon has a null content description because the label text in the same item already
    // names the row.
    NavigationDrawerItem(
        label = {
            Text(
                text = stringResource(labelRes),
            )
        },
        selected = route == currentRoute,
        onClick = onClick,
        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
        icon = {
            Icon(
                imageVector = icon,
                contentDescription = null,
            )
        },
        badge =
            if (badge > 0) {
                { Badge { Text(badge.toString()) } }
            } else {
                // Passing null rather than an empty lambda gives the item no badge content at all.
                null
            },
    )
}
