/*
 * Tests the wiki list and the screens for finding, joining and opening a wiki's home. It covers
 * refreshing, copying the RSS address, unsubscribing, searching the directory, creating a wiki,
 * retrying a failed subscribe and joining by fingerprint. Routes reached from the list or by
 * joining use the wiki's fingerprint, while the others use its id. Tests check the membership that
 * ann gains or loses in the store.
 */
package org.telvara.wikis

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.telvara.wikis.ui.find.FindWikisScreen
import org.telvara.wikis.ui.find.FindWikisViewModel_Factory
import org.telvara.wikis.ui.join.JoinWikiScreen
import org.telvara.wikis.ui.join.JoinWikiViewModel_Factory
import org.telvara.wikis.ui.list.WikiListScreen
import org.telvara.wikis.ui.list.WikiListViewModel_Factory
import org.telvara.wikis.ui.page.WikiHomeScreen
import org.telvara.wikis.ui.page.WikiHomeViewModel_Factory

class WikiListScreensTest : WikisScreenTest() {
    /**
     * The list screen's view model takes no handle, only the repository and session.
     */
    private fun showList() = show { WikiListScreen(it, WikiListViewModel_Factory.newInstance(repository, server.session)) }

    @Test
    fun listsRefreshesCopiesRssAndOpensWiki() {
        val guide = wiki("Guide")
        showList()
        waitFor("Guide")
        // Notes is created after the list has loaded, so it can only appear after the refresh
        // below.
        wiki("Notes", role = "viewer")
        // A 400-pixel downward swipe over 400 ms from the centre of the Guide row triggers the
        // refresh.
        compose.onNodeWithText("Guide").performTouchInput { swipeDown(startY = centerY, endY = centerY + 400f, durationMillis = 400) }
        waitFor("Notes")
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("RSS").performClick()
        // Changes copies the feed address for all wikis, which has no wiki id in its path.
        compose.onNodeWithText("Changes").performClick()
        waitFor("RSS address copied")
        val clip = (server.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.startsWith("${server.stub.url}/wikis/-/rss/changes?token="))
        compose.onNodeWithText("Guide").performClick()
        // Opening a wiki from the list navigates by its fingerprint.
        until { location() == "wikis/${guide.fingerprint}" }
    }

    @Test
    fun unsubscribesAfterConfirming() {
        val notes = wiki("Notes", role = "viewer")
        showList()
        waitFor("Notes")
        compose.onNodeWithContentDescription("Unsubscribe").performClick()
        // The icon has only a content description, which hasText does not match, so the first
        // clickable "Unsubscribe" text is the confirming button.
        compose.onAllNodes(hasText("Unsubscribe") and hasClickAction()).onFirst().performClick()
        waitFor("No wikis yet")
        assertTrue(!notes.members.containsKey("ann"))
    }

    @Test
    fun emptyListSearchesDirectoryAndSubscribes() {
        // Role none and removing ann keep both wikis out of the list, so they are reached only
        // from the directory.
        val recipes = wiki("Recipes", role = "none").also { it.members.remove("ann") }
        val travel = wiki("Travel", role = "none").also { it.members.remove("ann") }
        // The recommendation pairs Travel's id with the blurb shown on the empty list.
        store.recommendations += travel.id to "Trips and tips"
        showList()
        waitFor("Trips and tips")
        // The partial query "reci" finds Recipes.
        compose.onNode(hasSetTextAction()).performTextInput("reci")
        waitFor("Recipes")
        compose.onAllNodesWithText("Subscribe").onFirst().performClick()
        until { compose.onAllNodesWithText("No wikis yet").fetchSemanticsNodes().isEmpty() }
        waitFor("Recipes")
        // Subscribing makes ann a viewer.
        assertEquals("viewer", recipes.members["ann"])
    }

    @Test
    fun createsWikiRefusingEmptyName() {
        showList()
        waitFor("Create a wiki")
        compose.onNodeWithText("Create a wiki").performClick()
        // Create with an empty name is refused with a message.
        compose.onNodeWithText("Create").performClick()
        waitFor("A name is required.")
        // The second text field takes the name.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Handbook")
        compose.onNodeWithText("Private").performClick()
        compose.onNodeWithText("Create").performClick()
        until { store.wikis.values.any { it.name == "Handbook" } }
        val created = store.wikis.values.single { it.name == "Handbook" }
        assertEquals("private", created.privacy)
        // A newly created wiki opens by id.
        until { location() == "wikis/${created.id}" }
    }

    @Test
    fun findsWikiAndSubscribesRetryingOnce() {
        val recipes = wiki("Recipes").also { it.members.remove("ann") }
        // The first subscribe to Recipes fails, so the screen says it is trying again, and the
        // next attempt succeeds.
        store.unreachableOnce += recipes.id
        show { FindWikisScreen(it, FindWikisViewModel_Factory.newInstance(repository)) }
        compose.onNode(hasSetTextAction()).performTextInput("Rec")
        waitFor("Recipes")
        compose.onNodeWithText("Subscribe").performClick()
        waitFor("trying again")
        until { location() == "wikis/${recipes.id}" }
        assertEquals("viewer", recipes.members["ann"])
    }

    @Test
    fun joinsWikiByIdAndShowsUnknownId() {
        val notes = wiki("Notes").also { it.members.remove("ann") }
        show { JoinWikiScreen(it, JoinWikiViewModel_Factory.newInstance(repository)) }
        // An unknown id shows "Wiki not found".
        compose.onNode(hasSetTextAction()).performTextInput("nothing")
        compose.onNodeWithText("Join").performClick()
        waitFor("Wiki not found")
        compose.onNode(hasSetTextAction()).performTextReplacement(notes.fingerprint)
        compose.onNodeWithText("Join").performClick()
        until { location() == "wikis/${notes.fingerprint}" }
        assertEquals("viewer", notes.members["ann"])
    }

    @Test
    fun homeOpensTheWikisHomePage() {
        // Sets start as the wiki's home page.
        val w = wiki("Guide", "owner", "start" to "Welcome").also { it.home = "start" }
        show { WikiHomeScreen(it, WikiHomeViewModel_Factory.newInstance(handle("wikiId" to w.fingerprint), repository)) }
        // Opened with the fingerprint, the screen goes on to the home page route, which carries
        // the id.
        until { location() == "wikis/${w.id}/page/start" }
    }
}
