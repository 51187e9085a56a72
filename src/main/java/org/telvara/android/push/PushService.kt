/*
 * A foreground service that keeps the live socket connected while it runs and turns each
 * notification event into a system notification. onCreate registers a minimum-importance channel
 * and group. It then goes foreground with an ongoing notification whose one action opens that
 * channel's settings. Next it launches a collector for socket events on the main thread and asks
 * the socket to connect. onDestroy cancels the scope, which ends the collector.
 */
package org.telvara.android.push

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.telvara.android.R
import org.telvara.android.notifications.Notification
import org.telvara.android.notifications.NotificationsUnreadStore
import org.telvara.android.websocket.MochiWebSocket
import javax.inject.Inject

/**
 * Push delivery stand-in: no push distributor is wired, so this foreground service keeps the live
 * socket open and posts a system notification for each notification event it carries.
 */
@AndroidEntryPoint
class PushService : Hilt_PushService() {
    @Inject lateinit var webSocket: MochiWebSocket

    @Inject lateinit var okHttpClient: OkHttpClient

    @Inject lateinit var gson: Gson

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        // super.onCreate has to come first: the base class injects webSocket and gson there, and
        // both are used below.
        super.onCreate()
        val manager = NotificationManagerCompat.from(this)
        // The group and the channel share the id CHANNEL. Creating either again with the same id
        // updates it rather than adding a second one.
        manager.createNotificationChannelGroup(NotificationChannelGroup(CHANNEL, getString(R.string.push_service_group)))
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.push_service_channel), NotificationManager.IMPORTANCE_MIN)
                .apply {
                    description = getString(R.string.push_service_channel_description)
                    group = CHANNEL
                },
        )
        // Opens this channel's system settings, where the user can switch the ongoing notification
        // off.
        val hide = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            .putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL)
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_mochi_notification)
            .setContentTitle(getString(R.string.push_service_title))
            .addAction(0, getString(R.string.push_service_action_hide), PendingIntent.getActivity(this, 0, hide, PendingIntent.FLAG_IMMUTABLE))
            .setOngoing(true)
            .build()
        // FOREGROUND_ID is 1 because startForeground rejects an id of 0.
        startForeground(FOREGROUND_ID, notification)
        scope.launch {
            webSocket.events.collect { event ->
                if (event.type != NotificationsUnreadStore.EVENT) return@collect
                // event.data is parsed as a Notification; fields missing from it keep the data
                // class defaults, e.g. an absent app stays empty.
                val n = gson.fromJson(event.data, Notification::class.java)
                // The title is the app name with its first letter upper-cased, e.g. "chat" gives
                // "Chat". App and id together decide which earlier notification this one replaces.
                SystemNotifications.post(this@PushService, n.app, n.id, n.app.replaceFirstChar { it.uppercase() }, n.content)
            }
        }
        webSocket.connect()
    }

    override fun onDestroy() {
        // With the scope cancelled, a destroyed service posts nothing more.
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val CHANNEL = "push_service"
        const val FOREGROUND_ID = 1
    }
}
