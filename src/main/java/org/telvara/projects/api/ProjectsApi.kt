/*
 * Declares the projects server's HTTP API for Retrofit, with the reply wrappers it parses into.
 * Project-wide calls sit at fixed paths, and everything within one project goes under
 * {projectId}/-/, with objects, comments, fields, requests, views and access rules below that.
 * Bodies are string maps, maps with any values where nested or non-string values are needed, or
 * multipart for comments. Every method suspends and returns the parsed reply body.
 */
package org.telvara.projects.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.telvara.projects.model.Project
import org.telvara.projects.model.ProjectDetails
import org.telvara.projects.model.Template
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every parameter has a default, so Kotlin gives each wrapper a no-argument constructor. A
 * converter that builds objects through it leaves an omitted field at its default, such as an
 * empty list.
 */
data class ProjectListResponse(val projects: List<Project> = emptyList())

data class ProjectResponse(val project: Project = Project())

/**
 * success stays false unless the reply sets it.
 */
data class SuccessResponse(val success: Boolean = false)

data class TemplateListResponse(val templates: List<Template> = emptyList())

data class MarkdownResponse(val html: String = "")

data class DiffResponse(val diff: String = "")

/** The projects app's endpoints, relative to `<server>/projects/`; a project is named by its id or fingerprint. */
interface ProjectsApi {
    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path rather
     * than the host root.
     */
    @GET("list")
    suspend fun projects(): ProjectListResponse

    @GET("templates")
    suspend fun templates(): TemplateListResponse

    @POST("create")
    suspend fun create(@Body body: Map<String, String>): ProjectResponse

    /**
     * The query text is sent in the search parameter and URL-encoded by Retrofit.
     */
    @GET("search")
    suspend fun search(@Query("search") query: String): ProjectListResponse

    @GET("recommended")
    suspend fun recommended(): ProjectListResponse

    /**
     * Retrofit URL-encodes path values, so an id containing a slash is sent as %2F instead of
     * adding a segment.
     */
    @POST("{projectId}/-/subscribe")
    suspend fun subscribe(@Path("projectId") projectId: String): SuccessResponse

    @POST("{projectId}/-/unsubscribe")
    suspend fun unsubscribe(@Path("projectId") projectId: String): SuccessResponse

    @GET("{projectId}/-/info")
    suspend fun info(@Path("projectId") projectId: String): ProjectDetails

    @GET("{projectId}/-/people")
    suspend fun people(@Path("projectId") projectId: String): PeopleResponse

    @GET("{projectId}/-/objects")
    suspend fun objects(@Path("projectId") projectId: String): ObjectListResponse

