/*
 * Singleton pass-through from callers to ForumsApi. Where a response is a wrapper, it returns the
 * wrapper's list, for example forums or users. Where callers need more, it returns the whole
 * response, as for posts, post, probe and rss. It also builds request bodies from plain
 * parameters, so callers never assemble maps or form parts. Nothing is caught or cached, so every
 * call hits the network and HTTP or parsing errors reach the caller unchanged.
 */
package org.telvara.forums.repository

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.forums.api.ForumsApi
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ForumsRepository @Inject constructor(
    private val api: ForumsApi,
) {
    suspend fun forums() = api.forums().forums

    suspend fun create(name: String, privacy: String) = api.create(mapOf("name" to name, "privacy" to privacy))

    suspend fun search(query: String) = api.search(query).results

    suspend fun recommendations() = api.recommendations().forums

    suspend fun probe(url: String) = api.probe(url)

    suspend fun subscribe(forum: String) = api.subscribe(forum)

    suspend fun unsubscribe(forum: String) = api.unsubscribe(forum)

    /**
     * Returns the full response rather than a list. tag may be null for no filter.
     */
    suspend fun posts(forum: String, tag: String?, page: Int) = api.posts(forum, tag, page)

    suspend fun tags(forum: String) = api.tags(forum).tags

    suspend fun post(forum: String, post: String) = api.post(forum, post)

    /**
     * direction is sent unchanged under the "vote" key.
     */
    suspend fun votePost(forum: String, post: String, direction: String) = api.votePost(forum, post, mapOf("vote" to direction))

    /**
     * An empty map is the default body for actions that need no fields.
     */
    suspend fun postAction(forum: String, post: String, action: String, body: Map<String, String> = emptyMap()) =
        api.postAction(forum, post, action, body)

    /**
     * parent is always sent, even when the caller passes "".
     */
    suspend fun comment(forum: String, post: String, body: String, parent: String) =
        api.comment(forum, post, mapOf("body" to body, "parent" to parent))

    suspend fun commentAction(forum: String, post: String, comment: String, action: String, body: Map<String, String> = emptyMap()) =
        api.commentAction(forum, post, comment, action, body)

    /**
     * Sends the tag's qid and direction, matching PostTag.qid.
     */
    suspend fun tagInterest(forum: String, qid: String, direction: String) = api.tagInterest(forum, mapOf("qid" to qid, "direction" to direction))

    /**
     * OkHttp's toRequestBody encodes the strings as UTF-8 and attaches no media type, since none
     * is given.
     */
    suspend fun createPost(forum: String, title: String, body: String, files: List<MultipartBody.Part>) =
        api.createPost(forum, title.toRequestBody(), body.toRequestBody(), files)

    suspend fun queue(forum: String) = api.queue(forum)

    /**
     * Unwraps the reports list for the given status.
     */
    suspend fun reports(forum: String, status: String) = api.reports(forum, status).reports

    suspend fun log(forum: String) = api.log(forum).entries

    suspend fun restrictions(forum: String) = api.restrictions(forum).restrictions

    suspend fun moderationSettings(forum: String) = api.moderationSettings(forum)

    /**
     * action follows the encoded-path rule of ForumsApi.moderate.
     */
    suspend fun moderate(forum: String, action: String, body: Map<String, String> = emptyMap()) = api.moderate(forum, action, body)

    suspend fun settingsAction(forum: String, action: String, body: Map<String, String> = emptyMap()) = api.settingsAction(forum, action, body)

    suspend fun banner(forum: String) = api.banner(forum).banner

    suspend fun aiSettings(forum: String) = api.aiSettings(forum)

    suspend fun rss(forum: String) = api.rss(forum)

    suspend fun access(forum: String) = api.access(forum)

    suspend fun members(forum: String) = api.members(forum).members

    /**
     * Returns only the users list from the wrapper.
     */
    suspend fun searchUsers(query: String) = api.searchUsers(query).users

    suspend fun groups() = api.groups().groups
}
