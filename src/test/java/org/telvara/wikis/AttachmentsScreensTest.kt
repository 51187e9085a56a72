/*
 * Robolectric tests for the wiki attachments screen and the page menu that leads to it. A registry
 * owner provided through LocalActivityResultRegistryOwner answers every picker launch at once with
 * the given files, so uploads need no system UI. Helpers put attachments straight into the wiki
 * store, giving size and creation time that the sort checks depend on. The tests upload, filter,
 * search, sort and switch to a list view, download through DownloadManager with a bearer token,
 * rename and delete an image, and follow the page menu to attachments and redirects.
 */
package org.telvara.wikis

import android.app.DownloadManager
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.telvara.stubs.WikisStore
import org.telvara.wikis.ui.attachments.AttachmentsScreen
import org.telvara.wikis.ui.attachments.AttachmentsViewModel_Factory
import org.telvara.wikis.ui.page.PageViewModel_Factory
import org.telvara.wikis.ui.page.PageViewScreen
import java.io.File

/** A file picker that answers each launch with [files], as the system picker would. */
internal fun picking(vararg files: File) = object : ActivityResultRegistryOwner {
    // No activity is started: each launch is answered at once with the files' URIs as a list,
    // whatever the contract.
    override val activityResultRegistry = object : ActivityResultRegistry() {
        override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            dispatchResult(requestCode, files.map { Uri.fromFile(it) })
        }
    }
}

/**
 * Each file gets its own temporary directory, so the same name can be used twice.
 */
internal fun tempFile(name: String, text: String) = File(createTempDirectory(), name).apply { writeText(text) }

private fun createTempDirectory() = kotlin.io.path.createTempDirectory("pick").toFile()

class AttachmentsScreensTest : WikisScreenTest() {
    // Providing the picking owner replaces the registry the screen's file launcher would use.
    private fun showAttachments(w: WikisStore.Wiki, vararg picked: File) = show(w) {
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides picking(*picked)) {
            AttachmentsScreen(it, AttachmentsViewModel_Factory.newInstance(handle("wikiId" to w.id), repository, server.session))
        }
    }

    // The content is zero bytes of the given length; only the size and creation time matter for
    // sorting.
    private fun attach(w: WikisStore.Wiki, name: String, type: String, size: Int, created: Long) =
        WikisStore.Attachment(server.stub.newId("a"), name, type, ByteArray(size), created).also { w.attachments += it }

    // Top edge in root coordinates: a smaller value means higher on screen, which is how row order
    // is compared.
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun uploadsPickedFile() {
        val w = wiki("Guide", "editor")
        showAttachments(w, tempFile("notes.txt", "Plan"))
        // Upload launches the picker, which answers at once with notes.txt; the stored type comes
        // out as text/plain.
        waitFor("No attachments")
        compose.onNodeWithContentDescription("Upload").performClick()
        waitFor("notes.txt")
        val stored = w.attachments.single()
        assertEquals("text/plain", stored.type)
        assertEquals("Plan", String(stored.data))
    }

    @Test
    fun filtersSearchesSortsAndShowsAsList() {
        val w = wiki("Guide", "viewer")
        attach(w, "b.png", "image/png", 10, 1)
        attach(w, "a.pdf", "application/pdf", 300, 2)
        attach(w, "c.jpg", "image/jpeg", 50, 3)
        showAttachments(w)
        waitFor("a.pdf")
        compose.onNodeWithContentDescription("Filter").performClick()
        compose.onNodeWithText("Images").performClick()
        until { compose.onAllNodesWithText("a.pdf").fetchSemanticsNodes().isEmpty() }
        // "C." matches c.jpg regardless of case, so b.png must disappear.
        compose.onNode(hasSetTextAction()).performTextInput("C.")
        until { compose.onAllNodesWithText("b.png").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("Clear search").performClick()
        compose.onNodeWithContentDescription("Filter").performClick()
        compose.onNodeWithText("All files").performClick()
        compose.onNodeWithContentDescription("Show as list").performClick()
        waitFor("application/pdf")
        // Newest first by default, then largest first, then by name.
        assertTrue(top("c.jpg") < top("a.pdf") && top("a.pdf") < top("b.png"))
        compose.onNodeWithContentDescription("Sort").performClick()
        compose.onNodeWithText("By size").performClick()
        until { top("a.pdf") < top("c.jpg") && top("c.jpg") < top("b.png") }
        compose.onNodeWithContentDescription("Sort").performClick()
        compose.onNodeWithText("By name").performClick()
        until { top("a.pdf") < top("b.png") && top("b.png") < top("c.jpg") }
    }

    @Test
    fun downloadsWithTokenOpensImageRenamesAndDeletes() {
        val w = wiki("Guide", "editor")
        val pdf = attach(w, "plan.pdf", "application/pdf", 3, 1)
        val png = attach(w, "shot.png", "image/png", 3, 2)
        server.stub.tokens["t-ann"] = "ann"
        runBlocking { server.session.saveToken("wikis", "t-ann") }
        showAttachments(w)
        waitFor("plan.pdf")
        // Clicking the PDF enqueues a download; request 0 is the first one enqueued.
        compose.onNodeWithText("plan.pdf").performClick()
        val downloads = shadowOf(server.context.getSystemService(DownloadManager::class.java))
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("${server.stub.url}/wikis/${w.id}/-/attachments/${pdf.id}", request.uri.toString())
        // The token saved for "wikis" is sent as a Bearer header.
        assertTrue(request.requestHeaders.any { it.first == "Authorization" && it.second == "Bearer t-ann" })

        // The image opens a dialog holding the rename field and a Delete button.
        compose.onNodeWithText("shot.png").performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("diagram.png")
        compose.onNodeWithText("Rename").performClick()
        until { png.name == "diagram.png" }
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        waitFor("Pages that show it will lose it")
        // The last "Delete" node is the confirmation dialog's button, which stands above the first
        // dialog.
        compose.onAllNodesWithText("Delete").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        until { w.attachments.none { it.id == png.id } }
        until { compose.onAllNodesWithText("diagram.png").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf(pdf), w.attachments.toList())
    }

    @Test
    fun pageMenuOpensAttachmentsAndRedirects() {
        val w = wiki("Guide", "editor", "home" to "Hello")
        show { PageViewScreen(it, PageViewModel_Factory.newInstance(handle("wikiId" to w.id, "slug" to "home"), repository, server.session)) }
        waitFor("v1")
        compose.onNodeWithContentDescription("Page actions").performClick()
        compose.onNodeWithText("Attachments").performScrollTo().performClick()
        until { location() == "wikis/${w.id}/page/home/attachments" }
        // The nav controller is touched on the UI thread so the page screen comes back for the
        // second menu check.
        compose.runOnUiThread { nav.popBackStack() }
        compose.onNodeWithContentDescription("Page actions").performClick()
        compose.onNodeWithText("Redirects").performScrollTo().performClick()
        until { location() == "wikis/${w.id}/redirects" }
    }
}
