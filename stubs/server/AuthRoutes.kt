// Sign-in routes of the stand-in server. E-mail codes are not mailed: they are kept in
// `emailCodes` (and printed) for tests and the person at the start command. OAuth has a plain
// stand-in provider: its page signs in whoever `login` names (else its own account, OAUTH_ACCOUNT) and
// sends the browser back to the app.
package org.telvara.stubs

import mockwebserver3.MockResponse
import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.ok
import org.telvara.stubs.StubServer.Companion.requireUser
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/** The authenticator code and the unused recovery codes that MFA accepts for a user. */
data class Mfa(val totp: String, val recovery: MutableList<String>)

class AuthState {
    /** The last code "sent" to each e-mail address. */
    val emailCodes = ConcurrentHashMap<String, String>()
    val mfa = ConcurrentHashMap<String, Mfa>()
    val partials = ConcurrentHashMap<String, String>()
    val purges = ConcurrentHashMap<String, Long>()
    val oauthFlows = ConcurrentHashMap<String, String>()
    val oauthCodes = ConcurrentHashMap<String, Pair<String, String>>()
}

private val states = Collections.synchronizedMap(WeakHashMap<StubServer, AuthState>())

val StubServer.auth: AuthState get() = states.getOrPut(this) { AuthState() }

/** Gives the user of [email] MFA (a test's own call) and returns the codes it will accept. */
fun StubServer.enableMfa(email: String): Mfa =
    Mfa(digits(6), mutableListOf(UUID.randomUUID().toString().take(10), UUID.randomUUID().toString().take(10)))
        .also { auth.mfa[email] = it }

/** Schedules the deletion of an account (a test's own call), as if its user had asked for it. */
fun StubServer.schedulePurge(identity: String, time: Long) {
    auth.purges[identity] = time
}

fun StubServer.installAuth() {
    route("POST", "/_/auth/code") { call ->
        val email = call.json()["email"]?.asString?.trim()?.lowercase().orEmpty()
        if ("@" !in email) throw StubServer.HttpError(400, "Enter a valid e-mail address")
        val code = digits(6)
        auth.emailCodes[email] = code
        println("E-mail code for $email: $code")
        ok()
    }
    route("POST", "/_/auth/verify") { call ->
        val body = call.json()
        val email = body["email"]?.asString?.trim()?.lowercase().orEmpty()
        if (auth.emailCodes[email] == null || auth.emailCodes[email] != body["code"]?.asString) {
            throw StubServer.HttpError(400, "That code is wrong or has expired")
        }
        auth.emailCodes.remove(email)
        signIn(email)
    }
    route("POST", "/_/auth/mfa/totp") { call ->
        val email = partialEmail(call)
        if (call.json()["code"]?.asString != auth.mfa[email]?.totp) throw StubServer.HttpError(400, "That code is wrong")
        session(email)
    }
    route("POST", "/_/auth/mfa/recovery") { call ->
        val email = partialEmail(call)
        if (auth.mfa[email]?.recovery?.remove(call.json()["code"]?.asString) != true) {
            throw StubServer.HttpError(400, "That recovery code is wrong or used")
        }
        session(email)
    }
    route("POST", "/_/auth/identity") { call ->
        val user = call.requireUser()
        val body = call.json()
        val name = body["name"]?.asString?.trim().orEmpty()
        if (name.isEmpty()) throw StubServer.HttpError(400, "Enter a name")
        user.name = name
        user.privacy = if (body["privacy"]?.asString == "private") "private" else "public"
        json(mapOf("has_identity" to true, "name" to name))
    }
    route("GET", "/_/auth/account") { call ->
        val user = call.requireUser()
        json(mapOf("identity" to user.identity, "name" to user.name, "purge" to auth.purges[user.identity]))
    }
    route("POST", "/_/auth/reactivate") { call ->
        auth.purges.remove(call.requireUser().identity)
        ok()
    }
    route("POST", "/_/auth/logout") { call ->
        call.requireUser()
        sessions.entries.removeIf { (cookie, _) -> call.request.headers["Cookie"].orEmpty().contains("session=$cookie") }
        ok()
    }
    route("POST", "/_/token") { call ->
        val user = call.requireUser()
        if (call.json()["app"]?.asString.isNullOrEmpty()) throw StubServer.HttpError(400, "No app")
        val token = UUID.randomUUID().toString()
        tokens[token] = user.identity
        json(mapOf("token" to token))
    }
    route("GET", "/_/auth/oauth/providers") { json(mapOf("providers" to OAUTH_PROVIDERS)) }
    route("POST", "/_/auth/oauth/begin") { call ->
        val body = call.json()
        if (body["provider"]?.asString !in OAUTH_PROVIDERS) throw StubServer.HttpError(400, "Unknown provider")
        val flow = UUID.randomUUID().toString()
        auth.oauthFlows[flow] = body["challenge"]?.asString.orEmpty()
        json(mapOf("url" to "$url/_/auth/oauth/provider?flow=$flow"))
    }
    // The stand-in provider's page: it approves `login` (else its own account) at once and returns to the app's deep link.
    route("GET", "/_/auth/oauth/provider") { call ->
        val challenge = call.query("flow")?.let { auth.oauthFlows.remove(it) } ?: throw StubServer.HttpError(400, "Unknown flow")
        val email = call.query("login") ?: OAUTH_ACCOUNT
        val code = UUID.randomUUID().toString()
        auth.oauthCodes[code] = challenge to email
        MockResponse.Builder().code(302).addHeader("Location", "mochi://oauth?code=$code").build()
    }
    route("POST", "/_/auth/oauth/finish") { call ->
        val body = call.json()
        val (challenge, email) = auth.oauthCodes.remove(body["code"]?.asString.orEmpty())
            ?: throw StubServer.HttpError(400, "That sign-in has expired")
        val verifier = body["verifier"]?.asString.orEmpty()
        val expected = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        if (expected != challenge) throw StubServer.HttpError(400, "The sign-in doesn't match")
        signIn(email)
    }
}

private val OAUTH_PROVIDERS = listOf("example")

/** The e-mail of the account signed in at the stand-in provider. */
const val OAUTH_ACCOUNT = "oauth@example.com"

private fun digits(count: Int): String = SecureRandom().let { r -> (1..count).joinToString("") { r.nextInt(10).toString() } }

/** The user of [email], created on first sign-in without an identity; MFA first if the user has it. */
private fun StubServer.signIn(email: String): MockResponse {
    val user = users.values.firstOrNull { it.email == email }
        ?: StubServer.User(newId("u"), email, "").also { users[it.identity] = it }
    if (auth.mfa[email] == null) return session(email)
    val partial = UUID.randomUUID().toString()
    auth.partials[partial] = email
    return json(mapOf("has_identity" to user.name.isNotEmpty(), "mfa" to true, "partial" to partial, "remaining" to listOf("totp", "recovery")))
}

private fun StubServer.partialEmail(call: StubServer.Call): String =
    call.request.headers["Authorization"]?.removePrefix("Bearer ")?.let { auth.partials[it] }
        ?: throw StubServer.HttpError(401, "Sign in again")

private fun StubServer.session(email: String): MockResponse {
    val user = users.values.first { it.email == email }
    val cookie = UUID.randomUUID().toString()
    sessions[cookie] = user.identity
    return MockResponse.Builder()
        .addHeader("Content-Type", "application/json")
        .addHeader("Set-Cookie", "session=$cookie; Path=/; HttpOnly")
        .body(StubServer.GSON.toJson(mapOf("has_identity" to user.name.isNotEmpty(), "name" to user.name)))
        .build()
}
