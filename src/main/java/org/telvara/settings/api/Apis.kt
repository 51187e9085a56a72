/*
 * Declares Retrofit interfaces for the settings service, one per area: the account and its sign-in
 * methods, connected accounts, documents, domains, interests, notification preferences,
 * replication, sessions, system administration and tokens. Each method is a suspend call whose
 * path is relative to the client's base URL. Reads use GET, and each change is a POST on a path
 * containing "/-/" followed by the action, with resource ids in path segments. Most changes return
 * the updated resource or the whole list, so callers can replace their state without reloading.
 * Some sensitive actions take a token in the step-up header instead of in the body.
 */
package org.telvara.settings.api

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Header that carries a step-up token to an action that asks for one. */
const val STEP_UP_HEADER = "X-Step-Up"

/** The account, its sign-in methods and step-up, relative to `<server>/settings/`. */
interface AccountApi {
    /**
     * Returns Identity, the same type that rename and setDirectory return, so a caller can swap
     * the response straight into its state.
     */
    @GET("account")
    suspend fun identity(): Identity

    @POST("account/-/rename")
    suspend fun rename(@Body body: Map<String, String>): Identity

    /**
     * The body maps a key to a Boolean rather than a string, unlike the other account calls.
     */
    @POST("account/-/directory")
    suspend fun setDirectory(@Body body: Map<String, Boolean>): Identity

    /** The account's data as an archive, encrypted with the passphrase. */
    @POST("account/-/export")
    suspend fun export(@Body body: Map<String, String>): ResponseBody

    /**
     * Closing takes only the step-up token in the header and sends no body.
     */
    @POST("account/-/close")
    suspend fun close(@Header(STEP_UP_HEADER) token: String): OkResponse

    @GET("login")
    suspend fun methods(): LoginMethods

    @POST("login/-/method")
    suspend fun setMethod(@Body body: Map<String, String>): LoginMethods

    /**
     * A two-step setup: totpBegin returns a TotpSetup, and totpVerify with its body returns the
     * updated sign-in methods.
     */
    @POST("login/totp/-/begin")
    suspend fun totpBegin(): TotpSetup

    @POST("login/totp/-/verify")
    suspend fun totpVerify(@Body body: Map<String, String>): LoginMethods

    /**
     * Takes no body and returns the updated LoginMethods.
     */
    @POST("login/totp/-/disable")
    suspend fun totpDisable(): LoginMethods

    /** The options for the platform's passkey creation. */
    @POST("login/passkeys/-/begin")
    suspend fun passkeyBegin(@Body body: Map<String, String>): Map<String, Any>

    @POST("login/passkeys/-/rename")
    suspend fun passkeyRename(@Body body: Map<String, String>): LoginMethods

    @POST("login/passkeys/-/delete")
    suspend fun passkeyDelete(@Body body: Map<String, String>): LoginMethods

    /** The provider's page where the user approves the link. */
    @POST("login/oauth/-/link")
    suspend fun oauthLink(@Body body: Map<String, String>): UrlResponse

    @POST("login/oauth/-/unlink")
    suspend fun oauthUnlink(@Body body: Map<String, String>): LoginMethods

    /**
     * Takes no body; the generated codes come back in a CodesResponse.
     */
    @POST("login/recovery/-/generate")
    suspend fun recoveryGenerate(): CodesResponse

    /**
     * stepUpMethods lists the available step-up methods. stepUpSend, which has no body and returns
     * only OkResponse, is a separate call from stepUpEmail, which returns the StepUpResponse.
     */
    @GET("stepup")
    suspend fun stepUpMethods(): StepUpMethods

    @POST("stepup/-/send")
    suspend fun stepUpSend(): OkResponse

    @POST("stepup/-/email")
    suspend fun stepUpEmail(@Body body: Map<String, String>): StepUpResponse

    @POST("stepup/-/totp")
    suspend fun stepUpTotp(@Body body: Map<String, String>): StepUpResponse

    /**
     * The OAuth step-up returns a URL rather than a StepUpResponse; stepUpPoll, which takes no
     * body, is the call that returns one.
     */
    @POST("stepup/-/oauth")
    suspend fun stepUpOauth(@Body body: Map<String, String>): UrlResponse

    @POST("stepup/-/poll")
    suspend fun stepUpPoll(): StepUpResponse
}

/**
 * Actions on one connected account take its id as a path segment under accounts/{id}.
 */
interface ConnectedAccountsApi {
    @GET("accounts")
    suspend fun list(): ConnectedAccountsResponse

    @POST("accounts/-/add")
    suspend fun add(@Body body: Map<String, String>): ConnectedAccount

