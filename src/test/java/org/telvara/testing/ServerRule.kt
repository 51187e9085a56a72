package org.telvara.testing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
import org.telvara.android.api.ApiClient
import org.telvara.android.auth.SessionManager
import org.telvara.stubs.StubServer
import retrofit2.Retrofit

/**
 * The stand-in server, started for one test, and the app's own network stack pointed at it,
 * wired as the Hilt component wires it.
 */
class ServerRule : ExternalResource() {
    lateinit var stub: StubServer
    lateinit var context: Context
    lateinit var session: SessionManager
    lateinit var gson: Gson
    lateinit var okHttp: OkHttpClient
    lateinit var retrofit: Retrofit

    override fun before() {
        stub = StubServer().start()
        context = ApplicationProvider.getApplicationContext()
        session = SessionManager(context)
        gson = ApiClient.provideGson()
        okHttp = ApiClient.provideOkHttpClient(
            ApiClient.provideAuthInterceptor(session),
            ApiClient.provideInvalidationInterceptor(session),
            session,
        )
        retrofit = ApiClient.provideRetrofit(okHttp, gson, session)
        runBlocking {
            session.logout()
            session.accounts.all().forEach { session.accounts.forget(it.identity, it.server) }
            session.setServerUrl(stub.url)
        }
    }

    override fun after() {
        stub.close()
    }
}
