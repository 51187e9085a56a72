/*
 * Tests the page editor and the delete, history, revision and revert screens. Each screen is
 * rendered alone with a view model built from a handle of wiki id, slug and version. It is then
 * checked by the route reached, by toasts, and by the pages and revisions stored in the wiki.
 * Editor buttons are pressed through action, which runs the semantics click, so it still works
 * where the sideways row has scrolled a button out of view. field finds a text field by its label
 * or its content.
 */
package org.telvara.wikis

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.telvara.stubs.WikisStore
import org.telvara.wikis.ui.editor.PageEditorScreen
import org.telvara.wikis.ui.editor.PageEditorViewModel_Factory
import org.telvara.wikis.ui.history.PageHistoryScreen
import org.telvara.wikis.ui.history.PageHistoryViewModel_Factory
import org.telvara.wikis.ui.history.RevisionScreen
import org.telvara.wikis.ui.history.RevisionViewModel_Factory
import org.telvara.wikis.ui.page.PageDeleteScreen
import org.telvara.wikis.ui.page.PageDeleteViewModel_Factory
import org.telvara.wikis.ui.page.PageRevertScreen
import org.telvara.wikis.ui.page.PageRevertViewModel_Factory

class EditorScreensTest : WikisScreenTest() {
    /** A button of the editor's sideways-scrolling action row. */
    private fun action(label: String) = compose.onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick)

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun showEditor(w: WikisStore.Wiki, slug: String? = null) = show {
        // listOfNotNull drops the slug pair when slug is null, so the editor opens on a new page;
        // with a slug it loads that page.
        val args = listOfNotNull("wikiId" to w.id, slug?.let { s -> "slug" to s }).toTypedArray()
        PageEditorScreen(it, PageEditorViewModel_Factory.newInstance(handle(*args), repository))
    }

    @Test
    fun createsPageWithPreviewAttachmentAndComment() {
        val w = wiki("Guide", "editor")
        // Two attachments are seeded so the insert picker lists plan.png and map.png.
        w.attachments += WikisStore.Attachment("a1", "plan.png", "image/png", byteArrayOf(1), 0)
        w.attachments += WikisStore.Attachment("a2", "map.png", "image/png", byteArrayOf(1), 0)
        showEditor(w)
        waitFor("New page")
        field("Title").performTextInput("Setup guide")
        field("Content").performTextInput("Steps")
        // ":" is typed on its own at the end of the content, and the inserted attachments follow
        // it.
        field("Content").performTextInput(":")
        // Each pick inserts a Markdown image link, so the expected content is "Steps:" followed by
        // the plan.png link and then the map.png link.
        action("Insert attachment")
        waitFor("plan.png")
        compose.onNodeWithText("plan.png").performClick()
        action("Insert attachment")
        waitFor("map.png")
        compose.onNodeWithText("map.png").performClick()
        action("Preview")
        // Preview is confirmed by a request reaching the wiki's render endpoint.
        until { server.stub.requests.any { it.url.encodedPath == "/wikis/${w.id}/-/render" } }
        action("Edit")
        field("Comment").performTextInput("First draft")
        action("Create")
        // The slug is derived from the title: "Setup guide" becomes setup-guide.
        until { location() == "wikis/${w.id}/page/setup-guide" }
        // single() shows that creation wrote exactly one revision, carrying the title, content and
        // comment.
        val revision = w.pages["setup-guide"]!!.revisions.single()
        assertEquals("Setup guide", revision.title)
        assertEquals("Steps:![plan.png](attachments/a1)![map.png](attachments/a2)", revision.content)
        assertEquals("First draft", revision.comment)
    }

    @Test
    fun refusesPageWithoutTitle() {
        val w = wiki("Guide", "editor")
        showEditor(w)
        waitFor("New page")
        action("Create")
        // The missing title is reported by a toast, and no page is stored.
        until { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "A title is required." }
        assertTrue(w.pages.isEmpty())
    }

    @Test
    fun editsPageWithComment() {
        val w = wiki("Guide", "editor", "home" to "Old text")
        showEditor(w, "home")
        waitFor("Old text")
        field("Content").performTextReplacement("New text")
        field("Comment").performTextInput("Reworded")
        action("Save")
        until { location() == "wikis/${w.id}/page/home" }
        val page = w.pages["home"]!!
        // The seeded revision plus the saved one.
        assertEquals(2, page.revisions.size)
        assertEquals("New text", page.content)
        assertEquals("Reworded", page.revisions.last().comment)
    }

    @Test
    fun publishesPageUnderChangedSlug() {
        val w = wiki("Guide", "owner", "home" to "Draft")
        showEditor(w, "home")
        waitFor("Draft")
        // An empty slug must be refused before anything is written, so the revision count stays at
        // one.
        field("Slug").performTextReplacement("")
        action("Publish")
        until { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "A slug is required." }
        assertEquals(1, w.pages["home"]!!.revisions.size)
        field("Slug").performTextReplacement("start")
        action("Publish")
        // Publishing under the slug "start" stores the page there and marks it published.
        until { location() == "wikis/${w.id}/page/start" }
        assertTrue(w.pages["start"]!!.published)
    }

    @Test
    fun deletesPage() {
        val w = wiki("Guide", "editor", "old" to "Gone soon")
        show { PageDeleteScreen(it, PageDeleteViewModel_Factory.newInstance(handle("wikiId" to w.id, "slug" to "old"), repository)) }
        compose.onNodeWithText("Delete").performClick()
        // After the delete, navigation returns to the wiki's root route.
        until { location() == "wikis/${w.id}" }
        assertTrue(w.pages.isEmpty())
    }

    @Test
    fun historyLoadsMore() {
        val w = wiki("Guide", "viewer")
        // 23 revisions with comments "Edit 1" to "Edit 23"; the newest shows as Version 23.
        repeat(23) { store.save(w, "home", "Home", "Text $it", "bo", "Edit ${it + 1}") }
        show { PageHistoryScreen(it, PageHistoryViewModel_Factory.newInstance(handle("wikiId" to w.id, "slug" to "home"), repository, server.session)) }
        waitFor("Version 23")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Load more"))
        compose.onNodeWithText("Load more").performClick()
        // Version 1 is only in the list after Load more. performScrollToNode throws until it is
        // there, and runCatching turns that throw into a retry.
        until { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText("Version 1")) }.isSuccess }
    }

    @Test
    fun viewsRevision() {
        val w = wiki("Guide", "viewer")
        store.save(w, "home", "First title", "one", "bo")
        store.save(w, "home", "Second title", "two", "bo")
        // The version is passed as the string "1", as a route argument would be.
        show { RevisionScreen(it, RevisionViewModel_Factory.newInstance(handle("wikiId" to w.id, "slug" to "home", "version" to "1"), repository, server.session)) }
        waitFor("First title")
        compose.onNodeWithText("Revert to this version").performClick()
        // Revert opens the revert route carrying the viewed version.
        until { location() == "wikis/${w.id}/page/home/revert/1" }
    }

    @Test
    fun revertsToRevision() {
        val w = wiki("Guide", "editor")
        store.save(w, "home", "Home", "one", "bo")
        store.save(w, "home", "Home", "two", "bo")
        show { PageRevertScreen(it, PageRevertViewModel_Factory.newInstance(handle("wikiId" to w.id, "slug" to "home", "version" to "1"), repository)) }
        compose.onNodeWithText("Revert").performClick()
        until { location() == "wikis/${w.id}/page/home" }
        val page = w.pages["home"]!!
        // Reverting adds a third revision with version 1's content rather than dropping version 2.
        assertEquals(3, page.revisions.size)
        assertEquals("one", page.content)
        assertEquals("Reverted to version 1", page.revisions.last().comment)
    }
}
