/*
 * Posts and removes system notifications keyed by app and entity id. post makes sure a
 * default-importance channel "app_<app>" exists, named after the app with its first letter
 * upper-cased. It builds a notification with the app's icon that opens the launch activity, with
 * the app name as an extra. It posts it under the tag "<app>/<id>" with id 0, so a later post for
 * the same entity replaces it and cancelFor removes it.
 */
package org.telvara.android.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.telvara.android.R

/** The system notifications of each app, one channel per app, one notification per entity. */
object SystemNotifications {
    fun post(context: Context, app: String, id: String, title: String, text: String) {
        val manager = NotificationManagerCompat.from(context)
        val channel = "app_$app"
        manager.createNotificationChannel(
            NotificationChannel(channel, app.replaceFirstChar { it.uppercase() }, NotificationManager.IMPORTANCE_DEFAULT),
        )
        // getLaunchIntentForPackage can return null; then no content intent is set and a tap only
        // dismisses the notification.
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.putExtra("app", app)
        // The tag's hash is the request code, so entities get separate PendingIntents even though
        // their intents differ only in extras.
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(icon(app))
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(open?.let { PendingIntent.getActivity(context, tag(app, id).hashCode(), it, PendingIntent.FLAG_IMMUTABLE) })
            .build()
        manager.notify(tag(app, id), 0, notification)
    }

    /** Removes the notification of an entity, e.g. once its screen is open. */
    fun cancelFor(context: Context, app: String, id: String) {
        NotificationManagerCompat.from(context).cancel(tag(app, id), 0)
    }

    private fun tag(app: String, id: String) = "$app/$id"

    private fun icon(app: String) = when (app) {
        "chat" -> R.drawable.ic_notification_chat
        "feeds" -> R.drawable.ic_notification_feeds
        "forums" -> R.drawable.ic_notification_forums
        "projects" -> R.drawable.ic_notification_projects
        "settings" -> R.drawable.ic_notification_settings
        else -> R.drawable.ic_mochi_notification
    }
}
