/*
 * Covers the tag list, the list of pages carrying one tag, and the redirects screen. Each is
 * rendered alone with show(w) and a view model built from a handle. Each is then checked by the
 * navigation route and by the wiki's tags and redirects. A redirect needs both source and target;
 * an entry without a source is refused with a message, and nothing is stored.
 */
package org.telvara.wikis

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.telvara.wikis.ui.redirects.RedirectsScreen
import org.telvara.wikis.ui.redirects.RedirectsViewModel_Factory
import org.telvara.wikis.ui.tags.TagPagesScreen
import org.telvara.wikis.ui.tags.TagPagesViewModel_Factory
import org.telvara.wikis.ui.tags.TagsListScreen
import org.telvara.wikis.ui.tags.TagsListViewModel_Factory

class TagsRedirectsScreensTest : WikisScreenTest() {
    @Test
    fun listsTagsWithCountsAndOpensOne() {
        val w = wiki("Guide", "viewer", "home" to "Hello", "setup" to "Steps")
        w.pages["home"]!!.tags += listOf("alpha", "beta")
        w.pages["setup"]!!.tags += "alpha"
        show(w) { TagsListScreen(it, TagsListViewModel_Factory.newInstance(handle("wikiId" to w.id), repository)) }
        // alpha is on two pages and beta on one, giving "2 pages" and "1 page".
        waitFor("2 pages")
        compose.onNodeWithText("1 page").assertExists()
        compose.onNodeWithText("alpha").performClick()
        until { location() == "wikis/${w.id}/tags/alpha" }
    }

    @Test
    fun listsPagesWithTagAndOpensOne() {
        val w = wiki("Guide", "viewer", "home" to "Hello", "setup" to "Steps", "other" to "x")
        w.pages["home"]!!.tags += "alpha"
        w.pages["setup"]!!.tags += "alpha"
        show(w) { TagPagesScreen(it, TagPagesViewModel_Factory.newInstance(handle("wikiId" to w.id, "tag" to "alpha"), repository)) }
        waitFor("Tag: alpha")
        waitFor("Home")
        // The untagged page "Other" must not be listed.
        assertTrue(compose.onAllNodes(hasText("Other")).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Setup").performClick()
        until { location() == "wikis/${w.id}/page/setup" }
    }

    @Test
    fun addsRefusesEmptySourceAndDeletesRedirects() {
        val w = wiki("Guide", "editor", "home" to "Hello")
        show(w) { RedirectsScreen(it, RedirectsViewModel_Factory.newInstance(handle("wikiId" to w.id), repository)) }
        waitFor("No redirects")
        compose.onNodeWithContentDescription("Add redirect").performClick()
        // Only the target is filled, so Add must refuse.
        compose.onNode(hasSetTextAction() and hasText("Target page")).performTextInput("home")
        compose.onNodeWithText("Add").performClick()
        waitFor("Enter both the source and the target.")
        assertTrue(w.redirects.isEmpty())

        compose.onNode(hasSetTextAction() and hasText("Source slug")).performTextInput("start")
        compose.onNodeWithText("Add").performClick()
        // The stored redirect is listed as "→ home".
        waitFor("→ home")
        // toMap copies the redirects for comparison with a plain map.
        assertEquals(mapOf("start" to "home"), w.redirects.toMap())

        compose.onNodeWithContentDescription("Delete").performClick()
        // The redirect is removed only after the dialog's Delete is clicked.
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        waitFor("No redirects")
        assertTrue(w.redirects.isEmpty())
    }
}
