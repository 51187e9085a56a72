// Compose Multiplatform resource accessors, written by hand as the resources Gradle plugin would
// generate them; the files lie under src/main/resources/composeResources/org.telvara.settings.ui.home/.
@file:OptIn(InternalResourceApi::class)

package org.telvara.settings.ui.home

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

private const val DIR = "composeResources/org.telvara.settings.ui.home/"

private fun stringRes(key: String, offset: Long, size: Long) =
    StringResource("string:$key", key, setOf(ResourceItem(setOf(), DIR + "values/strings.commonMain.cvr", offset, size)))

// Every icon is the same plain placeholder shape until the art exists.
private fun drawableRes(key: String) = DrawableResource("drawable:$key", setOf(ResourceItem(setOf(), DIR + "drawable/placeholder.xml", -1, -1)))

internal object Res {
    object string {
        val home_accounts = stringRes("home_accounts", 0, 33)
        val home_api_keys = stringRes("home_api_keys", 34, 33)
        val home_display = stringRes("home_display", 68, 32)
        val home_notification_prefs = stringRes("home_notification_prefs", 101, 63)
        val home_notifications = stringRes("home_notifications", 165, 46)
        val home_sessions = stringRes("home_sessions", 212, 33)
    }
}

internal object MochRes {
    object drawable {
        val bell = drawableRes("bell")
        val bell_ring = drawableRes("bell_ring")
        val eye = drawableRes("eye")
        val key_round = drawableRes("key_round")
        val monitor_cog = drawableRes("monitor_cog")
        val users = drawableRes("users")
    }
}
