/*
 * Holds the settings navigation graph: a home hub whose callbacks navigate to string routes, and
 * one destination per route. Every page except home gets back, which pops one entry off the stack.
 * Four exits leave the graph through the caller's callbacks. Logging out from home, closing the
 * account and leaving this server all call onLogout, and opening a notification passes its link to
 * onOpenLink. Each route string is written twice, once in a navigate call and once in a composable
 * pattern, so the two must match exactly.
 */
package org.telvara.settings.ui.router

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.telvara.settings.ui.account.AccountScreen
import org.telvara.settings.ui.accounts.ConnectedAccountsScreen
import org.telvara.settings.ui.display.DisplayScreen
import org.telvara.settings.ui.document.DocumentScreen
import org.telvara.settings.ui.domains.DomainsScreen
import org.telvara.settings.ui.home.SettingsHomeScreen
import org.telvara.settings.ui.interests.InterestsScreen
import org.telvara.settings.ui.login.LoginScreen
import org.telvara.settings.ui.notificationprefs.NotificationPrefsScreen
import org.telvara.settings.ui.notifications.NotificationsScreen
import org.telvara.settings.ui.preferences.PreferencesScreen
import org.telvara.settings.ui.replication.ReplicationScreen
import org.telvara.settings.ui.sessions.SessionsScreen
import org.telvara.settings.ui.systemdocuments.SystemDocumentsScreen
import org.telvara.settings.ui.systemreplication.SystemReplicationScreen
import org.telvara.settings.ui.systemsettings.SystemSettingsScreen
import org.telvara.settings.ui.systemstatus.SystemStatusScreen
import org.telvara.settings.ui.systemusers.SystemUsersScreen
import org.telvara.settings.ui.tokens.TokensScreen

/** The settings app: the hub and a page for each of its rows; [onOpenLink] opens a notification's link. */
@Composable
fun SettingsApp(onOpenLink: (String) -> Unit, onLogout: () -> Unit) {
    // Remembered, so the same controller and back stack survive recomposition.
    val nav = rememberNavController()
    // popBackStack's result is discarded; every page shares this one lambda.
    val back: () -> Unit = { nav.popBackStack() }
    NavHost(nav, startDestination = "home") {
        composable("home") {
            // onOpenDocument builds its route from the argument, so an id of 42 navigates to
            // document/42, which the document/{id} pattern below matches.
            SettingsHomeScreen(
                onOpenAccount = { nav.navigate("account") },
                onOpenLogin = { nav.navigate("login") },
                onOpenPreferences = { nav.navigate("preferences") },
                onOpenDisplay = { nav.navigate("display") },
                onOpenNotifications = { nav.navigate("notifications") },
                onOpenNotificationPrefs = { nav.navigate("notificationprefs") },
                onOpenSessions = { nav.navigate("sessions") },
                onOpenTokens = { nav.navigate("tokens") },
                onOpenReplication = { nav.navigate("replication") },
                onOpenSystemReplication = { nav.navigate("system/replication") },
                onOpenSystemSettings = { nav.navigate("system/settings") },
                onOpenSystemStatus = { nav.navigate("system/status") },
                onOpenSystemUsers = { nav.navigate("system/users") },
                onOpenInterests = { nav.navigate("interests") },
                onOpenAccounts = { nav.navigate("accounts") },
                onOpenDomains = { nav.navigate("domains") },
                onOpenDocument = { nav.navigate("document/$it") },
                onOpenSystemDocuments = { nav.navigate("system/documents") },
                onLogout = onLogout,
            )
        }
        // Closing the account ends in the same onLogout callback as logging out.
        composable("account") { AccountScreen(onBack = back, onClosed = onLogout) }
        composable("login") { LoginScreen(onBack = back) }
        composable("preferences") { PreferencesScreen(onBack = back) }
        composable("display") { DisplayScreen(onBack = back) }
        // Notification links are opened by the caller, not by a destination in this graph.
        composable("notifications") { NotificationsScreen(onBack = back, onOpen = onOpenLink) }
        composable("notificationprefs") { NotificationPrefsScreen(onBack = back) }
        composable("interests") { InterestsScreen(onBack = back) }
        composable("accounts") { ConnectedAccountsScreen(onBack = back) }
        composable("domains") { DomainsScreen(onBack = back) }
        // The {id} placeholder matches one path segment; the screen itself is given only onBack
        // here.
        composable("document/{id}") { DocumentScreen(onBack = back) }
        composable("sessions") { SessionsScreen(onBack = back) }
        composable("tokens") { TokensScreen(onBack = back) }
        // Leaving this server hands control to onLogout, like closing the account.
        composable("replication") { ReplicationScreen(onBack = back, onLeft = onLogout) }
        // The system pages use slash-separated routes; each is a fixed string with no argument.
        composable("system/replication") { SystemReplicationScreen(onBack = back) }
        composable("system/settings") { SystemSettingsScreen(onBack = back) }
        composable("system/status") { SystemStatusScreen(onBack = back) }
        composable("system/users") { SystemUsersScreen(onBack = back) }
        composable("system/documents") { SystemDocumentsScreen(onBack = back) }
    }
}
