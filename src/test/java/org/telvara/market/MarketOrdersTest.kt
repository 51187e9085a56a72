/*
 * Drives the market's order pages under Robolectric and asserts on the records in market.store
 * that each tap changes. The pages covered are the buyer's purchase detail, the seller's sales
 * list and sale detail, and the seller's own listings. Each order test seeds order "o1" through
 * order() and shows one screen with compose.show. It then alternates UI actions with compose.until
 * polls on the store, because every change reaches the store through an asynchronous server call.
 * purchase() and sale() both pass "o1" under the key "orderId", so they find only the order that
 * order() created.
 */
package org.telvara.market

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telvara.market.ui.buying.PurchaseDetailScreen
import org.telvara.market.ui.buying.PurchaseDetailViewModel_Factory
import org.telvara.market.ui.selling.MyListingsScreen
import org.telvara.market.ui.selling.MyListingsViewModel_Factory
import org.telvara.market.ui.selling.MySalesScreen
import org.telvara.market.ui.selling.MySalesViewModel_Factory
import org.telvara.market.ui.selling.SaleDetailScreen
import org.telvara.market.ui.selling.SaleDetailViewModel_Factory
import org.telvara.stubs.MarketStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.paymentSession
import org.telvara.stubs.payments
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.until
import org.telvara.testing.ServerRule
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MarketOrdersTest {
    /**
     * The server rule has the lower order, so JUnit wraps it outside the compose rule: it is up
     * before any content is set and torn down after the compose rule.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * Lazy, so the Market and its Retrofit stack on server.okHttp and server.session are built at
     * first use in setUp, once both rules are running.
     */
    private val market by lazy { Market(server) }

    @Before
    fun setUp() {
        // Every test here runs signed in as "ann" with signIn's defaults: an activated market
        // account that is not flagged as seller.
        market.signIn("ann", "Ann")
    }

    private fun buyer(identity: String, name: String) {
        // Registers a user record only, with no session, so the identity can appear as a buyer but
        // never signs in.
        server.stub.users[identity] = StubServer.User(identity, "$identity@example.org", name)
    }

    /** Ann's order "o1" of bo's lamp, paid by the test's own call unless [paid] is false. */
    private fun order(buyer: String = "ann", seller: String = "bo", paid: Boolean = true): MarketStore.Order {
        // The lamp is created already "sold" and priced 1200 in minor units, the same amount the
        // payment session and the order carry.
        val lamp = market.listing(seller, "Lamp", "sold", "price" to 1200)
        // paymentSession returns a string whose last path segment is the session id; that id
        // becomes the order's payment field, which the continue-payment test expects after /pay/.
        val session = server.stub.paymentSession("order", "o1", 1200, "gbp").substringAfterLast('/')
        // Setting the paid flag directly on the payments stub's session, rather than through a
        // checkout, lets a test start on either side of payment.
        server.stub.payments.sessions.getValue(session).paid = paid
        // Adding to market.store.orders is what makes "o1" visible to the screens; the returned
        // object is the one tests later poll for shipped, refunds or dispute.
        return MarketStore.Order("o1", "order", lamp.id, buyer, 1200, emptyMap(), session).also { market.store.orders += it }
    }

    private fun purchase() = compose.show(server) {
        // The purchase factory takes the SavedStateHandle first and the repository second; the
        // sale factory in sale() takes them the other way round.
        PurchaseDetailScreen(it, PurchaseDetailViewModel_Factory.newInstance(SavedStateHandle(mapOf("orderId" to "o1")), market.repo))
    }

    private fun sale() = compose.show(server) {
        SaleDetailScreen(it, SaleDetailViewModel_Factory.newInstance(market.repo, SavedStateHandle(mapOf("orderId" to "o1"))))
    }

    /**
     * Takes the first node that accepts text input and whose text matches label, which for a text
     * field includes its label; onFirst avoids the failure onNode raises when several nodes match.
     */
    private fun field(label: String) = compose.onAllNodes(hasSetTextAction()).filter(hasText(label)).onFirst()

    /** Brings the sale page's row holding [text] into the lazy list. */
    private fun scrollTo(text: String) = compose.until {
        // The list reloads after each change, so the row may not be in it yet.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test
    fun confirmsDeliveryAndReviewsPurchase() {
        // shipped is set to 1, a non-zero value, the same way the sale test reads o.shipped > 0;
        // carrier and tracking feed the line awaited next.
        val o = order().apply { shipped = 1; carrier = "Royal Mail"; tracking = "RM1" }
        purchase()
        compose.waitFor("Shipped with Royal Mail, tracking RM1")
        compose.onNodeWithText("Confirm delivery").performClick()
        // The tap goes through the repository asynchronously, so the test polls the order until
        // its completed value is set before looking for the review entry.
        compose.until { o.completed > 0 }
        compose.waitFor("Review the seller")
        compose.onNodeWithText("Review the seller").performClick()
        // The rating is picked by tapping the node whose whole text is "4"; the stored review must
        // then carry rating 4 against seller "bo".
        compose.onNodeWithText("4").performClick()
        field("Your review").performTextInput("Bright and sturdy")
        compose.onNodeWithText("Submit review").performClick()
        compose.waitFor("Your review: 4★ Bright and sturdy")
        // single() also fails the test if submitting wrote more than one review.
        val review = market.store.reviews.single()
        assertEquals("bo" to 4, review.seller to review.rating)
    }

    @Test
    fun requestsRefundAndOpensDispute() {
        val o = order()
        purchase()
        compose.waitFor("Request refund")
        compose.onNodeWithText("Request refund").performClick()
        // Choosing "Damaged" is stored as the lower-case reason "damaged", and the new request's
        // status is "requested".
        compose.onNodeWithText("Damaged").performClick()
        field("Details").performTextInput("Arrived broken")
        compose.onNodeWithText("Send request").performClick()
        compose.until { o.refunds.isNotEmpty() }
        assertEquals("damaged" to "requested", o.refunds.single().reason to o.refunds.single().status)
        // More than one node can read "Open a dispute", so the first is tapped; the dispute form
        // is filled through the same Details field and Send request button as the refund form.
        compose.onAllNodesWithText("Open a dispute").onFirst().performClick()
        field("Details").performTextInput("No answer from the seller")
        // The button stays disabled while the refund request is still busy on the page.
        compose.until { compose.onAllNodes(hasText("Send request") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Send request").performClick()
        // Polling the order confirms that the dispute was stored before the page's status line is
        // checked.
        compose.until { o.dispute != null }
        compose.waitFor("Dispute: open")
    }

    @Test
    fun continuesPaymentOfUnpaidPurchase() {
        // paid = false leaves the payment session unpaid, which is the state in which the page
        // offers Continue payment.
        val o = order(paid = false)
        purchase()
        compose.waitFor("Continue payment")
        compose.onNodeWithText("Continue payment").performClick()
        // The button starts an activity rather than navigating, so the test waits on Robolectric's
        // record of started activities; peek leaves the intent there for the next line to take.
        compose.until { shadowOf(server.context as Application).peekNextStartedActivity() != null }
        // The intent's data must be the server's /pay/ page for this order's payment session id.
        assertEquals("${server.stub.url}/pay/${o.payment}", shadowOf(server.context as Application).nextStartedActivity.dataString)
    }

    @Test
    fun listsOwnListingsAndSharesLink() {
        // One listing for each seller: only the signed-in user's listing should reach her list.
        market.listing("ann", "Desk lamp")
        market.listing("bo", "Bo's lamp")
        // The view model is kept so the test can read its state directly, which lists titles even
        // when their cards are not composed.
        val vm = MyListingsViewModel_Factory.newInstance(market.repo, server.session)
        compose.show(server) { MyListingsScreen(it, vm) }
        compose.waitFor("Platform fee 5.0%, payment processing 1.5% + £0.20 per sale")
        fun shown() = vm.state.value.listings.map { it.title }.toSet()
        compose.until { shown() == setOf("Desk lamp") }
        scrollTo("Desk lamp")
        // onNodeWithContentDescription fails on more than one match, so this relies on the list
        // holding a single listing.
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Share").performClick()
        // Share starts a chooser; the shared intent is nested in it as EXTRA_INTENT and carries
        // the link as EXTRA_TEXT.
        val chooser = shadowOf(server.context as Application).nextStartedActivity
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val desk = market.store.listings.values.single { it.str("title") == "Desk lamp" }
        // endsWith lets the text hold anything before the link; passing shared as the message
        // prints the whole text on failure.
        assertTrue(shared, shared.endsWith("${server.stub.url}/market/${desk.id}"))
        assertEquals("Share listing", chooser.getStringExtra(Intent.EXTRA_TITLE))
    }

    @Test
    fun filtersOwnListingsByStatusAndSearch() {
        // Three listings of hers: two sold, and two with "desk" in the title, so the status filter
        // and the search each remove a different one.
        market.listing("ann", "Desk lamp")
        market.listing("ann", "Old chair", "sold")
        market.listing("ann", "Desk fan", "sold")
        val vm = MyListingsViewModel_Factory.newInstance(market.repo, server.session)
        compose.show(server) { MyListingsScreen(it, vm) }
        fun shown() = vm.state.value.listings.map { it.title }.toSet()
        // Waiting for all three first makes the later set comparisons start from the full,
        // unfiltered list.
        compose.until { shown().size == 3 }
        // The fees and payment banner come by their own call; landing during a touch they would move
        // the chips, and below them the chips lie past the grid's edge: the chip takes its click
        // through its action. "Sold" is also the badge of sold cards.
        compose.waitFor("Platform fee 5.0%, payment processing 1.5% + £0.20 per sale")
        compose.onNode(hasText("Sold") and isSelectable()).performSemanticsAction(SemanticsActions.OnClick)
        compose.until { shown() == setOf("Old chair", "Desk fan") }
        // The cards lie below the fees and filters, outside the composed part of the grid.
        scrollTo("Old chair")
        scrollTo("Desk fan")
        compose.onNodeWithText("Desk lamp").assertDoesNotExist()
        // The search field also lies inside the scrolled grid, so it is brought into view before
        // typing.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextInput("desk")
        // Typing "desk" with Sold still selected leaves only "Desk fan", the one listing both sold
        // and matching, so the search applies on top of the status filter.
        compose.until { shown() == setOf("Desk fan") }
        scrollTo("Desk fan")
        compose.onNodeWithText("Old chair").assertDoesNotExist()
    }

    @Test
    fun listsSalesAndOpensOne() {
        // The buyer must exist as a user for the sales row to show "Buyer: Cy".
        buyer("cy", "Cy")
        // Here the signed-in user is the seller of "o1", so it appears among her sales.
        order(buyer = "cy", seller = "ann")
        compose.show(server) { MySalesScreen(it, MySalesViewModel_Factory.newInstance(market.repo)) }
        compose.waitFor("Buyer: Cy")
        compose.onNodeWithText("Lamp").performClick()
        // Tapping the row navigates to market/sale/{id}, which show() renders as "route sale o1",
        // so this text proves both the route and the id.
        compose.waitFor("route sale o1")
    }

    @Test
    fun shipsRefundsAndMessagesBuyerOfSale() {
        buyer("cy", "Cy")
        val o = order(buyer = "cy", seller = "ann")
        sale()
        // £11.02 is 1200 less 5.0% (60) and less 1.5% plus 20 (18 + 20 = 38), the rates the
        // listings banner states: 1200 − 60 − 38 = 1102.
        compose.waitFor("Payout: £11.02")
        scrollTo("Mark as shipped")
        compose.onNodeWithText("Mark as shipped").performClick()
        field("Carrier").performTextInput("Royal Mail")
        field("Tracking number").performTextInput("RM1")
        // The dialog's confirm button reads "Mark shipped", distinct from the page's "Mark as
        // shipped".
        compose.onNodeWithText("Mark shipped").performClick()
        compose.until { o.shipped > 0 }
        assertEquals("Royal Mail" to "RM1", o.carrier to o.tracking)
        // The refund button stays disabled until the page has the ship call's answer.
        scrollTo("Carrier: Royal Mail")
        scrollTo("Refund")
        compose.onNodeWithText("Refund").performClick()
        // The 2.50 typed in pounds must reach the payments stub as 250 minor units.
        field("Amount to refund").performTextInput("2.50")
        // Both the page button and the dialog's confirm read "Refund"; the last one is tapped to
        // confirm.
        compose.onAllNodesWithText("Refund").onLast().performClick()
        // Both the order's refund record and the payment-side refund must exist before the amount
        // is checked.
        compose.until { o.refunds.isNotEmpty() && server.stub.payments.refunds[o.payment] != null }
        assertEquals(250L, server.stub.payments.refunds[o.payment])
        scrollTo("Message buyer")
        compose.onNodeWithText("Message buyer").performClick()
        // Message buyer creates a thread on the server; single() below requires exactly one.
        compose.until { market.store.threads.isNotEmpty() }
        val thread = market.store.threads.values.single()
        assertEquals("cy" to "ann", thread.buyer to thread.seller)
        // The thread route carries the listing id and then the thread id.
        compose.waitFor("route thread ${o.listing} ${thread.id}")
    }

    @Test
    fun answersDisputeWithEvidenceAndReview() {
        buyer("cy", "Cy")
        // The order starts with the buyer's dispute already on it, and a two-star review from the
        // buyer is added next. This way the sale page offers both a dispute response and a review
        // response.
        val o = order(buyer = "cy", seller = "ann").apply { dispute = MarketStore.Dispute("not_received", "Never came", 0) }
        market.store.reviews += MarketStore.Review("r1", "ann", "cy", 2, "Slow", listing = o.listing, order = o.id)
        // The view model is kept so that evidence can be attached through it directly, instead of
        // through a file picker.
        val vm = SaleDetailViewModel_Factory.newInstance(market.repo, SavedStateHandle(mapOf("orderId" to "o1")))
        compose.show(server) { SaleDetailScreen(it, vm) }
        scrollTo("Respond to dispute")
        compose.onNodeWithText("Respond to dispute").performClick()
        // A three-byte file in the cache is attached as evidence; only its file name is asserted
        // later.
        val proof = File(server.context.cacheDir, "receipt.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        vm.attachEvidence(listOf(Uri.fromFile(proof)))
        compose.waitFor("1 files attached")
        field("Your response").performTextInput("Posted on time, receipt attached")
        compose.onNodeWithText("Send response").performClick()
        compose.until { o.dispute!!.status == "responded" }
        assertEquals("receipt.png", o.dispute!!.evidence.single().filename)
        scrollTo("Posted on time, receipt attached")
        // hasText matches the whole text by default, so "Respond" finds the review's button and
        // not "Respond to dispute".
        scrollTo("Respond")
        field("Response").performTextInput("Sorry for the wait")
        compose.onNodeWithText("Respond").performClick()
        // The reply lands in the existing review's response; single() confirms that no second
        // review was written.
        compose.until { market.store.reviews.single().response == "Sorry for the wait" }
    }
}
