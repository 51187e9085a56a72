package org.telvara.words

import android.app.Application
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.jetbrains.compose.resources.AndroidContextProvider
import org.telvara.android.ws.GameWebSocketEntryPoint
import org.telvara.testing.ServerRule

/**
 * Answers the game socket's entry point, as the Hilt component would, with [server]'s network stack,
 * and hands the Compose resources library its context, as the manifest's provider does in the app
 * (Robolectric starts no providers).
 */
class WordsTestApp : Application(), GeneratedComponentManager<Any> {
    lateinit var server: ServerRule

    override fun onCreate() {
        super.onCreate()
        AndroidContextProvider.ANDROID_CONTEXT = this
    }

    override fun generatedComponent(): Any = object : GeneratedComponent, GameWebSocketEntryPoint {
        override fun okHttpClient() = server.okHttp

        override fun gson() = server.gson

        override fun sessionManager() = server.session
    }
}
