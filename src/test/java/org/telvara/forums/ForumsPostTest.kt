/*
 * Drives the post screen against the stub server. Each test seeds the shared forums store
 * directly, opens the screen through open, then taps Compose nodes and polls the store until the
 * server-side data shows the action took effect. The view model gets the repository plus the
 * server's session and socket, so a comment another session sends over plain HTTP can reach the
 * open screen without a refresh. Assertions read store objects rather than the UI wherever
 * possible, because the UI only changes after each request has round-tripped.
 */
package org.telvara.forums

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.forums.ui.post.PostScreen
import org.telvara.forums.ui.post.PostViewModel_Factory
import org.telvara.stubs.ForumsStore

@RunWith(RobolectricTestRunner::class)
class ForumsPostTest : ForumsTestBase() {
    /**
     * Builds the view model by hand, handing it forumId and postId through a saved-state map. It
     * then waits for the post title, so every later step starts on a loaded screen.
     */
    private fun open(forum: String, post: ForumsStore.Post) {
        val vm = PostViewModel_Factory.newInstance(SavedStateHandle(mapOf("forumId" to forum, "postId" to post.id)), repository, server.session, server.socket)
        setContent { PostScreen(onBack = {}, viewModel = vm) }
        waitFor(post.title)
    }

    @Test
    fun repliesToVotesEditsAndDeletesComments() {
        // Bo owns this forum and Ann only gets a "comment" access entry, so the test comments on a
        // post in someone else's forum.
        val id = ForumsStore.Forum("f-bo", "fp-bo", "Bo's garden", "bo").also { store.forums[it.id] = it; it.access["ann"] = "comment" }.id
        val post = store.addPost(id, "bo", "Roses in May")
        post.comments += ForumsStore.Comment("c-bo", post.id, "bo", "Prune early", store.nextTime())
        open(id, post)
        click("Reply")
        waitFor("Replying to Bo")
        compose.onNode(hasSetTextAction()).performTextInput("Thanks")
        compose.onNodeWithText("Send").performScrollTo().performClick()
        until { post.comments.any { it.body == "Thanks" && it.parent == "c-bo" } }
        // The second Vote up node is the one expected to act on Bo's comment, because the
        // following wait reads the votes of comments[0], which is c-bo.
        compose.onAllNodesWithContentDescription("Vote up")[1].performClick()
        until { post.comments[0].votes["ann"] == "up" }
        click("Edit comment")
        compose.onNode(hasSetTextAction() and hasText("Thanks")).performTextReplacement("Thank you")
        click("Save comment")
        until { post.comments.any { it.body == "Thank you" } }
        click("Delete comment")
        click("Delete")
        // Deleting Ann's reply leaves only Bo's original comment. The next wait then checks that
        // no Delete comment action is left on screen.
        until { post.comments.size == 1 }
        until { compose.onAllNodesWithText("Delete comment").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun editsAPostAndItsTags() {
        val id = create("Gardening")
        val post = store.addPost(id, "ann", "Roses in May", "Prune", "roses")
        open(id, post)
        // The post belongs to Ann in a forum she created, so the More menu offers Edit.
        menu("Edit")
        compose.onNode(hasSetTextAction() and hasText("Roses in May")).performTextReplacement("Roses in June")
        click("Save post")
        until { post.title == "Roses in June" }
        click("Add tag")
        // Tapping Add tag adds a new text field, so onLast picks that field. The confirming button
        // is the last clickable node with the same text, not the one just tapped.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("pruning")
        compose.onAllNodes(hasText("Add tag") and hasClickAction()).onLast().performClick()
        // Tags are pairs, and only the second element is compared, in insertion order: roses
        // first, then the new pruning.
        until { post.tags.map { it.second } == listOf("roses", "pruning") }
        click("roses")
        click("Less like this")
        // Less like this on a tag records Ann's interest in that tag as "down" on the forum.
        until { store.forums[id]?.interests?.get("ann")?.get("roses") == "down" }
        compose.onAllNodesWithText("Remove tag")[0].performClick()
        until { post.tags.map { it.second } == listOf("pruning") }
    }

    @Test
    fun showsAttachmentsAndApprovesUnpinsAndUnlocksAPost() {
        val id = create("Gardening")
        // Starts pending, pinned and locked, so each menu action below undoes exactly one of those
        // flags.
        val post = store.addPost(id, "bo", "Roses in May").apply { status = "pending"; pinned = true; locked = true }
        // The attachment holds a single byte. Only its name is checked, through the content
        // description the screen gives it.
        post.attachments += ForumsStore.Attachment("a1", "roses.jpg", "image/jpeg", byteArrayOf(1))
        open(id, post)
        until { compose.onAllNodesWithContentDescription("roses.jpg").fetchSemanticsNodes().isNotEmpty() }
        menu("Approve")
        // Approving clears the status to the empty string rather than setting a separate approved
        // value.
        until { post.status == "" }
        menu("Unpin")
        until { !post.pinned }
        menu("Unlock")
        until { !post.locked }
    }

    @Test
    fun showsCommentsOthersPostWhileOpen() {
        val id = create("Gardening")
        val post = store.addPost(id, "ann", "Roses in May")
        // Registers a session for Bo and gives him comment access, so his HTTP request below is
        // accepted.
        server.stub.sessions["s-bo"] = "bo"
        store.forums[id]!!.access["bo"] = "comment"
        open(id, post)
        // The socket is connected explicitly and awaited before Bo posts. Otherwise the comment
        // could be sent before the screen is listening, and the text would never arrive.
        server.socket.connect()
        until { server.socket.connected.value }
        // Posts as Bo on the IO dispatcher with a fresh OkHttpClient carrying his session cookie,
        // so the request is his and not Ann's. The path places "-" between forum, post and action.
        runBlocking(Dispatchers.IO) {
            val request = Request.Builder().url("${server.stub.url}/forums/$id/-/${post.id}/-/comment").header("Cookie", "session=s-bo")
                .post("""{"body":"Fresh from Bo"}""".toRequestBody("application/json".toMediaType())).build()
            OkHttpClient().newCall(request).execute().close()
        }
        // Nothing refreshes the screen here, so the text can only appear through the socket push.
        waitFor("Fresh from Bo")
    }
}
