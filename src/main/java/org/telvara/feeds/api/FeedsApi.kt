package org.telvara.feeds.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.telvara.android.model.Account
import org.telvara.android.model.User
import org.telvara.feeds.model.Group
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** A tag label the server thinks the user may care about, from the posts they read. */
data class InterestSuggestion(val label: String = "", val count: Int = 0)

data class SuggestionsResponse(val suggestions: List<InterestSuggestion> = emptyList())

data class GroupsResponse(val groups: List<Group> = emptyList())

data class UsersResponse(val users: List<User> = emptyList())

data class AiSettingsResponse(val accounts: List<Account> = emptyList(), val account: String = "", val mode: String = "off")

/** The feeds app's endpoints, relative to `<server>/feeds/`; `__all__` as a feed reads every subscribed feed. */
interface FeedsApi {
    @GET("list")
    suspend fun feeds(): FeedListResponse

    @POST("create")
    suspend fun create(@Body body: Map<String, String>): FeedCreateResponse

    @GET("directory/search")
    suspend fun search(@Query("search") search: String): DirectorySearchResponse

    @GET("recommendations")
    suspend fun recommendations(): RecommendationsResponse

    @GET("probe")
    suspend fun probe(@Query("url") url: String): ProbeResponse

    @GET("new")
    suspend fun postableFeeds(): NewPostResponse

    @GET("suggestions")
    suspend fun suggestions(): SuggestionsResponse

    @POST("suggestions/dismiss")
    suspend fun dismissSuggestion(@Body body: Map<String, String>)

    @GET("rss")
    suspend fun globalRss(): RssTokenResponse

    @GET("groups")
    suspend fun groups(): GroupsResponse

    @GET("users/search")
    suspend fun searchUsers(@Query("search") search: String): UsersResponse

    @GET("{feed}/-/info")
    suspend fun info(@Path("feed") feed: String): FeedInfoResponse

    @GET("{feed}/-/posts")
    suspend fun posts(
        @Path("feed") feed: String,
        @Query("limit") limit: Int,
        @Query("sort") sort: String,
        @Query("unread") unreadOnly: Boolean,
        @Query("cursor") cursor: Long?,
        @Query("search") search: String?,
    ): PostListResponse

    /** Subscribe, unsubscribe, rename, delete, mute, interest, access and members: each a small form. */
    @POST("{feed}/-/{action}")
    suspend fun feedAction(@Path("feed") feed: String, @Path("action", encoded = true) action: String, @Body body: Map<String, String>)

    @GET("{feed}/-/{post}")
    suspend fun post(@Path("feed") feed: String, @Path("post") post: String): PostDetailResponse

    /** React, tag and delete on one post. */
    @POST("{feed}/-/{post}/{action}")
    suspend fun postAction(
        @Path("feed") feed: String,
        @Path("post") post: String,
        @Path("action") action: String,
        @Body body: Map<String, String>,
    )

    @POST("{feed}/-/{post}/comment")
    suspend fun comment(@Path("feed") feed: String, @Path("post") post: String, @Body body: Map<String, String>): CommentCreateResponse

    @GET("{feed}/-/members")
    suspend fun members(@Path("feed") feed: String, @Query("search") search: String): MemberSearchResponse

    /** A new post, or with a `post` part an edit: `keep` lists the existing attachments kept, in order. */
    @Multipart
    @POST("{feed}/-/post")
    suspend fun savePost(
        @Path("feed") feed: String,
        @Part("body") body: RequestBody,
        @Part("post") post: RequestBody?,
        @Part("keep") keep: RequestBody?,
        @Part files: List<MultipartBody.Part>,
    ): PostCreateResponse

    @POST("{feed}/-/banner")
    suspend fun banner(@Path("feed") feed: String, @Body body: Map<String, String>): BannerResponse

    @POST("{feed}/-/sort")
    suspend fun sort(@Path("feed") feed: String, @Body body: Map<String, String>): SortResponse

    @POST("{feed}/-/rss")
    suspend fun rss(@Path("feed") feed: String): RssTokenResponse

    @GET("{feed}/-/access")
    suspend fun access(@Path("feed") feed: String): AccessListResponse

    @GET("{feed}/-/ai")
    suspend fun ai(@Path("feed") feed: String): AiSettingsResponse

    @GET("{feed}/-/prompts")
    suspend fun prompts(@Path("feed") feed: String): AiPromptsResponse

    @GET("{feed}/-/sources")
    suspend fun sources(@Path("feed") feed: String): SourceListResponse

    @POST("{feed}/-/sources/add")
    suspend fun addSource(@Path("feed") feed: String, @Body body: Map<String, String>): SourceAddResponse
}
