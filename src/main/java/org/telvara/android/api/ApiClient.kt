/*
 * Builds the one OkHttp client and the root Retrofit that Hilt hands out. A request first passes
 * the auth interceptor, which moves placeholder-host URLs onto the session's server and adds that
 * app's bearer token. It then passes the invalidation interceptor, which ends the session on a
 * 401. The cookie jar stores the server's session cookie in SessionManager and sends it back, so
 * all three work from the same stored session. Other apps get their Retrofits from appRetrofit,
 * built on this client.
 */
package org.telvara.android.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.telvara.android.auth.SessionManager
import org.telvara.android.auth.saveFromResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Qualifier
import javax.inject.Singleton

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AuthInterceptor

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class InvalidationInterceptor

@Module
@InstallIn(SingletonComponent::class)
object ApiClient {
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder().create()

    /**
     * Points each request at the session's server (Retrofits are built on [SessionManager.baseUrl]'s
     * placeholder host) and sends the app's token, the first path segment naming the app.
     */
    @Provides
    @Singleton
    @AuthInterceptor
    fun provideAuthInterceptor(sessionManager: SessionManager): Interceptor = Interceptor { chain ->
        val request = chain.request()
        // Interceptors can't suspend, so the server is read with a blocking call. The trailing
        // slash is trimmed before parsing, and a stored URL that doesn't parse gives null.
        val server = sessionManager.serverUrlNow()?.trimEnd('/')?.toHttpUrlOrNull()
        // Requests already aimed at a real host, or made before any server is set, go through
        // unchanged and without a token.
        if (request.url.host != SessionManager.PLACEHOLDER_HOST || server == null) {
            return@Interceptor chain.proceed(request)
        }
        // The URL keeps the server's scheme, host, port and path. For example, a server URL ending
        // in /base and a request for /chat/list?x=1 become that server's /base/chat/list?x=1.
        val url = server.newBuilder().apply {
            // Empty segments are dropped, so a trailing slash in a Retrofit path adds no empty
            // segment.
            request.url.pathSegments.filter { it.isNotEmpty() }.forEach { addPathSegment(it) }
            // The query is copied in its encoded form so it isn't encoded a second time.
            request.url.encodedQuery?.let { encodedQuery(it) }
        }.build()
        // The first path segment names the app whose token is used. A root call such as
        // _/auth/code asks for app "_", and a request with no path asks for "".
        val app = request.url.pathSegments.firstOrNull().orEmpty()
        val builder = request.newBuilder().url(url)
        // No Authorization header is added when no token is stored for that app.
        sessionManager.tokenNow(app)?.let { builder.header("Authorization", "Bearer $it") }
        chain.proceed(builder.build())
    }

    /** A 401 on a signed-in session ends it, which sends the app back to sign-in. */
    @Provides
    @Singleton
    @InvalidationInterceptor
    fun provideInvalidationInterceptor(sessionManager: SessionManager): Interceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        // Only a stored session is expired. A 401 while no session cookie is stored leaves the
        // state alone, and the response is still returned to the caller.
        if (response.code == 401 && sessionManager.sessionCookieNow() != null) {
            runBlocking { sessionManager.expire() }
        }
        response
    }

    /**
     * Interceptors run in the order added, so the invalidation interceptor sees the response to
     * the already rewritten request.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        @AuthInterceptor authInterceptor: Interceptor,
        @InvalidationInterceptor invalidationInterceptor: Interceptor,
        sessionManager: SessionManager,
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(invalidationInterceptor)
        .cookieJar(SessionCookieJar(sessionManager))
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * The root Retrofit, on the placeholder root, that sign-in and token calls use.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
        appRetrofit("", okHttpClient, gson, sessionManager)
}

/** The Retrofit of one app (`""` for the server's root), on the shared client and Gson. */
fun appRetrofit(app: String, okHttpClient: OkHttpClient, gson: Gson, sessionManager: SessionManager): Retrofit =
    Retrofit.Builder()
        .baseUrl(sessionManager.baseUrl(app))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

/** Keeps the server's session cookie in [SessionManager] and sends it back to that server. */
private class SessionCookieJar(private val sessionManager: SessionManager) : CookieJar {
    // Only the first cookie named SESSION_COOKIE is kept; any other cookies in the reply are
    // ignored.
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.firstOrNull { it.name == SessionManager.SESSION_COOKIE }?.let {
            // CookieJar methods can't suspend, so the store's suspend save runs blocking.
            runBlocking { sessionManager.saveFromResponse(it) }
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // With no stored session cookie, the request carries no cookies.
        val value = sessionManager.sessionCookieNow() ?: return emptyList()
        // The cookie is built for the host of the request, which by this point is the rewritten
        // server host, so it follows whichever server the session uses.
        return listOf(Cookie.Builder().name(SessionManager.SESSION_COOKIE).value(value).domain(url.host).build())
    }
}
