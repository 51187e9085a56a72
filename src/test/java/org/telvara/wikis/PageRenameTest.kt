/*
 * Renames a page through its menu. The first test checks that the old slug becomes a redirect,
 * that links in other pages are rewritten, and that loading the old slug yields the renamed page.
 * The second test runs the whole app as ann to check that back still returns to the wiki list
 * after a rename.
 */
package org.telvara.wikis

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.telvara.testing.back
import org.telvara.testing.openApp

class PageRenameTest : WikisScreenTest() {
    @Test
    fun renamesPageKeepingRedirectAndLinks() {
        val w = wiki("Guide", "editor", "intro" to "Intro text", "home" to "See [the intro](intro).")
        showPage(w, "intro")
        waitFor("v1")
        menu("Rename")
        waitFor("Rename page")
        compose.onNode(hasSetTextAction()).performTextReplacement("start")
        clickButton("Rename")
        until { location() == "wikis/${w.id}/page/start" }
        // intro now redirects to start.
        assertEquals("start", w.redirects["intro"])
        assertEquals("See [the intro](start).", w.pages["home"]!!.content)
        // Loading the old slug resolves through the redirect to the page now at start.
        assertEquals("start", runBlocking { repository.page(w.id, "intro") }.page.slug)
    }

    @Test
    fun backWorksAfterRenamingFromTheMenu() {
        wiki("Guide", "editor", "home" to "Home text")
        server.openApp("wikis", "ann").use { app ->
            waitFor("Guide")
            compose.onNodeWithText("Guide").performClick()
            waitFor("v1")
            menu("Rename")
            waitFor("Rename page")
            compose.onNode(hasSetTextAction()).performTextReplacement("start")
            clickButton("Rename")
            // The user waits for the server's answer without touching the screen.
            Thread.sleep(500)
            until { compose.onAllNodesWithText("Rename page").fetchSemanticsNodes().isEmpty() }
            // Back must leave the renamed page and land on the wiki list.
            app.back()
            waitFor("Guide")
        }
    }
}
