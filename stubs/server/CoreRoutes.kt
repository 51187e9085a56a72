// The core's root routes: preferences (key/value, language, theme), notifications and the live socket.
package org.telvara.stubs

import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.ok
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

private class CoreState {
    val preferences = ConcurrentHashMap<String, MutableMap<String, String>>()
    val notifications = ConcurrentHashMap<String, MutableList<MutableMap<String, Any>>>()
}

private val states = Collections.synchronizedMap(WeakHashMap<StubServer, CoreState>())
private val StubServer.core: CoreState get() = states.getOrPut(this) { CoreState() }

/** The themes the server offers: id, name, hue, chroma. */
private val THEMES = listOf(
    mapOf("id" to "default", "name" to "Default", "hue" to 210f, "chroma" to 0.12f),
    mapOf("id" to "forest", "name" to "Forest", "hue" to 140f, "chroma" to 0.1f),
    mapOf("id" to "sunset", "name" to "Sunset", "hue" to 25f, "chroma" to 0.18f),
)

/** A user's preferences as the server keeps them, language and theme among them. */
fun StubServer.prefs(identity: String) = core.preferences.getOrPut(identity) { ConcurrentHashMap() }

private fun StubServer.themeOf(identity: String): Map<String, Any> {
    val prefs = prefs(identity)
    val theme = THEMES.firstOrNull { it["id"] == prefs["theme"] } ?: THEMES.first()
    // With the background tint off, the background keeps the default theme's hue.
    val hueBg = if (prefs["background"] == "off") THEMES.first()["hue"]!! else theme["hue"]!!
    return theme - "name" + mapOf("hue_bg" to hueBg, "themes" to THEMES)
}

fun StubServer.notificationsOf(identity: String) =
    core.notifications.getOrPut(identity) { Collections.synchronizedList(mutableListOf()) }

/** A test's own call: a new notification for a user, pushed on their live sockets. */
fun StubServer.addNotification(identity: String, content: String, app: String = "", link: String = ""): String {
    val notification = mutableMapOf<String, Any>(
        "id" to newId("n"), "app" to app, "content" to content, "link" to link,
        "read" to false, "created" to System.currentTimeMillis() / 1000,
    )
    notificationsOf(identity).add(0, notification)
    push(identity, mapOf("type" to "notification", "data" to notification))
    return notification["id"] as String
}

fun StubServer.installCore() {
    route("GET", "/_/preferences") { json(mapOf("data" to prefs(it.requireUser().identity))) }
    route("POST", "/_/preferences/set") { call ->
        val body = call.json()
        val key = body["key"]?.asString ?: throw StubServer.HttpError(400, "key missing")
        val prefs = prefs(call.requireUser().identity)
        prefs[key] = body["value"]?.asString ?: throw StubServer.HttpError(400, "value missing")
        json(mapOf("data" to prefs))
    }
    route("POST", "/_/preferences/reset") { call ->
        val prefs = prefs(call.requireUser().identity)
        prefs.keys.retainAll(setOf("language", "theme"))
        json(mapOf("data" to prefs))
    }
    route("GET", "/_/preferences/language") {
        json(mapOf("data" to mapOf("language" to prefs(it.requireUser().identity)["language"].orEmpty())))
    }
    route("POST", "/_/preferences/language") { call ->
        val language = call.json()["language"]?.asString.orEmpty()
        prefs(call.requireUser().identity)["language"] = language
        json(mapOf("data" to mapOf("language" to language)))
    }
    route("GET", "/_/preferences/theme") { json(mapOf("data" to themeOf(it.requireUser().identity))) }
    route("POST", "/_/preferences/theme") { call ->
        val id = call.json()["theme"]?.asString
        if (THEMES.none { it["id"] == id }) throw StubServer.HttpError(400, "No such theme")
        val identity = call.requireUser().identity
        prefs(identity)["theme"] = id!!
        json(mapOf("data" to themeOf(identity)))
    }

    route("GET", "/notifications/list") { json(mapOf("data" to notificationsOf(it.requireUser().identity).toList())) }
    route("GET", "/notifications/count") { call ->
        val unread = notificationsOf(call.requireUser().identity).count { it["read"] == false }
        json(mapOf("data" to mapOf("count" to unread)))
    }
    route("POST", "/notifications/([^/]+)/-/read") { call ->
        val notification = notificationsOf(call.requireUser().identity).firstOrNull { it["id"] == call.groups[0] }
            ?: throw StubServer.HttpError(404, "No such notification")
        notification["read"] = true
        ok()
    }
    route("POST", "/notifications/read") { call ->
        notificationsOf(call.requireUser().identity).forEach { it["read"] = true }
        ok()
    }
    route("POST", "/notifications/clear") { call ->
        notificationsOf(call.requireUser().identity).clear()
        ok()
    }

    route("GET", "/_/websocket") { socket(it) }
}
