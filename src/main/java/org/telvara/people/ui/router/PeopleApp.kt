/*
 * Sets up the people app's navigation. The start route, router, resolves which section to open,
 * and there is one route per section plus detail routes for a person and a group. Every section
 * change goes through openSection, which records the choice in LastViewedStore before navigating.
 * PeopleDrawer wraps a section screen in a drawer built from sections.
 */
package org.telvara.people.ui.router

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.people.R
import org.telvara.people.ui.friends.FriendsScreen
import org.telvara.people.ui.groups.GroupDetailScreen
import org.telvara.people.ui.groups.GroupsScreen
import org.telvara.people.ui.invitations.InvitationsScreen
import org.telvara.people.ui.person.PersonScreen
import org.telvara.people.ui.profile.ProfileScreen

/** The people app: the last viewed section (else friends), each section, a person, a group. */
@Composable
fun PeopleApp(onOpenNotifications: () -> Unit, onLogout: () -> Unit) {
    val nav = rememberNavController()
    val context = LocalContext.current
    // Every section switch, from the router or the drawer, passes through here. The stored value
    // is the route string itself, and navigation uses popUpTo(0).
    val openSection: (String) -> Unit = { section ->
        LastViewedStore.set(context, PEOPLE_FEATURE, section)
        nav.navigate(section) { popUpTo(0) }
    }
    NavHost(nav, startDestination = "router") {
        composable("router") {
            // An empty result from the router falls back to friends.
            PeopleRouter(onResolve = { openSection(it.ifEmpty { PeopleSection.FRIENDS }) })
        }
        // Section routes are the PeopleSection strings themselves, which is why openSection can
        // navigate to whatever section it is given.
        composable(PeopleSection.FRIENDS) {
            FriendsScreen(onOpenNotifications, onLogout, onOpenPerson = { nav.navigate("person/$it") }, onOpenSection = openSection)
        }
        composable(PeopleSection.INVITATIONS) { InvitationsScreen(onOpenSection = openSection) }
        composable(PeopleSection.GROUPS) {
            GroupsScreen(onOpenGroup = { nav.navigate("group/$it") }, onOpenNotifications, onOpenSection = openSection)
        }
        composable(PeopleSection.PROFILE) { ProfileScreen(onOpenSection = openSection) }
        // Detail routes are pushed with a plain navigate on top of the current section, so onBack
        // pops back to it.
        composable("person/{personId}") { PersonScreen(onBack = { nav.popBackStack() }) }
        composable("group/{groupId}") { GroupDetailScreen(onBack = { nav.popBackStack() }, onOpenNotifications) }
    }
}

/**
 * Drawer entries in display order, each a route, a label resource and an icon. A section missing
 * from this list cannot be picked from the drawer.
 */
private val sections = listOf(
    Triple(PeopleSection.FRIENDS, R.string.people_friends_title, Icons.Default.People),
    Triple(PeopleSection.INVITATIONS, R.string.people_friends_invitations_menu, Icons.Default.MailOutline),
    Triple(PeopleSection.GROUPS, R.string.people_friends_groups_menu, Icons.Default.Groups),
    Triple(PeopleSection.PROFILE, R.string.people_friends_profile_menu, Icons.Default.AccountCircle),
)

/** The app's drawer of sections around a section's screen. */
@Composable
internal fun PeopleDrawer(current: String, drawerState: DrawerState, onOpenSection: (String) -> Unit, content: @Composable () -> Unit) {
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                Text(stringResource(R.string.people_sidebar_header), Modifier.padding(16.dp))
                // An entry is highlighted when its route equals current. Clicking any entry, the
                // current one included, calls onOpenSection.
                sections.forEach { (section, label, icon) ->
                    NavigationDrawerItem(
                        label = { Text(stringResource(label)) },
                        icon = { Icon(icon, contentDescription = null) },
                        selected = section == current,
                        onClick = { onOpenSection(section) },
                        modifier = Modifier.padding(horizontal = 12.dp),
                    )
                }
            }
        },
        content = content,
    )
}
