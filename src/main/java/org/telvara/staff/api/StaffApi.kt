/*
 * Declares the staff server's calls as Retrofit suspend functions, each returning a small wrapper
 * class that StaffRepository unwraps or passes through. Reads use GET with query or path
 * parameters. Writes POST a JSON body, either a model class or a string map. Paged lists return
 * hasMore, while listings return a total instead.
 */
package org.telvara.staff.api

import org.telvara.staff.model.Account
import org.telvara.staff.model.Appeal
import org.telvara.staff.model.AuditEvent
import org.telvara.staff.model.Category
import org.telvara.staff.model.DashboardRow
import org.telvara.staff.model.DirectorySearchResult
import org.telvara.staff.model.Dispute
import org.telvara.staff.model.Kpis
import org.telvara.staff.model.ModerationEntry
import org.telvara.staff.model.Report
import org.telvara.staff.model.Review
import org.telvara.staff.model.StaffConfig
import org.telvara.staff.model.StaffListing
import org.telvara.staff.model.TeamMember
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * role is null for a user the server does not count as staff.
 */
data class RoleResponse(val role: String?)
data class DashboardResponse(val kpis: Kpis, val rows: List<DashboardRow>)
data class AccountsResponse(val accounts: List<Account>, val hasMore: Boolean)
data class ListingsResponse(val listings: List<StaffListing>, val total: Int)
data class AppealsResponse(val appeals: List<Appeal>)
data class ReportsResponse(val reports: List<Report>)
data class DisputesResponse(val disputes: List<Dispute>)
data class ReviewsResponse(val reviews: List<Review>, val hasMore: Boolean)
data class ModerationResponse(val entries: List<ModerationEntry>, val hasMore: Boolean)
data class CategoriesResponse(val categories: List<Category>)
data class TeamResponse(val members: List<TeamMember>)
data class DirectoryResponse(val results: List<DirectorySearchResult>)
data class AuditResponse(val events: List<AuditEvent>)

/** The staff app's endpoints, relative to `<server>/staff/`; an action on an object is `<kind>/<id>/-/<action>`. */
interface StaffApi {
    @GET("-/role")
    suspend fun role(): RoleResponse

    @GET("dashboard")
    suspend fun dashboard(@Query("tab") tab: String): DashboardResponse

    /**
     * Retrofit leaves out a query parameter passed as null, so a null filter sends no filter.
     */
    @GET("accounts")
    suspend fun accounts(
        @Query("query") query: String?,
        @Query("status") status: String?,
        @Query("seller") seller: String?,
        @Query("page") page: Int,
    ): AccountsResponse

    /**
     * Listings take no page parameter.
     */
    @GET("listings")
    suspend fun listings(@Query("query") query: String?, @Query("status") status: String?, @Query("moderation") moderation: String?): ListingsResponse

    @GET("appeals")
    suspend fun appeals(): AppealsResponse

    @GET("reports")
    suspend fun reports(@Query("status") status: String?, @Query("type") type: String?): ReportsResponse

    @GET("disputes")
    suspend fun disputes(@Query("status") status: String?): DisputesResponse

    /**
     * page is sent as a number. Reviews, accounts and moderation answer with hasMore rather than a
     * total.
     */
    @GET("reviews")
    suspend fun reviews(@Query("status") status: String?, @Query("page") page: Int): ReviewsResponse

    @GET("moderation")
    suspend fun moderation(@Query("listing") listing: String?, @Query("page") page: Int): ModerationResponse

    @GET("categories")
    suspend fun categories(): CategoriesResponse

    /**
     * A new category goes in whole. StaffRepository sends here any category whose id is 0.
     */
    @POST("categories/create")
    suspend fun createCategory(@Body category: Category): Category

    /**
     * The id travels both in the path and inside the body.
     */
    @POST("categories/{id}/-/edit")
    suspend fun editCategory(@Path("id") id: Long, @Body category: Category): Category

    @GET("team")
    suspend fun team(): TeamResponse

    @GET("directory")
    suspend fun directory(@Query("search") search: String): DirectoryResponse

    /**
     * The body map holds "member" and "role", as StaffRepository builds it.
     */
    @POST("team/add")
    suspend fun addMember(@Body body: Map<String, String>)

    @GET("config")
    suspend fun config(): StaffConfig

    /**
     * Uses the same path as config, told apart by method, and a StaffConfig comes back.
     */
    @POST("config")
    suspend fun saveConfig(@Body config: StaffConfig): StaffConfig

    /**
     * kind and id name the audited object, as in act's path.
     */
    @GET("audit/{kind}/{id}")
    suspend fun audit(@Path("kind") kind: String, @Path("id") id: String): AuditResponse

    /** Any action on one object: suspend an account, approve a listing, decide an appeal, delete a category... */
    @POST("{kind}/{id}/-/{action}")
    suspend fun act(@Path("kind") kind: String, @Path("id") id: String, @Path("action") action: String, @Body body: Map<String, String>)
}
