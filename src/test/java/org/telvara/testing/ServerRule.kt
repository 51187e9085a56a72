package org.telvara.testing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import dagger.hilt.EntryPoints
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.rules.ExternalResource
import org.telvara.android.api.ApiClient
import org.telvara.android.auth.SessionManager
import org.telvara.android.push.PushEntryPoint
import org.telvara.android.websocket.MochiWebSocket
import org.telvara.android.ws.GameWebSocketEntryPoint
import org.telvara.stubs.StubServer
import retrofit2.Retrofit

/**
 * The stand-in server, started for one test, and the application's own network stack (from its
 * Hilt component) pointed at it.
 */
class ServerRule : ExternalResource() {
    lateinit var stub: StubServer
    lateinit var context: Context
    lateinit var session: SessionManager
    lateinit var gson: Gson
    lateinit var okHttp: OkHttpClient
    lateinit var retrofit: Retrofit

    /** The application's live socket. */
    val socket: MochiWebSocket get() = EntryPoints.get(context, PushEntryPoint::class.java).webSocket()

    override fun before() {
        stub = StubServer().start()
        context = ApplicationProvider.getApplicationContext()
        // The manifest's provider hands the Compose resources library its context; Robolectric starts no providers.
        AndroidContextProvider.ANDROID_CONTEXT = context
        val component = EntryPoints.get(context, GameWebSocketEntryPoint::class.java)
        session = component.sessionManager()
        gson = component.gson()
        okHttp = component.okHttpClient()
        retrofit = ApiClient.provideRetrofit(okHttp, gson, session)
        runBlocking {
            session.logout()
            session.accounts.all().forEach { session.accounts.forget(it.identity, it.server) }
            session.setServerUrl(stub.url)
        }
    }

    override fun after() {
        socket.disconnect()
        stub.close()
    }
}
