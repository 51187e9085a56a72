/*
 * Builds the staff app shell from two parts. One is a layout view model that loads the user's role
 * and listens to the live socket. The other is a navigation host with one route per staff screen.
 * StaffLayout decides from the view model's state whether to show loading, an error with retry, a
 * refusal, or the drawer with the screens. Each screen receives an onMenu callback that opens the
 * drawer, and the sidebar navigates by route and closes it.
 */
package org.telvara.staff.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.rememberViewModelStoreOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch
import org.telvara.android.api.userMessage
import org.telvara.android.push.PushEntryPoint
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.staff.R
import org.telvara.staff.ui.accounts.AccountsScreen
import org.telvara.staff.ui.appeals.AppealsScreen
import org.telvara.staff.ui.categories.CategoriesScreen
import org.telvara.staff.ui.components.StaffLayoutViewModel
import org.telvara.staff.ui.components.StaffSidebar
import org.telvara.staff.ui.config.ConfigScreen
import org.telvara.staff.ui.dashboard.DashboardScreen
import org.telvara.staff.ui.disputes.DisputesScreen
import org.telvara.staff.ui.listings.ListingsScreen
import org.telvara.staff.ui.moderation.ModerationLogScreen
import org.telvara.staff.ui.reports.ReportsScreen
import org.telvara.staff.ui.reviews.ReviewsScreen
import org.telvara.staff.ui.team.TeamScreen

/**
 * The staff app: the staff layout around one screen per sidebar route; live staff events feed the lists.
 * The layout's view model is the app's own, cleared when it closes: each opening reads the role afresh.
 */
@Composable
fun StaffApp(layout: StaffLayoutViewModel = hiltViewModel(rememberViewModelStoreOwner())) {
    val context = LocalContext.current
    // A composable cannot be injected, so the socket is fetched through the Hilt entry point.
    // Keyed on Unit, listen is started once while StaffApp stays in the composition.
    LaunchedEffect(Unit) { layout.listen(EntryPointAccessors.fromApplication(context, PushEntryPoint::class.java).webSocket()) }
    val nav = rememberNavController()
    StaffLayout(nav, layout) { onMenu ->
        NavHost(nav, startDestination = "staff") {
            composable("staff") { DashboardScreen(onMenu) }
            composable("staff/listings") { ListingsScreen(onMenu) }
            composable("staff/appeals") { AppealsScreen(onMenu) }
            composable("staff/reports") { ReportsScreen(onMenu) }
            composable("staff/disputes") { DisputesScreen(onMenu) }
            composable("staff/reviews") { ReviewsScreen(onMenu) }
            composable("staff/moderation") { ModerationLogScreen(onMenu) }
            composable("staff/categories") { CategoriesScreen(onMenu) }
            composable("staff/accounts") { AccountsScreen(onMenu) }
            composable("staff/team") { TeamScreen(onMenu) }
            composable("staff/config") { ConfigScreen(onMenu) }
        }
    }
}

/**
 * The staff layout: refuses a user the server does not call staff; otherwise [content] inside the
 * drawer that holds [StaffSidebar], with Settings for an admin only.
 */
@Composable
fun StaffLayout(nav: NavHostController, layout: StaffLayoutViewModel, content: @Composable (onMenu: () -> Unit) -> Unit) {
    // state is collected so each change of the layout view model recomposes this branch.
    val state by layout.state.collectAsState()
    val drawer = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // The current route is read so the sidebar gets the destination being shown.
    val entry by nav.currentBackStackEntryAsState()
    // Order matters: loading first, then an error, and only then a missing role. This way a failed
    // role load offers retry instead of a refusal.
    when {
        state.isLoading -> LoadingState()
        state.error != null -> ErrorState(message = userMessage(state.error!!), onRetry = layout::load)
        // A null role after a successful load means not staff.
        state.role == null -> EmptyState(icon = Icons.Default.Block, title = stringResource(R.string.staff_access_refused))
        else -> ModalNavigationDrawer(
            drawerState = drawer,
            drawerContent = {
                StaffSidebar(entry?.destination?.route, state.role, nav) { route ->
                    nav.navigate(route) { launchSingleTop = true }
                    // launchSingleTop above avoids stacking a second entry of the route already on
                    // top. Closing the drawer is a suspend call, hence the launch in the
                    // remembered scope.
                    scope.launch { drawer.close() }
                }
            },
        ) { content { scope.launch { drawer.open() } } }
    }
}
