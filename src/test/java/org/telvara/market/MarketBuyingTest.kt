/*
 * Robolectric UI tests for the buying side of the market app: home browsing with paging and
 * filters, saving listings, the listing detail page with bids, reports and downloads, and checkout
 * for pay-what-you-want and subscription listings. Small helpers build each screen's view model
 * from its generated factory, feeding it the Market helper's repositories, and render it through
 * compose.show. Tests seed the stub store and act through visible text, content descriptions and
 * input labels. They then check both what the screen shows and what the store or stub payment
 * provider recorded. Amounts are in pence, so 500 is shown as £5.00.
 */
package org.telvara.market

import android.app.DownloadManager
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.telvara.market.ui.browse.HomeScreen
import org.telvara.market.ui.browse.HomeViewModel_Factory
import org.telvara.market.ui.buying.SavedListingsScreen
import org.telvara.market.ui.buying.SavedListingsViewModel_Factory
import org.telvara.market.ui.checkout.CheckoutScreen
import org.telvara.market.ui.checkout.CheckoutViewModel_Factory
import org.telvara.market.ui.listing.ListingDetailScreen
import org.telvara.market.ui.listing.ListingDetailViewModel_Factory
import org.telvara.stubs.MarketStore
import org.telvara.stubs.payments
import org.telvara.testing.ServerRule
import org.telvara.testing.until
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MarketBuyingTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * Lazy so that the Market helper is made only after the server rule has started, on first use
     * in setUp.
     */
    private val market by lazy { Market(server) }

    @Before
    fun setUp() {
        market.signIn("ann", "Ann")
    }

    /**
     * Builds the home view model with its saved, recent and navigation state, shows it, and
     * returns it so tests can read its state directly.
     */
    private fun home() = HomeViewModel_Factory.newInstance(market.repo, market.saved, market.recent, SavedStateHandle()).also { vm ->
        compose.show(server) { HomeScreen(it, vm) }
    }

    private fun detail(listing: MarketStore.Listing) {
        val vm = ListingDetailViewModel_Factory.newInstance(market.repo, market.saved, market.recent, market.reported)
        // The listing is passed as its id in string form, as a route argument would be.
        compose.show(server) { ListingDetailScreen(listing.id.toString(), it, vm) }
    }

    /**
     * Both values go into saved state as strings, so subscription arrives as the text true or
     * false.
     */
    private fun checkout(listing: MarketStore.Listing, subscription: Boolean = false) {
        val vm = CheckoutViewModel_Factory.newInstance(
            SavedStateHandle(mapOf("listingId" to listing.id.toString(), "subscription" to subscription.toString())),
            market.repo,
        )
        compose.show(server) { CheckoutScreen(it, vm) }
    }

    /**
     * Matching by label keeps apart the several text inputs that can share one screen.
     */
    private fun field(label: String) = compose.onAllNodes(hasSetTextAction()).filter(hasText(label)).onFirst()

    @Test
    fun browsesSearchesFiltersAndPages() {
        // Ann's market account is off, so the home screen first offers the welcome prompt.
        market.store.account("ann").active = false
        market.store.categories += 1L to "Lighting"
        // Newest first: fixed times, so a second ticking over while they are made can't reorder them.
        repeat(25) { market.listing("bo", "Lamp $it", "active", "type" to "physical", "category" to 1, "price" to 1000).created = 1000L - it }
        // With created time 1, the ebook is the oldest of the 26 listings and sits after all 25
        // lamps, whose times run from 1000 down to 976.
        market.listing("bo", "Ebook", "active", "type" to "digital").created = 1
        val vm = home()
        compose.waitFor("Lamp 0")
        // Dismissing with Not now must leave the account inactive, which the last assertion
        // checks.
        compose.waitFor("Not now")
        compose.onNodeWithText("Not now").performClick()
        compose.until { compose.onAllNodesWithText("Welcome to the market").fetchSemanticsNodes().isEmpty() }
        compose.waitFor("Lighting")
        // The first page holds 20; scrolling to its end fetches the rest.
        compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(22)
        compose.until { vm.state.value.listings.size == 26 }
        // Choosing the Digital type filter should leave only the ebook.
        compose.onNodeWithText("Type").performClick()
        compose.onNodeWithText("Digital").performClick()
        compose.onNodeWithText("Done").performClick()
        // Lamp 3 was already scrolled out of the grid: wait for the filtered answer to replace every lamp.
        compose.until { compose.onAllNodesWithText("Lamp", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Ebook").assertExists()
        // A search that matches no title leaves the empty-state text.
        compose.onNode(hasSetTextAction()).performTextInput("violin")
        compose.waitFor("No listings found")
        assertFalse(market.store.account("ann").active)
    }

    @Test
    fun activatesMarketAccount() {
        market.store.account("ann").active = false
        home()
        compose.waitFor("Welcome to the market")
        // Activating from the welcome prompt must switch the account on in the store and then hide
        // the prompt.
        compose.onNodeWithText("Activate").performClick()
        compose.until { market.store.account("ann").active }
        compose.until { compose.onAllNodesWithText("Welcome to the market").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun savesAndUnsavesListing() {
        val lamp = market.listing("bo", "Lamp")
        home()
        compose.waitFor("Lamp")
        // Saving adds the listing id to ann's set in the store, shows a Saved toast and changes
        // the icon's description to Unsave; unsaving removes the id again.
        compose.onNodeWithContentDescription("Save").performClick()
        compose.until { lamp.id in market.store.saved["ann"].orEmpty() }
        compose.until { ShadowToast.getTextOfLatestToast() == "Saved" }
        compose.until { compose.onAllNodesWithContentDescription("Unsave").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Unsave").performClick()
        compose.until { lamp.id !in market.store.saved["ann"].orEmpty() }
    }

    @Test
    fun drawerShowsSellingToSeller() {
        market.store.account("ann").seller = true
        home()
        // The Browse button opens the drawer, whose selling entries appear because ann is marked a
        // seller.
        compose.onNodeWithContentDescription("Browse").performClick()
        compose.waitFor("My listings")
        compose.onNodeWithText("Seller settings").assertExists()
    }

    @Test
    fun showsListingWithAuctionAssetsReviewsAndHistory() {
        val lamp = market.listing("bo", "Brass lamp", "active", "pricing" to "auction", "duration" to 7, "description" to "Old and shiny", "tags" to listOf("brass"))
        // The 700 bid is expected as "cy · £7.00", and the audit entry appears only after Show
        // history is pressed.
        lamp.bids += MarketStore.Bid("cy", 700, 700, 1_700_000_000)
        lamp.assets += MarketStore.File("f1", "manual.pdf", "application/pdf", "pdf".encodeUtf8())
        lamp.audit += MarketStore.Audit("published", "bo", 1_700_000_000)
        market.store.reviews += MarketStore.Review("r1", "bo", "cy", 5, "Great seller")
        detail(lamp)
        compose.waitFor("Brass lamp")
        compose.onNodeWithText("Old and shiny").assertExists()
        compose.onNodeWithText("cy · £7.00").assertExists()
        compose.onNodeWithText("manual.pdf", substring = true).assertExists()
        compose.waitFor("Great seller")
        // The tag sits below the fold, so it is scrolled to before the check.
        compose.onNodeWithText("brass").performScrollTo().assertExists()
        compose.onNodeWithText("Show history").performScrollTo().performClick()
        compose.waitFor("published")
    }

    @Test
    fun reportsListing() {
        val lamp = market.listing("bo", "Lamp")
        detail(lamp)
        compose.waitFor("Report")
        // The first Report opens the reason choice; once two nodes share that text, the last one
        // is the confirming button, and the stored reason is the lower-case counterfeit.
        compose.onNodeWithText("Report").performClick()
        compose.onNodeWithText("Counterfeit").performClick()
        compose.onAllNodesWithText("Report").onLast().performClick()
        compose.until { market.store.reports.singleOrNull()?.reason == "counterfeit" }
        compose.waitFor("Reported")
    }

    @Test
    fun bidsAboveTheMinimumOnly() {
        val lamp = market.listing("bo", "Lamp", "active", "pricing" to "auction", "price" to 500, "duration" to 3)
        detail(lamp)
        compose.waitFor("Place bid")
        compose.onNodeWithText("Place bid").performClick()
        // A bid of 2 is under the listing's 500 minimum and is refused with the £5.00 message; 6
        // is then accepted and stored as 600 for ann.
        field("Your bid").performTextInput("2")
        compose.onAllNodesWithText("Place bid").onLast().performClick()
        compose.waitFor("Bid at least £5.00")
        field("Your bid").performTextReplacement("6")
        compose.onAllNodesWithText("Place bid").onLast().performClick()
        compose.until { lamp.bids.singleOrNull()?.let { it.bidder == "ann" && it.amount == 600L } == true }
        compose.waitFor("Ann · £6.00")
    }

    @Test
    fun downloadsAsset() {
        val book = market.listing("bo", "Book", "active", "type" to "digital", "download" to true)
        book.assets += MarketStore.File("f9", "book.epub", "application/epub+zip", "epub".encodeUtf8())
        detail(book)
        compose.waitFor("book.epub")
        compose.onNodeWithText("book.epub", substring = true).performClick()
        // Robolectric's shadow of the system DownloadManager records each enqueued request, so the
        // click can be checked without a real download.
        val downloads = shadowOf(server.context.getSystemService(DownloadManager::class.java))
        compose.until { downloads.requestCount == 1 }
        // The request must point at the stub server's asset path for the file id f9.
        assertEquals("${server.stub.url}/market/-/asset/f9", shadowOf(downloads.getRequest(0)).uri.toString())
    }

    @Test
    fun checksOutPayWhatYouWantWithShippingUnpaid() {
        // Price 500 sets the least the buyer may pay, and the single gb shipping zone costs 300.
        val zine = market.listing(
            "bo", "Zine", "active", "pricing" to "pwyw", "price" to 500, "shipping" to true,
            "zones" to listOf(mapOf("region" to "gb", "price" to 300, "days" to 2)),
        )
        checkout(zine)
        compose.waitFor("Zine")
        // 2 is under the 500 minimum, so the screen blocks payment with the £5.00 message.
        field("Amount you want to pay").performTextReplacement("2")
        compose.onNodeWithText("Continue to payment").performScrollTo().performClick()
        compose.waitFor("Pay at least £5.00")
        field("Amount you want to pay").performTextReplacement("8")
        compose.onNodeWithText("Shipping").performClick()
        listOf("Full name" to "Ann", "Address line 1" to "1 High St", "City" to "York", "Postcode" to "YO1", "Country" to "GB").forEach { (label, value) ->
            field(label).performScrollTo().performTextInput(value)
        }
        // 8 entered means 800, plus 300 for gb shipping, which gives 1100, shown as £11.00 and
        // stored as the order amount.
        compose.waitFor("Total: £11.00")
        compose.onNodeWithText("Continue to payment").performScrollTo().performClick()
        compose.until { market.store.orders.isNotEmpty() }
        val order = market.store.orders.single()
        assertEquals(1100L, order.amount)
        // The payment session exists but is not marked paid, since nothing in the test pays it.
        assertFalse(server.stub.payments.sessions.getValue(order.payment).paid)
    }

    @Test
    fun subscribesUnpaid() {
        val club = market.listing("bo", "Coffee club", "active", "pricing" to "subscription", "price" to 900, "interval" to "monthly")
        checkout(club, subscription = true)
        compose.waitFor("Coffee club")
        // More than one node reads Subscribe, so only the clickable ones are kept and the last of
        // them is pressed.
        compose.onAllNodesWithText("Subscribe").filter(hasClickAction()).onLast().performClick()
        compose.until { market.store.orders.isNotEmpty() }
        val subscription = market.store.orders.single()
        assertEquals("subscription", subscription.kind)
        assertFalse(server.stub.payments.sessions.getValue(subscription.payment).paid)
    }

    @Test
    fun listsAndUnsavesSavedListings() {
        val lamp = market.listing("bo", "Lamp")
        val rug = market.listing("bo", "Rug")
        // Ann's saved set is replaced with a concurrent set that holds both ids.
        market.store.saved["ann"] = java.util.concurrent.ConcurrentHashMap.newKeySet<Long>().apply { add(lamp.id); add(rug.id) }
        compose.show(server) { SavedListingsScreen(it, SavedListingsViewModel_Factory.newInstance(market.repo, market.saved)) }
        compose.waitFor("Rug")
        compose.onAllNodesWithContentDescription("Unsave").onFirst().performClick()
        compose.until { market.store.saved["ann"]!!.size == 1 }
        // Which row was first is left open: exactly one of Lamp and Rug must remain on screen.
        compose.until { compose.onAllNodesWithText("Lamp").fetchSemanticsNodes().size + compose.onAllNodesWithText("Rug").fetchSemanticsNodes().size == 1 }
    }
}
