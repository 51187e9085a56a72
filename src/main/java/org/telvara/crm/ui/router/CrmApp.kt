/*
 * Sets up navigation for the CRM app, starting at a router screen that only decides where to go.
 * The router opens the last viewed CRM when one is stored, or else the list; opening a CRM and
 * falling back to the list both clear the back stack. Design and settings carry the CRM id in
 * their route, where their view models can read it, and find, design and settings return by
 * popping back.
 */
package org.telvara.crm.ui.router

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.crm.ui.crm.CrmScreen
import org.telvara.crm.ui.crmlist.CrmListScreen
import org.telvara.crm.ui.design.DesignScreen
import org.telvara.crm.ui.find.FindCrmsScreen
import org.telvara.crm.ui.settings.CrmSettingsScreen

/** The CRM app: the last viewed CRM (else the list of CRMs), a CRM and an object, find, design, settings. */
@Composable
fun CrmApp(onOpenNotifications: () -> Unit, onLogout: () -> Unit) {
    val nav = rememberNavController()
    // popUpTo(0) clears the whole back stack, so Back from a CRM leaves the app instead of
    // returning to the router or the list.
    val openCrm: (String) -> Unit = { id -> nav.navigate("crm/$id") { popUpTo(0) } }
    val context = LocalContext.current
    // A CRM deleted or gone is forgotten as the last viewed one, and the list shows instead.
    val openList = {
        LastViewedStore.set(context, "crm", "")
        nav.navigate("crms") { popUpTo(0) }
    }
    // "router" only redirects; both of its targets pop everything, so it does not stay on the
    // stack.
    NavHost(nav, startDestination = "router") {
        composable("router") {
            // Runs once when the router is composed; the spinner shows until the navigation
            // happens.
            LaunchedEffect(Unit) {
                val last = LastViewedStore.get(context, "crm").orEmpty()
                if (last.isEmpty()) nav.navigate("crms") { popUpTo(0) } else openCrm(last)
            }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }
        // The object argument is optional and nullable, so "crm/abc" opens the CRM alone and
        // "crm/abc?object=xyz" also opens object xyz in it.
        composable(
            "crm/{crmId}?object={objectId}",
            arguments = listOf(navArgument("objectId") { type = NavType.StringType; nullable = true }),
        ) { entry ->
            CrmScreen(
                crmId = entry.arguments?.getString("crmId").orEmpty(),
                onSelectCrm = openCrm,
                onFindCrms = { nav.navigate("find") },
                onSettings = { nav.navigate("settings/$it") },
                onDesign = { nav.navigate("design/$it") },
                onOpenNotifications = onOpenNotifications,
                onLogout = onLogout,
                initialObjectId = entry.arguments?.getString("objectId"),
                onGone = openList,
            )
        }
        composable("crms") { CrmListScreen(onCrmClick = openCrm, onFindCrms = { nav.navigate("find") }, onLogout = onLogout) }
        // A successful subscribe returns to the screen that opened find.
        composable("find") { FindCrmsScreen(onBack = { nav.popBackStack() }, onCrmSubscribed = { nav.popBackStack() }) }
        composable("design/{crmId}") { DesignScreen(onBack = { nav.popBackStack() }) }
        // Deleting the CRM from its settings forgets it as the last viewed one and opens the list.
        composable("settings/{crmId}") { CrmSettingsScreen(onBack = { nav.popBackStack() }, onDeleted = openList) }
    }
}
