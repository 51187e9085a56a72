/*
 * Checks that cancelling a system notification removes only the one posted for that kind and
 * entity.
 */
package org.telvara.android.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SystemNotificationsTest {
    @Test
    fun postedNotificationIsCancelledForItsEntity() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The same entity id c1 is posted under two kinds, chat and crm.
        SystemNotifications.post(context, "chat", "c1", "Bob", "Hello")
        SystemNotifications.post(context, "crm", "c1", "CRM", "Deal won")
        assertEquals(2, manager.size())

        SystemNotifications.cancelFor(context, "chat", "c1")
        // Only the crm notification remains, read back by its text extra.
        assertEquals(listOf("Deal won"), manager.allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) })
    }
}