    @POST("{projectId}/-/objects/create")
    suspend fun createObject(@Path("projectId") projectId: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ObjectCreateResponse

    @GET("{projectId}/-/objects/{objectId}")
    suspend fun getObject(@Path("projectId") projectId: String, @Path("objectId") objectId: String): ObjectResponse

    /** Sets field values, and with "parent", "rank" the object's place. */
    @POST("{projectId}/-/objects/{objectId}/set")
    suspend fun setValues(
        @Path("projectId") projectId: String,
        @Path("objectId") objectId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): ObjectResponse

    @POST("{projectId}/-/objects/{objectId}/delete")
    suspend fun deleteObject(@Path("projectId") projectId: String, @Path("objectId") objectId: String): SuccessResponse

    /**
     * action is a free path segment; ProjectsRepository passes watch or unwatch.
     */
    @POST("{projectId}/-/objects/{objectId}/{action}")
    suspend fun watch(
        @Path("projectId") projectId: String,
        @Path("objectId") objectId: String,
        @Path("action") action: String,
    ): SuccessResponse

    @GET("{projectId}/-/objects/{objectId}/comments")
    suspend fun comments(@Path("projectId") projectId: String, @Path("objectId") objectId: String): CommentListResponse

    @Multipart
    @POST("{projectId}/-/objects/{objectId}/comments/create")
    suspend fun createComment(
        @Path("projectId") projectId: String,
        @Path("objectId") objectId: String,
        @Part("body") body: RequestBody,
        @Part("parent") parent: RequestBody,
        @Part files: List<MultipartBody.Part>,
    ): CommentResponse

    /**
     * Comment edits and deletes are addressed by comment id within the project, not under an
     * object.
     */
    @POST("{projectId}/-/comments/{commentId}/edit")
    suspend fun updateComment(
        @Path("projectId") projectId: String,
        @Path("commentId") commentId: String,
        @Body body: Map<String, String>,
    ): CommentResponse

    @POST("{projectId}/-/comments/{commentId}/delete")
    suspend fun deleteComment(@Path("projectId") projectId: String, @Path("commentId") commentId: String): SuccessResponse

    @GET("{projectId}/-/objects/{objectId}/links")
    suspend fun links(@Path("projectId") projectId: String, @Path("objectId") objectId: String): LinkListResponse

    @POST("{projectId}/-/objects/{objectId}/links/create")
    suspend fun createLink(
        @Path("projectId") projectId: String,
        @Path("objectId") objectId: String,
        @Body body: Map<String, String>,
    ): LinkListResponse

    @GET("{projectId}/-/objects/{objectId}/activity")
    suspend fun activity(@Path("projectId") projectId: String, @Path("objectId") objectId: String): ActivityListResponse

    /**
     * The server renders the posted text, and the HTML comes back in MarkdownResponse.html.
     */
    @POST("{projectId}/-/markdown")
    suspend fun markdown(@Path("projectId") projectId: String, @Body body: Map<String, String>): MarkdownResponse

    /**
     * The body carries the new option order as one comma-joined string under order.
     */
    @POST("{projectId}/-/fields/{fieldId}/options/reorder")
    suspend fun reorderOptions(
        @Path("projectId") projectId: String,
        @Path("fieldId") fieldId: String,
        @Body body: Map<String, String>,
    ): OptionListResponse

    @POST("{projectId}/-/fields/{fieldId}/options/{optionId}/rename")
    suspend fun renameOption(
        @Path("projectId") projectId: String,
        @Path("fieldId") fieldId: String,
        @Path("optionId") optionId: String,
        @Body body: Map<String, String>,
    ): OptionResponse

    @POST("{projectId}/-/fields/{fieldId}/options/{optionId}/delete")
    suspend fun deleteOption(
        @Path("projectId") projectId: String,
        @Path("fieldId") fieldId: String,
        @Path("optionId") optionId: String,
    ): SuccessResponse

    @GET("{projectId}/-/objects/{objectId}/requests")
    suspend fun requests(@Path("projectId") projectId: String, @Path("objectId") objectId: String): MergeRequestListResponse

    @POST("{projectId}/-/objects/{objectId}/requests/create")
    suspend fun createRequest(
        @Path("projectId") projectId: String,
        @Path("objectId") objectId: String,
        @Body body: Map<String, String>,
    ): MergeRequestResponse

    @GET("{projectId}/-/branches")
    suspend fun branches(@Path("projectId") projectId: String): BranchListResponse

    /**
     * A GET that is separate from the merge itself, which goes through requestAction.
     */
    @GET("{projectId}/-/requests/{requestId}/check")
    suspend fun checkRequest(@Path("projectId") projectId: String, @Path("requestId") requestId: String): MergeCheckResponse

    /** action: merge, close. */
    @POST("{projectId}/-/requests/{requestId}/{action}")
    suspend fun requestAction(
        @Path("projectId") projectId: String,
        @Path("requestId") requestId: String,
        @Path("action") action: String,
    ): MergeRequestResponse

    /**
     * source and target are query parameters, for example diff?source=feature&target=main under
     * the project.
     */
    @GET("{projectId}/-/diff")
    suspend fun diff(
        @Path("projectId") projectId: String,
        @Query("source") source: String,
        @Query("target") target: String,
    ): DiffResponse

    /**
     * The same path both reads the diff style and, by POST, sets it.
     */
    @GET("{projectId}/-/preference/diff")
    suspend fun diffStyle(@Path("projectId") projectId: String): PreferenceResponse

    @POST("{projectId}/-/preference/diff")
    suspend fun setDiffStyle(@Path("projectId") projectId: String, @Body body: Map<String, String>): PreferenceResponse

    @GET("{projectId}/-/classes")
    suspend fun classes(@Path("projectId") projectId: String): ClassListResponse

    @POST("{projectId}/-/classes/create")
    suspend fun createClass(@Path("projectId") projectId: String, @Body body: Map<String, String>): ClassResponse

    @POST("{projectId}/-/views/reorder")
    suspend fun reorderViews(@Path("projectId") projectId: String, @Body body: Map<String, String>): SuccessResponse

    /** A blank id creates the view. */
    @POST("{projectId}/-/views/save")
    suspend fun saveView(@Path("projectId") projectId: String, @Body body: Map<String, String>): SuccessResponse

    @POST("{projectId}/-/views/{viewId}/delete")
    suspend fun deleteView(@Path("projectId") projectId: String, @Path("viewId") viewId: String): SuccessResponse

    @GET("{projectId}/-/access")
    suspend fun access(@Path("projectId") projectId: String): AccessResponse

    /** body: subject and operation (a level); revoke takes the subject only. */
    @POST("{projectId}/-/access/{action}")
    suspend fun setAccess(@Path("projectId") projectId: String, @Path("action") action: String, @Body body: Map<String, String>): AccessResponse

    /**
     * Rename and delete act on the whole project, and delete returns only a success flag.
     */
    @POST("{projectId}/-/rename")
    suspend fun rename(@Path("projectId") projectId: String, @Body body: Map<String, String>): ProjectResponse

    @POST("{projectId}/-/delete")
    suspend fun delete(@Path("projectId") projectId: String): SuccessResponse
}
