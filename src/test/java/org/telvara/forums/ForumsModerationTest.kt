/*
 * Drives the forum moderation screen against the stub forums store, using the helpers and store
 * inherited from ForumsTestBase. Each test creates a forum through the base class, seeds posts,
 * comments or reports straight into the store and opens ModerationScreen with a freshly built
 * view-model. It then works through one tab at a time and polls the store until each action lands
 * there.
 */
package org.telvara.forums

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.forums.ui.moderation.ModerationScreen
import org.telvara.forums.ui.moderation.ModerationViewModel_Factory
import org.telvara.stubs.ForumsStore

@RunWith(RobolectricTestRunner::class)
class ForumsModerationTest : ForumsTestBase() {
    private fun open(forum: String) {
        // The forum id goes to the view-model under "forumId", with the base's repository and
        // session.
        val vm = ModerationViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to forum)), repository, server.session)
        setContent { ModerationScreen(onBack = {}, viewModel = vm) }
    }

    @Test
    fun approvesTheQueueAndResolvesReports() {
        val id = create("Gardening")
        val f = store.forums[id]!!
        // A post marked "pending" waits in the approval queue; approval is expected to clear its
        // status to empty.
        val pending = store.addPost(id, "bo", "Buy my seeds").apply { status = "pending" }
        val post = store.addPost(id, "bo", "Roses in May")
        // A pending comment on an approved post fills the comment queue.
        post.comments += ForumsStore.Comment("c-bo", post.id, "bo", "First!", store.nextTime(), status = "pending")
        f.reports += ForumsStore.Report("r1", post.id, "ann", "spam", "Selling")
        open(id)
        click("Approve")
        until { pending.status == "" }
        click("Approve comment")
        until { post.comments.single().status == "" }
        waitFor("Nothing waits for approval")
        click("Reports")
        waitFor("spam: ${post.id}")
        click("Remove content")
        // Remove content must resolve the report as "removed" and mark the reported post
        // "removed".
        until { f.reports.single().status == "removed" && post.status == "removed" }
        waitFor("No reports")
        // The Resolved tab lists the report again after it leaves the open list.
        click("Resolved")
        waitFor("spam: ${post.id}")
        click("Log")
        // Log entries read as the acting user's name, the action and its target.
        waitFor("Ann approve Buy my seeds")
        waitFor("Ann report removed ${post.id}")
    }

    @Test
    fun restrictsAUserAndLiftsIt() {
        val id = create("Gardening")
        open(id)
        click("Restrictions")
        waitFor("No restrictions")
        // The first text field takes the user to restrict, typed by display name.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Bo")
        click("Banned")
        click("Restrict")
        until { store.forums[id]!!.restrictions["bo"]?.first == "banned" }
        // A ban with no end date is listed as "Permanent".
        waitFor("banned · Permanent")
        click("Lift")
        until { store.forums[id]!!.restrictions.isEmpty() }
        waitFor("No restrictions")
    }

    @Test
    fun setsPreModerationAndRateLimits() {
        val id = create("Gardening")
        open(id)
        click("Rules")
        waitFor("Approve new posts")
        // The first toggle is "Approve new posts"; the second text field is the post rate limit.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("3")
        // Save is scrolled into view first, since it can sit below the visible rules.
        compose.onNodeWithText("Save").performScrollTo().performClick()
        until { store.forums[id]!!.rules["requirePosts"] == "true" && store.forums[id]!!.rules["postLimit"] == "3" }
        // Leaving the comments toggle alone must still save requireComments, as "false".
        assertEquals("false", store.forums[id]!!.rules["requireComments"])
    }
}
