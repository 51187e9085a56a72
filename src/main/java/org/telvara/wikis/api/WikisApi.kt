/*
 * Declares the wikis app's HTTP endpoints as a Retrofit interface whose suspend methods return
 * decoded response types. Top-level routes such as list, directory or groups act for the user as a
 * whole, while routes under "{wiki}/-/" act on one wiki, the "-" segment keeping them apart from
 * the wiki name. Request bodies are string maps or multipart parts, encoded by the converter the
 * Retrofit instance is built with. A non-success HTTP status makes the suspend call throw instead
 * of returning.
 */
package org.telvara.wikis.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.telvara.wikis.model.Attachment
import org.telvara.wikis.model.Redirect
import org.telvara.wikis.model.Revision
import org.telvara.wikis.model.SettingsResponse
import org.telvara.wikis.model.SettingsSetResponse
import org.telvara.wikis.model.SubscribeResponse
import org.telvara.wikis.model.SyncResponse
import org.telvara.wikis.model.TagAddResponse
import org.telvara.wikis.model.TagPagesResponse
import org.telvara.wikis.model.TagRemoveResponse
import org.telvara.wikis.model.TagsResponse
import org.telvara.wikis.model.WikiComment
import org.telvara.wikis.model.UserSearchResponse
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.model.WikiPage
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.Part
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The wikis app's endpoints, relative to `<server>/wikis/`; a wiki is named by its id or fingerprint. */
interface WikisApi {
    /**
     * Returns the wiki list as WikiInfo entries.
     */
    @GET("list")
    suspend fun wikis(): WikiListResponse

    /**
     * Retrofit URL-encodes the query, so it can be passed as typed.
     */
    @GET("directory")
    suspend fun searchDirectory(@Query("search") query: String): DirectoryResponse

    @GET("recommendations")
    suspend fun recommendations(): RecommendationsResponse

    /** Subscribes to a wiki by id or fingerprint; the server answers 502 while it can't reach the wiki's own server. */
    @POST("subscribe")
    suspend fun subscribe(@Body body: Map<String, String>): SubscribeResponse

    /**
     * Answers with the new wiki itself rather than a wrapper.
     */
    @POST("create")
    suspend fun create(@Body body: Map<String, String>): WikiInfo

    /** An RSS address for all the user's wikis; [mode] is changes, comments or both. */
    @GET("rss")
    suspend fun rss(@Query("mode") mode: String): UrlResponse

    @GET("{wiki}/-/info")
    suspend fun info(@Path("wiki") wiki: String): WikiInfoResponse

    @POST("{wiki}/-/unsubscribe")
    suspend fun unsubscribe(@Path("wiki") wiki: String): UnsubscribeResponse

    /**
     * A null page leaves the page parameter out of the URL altogether.
     */
    @GET("{wiki}/-/rss")
    suspend fun wikiRss(@Path("wiki") wiki: String, @Query("mode") mode: String, @Query("page") page: String?): UrlResponse

    /**
     * The slug is a single path segment; Retrofit percent-encodes it, so a slash in it does not
     * add a segment.
     */
    @GET("{wiki}/-/pages/{slug}")
    suspend fun page(@Path("wiki") wiki: String, @Path("slug") slug: String): PageResponse

    @POST("{wiki}/-/pages")
    suspend fun createPage(@Path("wiki") wiki: String, @Body body: Map<String, String>): WikiPage

    /** Saves a new revision of the page. */
    @POST("{wiki}/-/pages/{slug}/edit")
    suspend fun savePage(@Path("wiki") wiki: String, @Path("slug") slug: String, @Body body: Map<String, String>): WikiPage

    @POST("{wiki}/-/pages/{slug}/publish")
    suspend fun publishPage(@Path("wiki") wiki: String, @Path("slug") slug: String): WikiPage

    /**
     * Has no result: it returns when the server accepts and throws otherwise.
     */
    @POST("{wiki}/-/pages/{slug}/delete")
    suspend fun deletePage(@Path("wiki") wiki: String, @Path("slug") slug: String)

    @POST("{wiki}/-/pages/{slug}/rename")
    suspend fun renamePage(@Path("wiki") wiki: String, @Path("slug") slug: String, @Body body: Map<String, String>): RenameResponse

    @POST("{wiki}/-/pages/{slug}/tags/add")
    suspend fun addTag(@Path("wiki") wiki: String, @Path("slug") slug: String, @Body body: Map<String, String>): TagAddResponse

    @POST("{wiki}/-/pages/{slug}/tags/remove")
    suspend fun removeTag(@Path("wiki") wiki: String, @Path("slug") slug: String, @Body body: Map<String, String>): TagRemoveResponse

    /** Revisions newest first. */
    @GET("{wiki}/-/pages/{slug}/history")
    suspend fun history(
        @Path("wiki") wiki: String,
        @Path("slug") slug: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
    ): HistoryResponse

    /**
     * version is a page revision number, as in Revision.version.
     */
    @GET("{wiki}/-/pages/{slug}/revisions/{version}")
    suspend fun revision(@Path("wiki") wiki: String, @Path("slug") slug: String, @Path("version") version: Int): Revision

    /** Saves the content of [version] as a new revision. */
    @POST("{wiki}/-/pages/{slug}/revert")
    suspend fun revert(@Path("wiki") wiki: String, @Path("slug") slug: String, @Body body: Map<String, String>): WikiPage

