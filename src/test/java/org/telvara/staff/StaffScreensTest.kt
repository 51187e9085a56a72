/*
 * Robolectric Compose tests for the staff screens. Each test builds a screen's view model straight
 * from its generated factory, over a StaffRepository wired to the test server's OkHttp client and
 * session. It drives the UI by text and then checks the server's staff and market stores.
 * ServerRule starts the server before the compose rule runs, and setUp makes Ann a signed-in
 * admin; tests that need another role change `store.roles` before building view models. Most waits
 * go through `until`/`waitFor`, so server answers delivered on the main looper are seen. One test
 * instead opens the whole app through MainActivity.
 */
package org.telvara.staff

import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.websocket.MochiWebSocket_Factory
import org.telvara.market.Market
import org.telvara.market.show
import org.telvara.market.waitFor
import org.telvara.staff.access.StaffAccessController_Factory
import org.telvara.staff.di.AppModule_ProvideStaffApiFactory
import org.telvara.staff.di.AppModule_ProvideStaffRetrofitFactory
import org.telvara.staff.repository.StaffRepository_Factory
import org.telvara.staff.ui.StaffLayout
import org.telvara.staff.ui.accounts.AccountsScreen
import org.telvara.staff.ui.accounts.AccountsViewModel_Factory
import org.telvara.staff.ui.appeals.AppealsScreen
import org.telvara.staff.ui.appeals.AppealsViewModel_Factory
import org.telvara.staff.ui.categories.CategoriesScreen
import org.telvara.staff.ui.categories.CategoriesViewModel_Factory
import org.telvara.staff.ui.components.AuditTimelineHostViewModel_Factory
import org.telvara.staff.ui.components.StaffLayoutViewModel_Factory
import org.telvara.staff.ui.config.ConfigScreen
import org.telvara.staff.ui.config.ConfigViewModel_Factory
import org.telvara.staff.ui.dashboard.DashboardScreen
import org.telvara.staff.ui.dashboard.DashboardViewModel_Factory
import org.telvara.staff.ui.disputes.DisputesScreen
import org.telvara.staff.ui.disputes.DisputesViewModel_Factory
import org.telvara.staff.ui.listings.ListingsScreen
import org.telvara.staff.ui.listings.ListingsViewModel_Factory
import org.telvara.staff.ui.moderation.ModerationLogScreen
import org.telvara.staff.ui.moderation.ModerationLogViewModel_Factory
import org.telvara.staff.ui.reports.ReportsScreen
import org.telvara.staff.ui.reports.ReportsViewModel_Factory
import org.telvara.staff.ui.reviews.ReviewsScreen
import org.telvara.staff.ui.reviews.ReviewsViewModel_Factory
import org.telvara.staff.ui.team.TeamScreen
import org.telvara.staff.ui.team.TeamViewModel_Factory
import org.telvara.staff.ws.StaffEventsBus_Factory
import org.telvara.stubs.MarketStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.openDispute
import org.telvara.stubs.paymentSession
import org.telvara.stubs.payments
import org.telvara.stubs.staff
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.openApp
import org.telvara.testing.until

@RunWith(RobolectricTestRunner::class)
class StaffScreensTest {
    /**
     * Order 0 makes this the outer rule, so the server is started and the session pointed at it
     * before the compose rule sets up its activity.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * Lazy because the rule's lateinit fields are only set in ServerRule.before, which runs after
     * the test instance is constructed.
     */
    private val market by lazy { Market(server) }
    /**
     * The app's real staff Retrofit API over the rule's client and session, so every call reaches
     * the test server as the signed-in user.
     */
    private val repo by lazy {
        StaffRepository_Factory.newInstance(
            AppModule_ProvideStaffApiFactory.provideStaffApi(AppModule_ProvideStaffRetrofitFactory.provideStaffRetrofit(server.okHttp, server.session)),
        )
    }
    /**
     * One bus per test instance, handed to both the layout and the screen view models so an event
     * received by one reaches the others.
     */
    private val bus = StaffEventsBus_Factory.newInstance()
    /**
     * A getter rather than a stored value, since `server.stub` is a new server for each test.
     */
    private val store get() = server.stub.staff
    /**
     * One audit timeline view model shared by the Accounts, Listings and Disputes screens in the
     * tests below.
     */
    private val audit by lazy { AuditTimelineHostViewModel_Factory.newInstance(repo) }

