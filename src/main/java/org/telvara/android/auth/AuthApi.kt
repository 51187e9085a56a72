package org.telvara.android.auth

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Sign-in actions on the server's root. A reply that signs in sets the session cookie, which the
 * client's cookie jar keeps. Non-2xx replies don't throw; callers check Response.isSuccessful.
 */
interface AuthApi {
    @POST("_/auth/code")
    suspend fun sendCode(@Body body: EmailRequest): Response<Unit>

    @POST("_/auth/verify")
    suspend fun verify(@Body body: TotpRequest): Response<VerifyResponse>

    /** [partial] is `Bearer <partial token>` from the verify reply that asked for MFA. */
    @POST("_/auth/mfa/totp")
    suspend fun verifyTotp(@Header("Authorization") partial: String, @Body body: TotpRequest): Response<VerifyResponse>

    @POST("_/auth/mfa/recovery")
    suspend fun verifyRecovery(@Header("Authorization") partial: String, @Body body: TotpRequest): Response<VerifyResponse>

    @POST("_/auth/identity")
    suspend fun createIdentity(@Body body: IdentityRequest): Response<VerifyResponse>

    @GET("_/auth/account")
    suspend fun account(): Response<AccountInfo>

    @POST("_/auth/reactivate")
    suspend fun reactivate(): Response<Unit>

    @POST("_/auth/logout")
    suspend fun logout(): Response<Unit>

    @GET("_/auth/oauth/providers")
    suspend fun oauthProviders(): Response<OAuthProviders>

    @POST("_/auth/oauth/begin")
    suspend fun oauthBegin(@Body body: OAuthBeginRequest): Response<OAuthBeginResponse>

    @POST("_/auth/oauth/finish")
    suspend fun oauthFinish(@Body body: OAuthFinishRequest): Response<VerifyResponse>
}

data class EmailRequest(val email: String)

/** [privacy] is "public" or "private". */
data class IdentityRequest(val name: String, val privacy: String)

/** [purge] is when the server will delete the account (epoch seconds), if its deletion is pending. */
data class AccountInfo(val identity: String, val name: String, val purge: Long? = null)

data class OAuthProviders(val providers: List<String> = emptyList())

/** [challenge] is the PKCE S256 challenge of the verifier kept in [SessionManager]. */
data class OAuthBeginRequest(val provider: String, val challenge: String)

data class OAuthBeginResponse(val url: String)

data class OAuthFinishRequest(val code: String, val verifier: String)