    @POST("accounts/{id}/-/verify")
    suspend fun verify(@Path("id") id: String, @Body body: Map<String, String>): ConnectedAccount

    @POST("accounts/{id}/-/resend")
    suspend fun resend(@Path("id") id: String): OkResponse

    /**
     * test and resend return only OkResponse, so the held account is not refreshed by them.
     */
    @POST("accounts/{id}/-/test")
    suspend fun test(@Path("id") id: String): OkResponse

    @POST("accounts/{id}/-/settings")
    suspend fun settings(@Path("id") id: String, @Body body: Map<String, String>): ConnectedAccount

    /** Makes the account the default for a feature ("ai", "notify"), or drops it from that feature. */
    @POST("accounts/{id}/-/default")
    suspend fun setDefault(@Path("id") id: String, @Body body: Map<String, String>): ConnectedAccount

    @POST("accounts/{id}/-/reconnect")
    suspend fun reconnect(@Path("id") id: String): ConnectedAccount

    /**
     * Removal returns only OkResponse; the caller must drop the account from its own list or
     * reload it.
     */
    @POST("accounts/{id}/-/remove")
    suspend fun remove(@Path("id") id: String): OkResponse
}

interface DocumentApi {
    /**
     * The only document call: one GET by id.
     */
    @GET("documents/{id}")
    suspend fun document(@Path("id") id: String): Document
}

/**
 * Domain actions take the domain name in the path; delegations and routes are deleted by their own
 * ids under their own top-level paths.
 */
interface DomainsApi {
    @GET("domains")
    suspend fun list(): DomainsResponse

    @POST("domains/-/add")
    suspend fun add(@Body body: Map<String, String>): Domain

    @POST("domains/{domain}/-/verify")
    suspend fun verify(@Path("domain") domain: String): Domain

    @POST("domains/{domain}/-/delete")
    suspend fun delete(@Path("domain") domain: String): OkResponse

    @POST("domains/{domain}/-/delegate")
    suspend fun delegate(@Path("domain") domain: String, @Body body: Map<String, String>): Delegation

    @POST("delegations/{id}/-/delete")
    suspend fun deleteDelegation(@Path("id") id: String): OkResponse

    @POST("domains/{domain}/-/route")
    suspend fun addRoute(@Path("domain") domain: String, @Body body: Map<String, String>): DomainRoute

    @POST("routes/{id}/-/delete")
    suspend fun deleteRoute(@Path("id") id: String): OkResponse
}

/**
 * Every interest change returns the whole InterestsResponse; search uses its own response type and
 * sends the text as the q query parameter.
 */
interface InterestsApi {
    @GET("interests")
    suspend fun list(): InterestsResponse

    @GET("interests/search")
    suspend fun search(@Query("q") query: String): InterestsSearchResponse

    @POST("interests/-/add")
    suspend fun add(@Body body: Map<String, String>): InterestsResponse

    /**
     * The body maps a key to an Int, the only integer body in these interfaces.
     */
    @POST("interests/{qid}/-/weight")
    suspend fun weight(@Path("qid") qid: String, @Body body: Map<String, Int>): InterestsResponse

    @POST("interests/{qid}/-/remove")
    suspend fun remove(@Path("qid") qid: String): InterestsResponse

    /**
     * A POST with no body that returns the whole interests response.
     */
    @POST("interests/-/summary")
    suspend fun summary(): InterestsResponse
}

/**
 * Category ids are Long here, while the other interfaces use String ids. All changes except test
 * return the full preferences.
 */
interface NotificationPrefsApi {
    @GET("notifications")
    suspend fun list(): NotificationPrefsResponse

    @POST("notifications/categories/-/create")
    suspend fun create(@Body body: Map<String, String>): NotificationPrefsResponse

    @POST("notifications/categories/{id}/-/edit")
    suspend fun edit(@Path("id") id: Long, @Body body: Map<String, String>): NotificationPrefsResponse

    /**
     * Delete takes a body as well as the id.
     */
    @POST("notifications/categories/{id}/-/delete")
    suspend fun delete(@Path("id") id: Long, @Body body: Map<String, String>): NotificationPrefsResponse

    @POST("notifications/categories/{id}/-/test")
    suspend fun test(@Path("id") id: Long): OkResponse

    @POST("notifications/categories/{id}/-/destination")
    suspend fun destination(@Path("id") id: Long, @Body body: Map<String, String>): NotificationPrefsResponse

    /**
     * Topic assignment and removal carry their arguments in the body rather than the path.
     */
    @POST("notifications/topics/-/assign")
    suspend fun assign(@Body body: Map<String, String>): NotificationPrefsResponse

    @POST("notifications/topics/-/remove")
    suspend fun removeTopic(@Body body: Map<String, String>): NotificationPrefsResponse
}

