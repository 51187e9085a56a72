package org.telvara.testing

import android.app.Application
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.telvara.android.notifications.NotificationsModule_ProvideNotificationsApiFactory
import org.telvara.android.notifications.NotificationsModule_ProvideNotificationsRetrofitFactory
import org.telvara.android.notifications.NotificationsRepository_Factory
import org.telvara.android.notifications.NotificationsUnreadStore_Factory
import org.telvara.android.ui.components.NotificationsBellEntryPoint
import org.telvara.android.websocket.MochiWebSocket_Factory
import org.telvara.android.ws.GameWebSocketEntryPoint

/**
 * For screens with a NotificationBell (`@Config(application = BellTestApp::class)`): answers the
 * bell's entry point, as the Hilt component would, with a store on [server]'s stand-in, and the
 * game sockets' entry point with [server]'s network stack.
 */
class BellTestApp : Application(), GeneratedComponentManager<Any> {
    lateinit var server: ServerRule

    val socket by lazy { MochiWebSocket_Factory.newInstance(server.okHttp, server.session, server.gson) }

    private val store by lazy {
        val api = NotificationsModule_ProvideNotificationsApiFactory.provideNotificationsApi(
            NotificationsModule_ProvideNotificationsRetrofitFactory.provideNotificationsRetrofit(server.okHttp, server.gson, server.session),
        )
        NotificationsUnreadStore_Factory.newInstance(NotificationsRepository_Factory.newInstance(api), socket, server.session, server.context)
    }

    override fun generatedComponent(): Any = object : GeneratedComponent, NotificationsBellEntryPoint, GameWebSocketEntryPoint {
        override fun notificationsUnreadStore() = store

        override fun okHttpClient() = server.okHttp

        override fun gson() = server.gson

        override fun sessionManager() = server.session
    }
}
