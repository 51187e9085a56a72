/*
 * Drives the People screens under Robolectric against the stub server that ServerRule holds. Each
 * test composes one screen with a view model built directly from its generated factory over one
 * shared repository. Setup seeds five users with sessions, saves one user's session and befriends
 * two of the others, so every screen starts signed in with two friends. Tests act through the
 * semantics tree, poll with until for text or server state, and then read the stub's stores
 * (friends, invitations, groups, policies, accents, users) directly.
 */
package org.telvara.people

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.telvara.android.i18n.Format
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.ui.components.LastViewedStore
import org.telvara.people.di.AppModule_ProvidePeopleApiFactory
import org.telvara.people.di.AppModule_ProvidePeopleRetrofitFactory
import org.telvara.people.model.PersonInformation
import org.telvara.people.repository.PeopleRepository_Factory
import org.telvara.people.ui.friends.FriendsScreen
import org.telvara.people.ui.friends.FriendsViewModel_Factory
import org.telvara.people.ui.groups.GroupDetailScreen
import org.telvara.people.ui.groups.GroupDetailViewModel_Factory
import org.telvara.people.ui.groups.GroupsScreen
import org.telvara.people.ui.groups.GroupsViewModel_Factory
import org.telvara.people.ui.invitations.InvitationsScreen
import org.telvara.people.ui.invitations.InvitationsViewModel_Factory
import org.telvara.people.ui.person.FriendState
import org.telvara.people.ui.person.PersonScreen
import org.telvara.people.ui.person.PersonViewModel_Factory
import org.telvara.people.ui.person.friendStateOf
import org.telvara.people.ui.profile.ProfileScreen
import org.telvara.people.ui.profile.ProfileViewModel_Factory
import org.telvara.people.ui.router.PeopleRouter
import org.telvara.stubs.PeopleStore
import org.telvara.stubs.StubServer
import org.telvara.stubs.chat
import org.telvara.stubs.people
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.until
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PeopleScreensTest {
    /**
     * Order 0 makes the server rule the outer one, so the server is set up before the compose rule
     * and torn down after it.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()

    /**
     * These three are getters, so each access reads server.stub or server.context at that moment
     * rather than once at construction.
     */
    private val store get() = server.stub.people
    private val friends get() = server.stub.chat.friends
    private val app get() = server.context as Application
    /**
     * Built on first access, which comes only from test bodies and helpers that run after setup.
     * The generated factories are called directly, so no injection graph is needed.
     */
    private val repository by lazy {
        val retrofit = AppModule_ProvidePeopleRetrofitFactory.providePeopleRetrofit(server.okHttp, server.gson, server.session)
        PeopleRepository_Factory.newInstance(AppModule_ProvidePeopleApiFactory.providePeopleApi(retrofit))
    }

    /** Ann is signed in and friends with Bo and Cy; Dee and Eve are strangers. */
    @Before
    fun signInAnn() {
        // Each user gets a session id of the form s-<id> that maps back to that id; invite() later
        // sends that id as its cookie.
        listOf("ann" to "Ann", "bo" to "Bo", "cy" to "Cy", "dee" to "Dee", "eve" to "Eve").forEach { (id, name) ->
            server.stub.users[id] = StubServer.User(id, "$id@example.org", name)
            server.stub.sessions["s-$id"] = id
        }
        // Saves the signed-in user's session in the session object that the repository's Retrofit
        // client is built with.
        runBlocking { server.session.saveSession("s-ann") }
        server.stub.chat.befriend("ann", "bo")
        server.stub.chat.befriend("ann", "cy")
    }


    /**
     * Polls until at least one node shows exactly this text; a substring does not match.
     */
    private fun waitFor(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks the [fromEnd]th unlabelled icon button of the top bar, counted from its end. */
    private fun clickTopBar(fromEnd: Int) {
        // Clickable nodes are fetched once here and queried again below; the index found in this
        // list is used on the second query, so both must list nodes in the same order.
        val nodes = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        // Keeps nodes with a nonzero width whose bottom is within 64 pixels of the root's top, the
        // band the top bar occupies.
        val bar = nodes.filter { it.size.width > 0 && it.boundsInRoot.bottom <= 64f }
        // Sorting by right edge, descending, makes 0 the rightmost. For example, buttons with
        // right edges 360 and 312 give 0 for the one at 360 and 1 for the one at 312.
        val node = bar.sortedByDescending { it.boundsInRoot.right }[fromEnd]
        compose.onAllNodes(hasClickAction()).get(nodes.indexOf(node)).performClick()
    }

    /**
     * Every screen reads LocalFormat, so it is provided here with a Format over the test context.
     */
    private fun setContent(content: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalFormat provides Format(server.context), content = content) }

    /** [from] invites [to] as the other side would, through the stand-in. */
    private fun invite(from: String, to: String) {
        // Posts an empty body to the invite endpoint with the inviter's session cookie, as the
        // other user's client would. The response is closed unread and its status is not checked.
        val request = Request.Builder().url("${server.stub.url}/people/$to/-/invite").header("Cookie", "session=s-$from")
            .post(ByteArray(0).toRequestBody()).build()
        OkHttpClient().newCall(request).execute().close()
    }

    private fun showFriends(onOpenPerson: (String) -> Unit = {}) = setContent {
        FriendsScreen({}, {}, onOpenPerson, {}, FriendsViewModel_Factory.newInstance(repository, server.session))
    }

    @Test
    fun reopensLastSection() {
        // Seeds the stored last section, so the router should resolve to it instead of its
        // default.
        LastViewedStore.set(server.context, "people", "groups")
        var resolved: String? = null
        compose.setContent { PeopleRouter(onResolve = { resolved = it }) }
        compose.until { resolved == "groups" }
    }

    @Test
    fun friendsFilterAndOpenPerson() {
        var opened: String? = null
        showFriends { opened = it }
        waitFor("Cy")
        // Typing "b" leaves only matching friends, so the other friend's row disappears. "zz" then
        // matches no one and shows the empty message. Clearing the filter brings the full list
        // back before the click.
        compose.onNode(hasSetTextAction()).performTextInput("b")
        compose.until { compose.onAllNodesWithText("Cy").fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasSetTextAction()).performTextReplacement("zz")
        waitFor("No people found")
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        compose.onNodeWithText("Bo").performClick()
        assertEquals("bo", opened)
    }

    @Test
    fun welcomeStaysDismissedOnReturnToFriends() {
        var shown by mutableStateOf(true)
        // remember keeps one view model only while the screen stays composed. Hiding the screen
        // discards it, and showing it again builds a new one, so the dismissed welcome must stay
        // dismissed outside that view model.
        setContent { if (shown) FriendsScreen({}, {}, {}, {}, remember { FriendsViewModel_Factory.newInstance(repository, server.session) }) }
        compose.onNodeWithText("Got it").performClick()
        shown = false
        compose.waitForIdle()
        shown = true
        waitFor("Bo")
        compose.onNodeWithText("Welcome to People").assertDoesNotExist()
    }

    @Test
    fun messagesFriendThroughChatLink() {
        showFriends()
        waitFor("Bo")
        // Taps the first row's Message button. The test then expects a VIEW intent for the chat
        // link, limited to this app's package.
        compose.onAllNodesWithContentDescription("Message").onFirst().performClick()
        compose.until { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("mochi://chat/with?friend=bo"), intent.data)
        assertEquals(app.packageName, intent.`package`)
    }

    @Test
    fun removesFriendAfterConfirm() {
        showFriends()
        waitFor("Bo")
        val more = compose.onAllNodesWithContentDescription("More")
        // Picks the More button of the lowest row by its top bound. The confirm text below shows
        // which friend that row belongs to.
        more[more.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index].performClick()
        compose.onNodeWithText("Remove").performClick()
        compose.onNodeWithText("Remove Cy from your friends?").assertExists()
        compose.onAllNodesWithText("Remove friend").onLast().performClick()
        compose.until { "cy" !in friends["ann"].orEmpty() }
        compose.until { compose.onAllNodesWithText("Cy").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun addsFriendBySearchPreviewAndInvite() {
        showFriends()
        waitFor("Bo")
        compose.onNodeWithContentDescription("Add friend").performClick()
        // The search field is found by its placeholder text at first. After typing, it is found by
        // the text it now holds.
        compose.onNode(hasSetTextAction() and hasText("Search people")).performTextInput("nobody")
        waitFor("No one matches that search. Try a different one.")
        compose.onNode(hasSetTextAction() and hasText("nobody")).performTextReplacement("De")
        waitFor("Dee")
        compose.onNodeWithText("Dee").performClick()
        waitFor("Send invitation")
        compose.onNodeWithText("Send invitation").performClick()
        // Invitations are stored as (inviter, invitee) pairs.
        compose.until { ("ann" to "dee") in store.invitations }
    }

    @Test
    fun invitationsAcceptDeclineAndCancel() {
        invite("dee", "ann")
        invite("eve", "ann")
        // Removing an existing friend and then inviting them again leaves one outgoing invitation.
        // Together with the two incoming ones, the screen has three rows across its tabs.
        runBlocking { repository.relation("bo", "remove"); repository.relation("bo", "invite") }
        setContent { InvitationsScreen({}, InvitationsViewModel_Factory.newInstance(repository, server.session)) }
        waitFor("Dee")
        compose.onAllNodesWithText("Accept").onFirst().performClick()
        waitFor("Dee is now your friend")
        assertTrue("dee" in friends["ann"].orEmpty())
        // After the first Accept only one incoming invitation remains, so exactly one Decline
        // button is on screen.
        compose.onNodeWithText("Decline").performClick()
        waitFor("Invitation from Eve declined")
        assertTrue(store.invitations.none { it.first == "eve" })
        compose.onNodeWithText("Sent").performClick()
        compose.onNodeWithText("Cancel").performClick()
        waitFor("Invitation to Bo cancelled")
        assertTrue(store.invitations.isEmpty())
    }

    @Test
    fun autoAcceptPolicyMakesNextInviterAFriend() {
        setContent { InvitationsScreen({}, InvitationsViewModel_Factory.newInstance(repository, server.session)) }
        waitFor("No invitations")
        // The rightmost top-bar button opens the menu that holds the invitation settings.
        clickTopBar(0)
        compose.onNodeWithText("Invitation settings").performClick()
        compose.onNodeWithText("Accept automatically").performClick()
        compose.onNodeWithText("Save").performClick()
        waitFor("Invitation settings updated")
        assertEquals("accept", store.policies["ann"])
        // invite() waits for the HTTP response, so with the accept policy saved, the friendship
        // can be checked at once without polling.
        invite("dee", "ann")
        assertTrue("dee" in friends["ann"].orEmpty())
    }

    @Test
    fun createsGroupRefusingEmptyName() {
        var opened: String? = null
        setContent { GroupsScreen({ opened = it }, {}, {}, GroupsViewModel_Factory.newInstance(repository)) }
        waitFor("No groups yet")
        compose.onNodeWithContentDescription("Create group").performClick()
        // Clicked while the name is still empty, so the dialog should show the required-name error
        // rather than create a group.
        compose.onAllNodesWithText("Create group").onLast().performClick()
        waitFor("A name is required")
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Climbers")
        compose.onAllNodesWithText("Create group").onLast().performClick()
        // The callback receives the new group's id, which is then looked up in the stub's store.
        compose.until { opened != null }
        assertEquals("Climbers", store.groups[opened]!!.name)
        waitFor("Climbers")
    }

    private fun showGroup(group: PeopleStore.Group, onBack: () -> Unit = {}) = setContent {
        // The group id is put in the saved state under groupId, the key the view model reads its
        // argument from.
        val vm = GroupDetailViewModel_Factory.newInstance(SavedStateHandle(mapOf("groupId" to group.id)), repository)
        GroupDetailScreen(onBack, {}, vm)
    }

    /**
     * Creates the group through the repository over HTTP and returns the stub's own object, so
     * tests can watch its fields change.
     */
    private fun group(name: String) = runBlocking { repository.createGroup(name, "") }.let { store.groups[it.id]!! }

    @Test
    fun editsGroupNameAndDescription() {
        val g = group("Climbers")
        showGroup(g)
        waitFor("Description (optional)")
        compose.onNodeWithText("0").assertExists()
        compose.onNodeWithText("Name").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Boulderers")
        compose.onNodeWithText("Save").performClick()
        // g is the stub's live object, so polling its name sees the edit once the server has
        // applied it.
        compose.until { g.name == "Boulderers" }
        waitFor("Boulderers")
        compose.onNodeWithText("Description (optional)").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Fridays")
        compose.onNodeWithText("Save").performClick()
        compose.until { g.description == "Fridays" }
        waitFor("Fridays")
    }

    @Test
    fun addsUserAndGroupMembersAndRemovesOne() {
        val g = group("Climbers")
        group("Runners")
        showGroup(g)
        waitFor("No members yet")
        // The second button from the right opens the picker that lists both users and groups.
        clickTopBar(1)
        waitFor("Runners")
        compose.onNodeWithText("Bo").performClick()
        waitFor("Bo")
        compose.onNodeWithText("1").assertExists()
        clickTopBar(1)
        waitFor("Runners")
        compose.onNodeWithText("Runners").performClick()
        // The second member added is the other group. Its value in the member map is "group", and
        // Bo's entry comes before it.
        compose.until { g.members.size == 2 }
        assertEquals("group", g.members.values.last())
        compose.onAllNodesWithContentDescription("Remove").onFirst().performClick()
        compose.onNodeWithText("Remove Bo from this group?").assertExists()
        compose.onAllNodesWithText("Remove").onLast().performClick()
        // After Bo is removed, the only member left should be the group added last. Its id is the
        // last one in the store's groups.
        compose.until { g.members.keys.toList() == listOf(store.groups.values.last().id) }
    }

    @Test
    fun deletesGroupThenGoesBack() {
        val g = group("Climbers")
        var back = false
        showGroup(g) { back = true }
        waitFor("Climbers")
        // The rightmost button opens the menu with Delete group. Confirming the deletion should
        // call onBack.
        clickTopBar(0)
        compose.onNodeWithText("Delete group").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.until { back }
        assertTrue(store.groups.isEmpty())
    }

    @Test
    fun personActionsFollowFriendState() {
        invite("eve", "ann")
        // Changing person recomposes, and remember(person) then builds a fresh view model that
        // loads the new person's relation. The sequence covers stranger, invited-by, friend and
        // self.
        var person by mutableStateOf("dee")
        setContent {
            val vm = remember(person) { PersonViewModel_Factory.newInstance(SavedStateHandle(mapOf("personId" to person)), repository, server.session) }
            PersonScreen({}, vm)
        }
        waitFor("Add friend")
        compose.onNodeWithText("Add friend").performClick()
        waitFor("Invitation sent")
        assertTrue(("ann" to "dee") in store.invitations)
        person = "eve"
        waitFor("Accept invitation")
        compose.onNodeWithText("Decline").performClick()
        waitFor("Add friend")
        // The invitation from Eve is issued again after the decline. It is seen only once a new
        // view model for her is built, so the screen switches to Bo and back.
        invite("eve", "ann")
        person = "bo"
        waitFor("Message")
        person = "eve"
        waitFor("Accept invitation")
        compose.onNodeWithText("Accept invitation").performClick()
        waitFor("Friend")
        assertTrue("eve" in friends["ann"].orEmpty())
        person = "ann"
        waitFor("This is you")
    }

    @Test
    fun friendStateFollowsRelation() {
        // Builds a minimal person with just the relation and invite id. The assertions map each
        // relation string to its state, and "blocked" is shown as not a friend.
        fun state(relation: String, inviteId: String? = null) = friendStateOf(PersonInformation("p", "P", relation = relation, inviteId = inviteId))
        assertEquals(FriendState.Self, state("self"))
        assertEquals(FriendState.Friend, state("friend"))
        assertEquals(FriendState.InvitedThem, state("invited"))
        assertEquals(FriendState.InvitedByThem("i1"), state("invited_by", "i1"))
        assertEquals(FriendState.NotFriend, state("blocked"))
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun editsProfile() {
        val vm = ProfileViewModel_Factory.newInstance(server.context, repository, server.session)
        setContent { ProfileScreen({}, vm) }
        waitFor("Ann")
        compose.onNode(hasSetTextAction() and hasText("Ann")).performTextReplacement("Ann Lee")
        compose.onNodeWithText("Save name").performClick()
        compose.until { server.stub.users["ann"]!!.name == "Ann Lee" }
        // "blue" should be rejected with an error. "#3366CC" should be accepted, and the stub
        // should hold it in lower case.
        compose.onNode(hasSetTextAction() and hasText("Accent colour (#rrggbb)")).performTextInput("blue")
        compose.onNodeWithText("Save").performClick()
        waitFor("Could not save the accent colour")
        compose.onNode(hasSetTextAction() and hasText("blue")).performTextReplacement("#3366CC")
        compose.onNodeWithText("Save").performClick()
        waitFor("Accent colour saved")
        assertEquals("#3366cc", store.accents["ann"])
        // The first toggle switches privacy to private. The last one adds the user to the listed
        // set.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.until { server.stub.users["ann"]!!.privacy == "private" }
        compose.onAllNodes(isToggleable()).onLast().performClick()
        compose.until { "ann" in store.listed }
        // A three-byte file stands in for the image. The upload goes through the view model
        // directly with a file Uri, and the stub should hold exactly those bytes.
        val image = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        vm.uploadImage("avatar", Uri.fromFile(image))
        compose.until { server.stub.avatars["ann"]?.toList() == listOf<Byte>(1, 2, 3) }
    }
}
