/*
 * Supplies the shared setup for the forums screen tests. ServerRule has order 0, so it wraps the
 * compose rule, which has order 1. Before each test, Ann and Bo are registered and Ann's session
 * is saved, so every repository call is made as Ann. Subclasses reach the stub's forums data
 * through store and go through the same wait, click, content and menu helpers.
 */
package org.telvara.forums

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.forums.di.AppModule_ProvideForumsApiFactory
import org.telvara.forums.repository.ForumsRepository_Factory
import org.telvara.stubs.StubServer
import org.telvara.stubs.forums
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.until

/** What the forums screen tests share: the stand-in, Ann signed in (Bo another user), waits. */
abstract class ForumsTestBase {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * A getter, so every access reads the stub's current forums store.
     */
    protected val store get() = server.stub.forums
    /**
     * Lazy, so it is built on first use inside a test, from the server's HTTP client, Gson and
     * session.
     */
    protected val repository by lazy {
        ForumsRepository_Factory.newInstance(AppModule_ProvideForumsApiFactory.provideForumsApi(server.okHttp, server.gson, server.session))
    }

    @Before
    fun signInAnn() {
        listOf("ann" to "Ann", "bo" to "Bo").forEach { (id, name) -> server.stub.users[id] = StubServer.User(id, "$id@example.org", name) }
        server.stub.sessions["s-ann"] = "ann"
        // Saving session s-ann makes the repository's requests carry Ann's identity.
        runBlocking { server.session.saveSession("s-ann") }
    }

    /**
     * Creates a "private" forum as Ann through the repository and returns its id.
     */
    protected fun create(name: String): String = runBlocking { repository.create(name, "private").id }

    protected fun until(condition: () -> Boolean) = compose.until(condition)

    /**
     * Waits until at least one node has this text.
     */
    protected fun waitFor(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks through the node's action, so a tab or button scrolled out of sight still takes it. */
    protected fun click(text: String) {
        // Waits first, so the click never races the node's appearance.
        waitFor(text)
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * Wraps content in LocalFormat, so screens that read formatting from it have a value.
     */
    protected fun setContent(content: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalFormat provides Format(server.context), content = content) }

    /**
     * Opens the More overflow, then clicks the item once it shows.
     */
    protected fun menu(item: String) {
        compose.onNodeWithContentDescription("More").performClick()
        click(item)
    }
}
