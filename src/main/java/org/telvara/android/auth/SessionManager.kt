/*
 * Keeps the session in the "session" preferences DataStore: server URL, session cookie, per-app
 * tokens, bound account, theme and OAuth hand-off values. Suspend getters read one snapshot of the
 * store. The *Now variants block on the same read for callers that can't suspend, such as the HTTP
 * interceptors and cookie jar. Writes go through edit, which runs the MutablePreferences helpers
 * in one DataStore transaction. logout marks the bound account as signed out in MochiAccount
 * before clearing the store, and expire also posts a sign-in notification.
 */
package org.telvara.android.auth

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.telvara.android.R
import org.telvara.android.account.MochiAccount
import javax.inject.Inject
import javax.inject.Singleton

private val Context.sessionStore: DataStore<Preferences> by preferencesDataStore(name = "session")

/** The signed-in session: server, session cookie, per-app tokens, theme and OAuth hand-offs. */
@Singleton
class SessionManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    // Emits all stored values again on every change. The two OAuth return flows are derived from
    // it.
    val data: Flow<Preferences> = context.sessionStore.data
    val accounts = MochiAccount(context)

    /** The pending OAuth sign-in return (code, error). */
    val oauthReturn: Flow<Pair<String?, String?>> = OauthReturnFlow(data)

    /** The pending OAuth account-link return (provider, error). */
    val oauthLinkReturn: Flow<Pair<String?, String?>> = OauthLinkFlow(data)

    // The current values, read once from the flow.
    suspend fun snapshot(): Preferences = data.first()

    // Each edit is one DataStore transaction, so a block that sets several keys is applied all at
    // once.
    private suspend fun edit(block: (androidx.datastore.preferences.core.MutablePreferences) -> Unit) {
        context.sessionStore.edit { block(it) }
    }

    /** Base URL for an app's Retrofit; the auth interceptor points its host at the session's server. */
    fun baseUrl(app: String): String = if (app.isEmpty()) "http://$PLACEHOLDER_HOST/" else "http://$PLACEHOLDER_HOST/$app/"

    // Null until connect has stored a server.
    suspend fun serverUrl(): String? = snapshot()[KEY_SERVER_URL]

    // Blocks the calling thread until the store has been read.
    fun serverUrlNow(): String? = runBlocking { serverUrl() }

    // Trailing slashes are dropped, so a URL typed with one is stored the same as one without.
    suspend fun setServerUrl(url: String) = edit { it[KEY_SERVER_URL] = url.trimEnd('/') }

    suspend fun sessionCookie(): String? = snapshot()[KEY_SESSION_COOKIE]

    fun sessionCookieNow(): String? = runBlocking { sessionCookie() }

    suspend fun saveSession(cookie: String) = edit { it.saveSession(cookie) }

    // There is one key per app, token_<app>. For example, app "chat" reads token_chat and root
    // calls under "_" read token__.
    suspend fun token(app: String): String? = snapshot()[stringPreferencesKey("token_$app")]

    fun tokenNow(app: String): String? = runBlocking { token(app) }

    suspend fun saveToken(app: String, jwt: String) = edit { it.saveToken(app, jwt) }

    suspend fun setBoundAccount(identity: String, server: String) = edit { it.setBoundAccount(identity, server) }

    suspend fun saveTheme(hue: Float, chroma: Float, hueBg: Float) = edit { it.saveTheme(hue, chroma, hueBg) }

    suspend fun saveOAuthVerifier(verifier: String) = edit { it.saveOAuthVerifier(verifier) }

    // Returns the verifier as it was before clearing, or null if none was saved.
    suspend fun consumeOAuthVerifier(): String? {
        val verifier = snapshot()[KEY_OAUTH_VERIFIER]
        edit { it.consumeOAuthVerifier() }
        return verifier
    }

    suspend fun setOAuthReturn(code: String?, error: String?) = edit { it.setOAuthReturn(code, error) }

    suspend fun clearOAuthReturn() = edit { it.clearOAuthReturn() }

    suspend fun setOAuthLinkReturn(provider: String?, error: String?) = edit { it.setOAuthLinkReturn(provider, error) }

    suspend fun clearOAuthLinkReturn() = edit { it.clearOAuthLinkReturn() }

    /**
     * Takes the app's OAuth deep link: `mochi://oauth?code=&error=` returns a sign-in,
     * `mochi://oauth/link?provider=&error=` an account link. False for any other link.
     */
    suspend fun handleOAuthDeepLink(uri: android.net.Uri): Boolean {
        if (uri.scheme != "mochi" || uri.host != "oauth") return false
        val error = uri.getQueryParameter("error")
        // Any path other than /link, including no path, counts as a sign-in return.
        if (uri.path == "/link") setOAuthLinkReturn(uri.getQueryParameter("provider"), error)
        else setOAuthReturn(uri.getQueryParameter("code"), error)
        return true
    }

    /** Signs out: the device keeps the account for the account choice, without its session. */
    suspend fun logout() {
        // The bound account is read before clearAll runs.
        val prefs = snapshot()
        val identity = prefs[KEY_BOUND_IDENTITY]
        val server = prefs[KEY_BOUND_SERVER]
        // MochiAccount is left untouched when no account was bound, as before an identity exists.
        if (identity != null && server != null) accounts.signedOut(identity, server)
        org.telvara.android.ui.components.LastViewedStore.clear(context)
        edit { it.clearAll() }
    }

    /** The server refused the session: sign out and tell the user to sign in again. */
    suspend fun expire() {
        // Sign-out comes first, so it still completes when no NotificationManager is available.
        logout()
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Creating a channel whose ID already exists doesn't add a second one, so this can run on
        // every expiry.
        manager.createNotificationChannel(
            NotificationChannel(REAUTH_CHANNEL, context.getString(R.string.reauth_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = context.getString(R.string.reauth_channel_description) },
        )
        val notification = NotificationCompat.Builder(context, REAUTH_CHANNEL)
            .setSmallIcon(R.drawable.ic_mochi_notification)
            .setContentTitle(context.getString(R.string.reauth_signin_title))
            .setContentText(context.getString(R.string.reauth_signin_text))
            .setContentIntent(
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                    // Tapping opens the app's launch activity through an immutable PendingIntent.
                    // If the package has no launch intent, the notification has no tap action.
                    android.app.PendingIntent.getActivity(context, 0, it, android.app.PendingIntent.FLAG_IMMUTABLE)
                },
            )
            .setAutoCancel(true)
            .build()
        // The ID is fixed, so a second expiry replaces the first notification instead of adding
        // another.
        manager.notify(REAUTH_NOTIFICATION, notification)
    }

    companion object {
        /**
         * A reserved name that doesn't resolve, so only the auth interceptor's rewrite sends these
         * requests anywhere.
         */
        const val PLACEHOLDER_HOST = "mochi.invalid"
        /**
         * The name of the cookie the cookie jar keeps and sends back.
         */
        const val SESSION_COOKIE = "session"
        const val REAUTH_CHANNEL = "reauth"
        const val REAUTH_NOTIFICATION = 1

        val KEY_SERVER_URL = stringPreferencesKey("server_url")
        val KEY_SESSION_COOKIE = stringPreferencesKey("session_cookie")
        val KEY_TOKEN_NAMES = stringSetPreferencesKey("token_names")
        val KEY_OAUTH_VERIFIER = stringPreferencesKey("oauth_verifier")
        val KEY_OAUTH_RETURN_CODE = stringPreferencesKey("oauth_return_code")
        val KEY_OAUTH_RETURN_ERROR = stringPreferencesKey("oauth_return_error")
        val KEY_OAUTH_LINK_PROVIDER = stringPreferencesKey("oauth_link_provider")
        val KEY_OAUTH_LINK_ERROR = stringPreferencesKey("oauth_link_error")
        /**
         * Theme values are stored as strings, while saveTheme receives floats.
         */
        val KEY_THEME_HUE = stringPreferencesKey("theme_hue")
        val KEY_THEME_CHROMA = stringPreferencesKey("theme_chroma")
        val KEY_THEME_HUE_BG = stringPreferencesKey("theme_hue_bg")
        /**
         * The account the session is bound to. logout reads it to mark that account as signed out.
         */
        val KEY_BOUND_IDENTITY = stringPreferencesKey("bound_identity")
        val KEY_BOUND_SERVER = stringPreferencesKey("bound_server")
    }
}
