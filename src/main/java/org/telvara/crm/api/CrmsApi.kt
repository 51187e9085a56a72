/*
 * Declares the CRM app's HTTP calls as Retrofit suspend functions, each returning a parsed
 * response type. Nearly every path starts with a {crm} segment followed by /-/ and a resource.
 * These cover objects and their values, moves, attachments, links, comments, activity and watch
 * state, plus field options, classes and their hierarchy, views, access and the CRM itself. Reads
 * use GET, and every change, including each delete, uses POST with a map body, a multipart body or
 * no body. list, search, recommended and templates are the only calls not scoped to one CRM.
 */
package org.telvara.crm.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** The CRM app's endpoints, relative to `<server>/crm/`; a CRM is named by its id or fingerprint. */
interface CrmsApi {
    /**
     * Shares CrmListResponse with search and recommended, so one response shape serves all three.
     */
    @GET("list")
    suspend fun list(): CrmListResponse

    /**
     * query goes out as the search query parameter, which Retrofit URL-encodes.
     */
    @GET("directory/search")
    suspend fun search(@Query("search") query: String): CrmListResponse

    @GET("directory/recommended")
    suspend fun recommended(): CrmListResponse

    /**
     * subscribe and unsubscribe carry no body; the CRM is named only by the path.
     */
    @POST("{crm}/-/subscribe")
    suspend fun subscribe(@Path("crm") crm: String): SuccessResponse

    @POST("{crm}/-/unsubscribe")
    suspend fun unsubscribe(@Path("crm") crm: String): SuccessResponse

    @GET("{crm}/-/info")
    suspend fun info(@Path("crm") crm: String): CrmInfoResponse

    @GET("{crm}/-/objects")
    suspend fun objects(@Path("crm") crm: String): ObjectListResponse

