/*
 * Gives a composable the socket of one game: the controller is built once per key from singletons
 * fetched through a Hilt entry point, and is closed when the key changes or the composable leaves
 * composition.
 */
package org.telvara.android.ws

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.gson.Gson
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import org.telvara.android.auth.SessionManager

/**
 * Lets a composable, which isn't injected, obtain these singletons from the application component.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface GameWebSocketEntryPoint {
    fun okHttpClient(): OkHttpClient

    fun gson(): Gson

    fun sessionManager(): SessionManager
}

/** The socket of the game [key] while in composition; null without a key or a server. */
@Composable
fun rememberGameWebSocket(key: String?): GameWebSocketController? {
    val context = LocalContext.current.applicationContext
    val controller = remember(key) {
        key?.let {
            val entry = EntryPointAccessors.fromApplication(context, GameWebSocketEntryPoint::class.java)
            entry.sessionManager().serverUrlNow()?.let { server -> GameWebSocketController(entry.okHttpClient(), entry.gson(), server, key) }
        }
    }
    // Keyed on the controller, so a new key's controller replaces the old one only after the old
    // one is closed.
    DisposableEffect(controller) { onDispose { controller?.close() } }
    return controller
}