    /**
     * Posts the given fields and gets back HTML.
     */
    @POST("{wiki}/-/render")
    suspend fun render(@Path("wiki") wiki: String, @Body body: Map<String, String>): RenderResponse

    @GET("{wiki}/-/attachments")
    suspend fun attachments(@Path("wiki") wiki: String): AttachmentsResponse

    /**
     * Each part is a complete MultipartBody.Part carrying its own form name, so the annotation
     * names none; several files go in one request.
     */
    @Multipart
    @POST("{wiki}/-/attachments/upload")
    suspend fun uploadAttachments(@Path("wiki") wiki: String, @Part files: List<MultipartBody.Part>): AttachmentsResponse

    /**
     * Attachments are addressed by id, not by name, so renaming keeps the same path.
     */
    @POST("{wiki}/-/attachments/{id}/rename")
    suspend fun renameAttachment(@Path("wiki") wiki: String, @Path("id") id: String, @Body body: Map<String, String>): Attachment

    @POST("{wiki}/-/attachments/{id}/delete")
    suspend fun deleteAttachment(@Path("wiki") wiki: String, @Path("id") id: String)

    /** The page's comments as threads, oldest first. */
    @GET("{wiki}/-/pages/{slug}/comments")
    suspend fun comments(@Path("wiki") wiki: String, @Path("slug") slug: String): CommentsResponse

    /**
     * body and parent are sent as named form parts; a null parent is left out of the request, and
     * the files list may be empty.
     */
    @Multipart
    @POST("{wiki}/-/pages/{slug}/comments/create")
    suspend fun createComment(
        @Path("wiki") wiki: String,
        @Path("slug") slug: String,
        @Part("body") body: RequestBody,
        @Part("parent") parent: RequestBody?,
        @Part files: List<MultipartBody.Part>,
    ): WikiComment

    /**
     * Comments are addressed by id directly under the wiki, not under their page.
     */
    @POST("{wiki}/-/comments/{id}/edit")
    suspend fun editComment(@Path("wiki") wiki: String, @Path("id") id: String, @Body body: Map<String, String>): WikiComment

    @POST("{wiki}/-/comments/{id}/delete")
    suspend fun deleteComment(@Path("wiki") wiki: String, @Path("id") id: String)

    @GET("{wiki}/-/tags")
    suspend fun tags(@Path("wiki") wiki: String): TagsResponse

    /**
     * The tag is a path segment, encoded like a slug.
     */
    @GET("{wiki}/-/tags/{tag}")
    suspend fun tagPages(@Path("wiki") wiki: String, @Path("tag") tag: String): TagPagesResponse

    @GET("{wiki}/-/redirects")
    suspend fun redirects(@Path("wiki") wiki: String): RedirectsResponse

    @POST("{wiki}/-/redirects/add")
    suspend fun addRedirect(@Path("wiki") wiki: String, @Body body: Map<String, String>): Redirect

    /**
     * Which redirect to delete travels in the body, not the path.
     */
    @POST("{wiki}/-/redirects/delete")
    suspend fun deleteRedirect(@Path("wiki") wiki: String, @Body body: Map<String, String>)

    @GET("{wiki}/-/settings")
    suspend fun settings(@Path("wiki") wiki: String): SettingsResponse

    /** Sets the fields given (name, home). */
    @POST("{wiki}/-/settings")
    suspend fun setSettings(@Path("wiki") wiki: String, @Body body: Map<String, String>): SettingsSetResponse

    /** Fetches a replica's pages again from its source. */
    @POST("{wiki}/-/sync")
    suspend fun sync(@Path("wiki") wiki: String): SyncResponse

    /**
     * Deletes the whole wiki; the call has no result.
     */
    @POST("{wiki}/-/delete")
    suspend fun deleteWiki(@Path("wiki") wiki: String)

    /**
     * Reads the rules together with the owner's name.
     */
    @GET("{wiki}/-/access")
    suspend fun access(@Path("wiki") wiki: String): AccessResponse

    /** Sets a subject's level: none, view or edit. */
    @POST("{wiki}/-/access/set")
    suspend fun setAccess(@Path("wiki") wiki: String, @Body body: Map<String, String>)

    @POST("{wiki}/-/access/revoke")
    suspend fun revokeAccess(@Path("wiki") wiki: String, @Body body: Map<String, String>)

    /**
     * A top-level route: the user search takes no wiki.
     */
    @GET("users/search")
    suspend fun searchUsers(@Query("search") query: String): UserSearchResponse

    /** The signed-in user's groups. */
    @GET("groups")
    suspend fun groups(): GroupsResponse

    @GET("{wiki}/-/replicas")
    suspend fun replicas(@Path("wiki") wiki: String): ReplicasResponse

    /**
     * Which replica to remove is named in the body.
     */
    @POST("{wiki}/-/replicas/remove")
    suspend fun removeReplica(@Path("wiki") wiki: String, @Body body: Map<String, String>)

    /** The wiki's latest revisions, newest first. */
    @GET("{wiki}/-/changes")
    suspend fun changes(@Path("wiki") wiki: String): ChangesResponse

    /** Pages whose title or text holds [query]. */
    @GET("{wiki}/-/search")
    suspend fun search(@Path("wiki") wiki: String, @Query("search") query: String): SearchResponse
}
