package org.telvara.android.auth

import com.google.gson.JsonParser
import org.telvara.android.account.MochiAccount
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import retrofit2.HttpException
import retrofit2.Response
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.inject.Inject
import javax.inject.Singleton

/** Sign-in on the session's server, the account it signs in to, and the per-app tokens. */
@Singleton
class AuthRepository @Inject constructor(
    private val authApi: AuthApi,
    private val tokenApi: TokenApi,
    private val sessionManager: SessionManager,
) {
    /** Points the session at [serverUrl] and returns the OAuth providers that server offers. */
    suspend fun connect(serverUrl: String): List<String> {
        sessionManager.setServerUrl(serverUrl)
        return authApi.oauthProviders().result().providers
    }

    suspend fun sendCode(email: String) = authApi.sendCode(EmailRequest(email)).result()

    suspend fun verifyCode(email: String, code: String): VerifyResponse =
        signedIn(authApi.verify(TotpRequest(email, code)).result())

    suspend fun verifyTotp(partial: String, email: String, code: String): VerifyResponse =
        signedIn(authApi.verifyTotp("Bearer $partial", TotpRequest(email, code)).result())

    suspend fun verifyRecovery(partial: String, email: String, code: String): VerifyResponse =
        signedIn(authApi.verifyRecovery("Bearer $partial", TotpRequest(email, code)).result())

    suspend fun createIdentity(name: String, private: Boolean): VerifyResponse =
        signedIn(authApi.createIdentity(IdentityRequest(name, if (private) "private" else "public")).result())

    /** Starts an OAuth sign-in with PKCE and returns the provider's page to open. */
    suspend fun beginOAuth(provider: String): String {
        val verifier = ByteArray(32).also { SecureRandom().nextBytes(it) }.base64Url()
        sessionManager.saveOAuthVerifier(verifier)
        val challenge = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()).base64Url()
        return authApi.oauthBegin(OAuthBeginRequest(provider, challenge)).result().url
    }

    /** Completes the OAuth sign-in with the code the provider returned to the app. */
    suspend fun finishOAuth(code: String): VerifyResponse {
        val verifier = sessionManager.snapshot()[SessionManager.KEY_OAUTH_VERIFIER] ?: throw MochiError.RequestFailed()
        // Kept until the server takes the code: a stale return link leaves the pending sign-in its own.
        val response = authApi.oauthFinish(OAuthFinishRequest(code, verifier)).result()
        sessionManager.consumeOAuthVerifier()
        return signedIn(response)
    }

    suspend fun account(): AccountInfo = authApi.account().result()

    suspend fun reactivate() = authApi.reactivate().result()

    /** Ends the session on the server if it can be reached, and on the device in any case. */
    suspend fun logout() {
        runCatching { authApi.logout() }
        sessionManager.logout()
    }

    suspend fun fetchTokens(apps: List<String>) {
        apps.forEach { app -> sessionManager.saveToken(app, tokenApi.fetchToken(TokenRequest(app)).result().token) }
    }

    /**
     * Once the server has signed in a user who has an identity, binds the session to that account,
     * last: binding ends the sign-in screen, whose work stops with it.
     */
    private suspend fun signedIn(response: VerifyResponse): VerifyResponse {
        if (response.mfa == true || !response.hasIdentity) return response
        val account = account()
        val server = checkNotNull(sessionManager.serverUrl())
        sessionManager.accounts.remember(
            MochiAccount.Snapshot(account.identity, server, account.name, sessionManager.sessionCookie()),
        )
        sessionManager.setBoundAccount(account.identity, server)
        return response
    }
}

private fun ByteArray.base64Url(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(this)

/** The body of a 2xx reply; otherwise the server's own `{"error": ...}` words, else the status's kind. */
@Suppress("UNCHECKED_CAST")
private fun <T> Response<T>.result(): T {
    if (isSuccessful) return body() as T
    val words = runCatching { JsonParser.parseString(errorBody()?.string()).asJsonObject["error"].asString }.getOrNull()
    throw words?.let { MochiError.RequestFailed(it) } ?: HttpException(this).toMochiError()
}
