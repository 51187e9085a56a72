/*
 * Exercises the comments screen for the home page: posting with an attached file, replying with a
 * quote of selected text, and editing and then deleting one's own comment. showComments wraps the
 * screen in a provider whose activity result registry, from picking, answers the file picker with
 * the given files. comment appends seeded comments straight to the wiki's list. bodyView searches
 * the live view tree, because comment bodies are shown in a TextView whose selection the reply
 * test sets directly.
 */
package org.telvara.wikis

import android.text.Selection
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.telvara.stubs.WikisStore
import org.telvara.wikis.ui.comments.CommentsScreen
import org.telvara.wikis.ui.comments.CommentsViewModel_Factory
import java.io.File

class CommentsScreensTest : WikisScreenTest() {
    /**
     * The slug is fixed to home, matching the page that comment() seeds comments on.
     */
    private fun showComments(w: WikisStore.Wiki, vararg picked: File) = show(w) {
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides picking(*picked)) {
            CommentsScreen(it, CommentsViewModel_Factory.newInstance(handle("wikiId" to w.id, "slug" to "home"), repository, server.session))
        }
    }

    /**
     * Seeds a comment with a fresh "c"-prefixed id on the home page with no files; a null parent
     * makes it top level, otherwise it is a reply to that id.
     */
    private fun comment(w: WikisStore.Wiki, author: String, body: String, parent: String? = null) =
        WikisStore.Comment(server.stub.newId("c"), "home", parent, author, body, 1, emptyList()).also { w.comments += it }

    /** The TextView a comment's body is rendered in. */
    private fun bodyView(text: String): TextView {
        // single() throws unless exactly one activity is resumed.
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        // Depth-first search that returns the first TextView whose text contains the wanted
        // string.
        fun find(v: View): TextView? = when {
            v is TextView && v.text.contains(text) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var found: TextView? = null
        // Retried until found, since the body may not be rendered yet; found is then non-null for
        // the !! below.
        until { find(activity.window.decorView).also { found = it } != null }
        return found!!
    }

    @Test
    fun postsCommentWithFile() {
        val w = wiki("Guide", "editor", "home" to "Hello")
        showComments(w, tempFile("notes.txt", "Plan"))
        waitFor("No comments yet")
        compose.onNode(hasSetTextAction()).performTextInput("Looks good")
        compose.onNodeWithContentDescription("Attach files").performClick()
        waitFor("notes.txt")
        compose.onNodeWithText("Send").performClick()
        // After sending, the attachment's label begins "notes.txt (", unlike the bare name shown
        // while it was only picked.
        waitFor("notes.txt (")
        val stored = w.comments.single()
        assertEquals("Looks good", stored.body)
        // The stored file is the attachment whose id the comment lists, and its bytes decode to
        // the picked file's contents, "Plan".
        assertEquals("Plan", String(w.attachments.single { it.id in stored.files }.data))
        // The posted body must also be rendered in a TextView.
        bodyView("Looks good")
    }

    @Test
    fun repliesQuotingTheSelection() {
        val w = wiki("Guide", "viewer", "home" to "Hello")
        // Raises ann to editor after the wiki was created with the viewer role.
        w.members["ann"] = "editor"
        val first = comment(w, "bo", "Great page overall")
        showComments(w)
        val view = bodyView("Great page overall")
        // Selects characters 0 to 5, "Great", on the UI thread, where the view's text may be
        // touched.
        compose.runOnUiThread { Selection.setSelection(view.text as Spannable, 0, 5) }
        compose.onNodeWithText("Reply").performClick()
        // The reply field is prefilled with the selection quoted as "> Great".
        until { compose.onAllNodes(hasSetTextAction() and hasText("> Great", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Only the enabled Send is taken, because more than one Send may be on screen; scrolling
        // first brings it into view for the click.
        compose.onNode(hasText("Send") and isEnabled()).performScrollTo().performClick()
        until { w.comments.size == 2 }
        val reply = w.comments.last()
        assertEquals(first.id, reply.parent)
        assertEquals("> Great", reply.body)
        // The reply box has closed once its prompt "Write a reply" is gone.
        until { compose.onAllNodes(hasText("Write a reply")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun editsOwnCommentAndDeletesIt() {
        val w = wiki("Guide", "editor", "home" to "Hello")
        val mine = comment(w, "ann", "Typo herr")
        comment(w, "bo", "Note from Bo")
        showComments(w)
        // Waits until the seeded comments are rendered before looking for Edit.
        bodyView("Note from Bo")
        // Only Ann's own comment offers Edit.
        compose.onNodeWithText("Edit").performClick()
        compose.onNode(hasSetTextAction() and hasText("Typo herr")).performTextReplacement("Typo here")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        until { mine.body == "Typo here" }
        waitFor("(edited)")
        // Takes the first Delete shown; the dialog's Delete below confirms it.
        compose.onAllNodesWithText("Delete").onFirst().performScrollTo().performClick()
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        until { w.comments.none { it.id == mine.id } }
        // Only the other author's comment is left.
        assertEquals(listOf("Note from Bo"), w.comments.map { it.body })
    }
}