    @Before
    fun setUp() {
        // Every test starts with Ann signed in as admin; tests needing less access lower her role
        // afterwards.
        market.signIn("ann", "Ann")
        store.roles["ann"] = "admin"
    }

    private fun show(screen: @Composable () -> Unit) = compose.show(server) { screen() }

    /** Scrolls [this] into view where it stands in something that scrolls. */
    private fun SemanticsNodeInteraction.shown() = apply { if (hasAnyAncestor(hasScrollAction()).matches(fetchSemanticsNode())) performScrollTo() }

    /**
     * Picks the first editable node whose semantics text includes the label, so fields are found
     * by their label and not by their contents.
     */
    private fun field(label: String) = compose.onAllNodes(hasSetTextAction()).filter(hasText(label)).onFirst().shown()

    /**
     * `index` chooses among several nodes with the same text, e.g. `click("Support", 1)` takes the
     * second; scrolling first lets rows off screen in a lazy list be clicked.
     */
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].shown().performClick()

    /** The dialog's button: the last node with [text], the dialog's window standing above the screen. */
    private fun confirm(text: String) = compose.onAllNodesWithText(text).onLast().performClick()

    /**
     * Waits for a text to vanish, which is how filters and searches are checked to have dropped
     * rows.
     */
    private fun gone(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun user(identity: String, name: String) {
        server.stub.users[identity] = StubServer.User(identity, "$identity@example.org", name)
    }

    /**
     * Amounts are in minor units: 1200 is shown as 12.00 and 500 is refunded as 5.00.
     */
    private fun order(buyer: String, listing: MarketStore.Listing, amount: Long, paid: Boolean = true): MarketStore.Order {
        // The stub returns the payment session as a URL; the part after the last '/' is its id,
        // which is also the order's payment key for refunds.
        val session = server.stub.paymentSession("order", listing.id.toString(), amount, "gbp").substringAfterLast('/')
        server.stub.payments.sessions[session]!!.paid = paid
        return MarketStore.Order(server.stub.newId("o"), "order", listing.id, buyer, amount, emptyMap(), session).also { market.store.orders += it }
    }

    @Test
    fun shellShowsSettingsToAdminOnly() {
        store.roles["ann"] = "moderator"
        val moderator = StaffLayoutViewModel_Factory.newInstance(repo, bus)
        compose.setContent {
            val nav = rememberNavController()
            // The content slot receives the drawer opener; a plain button stands in as the screen
            // so the test can open the menu.
            StaffLayout(nav, moderator) { onMenu -> androidx.compose.material3.Button(onClick = onMenu) { androidx.compose.material3.Text("menu") } }
        }
        compose.waitFor("menu")
        click("menu")
        compose.waitFor("Team")
        compose.onNodeWithText("Moderation log").assertExists()
        // Counting matching nodes asserts absence without failing when none is found.
        assertEquals(0, compose.onAllNodesWithText("Configuration").fetchSemanticsNodes().size)
        store.roles["ann"] = "admin"
        // Nothing refreshes the role by itself, so load() must be called again for the new role to
        // show.
        moderator.load()
        compose.waitFor("Configuration")
    }

    /** Through MainActivity: the staff app reads the role of whoever opens it, not the first user's. */
    @Test
    fun staffAppRefusesANonStaffUserAfterAnAdminSignsOut() {
        user("bo", "Bo")
        server.stub.sessions["s-bo"] = "bo"
        // `use` closes the activity scenario when the block ends, even if a wait fails.
        server.openApp("staff", "ann").use {
            compose.waitFor("Dashboard")
            runBlocking { server.session.logout() }
            // "Server address" marks the sign-in screen reached after logout.
            compose.waitFor("Server address")
            // Bo signs in on the same server.
            runBlocking {
                server.session.setServerUrl(server.stub.url)
                server.session.saveSession("s-bo")
                server.session.setBoundAccount("bo", server.stub.url)
            }
            compose.waitFor("This account is not staff")
        }
    }

    @Test
    fun refusesWhoIsNotStaff() {
        // With no role entry Ann is not staff, so refresh() answers null.
        store.roles.remove("ann")
        val controller = StaffAccessController_Factory.newInstance(server.context, server.session, repo)
        assertNull(runBlocking { controller.refresh() })
        val layout = StaffLayoutViewModel_Factory.newInstance(repo, bus)
        compose.setContent { StaffLayout(rememberNavController(), layout) { androidx.compose.material3.Text("staff screen") } }
        compose.waitFor("This account is not staff")
        // The layout shows only the refusal, never its content slot.
        assertEquals(0, compose.onAllNodesWithText("staff screen").fetchSemanticsNodes().size)
        // The listings are the server's to refuse too.
        assertTrue(runCatching { runBlocking { repo.listings(null, null, null) } }.isFailure)
        store.roles["ann"] = "support"
        // refresh() returns the role string once one exists and sets isStaff.
        assertEquals("support", runBlocking { controller.refresh() })
        assertEquals(true, controller.isStaff)
    }

    @Test
    fun dashboardShowsKpisAndTabs() {
        // The price is 1200 minor units.
        val lamp = market.listing("bo", "Brass lamp", "active", "price" to 1200)
        market.store.account("bo").seller = true
        order("cy", lamp, 1200)
        order("dee", lamp, 800, paid = false)
        show { DashboardScreen({}, DashboardViewModel_Factory.newInstance(repo, SavedStateHandle())) }
        // Revenue 12.00 counts only the paid 1200 order; counting the unpaid 800 as well would
        // give 20.00.
        compose.waitFor("12.00")
        compose.onNodeWithText("Revenue").assertExists()
        // The orders tab is shown first, one row per paid order as "buyer · amount".
        compose.waitFor("cy · 1200")
        click("Sign-ups")
        compose.waitFor("bo@example.org")
        click("Listings")
        compose.waitFor("Brass lamp")
    }

    /** The tab chosen last keeps its rows when the one chosen before it answers later. */
    @Test
    fun dashboardKeepsTheChosenTabWhenAnEarlierTabAnswersLast() {
        order("cy", market.listing("bo", "Brass lamp", "active", "price" to 1200), 1200)
        // The latch holds every request for the orders tab in the interceptor until released, so
        // that tab answers after Listings.
        val orders = java.util.concurrent.CountDownLatch(1)
        val slow = server.okHttp.newBuilder().addInterceptor { chain ->
            if (chain.request().url.queryParameter("tab") == "orders") orders.await()
            chain.proceed(chain.request())
        }.build()
        val slowRepo = StaffRepository_Factory.newInstance(
            AppModule_ProvideStaffApiFactory.provideStaffApi(AppModule_ProvideStaffRetrofitFactory.provideStaffRetrofit(slow, server.session)),
        )
        // The dashboard first asks for the orders tab, which now hangs, and Listings is chosen
        // while it waits.
        show { DashboardScreen({}, DashboardViewModel_Factory.newInstance(slowRepo, SavedStateHandle())) }
        click("Listings")
        compose.waitFor("Brass lamp")
        // Releasing the held request lets the earlier orders answer arrive after the Listings
        // rows.
        orders.countDown()
        // The late answer comes on an OkHttp thread with no UI sign to wait for, so a fixed pause
        // gives it time before the screen is checked.
        Thread.sleep(500)
        compose.waitForIdle()
        compose.onNodeWithText("Brass lamp").assertExists()
        // No order row may replace the Listings rows.
        assertEquals(0, compose.onAllNodesWithText("cy · 1200", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun moderatesReviewsAndLoadsMore() {
        user("cy", "Cy")
        // 23 reviews fill exactly two pages, which the check below for no third page relies on.
        repeat(23) { market.store.reviews += MarketStore.Review("r$it", "bo", "cy", 4, "Review $it") }
        val vm = ReviewsViewModel_Factory.newInstance(repo, server.session, SavedStateHandle())
        show { ReviewsScreen({}, vm) }
        compose.waitFor("Review 0")
        // Scrolling the list near its end triggers the load of the next page.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(20)
        compose.until { vm.state.value.reviews.size == 23 }
        // The last page said there is no more: no third page is asked for.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, server.stub.requests.count { it.url.encodedPath.endsWith("/reviews") && it.url.queryParameter("page") == "3" })
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(0)
        click("Hide")
        // Hiding writes "hidden" for r0 in the staff store; restoring removes the entry, hence the
        // null check below.
        compose.until { store.reviews["r0"] == "hidden" }
        compose.waitFor("Review updated")
        // The Hidden filter lists only hidden reviews, each offering Restore.
        click("Hidden")
        compose.waitFor("Restore")
        click("Restore")
        compose.until { store.reviews["r0"] == null }
        click("All")
        compose.waitFor("Review 0")
    }

    @Test
    fun showsModerationLogByListing() {
        val lamp = market.listing("bo", "Lamp", "active")
        val rug = market.listing("bo", "Rug", "active")
        runBlocking {
            // Acting through the repository writes moderation-log entries without going through
            // the UI.
            repo.act("listings", lamp.id.toString(), "reject")
            repo.act("listings", rug.id.toString(), "remove")
        }
        show { ModerationLogScreen({}, ModerationLogViewModel_Factory.newInstance(repo, bus, SavedStateHandle())) }
        compose.waitFor("reject: Lamp")
        compose.onNodeWithText("remove: Rug").assertExists()
        // Filtering by the rug's id leaves only its entry, so the lamp's entry must disappear.
        field("Listing id").performTextInput(rug.id.toString())
        gone("reject: Lamp")
        compose.onNodeWithText("remove: Rug").assertExists()
    }

    @Test
    fun savesConfig() {
        show { ConfigScreen({}, ConfigViewModel_Factory.newInstance(repo)) }
        compose.waitFor("Platform fee")
        // A fee that isn't a number is refused rather than saved as 0.
        field("Platform fee (%)").performTextReplacement("7,5")
        click("Save")
        // The comma form is refused with the generic error, and nothing is saved.
        compose.waitFor("Something went wrong.")
        field("Platform fee (%)").performTextReplacement("7.5")
        field("Payout hold (days)").performTextReplacement("14")
        field("Review window (days)").performTextReplacement("60")
        // The Stripe keys are stored with the payment keys, not in the config, as the last two
        // assertions check.
        field("Stripe publishable key").performTextInput("pk_test_1")
        field("Stripe secret key").performTextInput("sk_test_1")
        click("Save")
        compose.waitFor("Settings saved")
        assertEquals(7.5, store.config["fee"].asDouble, 0.0)
        assertEquals(14, store.config["hold"].asInt)
        assertEquals(60, store.config["reviewWindow"].asInt)
        assertEquals("pk_test_1", server.stub.payments.keys["stripePublishable"])
        assertEquals("sk_test_1", server.stub.payments.keys["stripeSecret"])
    }

    @Test
    fun suspendsUnsuspendsAndBansAccounts() {
        user("cy", "Cy")
        user("dee", "Dee")
        show { AccountsScreen({}, AccountsViewModel_Factory.newInstance(repo, SavedStateHandle()), audit) }
        compose.waitFor("Dee")
        // The first editable node is the search box; searching "cy" must drop Dee's row.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("cy")
        gone("Dee")
        // This click opens a dialog; `confirm` then presses the dialog's button of the same name.
        click("Suspend")
        field("Reason").performTextInput("Spam")
        confirm("Suspend")
        // The standing map holds "suspended" or "banned"; unsuspending removes the entry.
        compose.until { store.standing["cy"] == "suspended" }
        compose.waitFor("Unsuspend")
        click("Unsuspend")
        confirm("Unsuspend")
        compose.until { store.standing["cy"] == null }
        gone("Unsuspend")
        click("Ban")
        confirm("Ban")
        compose.until { store.standing["cy"] == "banned" }
        compose.waitFor("Unban")
        // The Active filter leaves out the banned Cy.
        click("Active")
        gone("Cy")
    }

    @Test
    fun loadsMoreAccountsWhileServerHasMore() {
        // Two-digit names give User 00 to User 23, so "User 18" and "User 19" match exactly one
        // row each.
        repeat(24) { user("u%02d".format(it), "User %02d".format(it)) }
        show { AccountsScreen({}, AccountsViewModel_Factory.newInstance(repo, SavedStateHandle()), audit) }
        // Ann and the first 19 of the 24; a page holds 20.
        compose.waitFor("User 18")
        assertEquals(0, compose.onAllNodesWithText("User 19").fetchSemanticsNodes().size)
        click("Load more")
        compose.waitFor("User 23")
        // The button goes away once the server reports no more pages.
        gone("Load more")
    }

    @Test
    fun rejectsAndApprovesListings() {
        val lamp = market.listing("bo", "Lamp", "active")
        market.listing("bo", "Rug", "active")
        show { ListingsScreen({}, ListingsViewModel_Factory.newInstance(repo, bus, SavedStateHandle()), audit) }
        compose.waitFor("Rug")
        // Searching "Lamp" must drop the Rug row before acting on the remaining one.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Lamp")
        gone("Rug")
        click("Reject")
        field("Reason").performTextInput("Counterfeit")
        confirm("Reject")
        // The listing object in the market store is changed in place by the server, so its status
        // can be read directly.
        compose.until { lamp.status == "rejected" }
        // Rows show the owner's name and the status.
        compose.waitFor("Bo · rejected")
        // The Active filter hides the rejected lamp, and "Any status" brings it back.
        click("Active")
        gone("Bo · rejected")
        click("Any status")
        compose.waitFor("Bo · rejected")
        click("Approve")
        confirm("Approve")
        // A staff approval both restores the listing and marks its moderation as "manual".
        compose.until { lamp.status == "active" && store.moderation[lamp.id] == "manual" }
        compose.waitFor("Bo · active")
    }

    @Test
    fun showsAuditHistoryOfListing() {
        val lamp = market.listing("bo", "Lamp", "active")
        runBlocking {
            repo.act("listings", lamp.id.toString(), "reject")
            repo.act("listings", lamp.id.toString(), "approve")
        }
        show { ListingsScreen({}, ListingsViewModel_Factory.newInstance(repo, bus, SavedStateHandle()), audit) }
        compose.waitFor("Lamp")
        click("History")
        // History opens the shared audit timeline, which loads both actions made through the
        // repository above.
        compose.until { compose.onAllNodesWithText("reject").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("approve").assertExists()
        // Each of the two entries names its actor, Ann, so exactly two nodes start with "Ann ·".
        assertEquals(2, compose.onAllNodesWithText("Ann ·", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun decidesAppeal() {
        // A removed listing with appeal text shows in the appeals list as pending.
        val lamp = market.listing("bo", "Lamp", "removed").also { it.appeal = "It was a mistake" }
        show { AppealsScreen({}, AppealsViewModel_Factory.newInstance(repo, bus)) }
        compose.waitFor("It was a mistake · pending")
        click("Decide")
        // An upheld appeal reinstates the listing, which the status assertion checks.
        click("Upheld")
        field("Notes").performTextInput("Looks fine")
        confirm("Submit decision")
        compose.waitFor("It was a mistake · upheld")
        assertEquals("active", lamp.status)
        assertEquals("upheld", store.appeals[lamp.id])
    }

    @Test
    fun actsOnReport() {
        val lamp = market.listing("bo", "Lamp", "active")
        user("cy", "Cy")
        market.store.reports += MarketStore.Report(lamp.id, "cy", "Counterfeit", "Fake brand")
        show { ReportsScreen({}, ReportsViewModel_Factory.newInstance(repo, bus, SavedStateHandle())) }
        // A report row reads "reason · details · reporter · status".
        compose.waitFor("Counterfeit · Fake brand · Cy · pending")
        click("Act")
        // Removing the listing turns the report to "actioned", so the Pending filter then shows
        // none.
        click("Remove listing")
        confirm("Submit")
        compose.waitFor("Counterfeit · Fake brand · Cy · actioned")
        assertEquals("removed", lamp.status)
        click("Pending")
        compose.waitFor("No reports")
    }

    @Test
    fun resolvesDisputeWithRefundUpToTotal() {
        val lamp = market.listing("bo", "Lamp", "active")
        val o = order("cy", lamp, 1200)
        server.stub.openDispute(o, "Not received")
        show { DisputesScreen({}, DisputesViewModel_Factory.newInstance(repo, bus, SavedStateHandle()), audit) }
        // The 1200 order is shown as 12.00 GBP.
        compose.waitFor("Not received · 12.00 GBP")
        click("Resolve")
        click("For the buyer")
        // 15 is more than the 12.00 total and is refused; 5 is then accepted and stored as a 500
        // refund on the order's payment.
        field("Refund amount").performTextInput("15")
        confirm("Resolve")
        compose.waitFor("The refund cannot be more than the order total")
        field("Refund amount").performTextReplacement("5")
        confirm("Resolve")
        compose.waitFor("resolved_buyer")
        assertEquals(500L, server.stub.payments.refunds[o.payment])
        compose.onNodeWithText("Refunded 5.00 GBP", substring = true).assertExists()
    }

    @Test
    fun createsEditsAndDeletesCategory() {
        show { CategoriesScreen({}, CategoriesViewModel_Factory.newInstance(repo)) }
        compose.waitFor("No categories")
        compose.onNodeWithContentDescription("Add category").performClick()
        field("Name").performTextInput("Garden Tools")
        confirm("Create")
        // The slug "garden-tools" is made from the name "Garden Tools" and stays the same after
        // the rename below.
        compose.waitFor("garden-tools · Active")
        click("Edit")
        field("Name").performTextReplacement("Tools")
        // The first toggle is the category's active switch; turning it off shows the category as
        // Inactive.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        confirm("Save")
        compose.waitFor("garden-tools · Inactive")
        // Categories are stored as pairs whose second part is the name.
        assertEquals("Tools", market.store.categories.single().second)
        click("Delete")
        confirm("Delete")
        compose.waitFor("No categories")
    }

    @Test
    fun addsChangesAndRemovesTeamMember() {
        user("eve", "Eve")
        val vm = TeamViewModel_Factory.newInstance(repo, server.session)
        show { TeamScreen({}, vm) }
        compose.waitFor("Ann")
        compose.onNodeWithContentDescription("Add member").performClick()
        // A partial search, "ev", is enough to find Eve.
        field("Search people").performTextInput("ev")
        compose.waitFor("Eve")
        click("Eve")
        // The second "Support" node is the one taken for the role choice.
        click("Support", 1)
        // Choosing a person and a role changes only view-model state, so that state is what the
        // test waits on.
        compose.until { vm.state.value.addSelectedId == "eve" && vm.state.value.addRole == "support" }
        confirm("Add")
        compose.until { store.roles["eve"] == "support" }
        // The dialog must close and Eve's row appear before acting on that row.
        compose.until { !vm.state.value.addOpen && vm.state.value.members.any { it.id == "eve" } }
        // Ann's row comes first: her actions, then Eve's.
        click("Moderator", 1)
        compose.until { store.roles["eve"] == "moderator" }
        // Index 1 is Eve's Remove, since Ann's row comes first.
        click("Remove", 1)
        confirm("Remove")
        compose.until { !store.roles.containsKey("eve") }
        gone("Eve")
    }

    @Test
    fun refreshesListOnStaffEvent() {
        user("eve", "Eve")
        store.roles["eve"] = "moderator"
        val lamp = market.listing("bo", "Lamp", "active")
        val layout = StaffLayoutViewModel_Factory.newInstance(repo, bus)
        // A live socket built with the app's client, session and Gson; `listen` passes its staff
        // events on to the shared bus.
        val socket = MochiWebSocket_Factory.newInstance(server.okHttp, server.session, server.gson)
        layout.listen(socket)
        compose.until { socket.connected.value }
        show { ListingsScreen({}, ListingsViewModel_Factory.newInstance(repo, bus, SavedStateHandle()), audit) }
        compose.waitFor("Bo · active")
        // Another staff member removes it; the open list hears of it and reloads.
        server.stub.tokens["t-eve"] = "eve"
        // A separate client carrying Eve's bearer token, so the removal comes from another staff
        // member and the screen learns of it only through the socket.
        okhttp3.OkHttpClient().newCall(
            okhttp3.Request.Builder().url("${server.stub.url}/staff/listings/${lamp.id}/-/remove").header("Authorization", "Bearer t-eve")
                .post(okhttp3.RequestBody.create(null, "{}".toByteArray())).build(),
        ).execute().close()
        compose.waitFor("Bo · removed")
        // Disconnecting keeps the socket from outliving the test.
        socket.disconnect()
    }
}
