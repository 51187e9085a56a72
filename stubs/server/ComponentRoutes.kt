package org.telvara.stubs

import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.ok

/**
 * Routes the shared components call. `_/update` stands in for the app-update service: it answers
 * the latest published build, which a release (POST, as a publisher would) replaces.
 */
fun StubServer.installComponents() {
    var latest = "1.0"
    route("GET", "/_/update") { json(mapOf("version" to latest, "url" to "$url/_/update/mochi-$latest.apk")) }
    route("POST", "/_/update") { call ->
        latest = call.json().get("version").asString
        ok()
    }
}
