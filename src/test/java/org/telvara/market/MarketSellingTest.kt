/*
 * Exercises the listing editor and the listing detail page as the signed-in seller, checking what
 * each action writes into market.store. Most tests open the editor through editor(), which builds
 * the view model, shows the screen and waits for the payment status before any touch. They then
 * type through field(), which scrolls each field into view first. One test instead starts the
 * whole app with openApp and moves through its navigation.
 */
package org.telvara.market

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.telvara.market.ui.editor.EditListingScreen
import org.telvara.market.ui.editor.EditListingViewModel_Factory
import org.telvara.market.ui.listing.ListingDetailScreen
import org.telvara.market.ui.listing.ListingDetailViewModel_Factory
import org.telvara.stubs.MarketStore
import org.telvara.testing.ServerRule
import org.telvara.testing.back
import org.telvara.testing.openApp
import org.telvara.testing.until
import org.telvara.testing.createAppComposeRule
import java.io.File

/**
 * The fixed 360 by 800 dp screen keeps the layout the same on every run, and the scrolling in
 * these tests depends on that layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MarketSellingTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    private val market by lazy { Market(server) }

    @Before
    fun setUp() {
        market.signIn("ann", "Ann")
    }

    /**
     * With no listingId the handle is empty, and the editor then creates a new draft, which
     * createsAndPublishesListing finds in the store; an id is passed as a string.
     */
    private fun editor(listingId: Long? = null) = EditListingViewModel_Factory.newInstance(
        SavedStateHandle(listOfNotNull(listingId?.let { "listingId" to it.toString() }).toMap()),
        market.repo,
        server.session,
    ).also { vm ->
        compose.show(server) { EditListingScreen(it, vm) }
        // The payment banner comes last, at the top; landing during a touch it would move the page.
        compose.until { vm.state.value.stripeOnboarded != null }
    }

    /**
     * Unlike the order tests' field(), this one scrolls the field into view before returning,
     * because the editor page is taller than the screen.
     */
    private fun field(label: String) = compose.onAllNodes(hasSetTextAction()).filter(hasText(label)).onFirst().performScrollTo()

    @Test
    fun createsAndPublishesListing() {
        val vm = editor()
        compose.waitFor("New listing")
        // Opening the editor without an id creates a draft on the server; the test takes it as the
        // only listing and checks its fields after publishing.
        compose.until { market.store.listings.isNotEmpty() }
        val draft = market.store.listings.values.single()
        compose.waitFor("Basics")
        field("Title").performTextInput("Desk lamp")
        // 0.2 is 20 pence, below the 30-pence minimum, so the warning shows and Publish stays
        // disabled.
        field("Price").performTextInput("0.2")
        compose.waitFor("no less than £0.30")
        compose.onNodeWithText("Publish").performScrollTo().assertIsNotEnabled()
        // Replacement clears the earlier "0.2" instead of appending to it.
        field("Price").performTextReplacement("12")
        field("Tags, separated by commas").performTextInput("desk, light")
        // The toggle is chosen by index, so adding or reordering toggleable nodes above it changes
        // which one this clicks.
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        field("Shipping price").performTextInput("3")
        compose.onNodeWithText("Add zone").performScrollTo().performClick()
        // The zone line shows the typed 3 as £3.00; the zone is stored with region "gb".
        compose.waitFor("United Kingdom · £3.00")
        val photo = File(server.context.cacheDir, "lamp.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // uploadPhoto is called directly with a file URI instead of going through a picker.
        vm.uploadPhoto(listOf(Uri.fromFile(photo)), server.context.contentResolver, server.context.cacheDir)
        compose.until { draft.photos.size == 1 }
        // The typed 12 is shown back as £12.00 and is stored as 1200.
        compose.onNodeWithText("£12.00").assertExists()
        compose.onNodeWithText("Publish").performScrollTo().assertIsEnabled().performClick()
        // Publishing navigates to the listing route, which show() renders as text holding the
        // draft's id.
        compose.waitFor("route listing ${draft.id}")
        assertEquals("active", draft.status)
        assertEquals("Desk lamp", draft.str("title"))
        assertEquals(1200L, draft.long("price"))
        assertEquals(listOf("desk", "light"), draft.tags())
        assertEquals("gb", draft.zones().single()["region"].asString)
    }

    /** Through the market's navigation: selling activated shows in the drawer, a listing published shows in my listings, on return. */
    @Test
    fun activatedSellingAndPublishedListingShowOnReturn() {
        // openApp starts the full app at its "market" entry as "ann"; use closes it when the block
        // ends.
        server.openApp("market", "ann").use { app ->
            compose.waitFor("Search the market")
            compose.onNodeWithContentDescription("Browse").performClick()
            // The click is sent as a semantics action rather than a touch, so the item does not
            // need to be on screen.
            compose.onNodeWithText("Become a seller").performSemanticsAction(SemanticsActions.OnClick)
            compose.waitFor("Activate selling")
            compose.onNodeWithText("Activate selling").performClick()
            // Activation is confirmed on the store's account before going back.
            compose.until { market.store.account("ann").seller }
            app.back()
            compose.waitFor("Seller settings")
            compose.onNodeWithText("My listings").performSemanticsAction(SemanticsActions.OnClick)
            compose.waitFor("No listings")
            compose.onNodeWithContentDescription("New listing").performClick()
            compose.waitFor("Connect a payment account before buyers can pay you.")
            field("Title").performTextInput("Desk lamp")
            field("Price").performTextInput("12")
            compose.onNodeWithText("Publish").performScrollTo().performClick()
            // Publishing leads to a page showing "Listing"; the test waits for back to leave that
            // page before searching the list.
            compose.until { compose.onAllNodesWithText("Listing").fetchSemanticsNodes().isNotEmpty() }
            app.back()
            compose.until { compose.onAllNodesWithText("Listing").fetchSemanticsNodes().isEmpty() }
            // The list reloads on return, so scrolling is retried until the new listing is in it.
            compose.until { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Desk lamp")) }.isSuccess }
        }
    }

    @Test
    fun raisesPhotoInOrder() {
        val lamp = market.listing("ann", "Lamp")
        // Two photos, p1 then p2, are given to the listing before the editor loads it.
        lamp.photos += listOf("p1", "p2").map { MarketStore.File(it, "$it.png", "image/png", null) }
        val vm = editor(lamp.id)
        // The market waitFor matches substrings, so this waits for any text containing "2".
        compose.waitFor("2")
        // reorderPhotos takes the ids in their new order, and the store must then hold them in
        // that order.
        vm.reorderPhotos(listOf("p2", "p1"))
        compose.until { lamp.photos.map { it.id } == listOf("p2", "p1") }
    }

    @Test
    fun deletesListingAfterConfirming() {
        val lamp = market.listing("ann", "Lamp")
        editor(lamp.id)
        compose.waitFor("Delete listing")
        compose.onNodeWithText("Delete listing").performScrollTo().performClick()
        compose.waitFor("Delete this listing?")
        // Both the page button and the dialog's confirm read "Delete listing"; the last one is
        // tapped to confirm.
        compose.onAllNodesWithText("Delete listing").onLast().performClick()
        // Deletion removes the listing's id from the store rather than changing its status.
        compose.until { lamp.id !in market.store.listings.keys }
    }

    @Test
    fun appealsRemoval() {
        // The listing is created with status "removed", the state in which the editor offers
        // Appeal removal.
        val lamp = market.listing("ann", "Lamp", "removed")
        editor(lamp.id)
        compose.waitFor("Appeal removal")
        compose.onNodeWithText("Appeal removal").performScrollTo().performClick()
        compose.onAllNodes(hasSetTextAction()).filter(hasText("Why should this listing be restored?")).onFirst().performTextInput("It is my own design")
        compose.onNodeWithText("Send appeal").performClick()
        compose.until { lamp.appeal == "It is my own design" }
        compose.waitFor("Appeal sent")
    }

    @Test
    fun relistsEndedListing() {
        val lamp = market.listing("ann", "Lamp", "expired")
        // The detail view model also takes the saved, recently viewed and reported stores that
        // Market provides.
        val vm = ListingDetailViewModel_Factory.newInstance(market.repo, market.saved, market.recent, market.reported)
        compose.show(server) { ListingDetailScreen(lamp.id.toString(), it, vm) }
        compose.waitFor("Relist")
        compose.onNodeWithText("Relist").performClick()
        // Relisting an "expired" listing sets its status back to "active".
        compose.until { lamp.status == "active" }
    }
}
