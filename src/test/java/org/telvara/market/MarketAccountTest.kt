/*
 * Robolectric UI tests for the account area of the market app: the public profile, reviews, bids,
 * account and seller settings, and notification preferences. Each test seeds the stub server's
 * market store through the Market helper. It then builds a screen's view model straight from its
 * generated factory, renders it with compose.show and drives it by visible text, toggles and input
 * fields. Checks look both at the screen and at the store's own objects, which the screen's
 * actions change through the server. Ann is signed in before every test, so she is the acting user
 * throughout.
 */
package org.telvara.market

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.telvara.market.lib.NotificationPreferencesStore_Factory
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.telvara.market.ui.account.AccountSettingsScreen
import org.telvara.market.ui.account.AccountSettingsViewModel_Factory
import org.telvara.market.ui.account.NotificationPreferencesScreen
import org.telvara.market.ui.account.SellerSettingsScreen
import org.telvara.market.ui.account.SellerSettingsViewModel_Factory
import org.telvara.stubs.payments
import org.telvara.market.ui.account.NotificationPreferencesViewModel_Factory
import org.telvara.market.ui.account.PublicProfileScreen
import org.telvara.market.ui.account.PublicProfileViewModel_Factory
import org.telvara.market.ui.buying.MyBidsScreen
import org.telvara.market.ui.buying.MyBidsViewModel_Factory
import org.telvara.market.ui.reviews.ReviewsScreen
import org.telvara.market.ui.reviews.ReviewsViewModel_Factory
import org.telvara.stubs.MarketStore
import org.telvara.testing.ServerRule
import org.telvara.testing.until
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MarketAccountTest {
    /**
     * Order 0 makes the server rule the outer one, so the server is up before the compose rule
     * starts and is torn down after it.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * Lazy, because field initializers run before rules are applied; the first access comes in
     * setUp, after the server rule has started.
     */
    private val market by lazy { Market(server) }

    @Before
    fun setUp() {
        market.signIn("ann", "Ann")
    }

    @Test
    fun showsPublicProfileWithRatingBreakdown() {
        market.listing("bo", "Lamp")
        market.store.account("bo").biography = "I restore old lamps"
        // The second argument is the reviewed user and the third is the author, which is why bo's
        // profile later shows the text as "Ann: Lovely".
        market.store.reviews += MarketStore.Review("r1", "bo", "ann", 5, "Lovely")
        market.store.reviews += MarketStore.Review("r2", "bo", "cy", 4, "Good")
        // The profile to show is chosen by the userId entry of the saved state, here bo.
        val vm = PublicProfileViewModel_Factory.newInstance(SavedStateHandle(mapOf("userId" to "bo")), market.repo, server.session)
        compose.show(server) { PublicProfileScreen(it, vm) }
        compose.waitFor("I restore old lamps")
        compose.onNodeWithText("Ann: Lovely").assertExists()
        compose.onNodeWithText("5 stars").assertExists()
    }

    @Test
    fun respondsToReceivedReviewAndListsSent() {
        val lamp = market.listing("ann", "Lamp")
        market.listing("bo", "Rug")
        // r1 is bo's review of ann, tied to her lamp, so it lands among her received reviews; r2
        // is ann's own review of bo and shows only on the Written tab.
        market.store.reviews += MarketStore.Review("r1", "ann", "bo", 4, "Nice lamp", listing = lamp.id)
        market.store.reviews += MarketStore.Review("r2", "bo", "ann", 2, "Rug was late")
        compose.show(server) { ReviewsScreen(it, ReviewsViewModel_Factory.newInstance(market.repo, server.session)) }
        compose.waitFor("Bo: Nice lamp")
        compose.onNode(hasSetTextAction()).performTextInput("Thank you!")
        compose.onNodeWithText("Respond").performClick()
        // reviews[0] is r1, the first review added, so this checks that the response was stored on
        // the received review.
        compose.until { market.store.reviews[0].response == "Thank you!" }
        compose.onNodeWithText("Written").performClick()
        compose.waitFor("Rug was late")
    }

    @Test
    fun listsBidsByTab() {
        val lamp = market.listing("bo", "Lamp", "active", "pricing" to "auction", "duration" to 3)
        val rug = market.listing("bo", "Rug", "active", "pricing" to "auction", "duration" to 3)
        val now = System.currentTimeMillis() / 1000
        // Ann leads on the lamp with 500, but cy's 600 on the rug outbids her, so only the rug
        // belongs on the Outbid tab.
        lamp.bids += MarketStore.Bid("ann", 500, 500, now)
        rug.bids += MarketStore.Bid("ann", 500, 500, now)
        rug.bids += MarketStore.Bid("cy", 600, 600, now)
        compose.show(server) { MyBidsScreen(it, MyBidsViewModel_Factory.newInstance(market.repo)) }
        compose.waitFor("Rug")
        // Rug's row is clickable and so holds its "Outbid" badge too: the tab is the selectable one.
        compose.onNode(androidx.compose.ui.test.hasText("Outbid") and androidx.compose.ui.test.isSelectable()).performClick()
        // The tab counts as switched once no node reads exactly Lamp, which leaves the rug as the
        // only row.
        compose.until { compose.onAllNodesWithTextCount("Lamp") == 0 }
        compose.waitFor("Rug")
    }

    @Test
    fun savesAccountSettings() {
        compose.show(server) { AccountSettingsScreen(it, AccountSettingsViewModel_Factory.newInstance(market.repo)) }
        compose.waitFor("Biography")
        // Picks the first text input whose text contains the label and scrolls it into view, since
        // the form is taller than the 800dp screen.
        fun field(label: String) = compose.onAllNodes(hasSetTextAction()).filter(hasText(label)).onFirst().performScrollTo()
        field("Biography").performTextInput("I make lamps")
        // The first toggle on the form is switched before the company, VAT and city fields are
        // filled.
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        field("Company name").performTextInput("Ann Lamps Ltd")
        field("VAT number").performTextInput("GB123")
        field("City").performTextInput("York")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.waitFor("Settings saved")
        // Company, VAT and city go into the account's settings object, with city nested under
        // address, while the biography is stored on the account itself.
        val saved = market.store.account("ann").settings
        assertEquals("Ann Lamps Ltd", saved["company"].asString)
        assertEquals("GB123", saved["vat"].asString)
        assertEquals("York", saved.getAsJsonObject("address")["city"].asString)
        assertEquals("I make lamps", market.store.account("ann").biography)
    }

    @Test
    fun becomesSellerAndConnectsPayments() {
        val vm = SellerSettingsViewModel_Factory.newInstance(market.repo)
        compose.show(server) { SellerSettingsScreen(it, vm) }
        compose.waitFor("Activate selling")
        compose.onNodeWithText("Activate selling").performClick()
        // Activating selling must mark ann as a seller in the store before the payments step
        // appears.
        compose.until { market.store.account("ann").seller }
        compose.waitFor("Connect payments account")
        compose.onNodeWithText("Connect payments account").performClick()
        // Connecting opens a payment session of kind onboarding; until ann is marked connected,
        // the screen reports setup as incomplete.
        compose.until { server.stub.payments.sessions.values.any { it.kind == "onboarding" } }
        compose.onNodeWithText("Payments setup incomplete").assertExists()
        // Connected only by the test's own call, as the provider would after onboarding.
        server.stub.payments.connected += "ann"
        // Check status is clicked only once the view model no longer reports itself busy.
        compose.until { !vm.state.value.busy }
        compose.onNodeWithText("Check status").performClick()
        compose.waitFor("Open payments dashboard")
        compose.onNodeWithText("Open payments dashboard").performClick()
        // With ann connected, the dashboard link opens a session of kind dashboard.
        compose.until { server.stub.payments.sessions.values.any { it.kind == "dashboard" } }
    }

    @Test
    fun activatesSellingAfterMarketAccountWasPutOff() {
        // Ann's market account starts switched off, and activating selling is expected to switch
        // it back on as well.
        market.store.account("ann").active = false
        compose.show(server) { SellerSettingsScreen(it, SellerSettingsViewModel_Factory.newInstance(market.repo)) }
        compose.waitFor("Activate selling")
        compose.onNodeWithText("Activate selling").performClick()
        compose.waitFor("Connect payments account")
        assertTrue(market.store.account("ann").active)
    }

    @Test
    fun turnsNotificationTopicOff() {
        // A real preferences store on the test context, so the screen's toggle writes to it.
        val store = NotificationPreferencesStore_Factory.newInstance(server.context)
        compose.show(server) { NotificationPreferencesScreen(it, NotificationPreferencesViewModel_Factory.newInstance(store)) }
        compose.waitFor("Your orders")
        // The first toggle is taken to be the order_buyer topic, shown under Your orders.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.until { !store.isEnabled("order_buyer") }
        // A second, fresh store on the same context reads the same value, so the change was
        // persisted and not just held in the first instance.
        assertFalse(NotificationPreferencesStore_Factory.newInstance(server.context).isEnabled("order_buyer"))
    }
}

/**
 * Counts nodes whose text matches exactly, as hasText does by default, in the merged tree; it is
 * used to see a row drop out of a list.
 */
private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
