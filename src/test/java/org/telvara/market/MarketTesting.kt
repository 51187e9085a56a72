/*
 * Builds the market's client stack on top of ServerRule and gives tests helpers to seed and show
 * it. Market turns server.okHttp and server.session into the API and repositories that the view
 * models take. It also writes users, sessions, accounts and listings straight into server.stub.
 * show() then hosts one screen in a NavHost whose other routes only print their route, so a test
 * proves navigation by waiting for that text.
 */
package org.telvara.market

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.gson.JsonObject
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.market.di.AppModule_ProvideMarketApiFactory
import org.telvara.market.di.AppModule_ProvideMarketRetrofitFactory
import org.telvara.market.lib.RecentlyViewedStore_Factory
import org.telvara.market.lib.ReportedStore_Factory
import org.telvara.market.repository.MarketRepository_Factory
import org.telvara.market.repository.SavedRepository_Factory
import org.telvara.stubs.MarketStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.market
import org.telvara.testing.ServerRule
import org.telvara.testing.until

/** The market's stack on the stand-in, wired as the component wires it, and helpers for the tests. */
class Market(val server: ServerRule) {
    /**
     * A getter, so each read goes to server.stub.market instead of holding a reference taken at
     * construction.
     */
    val store: MarketStore get() = server.stub.market
    /**
     * Built from the rule's OkHttp client and session, the same session that signIn's saveSession
     * writes to.
     */
    val api = AppModule_ProvideMarketApiFactory.provideMarketApi(AppModule_ProvideMarketRetrofitFactory.provideMarketRetrofit(server.okHttp, server.session))
    val repo = MarketRepository_Factory.newInstance(api)
    val saved = SavedRepository_Factory.newInstance(api)
    /**
     * Lazy, so these context-backed stores are built only when a test first uses them.
     */
    val recent by lazy { RecentlyViewedStore_Factory.newInstance(server.context) }
    val reported by lazy { ReportedStore_Factory.newInstance(server.context) }

    /** Signs [identity] in, with a market account that [active] says is activated. */
    fun signIn(identity: String, name: String, active: Boolean = true, seller: Boolean = false) {
        server.stub.users[identity] = StubServer.User(identity, "$identity@example.org", name)
        // The token is "s-" plus the identity, for example "s-ann"; the server maps it back to the
        // identity, and the next line saves it on the device.
        server.stub.sessions["s-$identity"] = identity
        // saveSession suspends, so it is run to completion here before any screen is shown.
        kotlinx.coroutines.runBlocking { server.session.saveSession("s-$identity") }
        store.account(identity).also { it.active = active; it.seller = seller }
    }

    /** A listing of [seller]'s in [status], with the given wire fields. */
    fun listing(seller: String, title: String, status: String = "active", vararg fields: Pair<String, Any>): MarketStore.Listing {
        // A seller seen for the first time gets a user record named with the identity capitalised,
        // so "bo" shows as "Bo".
        if (!server.stub.users.containsKey(seller)) server.stub.users[seller] = StubServer.User(seller, "$seller@example.org", seller.replaceFirstChar { it.uppercase() })
        val data = JsonObject().apply {
            addProperty("title", title)
            addProperty("currency", "gbp")
            // Extra fields go through the stub's Gson, so a price of 1200 stays a JSON number;
            // JsonObject.add replaces any member with the same key, so a field can override title
            // or currency.
            fields.forEach { (k, v) -> add(k, StubServer.GSON.toJsonTree(v)) }
        }
        // The id comes from the stub's counter as a Long; status is set after construction, and
        // the listing is stored under that id.
        return MarketStore.Listing(server.stub.newId().toLong(), seller, data).also {
            it.status = status
            store.listings[it.id] = it
        }
    }
}


/**
 * Matches substrings and polls until at least one node holds the text, so a long line can be
 * awaited by a fragment.
 */
fun ComposeContentTestRule.waitFor(text: String) = until { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Shows [screen] as the start of a NavHost whose other routes just name themselves. */
fun ComposeContentTestRule.show(server: ServerRule, screen: @Composable (NavController) -> Unit) = setContent {
    // LocalFormat is provided around the whole host so that every screen shown finds a Format
    // built on this context.
    CompositionLocalProvider(LocalFormat provides Format(server.context)) {
        val nav = rememberNavController()
        // Only "start" shows real UI; every other route renders its name and arguments, for
        // example "route sale o1".
        NavHost(nav, startDestination = "start") {
            composable("start") { screen(nav) }
            composable("market/listing/{id}") { androidx.compose.material3.Text("route listing ${it.arguments?.getString("id")}") }
            composable("market/messages/{l}/{t}") { androidx.compose.material3.Text("route thread ${it.arguments?.getString("l")} ${it.arguments?.getString("t")}") }
            composable("market/purchase/{id}") { androidx.compose.material3.Text("route purchase ${it.arguments?.getString("id")}") }
            composable("market/sale/{id}") { androidx.compose.material3.Text("route sale ${it.arguments?.getString("id")}") }
            composable("market/user/{id}") { androidx.compose.material3.Text("route user ${it.arguments?.getString("id")}") }
        }
    }
}
