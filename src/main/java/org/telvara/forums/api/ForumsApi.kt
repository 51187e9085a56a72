/*
 * Describes the forums endpoints as a Retrofit interface, with paths relative to the module's
 * base. Forum-scoped calls put the forum id and often the post id in path segments separated by
 * "-". Write calls send flat string maps as the body. Calls declared without a return type discard
 * the response body, so success means only that no error was thrown. Action endpoints mark action
 * as encoded so that one method serves many server routes.
 */
package org.telvara.forums.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.telvara.forums.model.ForumComment
import org.telvara.forums.model.Post
import org.telvara.forums.model.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** A post with its comments and what the signed-in user may do there. */
data class PostDetailResponse(
    val post: Post = Post(),
    val comments: List<ForumComment> = emptyList(),
    val canVote: Boolean = false,
    val canModerate: Boolean = false,
    val identity: String = "",
)

/** Pre-moderation and rate limits; a limit of 0 is no limit. */
data class ModerationSettings(
    val requirePosts: Boolean = false,
    val requireComments: Boolean = false,
    val requireNewUsers: Boolean = false,
    val newUserDays: Int = 0,
    val postLimit: Int = 0,
    val commentLimit: Int = 0,
    val limitWindow: Int = 0,
)

/** Whether the forum's AI tags posts ("tag") or not ("off"), with its prompts. */
data class AiSettings(val mode: String = "off", val postPrompt: String = "", val commentPrompt: String = "")

/**
 * Wrapper matching the server's {"users": [...]} shape; ForumsRepository unwraps it.
 */
data class UsersResponse(val users: List<User> = emptyList())

/**
 * Groups reuse the User shape, an id and a name.
 */
data class GroupsResponse(val groups: List<User> = emptyList())

/** The forums app's endpoints, relative to `<server>/forums/`. */
interface ForumsApi {
    /**
     * Returns the same wrapper type as posts.
     */
    @GET("list")
    suspend fun forums(): ForumListResponse

    @POST("create")
    suspend fun create(@Body body: Map<String, String>): CreateForumResponse

    @GET("directory/search")
    suspend fun search(@Query("search") search: String): SearchForumsResponse

    @GET("recommendations")
    suspend fun recommendations(): RecommendationsResponse

    @GET("probe")
    suspend fun probe(@Query("url") url: String): ProbeForumResponse

    /**
     * Suspend Retrofit calls throw on a non-2xx status, so callers learn of failure only through
     * an exception.
     */
    @POST("{forum}/-/subscribe")
    suspend fun subscribe(@Path("forum") forum: String)

    @POST("{forum}/-/unsubscribe")
    suspend fun unsubscribe(@Path("forum") forum: String)

    /**
     * Retrofit leaves out a null tag, so passing null lists posts without a tag filter.
     */
    @GET("{forum}/-/posts")
    suspend fun posts(@Path("forum") forum: String, @Query("tag") tag: String?, @Query("page") page: Int): ForumListResponse

    @GET("{forum}/-/tags")
    suspend fun tags(@Path("forum") forum: String): ForumTagsResponse

    @GET("{forum}/-/banner")
    suspend fun banner(@Path("forum") forum: String): BannerResponse

    @GET("{forum}/-/{post}/-/view")
    suspend fun post(@Path("forum") forum: String, @Path("post") post: String): PostDetailResponse

    @POST("{forum}/-/{post}/-/vote")
    suspend fun votePost(@Path("forum") forum: String, @Path("post") post: String, @Body body: Map<String, String>)

    /** Pin, unpin, lock, unlock, approve, remove, restore, delete, report, edit, tag ops. */
    @POST("{forum}/-/{post}/-/{action}")
    suspend fun postAction(@Path("forum") forum: String, @Path("post") post: String, @Path("action", encoded = true) action: String, @Body body: Map<String, String>)

    @POST("{forum}/-/{post}/-/comment")
    suspend fun comment(@Path("forum") forum: String, @Path("post") post: String, @Body body: Map<String, String>): CreateCommentResponse

    /**
     * Same encoded action rule as postAction, scoped to one comment of one post.
     */
    @POST("{forum}/-/{post}/-/comments/{comment}/-/{action}")
    suspend fun commentAction(@Path("forum") forum: String, @Path("post") post: String, @Path("comment") comment: String, @Path("action", encoded = true) action: String, @Body body: Map<String, String>)

    /**
     * ForumsRepository fills the body with a tag's qid and a direction.
     */
    @POST("{forum}/-/tags/interest")
    suspend fun tagInterest(@Path("forum") forum: String, @Body body: Map<String, String>)

    /**
     * Title and body go as separate form parts, and each file part is appended as given. An empty
     * list sends no file parts.
     */
    @Multipart
    @POST("{forum}/-/post/create")
    suspend fun createPost(
        @Path("forum") forum: String,
        @Part("title") title: RequestBody,
        @Part("body") body: RequestBody,
        @Part files: List<MultipartBody.Part>,
    ): CreatePostResponse

    @GET("{forum}/-/moderation/queue")
    suspend fun queue(@Path("forum") forum: String): ModerationQueueResponse

    /**
     * The status query selects which reports the server returns.
     */
    @GET("{forum}/-/moderation/reports")
    suspend fun reports(@Path("forum") forum: String, @Query("status") status: String): ModerationReportsResponse

    @GET("{forum}/-/moderation/log")
    suspend fun log(@Path("forum") forum: String): ModerationLogResponse

    @GET("{forum}/-/moderation/restrictions")
    suspend fun restrictions(@Path("forum") forum: String): RestrictionsResponse

    @GET("{forum}/-/moderation/settings")
    suspend fun moderationSettings(@Path("forum") forum: String): ModerationSettings

    /** Reports resolve, restrictions add and remove, settings save. */
    @POST("{forum}/-/moderation/{action}")
    suspend fun moderate(@Path("forum") forum: String, @Path("action", encoded = true) action: String, @Body body: Map<String, String>)

    @GET("{forum}/-/settings/ai")
    suspend fun aiSettings(@Path("forum") forum: String): AiSettings

    /**
     * Same encoded action rule as moderate, under the forum's settings path.
     */
    @POST("{forum}/-/settings/{action}")
    suspend fun settingsAction(@Path("forum") forum: String, @Path("action", encoded = true) action: String, @Body body: Map<String, String>)

    @GET("{forum}/-/rss")
    suspend fun rss(@Path("forum") forum: String): RssTokenResponse

    @GET("{forum}/-/access")
    suspend fun access(@Path("forum") forum: String): AccessResponse

    @GET("{forum}/-/members")
    suspend fun members(@Path("forum") forum: String): MembersResponse

    /**
     * Not forum-scoped; the search is sent as a query parameter.
     */
    @GET("users/search")
    suspend fun searchUsers(@Query("search") search: String): UsersResponse

    /** The signed-in user's groups. */
    @GET("groups")
    suspend fun groups(): GroupsResponse
}
