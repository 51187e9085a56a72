/*
 * Tests the page screen, shown through showPage or the whole app. It covers contents, tags, the
 * version label, the share and RSS menu entries, a missing page, unsubscribing, the comment count
 * after returning from comments, tag editing, and links inside the rendered Markdown. Links are
 * followed by finding ClickableSpans in the TextView that pageView locates and calling their
 * onClick, not through Compose nodes.
 */
package org.telvara.wikis

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.telvara.testing.back
import org.telvara.testing.openApp

class PageScreensTest : WikisScreenTest() {
    @Test
    fun viewsPageWithContentsTagsVersionShareAndRss() {
        val w = wiki("Guide", "viewer", "home" to "# Intro\n\nWelcome.\n\n## Setup\n\nSteps.")
        // Appending "More." as a second revision makes the version label read v2.
        store.save(w, "home", "Home", w.pages["home"]!!.content + "\n\nMore.", "bo")
        w.pages["home"]!!.tags += "howto"
        showPage(w, "home")
        waitFor("Contents")
        compose.onNodeWithText("Setup").assertExists()
        // The contents entry for the first heading starts out selected.
        compose.onNode(hasText("Intro") and hasClickAction()).assertIsSelected()
        compose.onNodeWithText("v2").assertExists()
        compose.onNodeWithText("howto").assertExists()
        menu("Share")
        // Share starts a chooser on the application context; its wrapped intent carries the page's
        // web address.
        val chooser = shadowOf(server.context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${server.stub.url}/wikis/${w.id}/home", share.getStringExtra(Intent.EXTRA_TEXT))
        menu("Copy RSS: changes")
        waitFor("RSS address copied")
        val clip = (server.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The copied feed address is for this wiki's changes and carries a token query.
        assertTrue(clip.startsWith("${server.stub.url}/wikis/${w.id}/-/rss/changes?token="))
    }

    @Test
    fun missingPageOffersToCreateIt() {
        val w = wiki("Guide", "editor")
        showPage(w, "nothing")
        waitFor("Page not found")
        compose.onNodeWithText("Create this page").performClick()
        // Create this page leads to the editor route for the missing slug.
        until { location() == "wikis/${w.id}/page/nothing/edit" }
    }

    @Test
    fun unsubscribesAndReturnsToList() {
        val w = wiki("Guide", "viewer", "home" to "Hello")
        showPage(w, "home")
        waitFor("v1")
        menu("Unsubscribe")
        waitFor("Unsubscribe from Guide?")
        clickButton("Unsubscribe")
        waitFor("Unsubscribed")
        until { location() == "wikis" }
        // ann is no longer a member after confirming.
        assertFalse(w.members.containsKey("ann"))
    }

    @Test
    fun commentCountIsCurrentOnReturnFromComments() {
        val w = wiki("Guide", "editor", "home" to "Hello")
        server.openApp("wikis", "ann").use { app ->
            waitFor("Guide")
            compose.onNodeWithText("Guide").performClick()
            waitFor("v1")
            // The menu shows "0 comments" before anything is posted.
            menu("0 comments")
            waitFor("No comments yet")
            compose.onNode(hasSetTextAction()).performTextInput("Looks good")
            compose.onNodeWithText("Send").performClick()
            until { w.comments.size == 1 }
            app.back()
            waitFor("v1")
            // Reopening the menu after going back must show the count updated to one.
            compose.onNodeWithContentDescription("Page actions").performClick()
            waitFor("1 comment")
        }
    }

    @Test
    fun addsAndRemovesTagsAndOpensOne() {
        val w = wiki("Guide", "editor", "home" to "Hello")
        w.pages["home"]!!.tags += "alpha"
        showPage(w, "home")
        waitFor("alpha")
        compose.onNodeWithText("Add tag").performClick()
        // Spaces are trimmed and letters lower-cased: "  HowTo " is stored as howto, after alpha.
        compose.onNode(hasSetTextAction()).performTextInput("  HowTo ")
        compose.onNodeWithText("Add").performClick()
        waitFor("howto")
        assertEquals(listOf("alpha", "howto"), w.pages["home"]!!.tags)
        compose.onNodeWithText("Add tag").performClick()
        // ALPHA matches the existing alpha regardless of case, so it is refused.
        compose.onNode(hasSetTextAction()).performTextInput("ALPHA")
        compose.onNodeWithText("Add").performClick()
        waitFor("The page already has this tag.")
        compose.onNodeWithText("Cancel").performClick()
        // Index 1 is the second chip's remove button, for howto; the clickable Delete then
        // confirms.
        compose.onAllNodes(hasContentDescription("Delete"))[1].performClick()
        compose.onNode(hasText("Delete") and hasClickAction()).performClick()
        until { w.pages["home"]!!.tags == listOf("alpha") }
        until { compose.onAllNodesWithText("howto").fetchSemanticsNodes().isEmpty() }
        // A plain click lands on the chip's remove button, whose touch target reaches the chip's centre.
        compose.onNodeWithText("alpha").performSemanticsAction(SemanticsActions.OnClick)
        until { location() == "wikis/${w.id}/tags/alpha" }
    }

    @Test
    fun followsLinksToPagesAttachmentsAndTheWeb() {
        // One link of each kind: a page slug, an attachment and an external address.
        val w = wiki("Guide", "viewer", "home" to "[Other](other) [Plan](attachments/a1) [Web](https://example.org)")
        showPage(w, "home")
        waitFor("v1")
        val view = pageView()
        val text = view.text as Spanned
        // Finds the span covering exactly the given label and calls its onClick with the view.
        fun click(link: String) = text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == link }.onClick(view)

        click("Plan")
        // The attachment opens in a view whose content description is its full download address.
        until { compose.onAllNodes(hasContentDescription("${server.stub.url}/wikis/${w.id}/-/attachments/a1")).fetchSemanticsNodes().isNotEmpty() }
        click("Web")
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        // The web link starts an activity for that address from the resumed activity.
        assertEquals("https://example.org", shadowOf(activity).nextStartedActivity.dataString)
        click("Other")
        until { location() == "wikis/${w.id}/page/other" }
    }

    /** The rendered page, from the TextView that Markwon fills. */
    private fun pageView(): TextView {
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        fun find(v: View): TextView? = when {
            // "Other" is the first link label in the home page, so the TextView holding it is the
            // rendered page.
            v is TextView && v.text.contains("Other") -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var found: TextView? = null
        // Retried until the page has been rendered.
        until { find(activity.window.decorView).also { found = it } != null }
        return found!!
    }
}
