/*
 * Drives the recent-changes and search screens through Compose test actions. Each test seeds a
 * wiki and renders one screen with a view model built from a handle holding the wiki id. It then
 * waits for expected text, clicks an entry and polls location() until navigation reaches that
 * page's route. The search test runs two queries in one field, so the second query must replace
 * the first.
 */
package org.telvara.wikis

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test
import org.telvara.wikis.ui.changes.ChangesScreen
import org.telvara.wikis.ui.changes.ChangesViewModel_Factory
import org.telvara.wikis.ui.search.SearchScreen
import org.telvara.wikis.ui.search.SearchViewModel_Factory

class ChangesSearchScreensTest : WikisScreenTest() {
    @Test
    fun listsRecentChangesAndOpensThePage() {
        val w = wiki("Guide", "viewer", "home" to "Welcome")
        // Adds a revision to the setup page whose comment "First steps" is the text the changes
        // list is then awaited on.
        store.save(w, "setup", "Setup", "Steps", "bo", "First steps")
        show { ChangesScreen(it, ChangesViewModel_Factory.newInstance(handle("wikiId" to w.id), repository, server.session)) }
        waitFor("First steps")
        // The page seeded as "home" is listed under the title Home, and clicking it must lead to
        // the slug route below.
        compose.onNodeWithText("Home").performClick()
        until { location() == "wikis/${w.id}/page/home" }
    }

    @Test
    fun searchesTitlesAndTextAndSaysWhenNothingMatches() {
        val w = wiki("Guide", "viewer", "home" to "Welcome to the guide", "setup" to "Install the tools first")
        show { SearchScreen(it, SearchViewModel_Factory.newInstance(handle("wikiId" to w.id), repository)) }
        waitFor("Type words to find pages")
        compose.onNode(hasSetTextAction()).performTextInput("zebra")
        // Submits the query through the keyboard action, as a user pressing search would.
        compose.onNode(hasSetTextAction()).performImeAction()
        waitFor("No pages match \"zebra\"")
        // Replacement clears "zebra"; plain input would append and search for "zebratools".
        compose.onNode(hasSetTextAction()).performTextReplacement("tools")
        compose.onNode(hasSetTextAction()).performImeAction()
        // Only the setup page's text contains "tools", so the count reads one page.
        waitFor("1 page")
        compose.onNodeWithText("Setup").performClick()
        until { location() == "wikis/${w.id}/page/setup" }
    }
}
