package org.telvara.stubs

import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.ok

/**
 * Routes the shared components call. People's avatars, which EntityAvatar shows, are served at
 * `/people/<id>/-/avatar`. `_/update` stands in for the app-update service: it answers
 * the latest published build, which a release (POST, as a publisher would) replaces.
 */
fun StubServer.installComponents() {
    route("GET", "/people/([^/]+)/-/avatar") { avatar(it.groups[0]) }
    var latest = "1.0"
    route("GET", "/_/update") { json(mapOf("version" to latest, "url" to "$url/_/update/mochi-$latest.apk")) }
    route("POST", "/_/update") { call ->
        latest = call.json().get("version").asString
        ok()
    }
}
