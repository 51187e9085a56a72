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
import org.telvara.market.ui.messages.MessageThreadScreen
import org.telvara.market.ui.messages.MessageThreadViewModel_Factory
import org.telvara.stubs.games
import org.telvara.stubs.sendMarketMessage
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
@Config(application = MarketTestApp::class, qualifiers = "w360dp-h800dp")
class MarketMessagesTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    private val market by lazy { Market(server) }

    @Test
    fun messagesSellerAndGetsLiveReply() {
        (server.context as MarketTestApp).server = server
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
        assertEquals(listOf("Is it still for sale?"), thread.messages.map { it.body })
        compose.until { server.stub.games[thread.key].orEmpty().isNotEmpty() }
        server.stub.sendMarketMessage(thread, "bo", "Yes, it is")
        compose.waitFor("Yes, it is")
    }
}