/**
 * approve and leave need a step-up token in the header; deny and forget do not.
 */
interface ReplicationApi {
    @GET("replication")
    suspend fun load(): ReplicationResponse

    @POST("replication/links/{peer}/-/approve")
    suspend fun approve(@Path("peer") peer: String, @Header(STEP_UP_HEADER) token: String): OkResponse

    @POST("replication/links/{peer}/-/deny")
    suspend fun deny(@Path("peer") peer: String): OkResponse

    @POST("replication/hosts/{peer}/-/forget")
    suspend fun forget(@Path("peer") peer: String): OkResponse

    @POST("replication/-/leave")
    suspend fun leave(@Header(STEP_UP_HEADER) token: String): OkResponse
}

/**
 * Sessions are revoked by id; the response is only OkResponse, so the caller updates its own list.
 */
interface SessionsApi {
    @GET("sessions")
    suspend fun list(): SessionsResponse

    @POST("sessions/{id}/-/revoke")
    suspend fun revoke(@Path("id") id: String): OkResponse
}

interface SystemDocumentsApi {
    /**
     * The type path segment selects which system document is loaded, saved or reverted; save and
     * revert return the same response type as load.
     */
    @GET("system/documents/{type}")
    suspend fun load(@Path("type") type: String): SystemDocumentsResponse

    @POST("system/documents/{type}/-/save")
    suspend fun save(@Path("type") type: String, @Body body: Map<String, String>): SystemDocumentsResponse

    @POST("system/documents/{type}/-/revert")
    suspend fun revert(@Path("type") type: String, @Body body: Map<String, String>): SystemDocumentsResponse
}

/**
 * approveJoin and removePair need a step-up token; denyJoin does not.
 */
interface SystemReplicationApi {
    @GET("system/replication")
    suspend fun load(): SystemReplicationResponse

    @POST("system/replication/joins/{peer}/-/approve")
    suspend fun approveJoin(@Path("peer") peer: String, @Header(STEP_UP_HEADER) token: String): OkResponse

    @POST("system/replication/joins/{peer}/-/deny")
    suspend fun denyJoin(@Path("peer") peer: String): OkResponse

    @POST("system/replication/pair/{peer}/-/remove")
    suspend fun removePair(@Path("peer") peer: String, @Header(STEP_UP_HEADER) token: String): OkResponse
}

/**
 * set and reset both return the whole settings list.
 */
interface SystemSettingsApi {
    @GET("system/settings")
    suspend fun list(): SystemSettingsResponse

    @POST("system/settings/-/set")
    suspend fun set(@Body body: Map<String, String>): SystemSettingsResponse

    @POST("system/settings/-/reset")
    suspend fun reset(@Body body: Map<String, String>): SystemSettingsResponse
}

interface SystemStatusApi {
    @GET("system/status")
    suspend fun status(): SystemStatus

    /**
     * A POST with no body that returns the status after the update call.
     */
    @POST("system/status/-/update")
    suspend fun update(): SystemStatus
}

interface SystemUsersApi {
    /**
     * Every query parameter is non-null and always sent. Paging is by offset and limit: offset 50
     * with limit 25 asks for the third page of 25.
     */
    @GET("system/users")
    suspend fun list(
        @Query("search") search: String,
        @Query("sort") sort: String,
        @Query("order") order: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
    ): SystemUsersResponse

    @POST("system/users/-/create")
    suspend fun create(@Body body: Map<String, String>): SystemUser

    @POST("system/users/{id}/-/edit")
    suspend fun edit(@Path("id") id: String, @Body body: Map<String, String>): SystemUser

    @POST("system/users/{id}/-/status")
    suspend fun status(@Path("id") id: String, @Body body: Map<String, String>): SystemUser

    @POST("system/users/{id}/-/delete")
    suspend fun delete(@Path("id") id: String): OkResponse

    /**
     * A user's sessions use the same SessionsResponse as the signed-in user's own list.
     */
    @GET("system/users/{id}/sessions")
    suspend fun sessions(@Path("id") id: String): SessionsResponse

    @POST("system/users/{id}/sessions/{session}/-/revoke")
    suspend fun revokeSession(@Path("id") id: String, @Path("session") session: String): OkResponse
}

/**
 * Creating a token needs both a body and a step-up token in the header, and returns TokenCreated
 * rather than a TokensResponse.
 */
interface TokensApi {
    @GET("tokens")
    suspend fun list(): TokensResponse

    @POST("tokens/-/create")
    suspend fun create(@Body body: Map<String, String>, @Header(STEP_UP_HEADER) token: String): TokenCreated

    @POST("tokens/{id}/-/delete")
    suspend fun delete(@Path("id") id: String): OkResponse
}
