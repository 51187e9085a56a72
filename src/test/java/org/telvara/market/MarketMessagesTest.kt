/*
 * Robolectric UI tests for messaging and for the purchase, subscriber and subscription lists of
 * the market app. Most tests start from the thread helper, which signs ann in, lists bo's lamp,
 * and stores a thread between them with one message from bo. That gives each test both a
 * conversation and a listing that orders can point at. Screens are built from their generated view
 * model factories and driven by visible text. Checks then read the stub store's threads, orders
 * and payment sessions, which the screens change through the server.
 */
package org.telvara.market

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.telvara.market.ui.buying.MyPurchasesScreen
import org.telvara.market.ui.buying.MyPurchasesViewModel_Factory
import org.telvara.market.ui.messages.MessageThreadScreen
import org.telvara.market.ui.messages.MessagesInboxScreen
import org.telvara.market.ui.messages.MessagesInboxViewModel_Factory
import org.telvara.market.ui.selling.MySubscribersScreen
import org.telvara.market.ui.selling.MySubscribersViewModel_Factory
import org.telvara.stubs.MarketStore
import org.telvara.stubs.paymentSession
import org.telvara.stubs.payments
import org.telvara.market.ui.buying.MySubscriptionsScreen
import org.telvara.market.ui.buying.MySubscriptionsViewModel_Factory
import org.telvara.market.ui.buying.SubscriptionDetailScreen
import org.telvara.market.ui.buying.SubscriptionDetailViewModel_Factory
import androidx.compose.ui.test.onNodeWithText
import org.telvara.market.ui.messages.MessageThreadViewModel_Factory
import org.telvara.stubs.games
import org.telvara.stubs.sendMarketMessage
import org.telvara.testing.ServerRule
import org.telvara.testing.until
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MarketMessagesTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    private val market by lazy { Market(server) }

    @Test
    fun messagesSellerAndGetsLiveReply() {
        // There is no setUp here, so each test signs in itself, either directly or through
        // thread().
        market.signIn("ann", "Ann")
        val lamp = market.listing("bo", "Lamp")
        val vm = MessageThreadViewModel_Factory.newInstance(
            SavedStateHandle(mapOf("listingId" to lamp.id.toString(), "threadId" to "new")),
            market.repo,
            server.session,
        )
        compose.show(server) { MessageThreadScreen(it, vm) }
        compose.waitFor("Bo")
        val thread = market.store.threads.values.single()
        // An empty draft is not sent.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Is it still for sale?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.until { thread.messages.isNotEmpty() }
        // Only the second draft was sent, so the thread holds just that one message.
        assertEquals(listOf("Is it still for sale?"), thread.messages.map { it.body })
        // Bo's reply is pushed only once the stub holds an entry under the thread's key, so it
        // reaches the open screen as a live update.
        compose.until { server.stub.games[thread.key].orEmpty().isNotEmpty() }
        server.stub.sendMarketMessage(thread, "bo", "Yes, it is")
        compose.waitFor("Yes, it is")
    }

    @Test
    fun inboxOpensThread() {
        val thread = thread()
        compose.show(server) { MessagesInboxScreen(it, MessagesInboxViewModel_Factory.newInstance(market.repo, server.session)) }
        compose.waitFor("Still there")
        compose.onNodeWithText("Still there").performClick()
        // Opening the thread is checked through the route text, built from the thread's listing
        // and id.
        compose.waitFor("route thread ${thread.listing} ${thread.id}")
    }

    @Test
    fun listsPurchasesUnpaid() {
        // An order of 1200 pence with payment none should show as £12.00 and Pending.
        market.store.orders += MarketStore.Order("o1", "order", thread().listing, "ann", 1200, emptyMap(), "none")
        compose.show(server) { MyPurchasesScreen(it, MyPurchasesViewModel_Factory.newInstance(market.repo)) }
        compose.waitFor("Order o1")
        compose.onNodeWithText("£12.00").assertExists()
        compose.onNodeWithText("Pending").assertExists()
    }

    @Test
    fun listsSubscribersAndOpensProfile() {
        thread()
        // Ann sells the club, so cy's subscription order on it makes cy her subscriber; 900 yearly
        // shows as £9.00 / year.
        val club = market.listing("ann", "Coffee club", "active", "pricing" to "subscription", "price" to 900, "interval" to "yearly")
        market.listing("cy", "Nothing")
        market.store.orders += MarketStore.Order("s1", "subscription", club.id, "cy", 900, emptyMap(), "none")
        compose.show(server) { MySubscribersScreen(it, MySubscribersViewModel_Factory.newInstance(market.repo)) }
        compose.waitFor("£9.00 / year")
        // Clicking the subscriber's name opens the route to cy's profile.
        compose.onNodeWithText("Cy").performClick()
        compose.waitFor("route user cy")
    }

    @Test
    fun pausesResumesCancelsAndReactivatesSubscription() {
        val club = market.listing("bo", "Coffee club", "active", "pricing" to "subscription", "price" to 900, "interval" to "monthly")
        thread()
        // The stub's session call returns a string ending in the session id after the last slash,
        // which is the key of its sessions map.
        val paid = server.stub.paymentSession("subscription", "s1", 900, "gbp").substringAfterLast('/')
        // Paid by the test's own call, as the provider would once the buyer pays.
        server.stub.payments.sessions.getValue(paid).paid = true
        val sub = MarketStore.Order("s1", "subscription", club.id, "ann", 900, emptyMap(), paid).also { market.store.orders += it }
        compose.show(server) { MySubscriptionsScreen(it, MySubscriptionsViewModel_Factory.newInstance(market.repo)) }
        // Each step waits for its button before pressing it, since the offered action follows the
        // state: pause, resume, cancel, then reactivate.
        listOf("Pause" to "paused", "Resume" to "active", "Cancel" to "cancelled", "Reactivate" to "active").forEach { (action, state) ->
            compose.waitFor(action)
            compose.onNodeWithText(action).performClick()
            compose.until { sub.state == state }
        }
    }

    @Test
    fun showsSubscriptionBilling() {
        val club = market.listing("bo", "Coffee club", "active", "pricing" to "subscription", "price" to 900)
        thread()
        val paid = server.stub.paymentSession("subscription", "s2", 900, "gbp").substringAfterLast('/')
        server.stub.payments.sessions.getValue(paid).paid = true
        market.store.orders += MarketStore.Order("s2", "subscription", club.id, "ann", 900, emptyMap(), paid)
        val vm = SubscriptionDetailViewModel_Factory.newInstance(SavedStateHandle(mapOf("subscriptionId" to "s2")), market.repo)
        compose.show(server) { SubscriptionDetailScreen(it, vm) }
        // 900 with no interval given shows as a charge of £9.00 each period.
        compose.waitFor("Charged £9.00 each period")
        compose.waitFor("Next charge")
        // Pausing from the detail screen swaps the button to Resume.
        compose.onNodeWithText("Pause").performClick()
        compose.waitFor("Resume")
    }

    /** Ann signed in, with a thread on Bo's lamp where Bo wrote last. */
    private fun thread(): MarketStore.Thread {
        market.signIn("ann", "Ann")
        val lamp = market.listing("bo", "Lamp")
        // Id 90 is fixed, and the thread is put in the store under that id before bo's message is
        // sent into it.
        return MarketStore.Thread(90, lamp.id, "ann", "bo").also {
            market.store.threads[it.id] = it
            server.stub.sendMarketMessage(it, "bo", "Still there")
        }
    }
}