    @POST("{crm}/-/objects/create")
    suspend fun createObject(@Path("crm") crm: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ObjectResponse

    @GET("{crm}/-/objects/{id}")
    suspend fun getObject(@Path("crm") crm: String, @Path("id") id: String): ObjectResponse

    /** Sets field values: each key a field id, each value a string or a list of strings. */
    @POST("{crm}/-/objects/{id}/values")
    suspend fun setValues(@Path("crm") crm: String, @Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ObjectResponse

    /** Moves an object: any of field/value, row/rowvalue, rank (0-based among its siblings) and parent. */
    @POST("{crm}/-/objects/{id}/move")
    suspend fun move(@Path("crm") crm: String, @Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ObjectResponse

    /**
     * Removal is a POST to a /delete path, as with every delete here, not an HTTP DELETE.
     */
    @POST("{crm}/-/objects/{id}/delete")
    suspend fun deleteObject(@Path("crm") crm: String, @Path("id") id: String): SuccessResponse

    /**
     * The body is a map of booleans, unlike the string or object maps the other calls send.
     */
    @POST("{crm}/-/objects/{id}/watch")
    suspend fun watch(@Path("crm") crm: String, @Path("id") id: String, @Body body: Map<String, Boolean>): SuccessResponse

    @GET("{crm}/-/people")
    suspend fun people(@Path("crm") crm: String): PeopleResponse

    @GET("{crm}/-/users/search")
    suspend fun searchUsers(@Path("crm") crm: String, @Query("search") query: String): UserSearchResponse

    /**
     * Reordering returns the field's full option list, so the caller can take the new order from
     * the response.
     */
    @POST("{crm}/-/fields/{field}/options/reorder")
    suspend fun reorderOptions(@Path("crm") crm: String, @Path("field") field: String, @Body body: Map<String, String>): OptionListResponse

    @POST("{crm}/-/fields/{field}/options/{option}/rename")
    suspend fun renameOption(@Path("crm") crm: String, @Path("field") field: String, @Path("option") option: String, @Body body: Map<String, String>): OptionResponse

    @POST("{crm}/-/fields/{field}/options/{option}/delete")
    suspend fun deleteOption(@Path("crm") crm: String, @Path("field") field: String, @Path("option") option: String): SuccessResponse

    /**
     * Options are created under both a class and a field, while rename, delete and reorder address
     * the field alone.
     */
    @POST("{crm}/-/classes/{cls}/fields/{field}/options/create")
    suspend fun createOption(@Path("crm") crm: String, @Path("cls") cls: String, @Path("field") field: String, @Body body: Map<String, String>): OptionResponse

    @GET("{crm}/-/objects/{id}/attachments")
    suspend fun attachments(@Path("crm") crm: String, @Path("id") id: String): AttachmentListResponse

    @Multipart
    @POST("{crm}/-/objects/{id}/attachments/create")
    suspend fun createAttachment(@Path("crm") crm: String, @Path("id") id: String, @Part file: MultipartBody.Part): AttachmentResponse

    @POST("{crm}/-/attachments/{aid}/delete")
    suspend fun deleteAttachment(@Path("crm") crm: String, @Path("aid") aid: String): SuccessResponse

    @GET("{crm}/-/objects/{id}/links")
    suspend fun links(@Path("crm") crm: String, @Path("id") id: String): LinkListResponse

    @POST("{crm}/-/objects/{id}/links/create")
    suspend fun createLink(@Path("crm") crm: String, @Path("id") id: String, @Body body: Map<String, String>): SuccessResponse

    @POST("{crm}/-/objects/{id}/links/delete")
    suspend fun deleteLink(@Path("crm") crm: String, @Path("id") id: String, @Body body: Map<String, String>): SuccessResponse

    @GET("{crm}/-/objects/{id}/comments")
    suspend fun comments(@Path("crm") crm: String, @Path("id") id: String): CommentListResponse

    @Multipart
    @POST("{crm}/-/objects/{id}/comments/create")
    suspend fun createComment(
        @Path("crm") crm: String,
        @Path("id") id: String,
        @Part("body") body: RequestBody,
        @Part("parent") parent: RequestBody,
        @Part files: List<MultipartBody.Part>,
    ): CommentResponse

    @POST("{crm}/-/comments/{cid}/edit")
    suspend fun editComment(@Path("crm") crm: String, @Path("cid") cid: String, @Body body: Map<String, String>): CommentResponse

    @POST("{crm}/-/comments/{cid}/delete")
    suspend fun deleteComment(@Path("crm") crm: String, @Path("cid") cid: String): SuccessResponse

    @GET("{crm}/-/objects/{id}/activity")
    suspend fun activity(@Path("crm") crm: String, @Path("id") id: String): ActivityListResponse

    @POST("{crm}/-/classes/create")
    suspend fun createClass(@Path("crm") crm: String, @Body body: Map<String, String>): ClassResponse

    @POST("{crm}/-/classes/{cls}/fields/create")
    suspend fun createField(@Path("crm") crm: String, @Path("cls") cls: String, @Body body: Map<String, String>): SuccessResponse

    /**
     * Reading and setting the hierarchy share one path and differ only by method.
     */
    @GET("{crm}/-/classes/{cls}/hierarchy")
    suspend fun hierarchy(@Path("crm") crm: String, @Path("cls") cls: String): HierarchyResponse

    /**
     * Each map value is a list of strings.
     */
    @POST("{crm}/-/classes/{cls}/hierarchy")
    suspend fun setHierarchy(@Path("crm") crm: String, @Path("cls") cls: String, @Body body: Map<String, @JvmSuppressWildcards List<String>>): HierarchyResponse

    @POST("{crm}/-/views/create")
    suspend fun createView(@Path("crm") crm: String, @Body view: Map<String, @JvmSuppressWildcards Any?>): ViewResponse

    @POST("{crm}/-/views/{view}/edit")
    suspend fun editView(@Path("crm") crm: String, @Path("view") view: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ViewResponse

    @POST("{crm}/-/views/{view}/delete")
    suspend fun deleteView(@Path("crm") crm: String, @Path("view") view: String): SuccessResponse

    /**
     * Returns the full view list after reordering.
     */
    @POST("{crm}/-/views/reorder")
    suspend fun reorderViews(@Path("crm") crm: String, @Body body: Map<String, String>): ViewListResponse

    /**
     * Unscoped like list and the directory calls, so it needs no CRM id.
     */
    @GET("templates")
    suspend fun templates(): TemplateListResponse

    @GET("{crm}/-/access")
    suspend fun access(@Path("crm") crm: String): AccessResponse

    /**
     * Both setAccess and revokeAccess return the updated AccessResponse, so the caller need not
     * fetch access again.
     */
    @POST("{crm}/-/access/set")
    suspend fun setAccess(@Path("crm") crm: String, @Body body: Map<String, String>): AccessResponse

    @POST("{crm}/-/access/revoke")
    suspend fun revokeAccess(@Path("crm") crm: String, @Body body: Map<String, String>): AccessResponse

    /**
     * Returns the renamed CRM as a CrmResponse rather than a bare success flag.
     */
    @POST("{crm}/-/rename")
    suspend fun rename(@Path("crm") crm: String, @Body body: Map<String, String>): CrmResponse

    @POST("{crm}/-/delete")
    suspend fun delete(@Path("crm") crm: String): SuccessResponse
}
