/*
 * Wraps the injected FeedsApi so each feed operation is one suspend call that hands callers plain
 * results. Every method runs its request through the private call helper, which rethrows any
 * exception as a MochiError through toMochiError, so callers need to catch only one error family.
 * Most methods unwrap one field of the response, such as feeds, feed, token or comment, so callers
 * never see the reply envelope. A few return the whole response, for example probe, info, ai and
 * prompts. The class is a Singleton and keeps no state of its own, so calls may run in any order.
 */
package org.telvara.feeds.repository

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.android.api.toMochiError
import org.telvara.feeds.api.FeedsApi
import org.telvara.feeds.api.PostListResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FeedsRepository @Inject constructor(
    private val api: FeedsApi,
) {
    suspend fun feeds() = call { api.feeds().feeds }

    suspend fun create(name: String) = call { api.create(mapOf("name" to name)).feed }

    suspend fun search(query: String) = call { api.search(query).feeds }

    suspend fun recommendations() = call { api.recommendations().feeds }

    suspend fun probe(url: String) = call { api.probe(url) }

    suspend fun postableFeeds() = call { api.postableFeeds().feeds }

    suspend fun suggestions() = call { api.suggestions().suggestions }

    suspend fun dismissSuggestion(label: String) = call { api.dismissSuggestion(mapOf("label" to label)) }

    suspend fun globalRss() = call { api.globalRss().token }

    suspend fun groups() = call { api.groups().groups }

    suspend fun searchUsers(query: String) = call { api.searchUsers(query).users }

    suspend fun info(feed: String) = call { api.info(feed) }

    /**
     * The search argument is passed on only when it has text: null, "" and "   " all reach the API
     * as null, while "cats" passes unchanged. The cursor defaults to null, which the first page
     * uses.
     */
    suspend fun getPosts(
        feed: String,
        limit: Int,
        sort: String,
        unreadOnly: Boolean,
        cursor: Long? = null,
        search: String? = null,
    ): PostListResponse = call { api.posts(feed, limit, sort, unreadOnly, cursor, search?.ifBlank { null }) }

    /**
     * The vararg pairs become the request map, so feedAction(id, "subscribe") with no pairs sends
     * an empty map, and a repeated key keeps its last value.
     */
    suspend fun feedAction(feed: String, action: String, vararg fields: Pair<String, String>) =
        call { api.feedAction(feed, action, mapOf(*fields)) }

    suspend fun post(feed: String, post: String) = call { api.post(feed, post) }

    /**
     * Uses the same map-building rule as feedAction, with the post id added to the path arguments.
     */
    suspend fun postAction(feed: String, post: String, action: String, vararg fields: Pair<String, String>) =
        call { api.postAction(feed, post, action, mapOf(*fields)) }

    suspend fun comment(feed: String, post: String, body: String) = call { api.comment(feed, post, mapOf("body" to body)).comment }

    /**
     * An empty query is the default, so members(feed) passes "" through to the API.
     */
    suspend fun members(feed: String, query: String = "") = call { api.members(feed, query).members }

    /**
     * Each text field is turned into a RequestBody for the multipart upload. The keep list is
     * joined with commas, so ["a1", "b2"] is sent as "a1,b2". A null post or keep stays null, and
     * the files go through as built by the caller. The result is the id from the reply.
     */
    suspend fun savePost(feed: String, body: String, post: String?, keep: List<String>?, files: List<MultipartBody.Part>) = call {
        api.savePost(feed, body.toRequestBody(), post?.toRequestBody(), keep?.joinToString(",")?.toRequestBody(), files).id
    }

    suspend fun setBanner(feed: String, banner: String) = call { api.banner(feed, mapOf("banner" to banner)).banner }

    suspend fun setSort(feed: String, sort: String) = call { api.sort(feed, mapOf("sort" to sort)).sort }

    suspend fun rss(feed: String) = call { api.rss(feed).token }

    suspend fun access(feed: String) = call { api.access(feed).rules }

    suspend fun ai(feed: String) = call { api.ai(feed) }

    suspend fun prompts(feed: String) = call { api.prompts(feed) }

    suspend fun sources(feed: String) = call { api.sources(feed).sources }

    suspend fun addSource(feed: String, url: String) = call { api.addSource(feed, mapOf("url" to url)) }

    // Retrofit throws HttpException for a non-2xx reply, so every failure leaves as a MochiError.
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw e.toMochiError()
    }
}
