// The settings app's routes on the stand-in server: the account (identity, directory listing, a data
// archive, closing), sign-in methods (authenticator codes kept in `Mfa` like the auth routes, and printed
// when made; passkeys only listed, since creating one needs the platform), step-up by e-mail or
// authenticator code, a plain OAuth provider page for links, connected accounts (plain stand-ins of an
// AI service, which takes keys starting "sk-", and of mail, whose codes are kept and printed rather
// than sent), documents, domains (a domain
// verifies once a test's own call says its record is published), interests over a small topic list,
// notification categories, whose test posts a real notification; sessions and API tokens on the
// server's own session and token tables; system documents, settings, users and status (an update
// install is recorded and reports the new version); account and server replication with their
// peers held in memory.
package org.telvara.stubs

import mockwebserver3.MockResponse
import okio.Buffer
import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.ok
import org.telvara.stubs.StubServer.Companion.requireUser
import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SettingsStore {
    class Account(var username: String, val fingerprint: String, var directory: Boolean = false) {
        val methods = ConcurrentHashMap(mapOf("email" to "optional", "passkey" to "optional", "totp" to "disabled", "oauth" to "optional", "recovery" to "disabled"))
        var pendingTotp: String? = null
        val passkeys = CopyOnWriteArrayList<MutableMap<String, Any>>()
        val linked: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val connected = CopyOnWriteArrayList<MutableMap<String, Any?>>()
        val interests = CopyOnWriteArrayList<MutableMap<String, Any>>()
        var summary = ""
        val categories = CopyOnWriteArrayList<MutableMap<String, Any>>()
        val topics = CopyOnWriteArrayList<MutableMap<String, Any?>>()
        val domains = CopyOnWriteArrayList<MutableMap<String, Any>>()
        val delegations = CopyOnWriteArrayList<Map<String, Any>>()
        val routes = CopyOnWriteArrayList<Map<String, Any>>()
        val tokens = CopyOnWriteArrayList<Map<String, Any>>()
        val links = CopyOnWriteArrayList<Map<String, Any>>()
        val hosts = CopyOnWriteArrayList<Map<String, Any>>()
        var left = false
    }

    /** This server's peer id, fingerprint and addresses, and its replication pair. */
    val peer = "12D3KooWServerPeer"
    val fingerprint = "a1b2c3d4e"
    val addresses = listOf("/ip4/127.0.0.1/tcp/1443", "/ip6/::1/tcp/1443")
    val pair = CopyOnWriteArrayList<Map<String, Any>>()
    val joins = CopyOnWriteArrayList<Map<String, Any>>()
    val bootstrap = ConcurrentHashMap<String, Boolean>()

    /** The system documents customised per type and language; the rest use the defaults. */
    val customDocuments = ConcurrentHashMap<Pair<String, String>, Map<String, Any>>()
    val settingValues = ConcurrentHashMap<String, String>()
    var version = "1.4.0"
    var update: String? = "1.5.0"
    val started = System.currentTimeMillis() / 1000

    /** The update installs the stand-in was asked for. */
    val installs = CopyOnWriteArrayList<String>()
    val roles = ConcurrentHashMap<String, String>()
    val suspended: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val accounts = ConcurrentHashMap<String, Account>()

    fun of(identity: String): Account = accounts.getOrPut(identity) {
        Account(identity, UUID.nameUUIDFromBytes(identity.toByteArray()).toString().replace("-", "").take(9))
    }
    val documents = ConcurrentHashMap(
        mapOf(
            "terms" to mapOf("id" to "terms", "title" to "Terms of use", "body" to "<p>Use this server kindly.</p>"),
            "privacy" to mapOf("id" to "privacy", "title" to "Privacy policy", "body" to "<p>Your data stays on this server.</p>"),
            "rules" to mapOf("id" to "rules", "title" to "Community rules", "body" to "<p>Be respectful.</p>"),
        ),
    )
    val stepUpTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val oauthLinks = ConcurrentHashMap<String, Pair<String, String>>()

    /** Codes "sent" to mail accounts being verified, by account id. */
    val mailCodes = ConcurrentHashMap<String, String>()

    /** Domains whose verification record a test has published. */
    val published: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val closed: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

private val settingsStores = Collections.synchronizedMap(WeakHashMap<StubServer, SettingsStore>())

val StubServer.settings: SettingsStore get() = settingsStores.getOrPut(this) { SettingsStore() }

/** The stand-in's topic list that interest searches look in. */
private val TOPICS = listOf("Q11660" to "Artificial intelligence", "Q7186" to "Chess", "Q11019" to "Machine learning", "Q8434" to "Education", "Q2329" to "Chemistry")

private val PROVIDERS = listOf(
    mapOf("type" to "ai", "label" to "AI service", "fields" to listOf("name", "api_key", "model"), "verify" to false),
    mapOf("type" to "email", "label" to "E-mail", "fields" to listOf("name", "email"), "verify" to true),
)

private val DESTINATIONS = listOf(mapOf("id" to "web", "label" to "Web"), mapOf("id" to "email", "label" to "E-mail"), mapOf("id" to "push", "label" to "Push"))

/** The server's settings: name, default, section. */
private val SYSTEM_SETTINGS = listOf(
    Triple("signup_enabled", "true", "login"),
    Triple("hostname", "mochi.example", "operator"),
    Triple("operator_name", "", "operator"),
    Triple("default_theme", "default", "user_defaults"),
)

private val LANGUAGES = listOf("en", "de", "fr")

private fun code(): String = (100000..999999).random().toString()

fun StubServer.installSettings() {
    val store = settings
    fun StubServer.Call.account(): Pair<StubServer.User, SettingsStore.Account> {
        val user = requireUser()
        return user to store.of(user.identity)
    }
    fun StubServer.Call.str(name: String): String = json()[name]?.asString ?: throw StubServer.HttpError(400, "$name missing")
    fun identityJson(u: StubServer.User, a: SettingsStore.Account) =
        mapOf("identity" to u.identity, "name" to u.name, "username" to a.username, "fingerprint" to a.fingerprint, "directory" to a.directory)
    fun methodsJson(u: StubServer.User, a: SettingsStore.Account) = mapOf(
        "methods" to a.methods, "totp" to (auth.mfa[u.email]?.totp?.isNotEmpty() == true), "passkeys" to a.passkeys,
        "providers" to listOf("example"), "linked" to a.linked, "recovery" to (auth.mfa[u.email]?.recovery?.size ?: 0),
    )

    route("GET", "/settings/account") { c -> c.account().let { (u, a) -> json(identityJson(u, a)) } }
    route("POST", "/settings/account/-/rename") { c ->
        val (u, a) = c.account()
        u.name = c.str("name").ifBlank { throw StubServer.HttpError(400, "A name is needed") }
        json(identityJson(u, a))
    }
    route("POST", "/settings/account/-/directory") { c ->
        val (u, a) = c.account()
        a.directory = c.json()["directory"]?.asBoolean ?: false
        json(identityJson(u, a))
    }
    // The archive holds what the stand-in keeps of the account; the passphrase would encrypt it.
    route("POST", "/settings/account/-/export") { c ->
        val (u, a) = c.account()
        if (c.str("passphrase").isBlank()) throw StubServer.HttpError(400, "A passphrase is needed")
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("account.json"))
                zip.write(StubServer.GSON.toJson(identityJson(u, a) + ("interests" to a.interests)).toByteArray())
                zip.closeEntry()
            }
        }.toByteArray()
        MockResponse.Builder().addHeader("Content-Type", "application/zip").body(Buffer().write(bytes)).build()
    }
    route("POST", "/settings/account/-/close") { c ->
        val (u, _) = c.account()
        if (c.request.headers["X-Step-Up"]?.let { store.stepUpTokens.remove(it) } != true) throw StubServer.HttpError(403, "Confirm it's you first")
        users.remove(u.identity)
        sessions.values.removeAll { it == u.identity }
        store.closed += u.identity
        ok()
    }

    route("GET", "/settings/login") { c -> c.account().let { (u, a) -> json(methodsJson(u, a)) } }
    route("POST", "/settings/login/-/method") { c ->
        val (u, a) = c.account()
        val method = c.str("method")
        if (!a.methods.containsKey(method)) throw StubServer.HttpError(400, "No such method")
        a.methods[method] = c.str("state")
        json(methodsJson(u, a))
    }
    route("POST", "/settings/login/totp/-/begin") { c ->
        val (u, a) = c.account()
        a.pendingTotp = code().also { println("Authenticator code for ${u.email}: $it") }
        // The secret returned here is not tied to the code that verify accepts, and the otpauth
        // URL carries no secret parameter. An authenticator app scanning it could not produce a
        // working code. Under the TOTP standard, the code would instead be computed from this
        // secret and the current time.
        json(mapOf("secret" to UUID.randomUUID().toString().replace("-", "").take(16).uppercase(), "url" to "otpauth://totp/mochi"))
    }
    route("POST", "/settings/login/totp/-/verify") { c ->
        val (u, a) = c.account()
        if (a.pendingTotp == null || c.str("code") != a.pendingTotp) throw StubServer.HttpError(400, "That code is wrong")
        auth.mfa[u.email] = Mfa(a.pendingTotp!!, auth.mfa[u.email]?.recovery ?: mutableListOf())
        a.pendingTotp = null
        a.methods["totp"] = "optional"
        json(methodsJson(u, a))
    }
    route("POST", "/settings/login/totp/-/disable") { c ->
        val (u, a) = c.account()
        auth.mfa.remove(u.email)
        a.methods["totp"] = "disabled"
        json(methodsJson(u, a))
    }
    route("POST", "/settings/login/passkeys/-/begin") { c ->
        c.account()
        json(mapOf("challenge" to UUID.randomUUID().toString(), "name" to c.str("name")))
    }
    route("POST", "/settings/login/passkeys/-/rename") { c ->
        val (u, a) = c.account()
        val p = a.passkeys.firstOrNull { it["name"] == c.str("name") } ?: throw StubServer.HttpError(404, "No such passkey")
        p["name"] = c.str("new")
        json(methodsJson(u, a))
    }
    route("POST", "/settings/login/passkeys/-/delete") { c ->
        val (u, a) = c.account()
        a.passkeys.removeAll { it["name"] == c.str("name") }
        json(methodsJson(u, a))
    }
    route("POST", "/settings/login/oauth/-/link") { c ->
        val (u, _) = c.account()
        val flow = UUID.randomUUID().toString()
        store.oauthLinks[flow] = u.identity to c.str("provider")
        json(mapOf("url" to "$url/settings/login/oauth/provider?flow=$flow"))
    }
    // The stand-in provider's page: it approves the link at once and returns to the app.
    route("GET", "/settings/login/oauth/provider") { c ->
        val (identity, provider) = store.oauthLinks.remove(c.query("flow")) ?: throw StubServer.HttpError(400, "Unknown flow")
        store.accounts[identity]?.linked?.add(provider)
        MockResponse.Builder().code(302).addHeader("Location", "mochi://oauth/link?provider=$provider").build()
    }
    route("POST", "/settings/login/oauth/-/unlink") { c ->
        val (u, a) = c.account()
        a.linked -= c.str("provider")
        json(methodsJson(u, a))
    }
    route("POST", "/settings/login/recovery/-/generate") { c ->
        val (u, _) = c.account()
        val codes = MutableList(8) { UUID.randomUUID().toString().take(10) }
        auth.mfa[u.email] = Mfa(auth.mfa[u.email]?.totp ?: "", codes.toMutableList())
        json(mapOf("codes" to codes))
    }

    route("GET", "/settings/stepup") { c ->
        val (u, _) = c.account()
        json(mapOf("methods" to listOfNotNull("email", "totp".takeIf { auth.mfa[u.email]?.totp?.isNotEmpty() == true }), "providers" to emptyList<String>()))
    }
    route("POST", "/settings/stepup/-/send") { c ->
        val (u, _) = c.account()
        auth.emailCodes[u.email] = code().also { println("Step-up code for ${u.email}: $it") }
        ok()
    }
    fun stepUp(valid: Boolean): MockResponse {
        if (!valid) throw StubServer.HttpError(400, "That code is wrong")
        val token = UUID.randomUUID().toString()
        store.stepUpTokens += token
        return json(mapOf("token" to token))
    }
    route("POST", "/settings/stepup/-/email") { c ->
        val (u, _) = c.account()
        stepUp(auth.emailCodes[u.email] == c.str("code") && auth.emailCodes.remove(u.email) != null)
    }
    route("POST", "/settings/stepup/-/totp") { c ->
        val (u, _) = c.account()
        // The code compared here is the fixed one printed at setup, not a time-based TOTP value.
        // These routes never rotate it, so the same code keeps passing step-up.
        stepUp(auth.mfa[u.email]?.totp?.takeIf { it.isNotEmpty() } == c.str("code"))
    }

    fun accountsJson(a: SettingsStore.Account) = json(mapOf("accounts" to a.connected, "providers" to PROVIDERS))
    fun StubServer.Call.connected(): Pair<SettingsStore.Account, MutableMap<String, Any?>> {
        val (_, a) = account()
        return a to (a.connected.firstOrNull { it["id"] == groups[0] } ?: throw StubServer.HttpError(404, "No such account"))
    }
    route("GET", "/settings/accounts") { c -> accountsJson(c.account().second) }
    route("POST", "/settings/accounts/-/add") { c ->
        val (_, a) = c.account()
        val fields = c.json().entrySet().associate { it.key to it.value.asString }
        val type = fields["type"]
        if (PROVIDERS.none { it["type"] == type }) throw StubServer.HttpError(400, "Unknown kind of account")
        val id = newId("ca")
        val acct = mutableMapOf<String, Any?>(
            "id" to id, "type" to type, "name" to fields["name"].orEmpty(), "identifier" to (fields["email"] ?: fields["model"]).orEmpty(),
            "status" to if (type == "email") "pending" else "connected", "default" to null, "notify" to false,
            "settings" to fields - "type",
        )
        if (type == "email") store.mailCodes[id] = code().also { println("Mail account code for ${fields["email"]}: $it") }
        a.connected += acct
        json(acct)
    }
    route("POST", "/settings/accounts/([^/]+)/-/verify") { c ->
        val (_, acct) = c.connected()
        if (store.mailCodes[acct["id"]] != c.str("code")) throw StubServer.HttpError(400, "That code is wrong")
        store.mailCodes.remove(acct["id"])
        acct["status"] = "verified"
        json(acct)
    }
    route("POST", "/settings/accounts/([^/]+)/-/resend") { c ->
        val (_, acct) = c.connected()
        store.mailCodes[acct["id"] as String] = code().also { println("Mail account code for ${acct["identifier"]}: $it") }
        ok()
    }
    route("POST", "/settings/accounts/([^/]+)/-/test") { c ->
        val (_, acct) = c.connected()
        @Suppress("UNCHECKED_CAST") val s = acct["settings"] as Map<String, String>
        when {
            acct["status"] == "pending" -> throw StubServer.HttpError(400, "Verify the account first")
            acct["type"] == "ai" && !s["api_key"].orEmpty().startsWith("sk-") -> throw StubServer.HttpError(400, "The AI service refused the key")
        }
        ok()
    }
    route("POST", "/settings/accounts/([^/]+)/-/settings") { c ->
        val (_, acct) = c.connected()
        @Suppress("UNCHECKED_CAST") val s = acct["settings"] as Map<String, String>
        acct["settings"] = s + c.json().entrySet().associate { it.key to it.value.asString }
        acct["name"] = (acct["settings"] as Map<*, *>)["name"] ?: acct["name"]
        json(acct)
    }
    route("POST", "/settings/accounts/([^/]+)/-/default") { c ->
        val (a, acct) = c.connected()
        val on = c.str("enabled") == "true"
        when (c.str("feature")) {
            "ai" -> {
                if (on) a.connected.forEach { if (it["default"] == "ai") it["default"] = null }
                acct["default"] = if (on) "ai" else null
            }
            "notify" -> acct["notify"] = on
            else -> throw StubServer.HttpError(400, "Unknown feature")
        }
        json(acct)
    }
    route("POST", "/settings/accounts/([^/]+)/-/reconnect") { c ->
        val (_, acct) = c.connected()
        acct["status"] = "connected"
        json(acct)
    }
    route("POST", "/settings/accounts/([^/]+)/-/remove") { c ->
        val (a, acct) = c.connected()
        a.connected.remove(acct)
        ok()
    }

    route("GET", "/settings/documents/([^/]+)") { c -> json(store.documents[c.groups[0]] ?: throw StubServer.HttpError(404, "No such document")) }

    fun domainsJson(a: SettingsStore.Account) = json(mapOf("domains" to a.domains, "delegations" to a.delegations, "routes" to a.routes))
    fun StubServer.Call.domain(): Pair<SettingsStore.Account, MutableMap<String, Any>> {
        val (_, a) = account()
        return a to (a.domains.firstOrNull { it["domain"] == groups[0] } ?: throw StubServer.HttpError(404, "No such domain"))
    }
    route("GET", "/settings/domains") { c -> domainsJson(c.account().second) }
    route("POST", "/settings/domains/-/add") { c ->
        val (_, a) = c.account()
        val name = c.str("domain").lowercase()
        if (!name.matches(Regex("[a-z0-9-]+(\\.[a-z0-9-]+)+"))) throw StubServer.HttpError(400, "That isn't a domain name")
        if (store.accounts.values.any { acc -> acc.domains.any { it["domain"] == name } }) throw StubServer.HttpError(409, "That domain is taken")
        val d = mutableMapOf<String, Any>("domain" to name, "verified" to false, "token" to "mochi-verify=" + UUID.randomUUID().toString().take(8), "tls" to false)
        a.domains += d
        json(d)
    }
    route("POST", "/settings/domains/([^/]+)/-/verify") { c ->
        val (_, d) = c.domain()
        if (d["domain"] !in store.published) throw StubServer.HttpError(400, "The TXT record wasn't found")
        d["verified"] = true
        d["tls"] = true
        json(d)
    }
    route("POST", "/settings/domains/([^/]+)/-/delete") { c ->
        val (a, d) = c.domain()
        a.domains.remove(d)
        a.delegations.removeAll { it["domain"] == d["domain"] }
        a.routes.removeAll { it["domain"] == d["domain"] }
        ok()
    }
    route("POST", "/settings/domains/([^/]+)/-/delegate") { c ->
        val (a, d) = c.domain()
        val owner = c.str("owner")
        if (!users.containsKey(owner)) throw StubServer.HttpError(404, "No such user")
        val g = mapOf("id" to newId("dg"), "domain" to d["domain"]!!, "path" to c.str("path"), "owner" to owner)
        a.delegations += g
        json(g)
    }
    route("POST", "/settings/delegations/([^/]+)/-/delete") { c ->
        c.account().second.delegations.removeAll { it["id"] == c.groups[0] }
        ok()
    }
    route("POST", "/settings/domains/([^/]+)/-/route") { c ->
        val (a, d) = c.domain()
        val method = c.str("method")
        if (method !in listOf("app", "entity", "redirect")) throw StubServer.HttpError(400, "Unknown method")
        val r = mapOf("id" to newId("rt"), "domain" to d["domain"]!!, "path" to c.str("path"), "method" to method, "target" to c.str("target"), "priority" to 0, "enabled" to true)
        a.routes += r
        json(r)
    }
    route("POST", "/settings/routes/([^/]+)/-/delete") { c ->
        c.account().second.routes.removeAll { it["id"] == c.groups[0] }
        ok()
    }

    fun interestsJson(a: SettingsStore.Account) = json(mapOf("interests" to a.interests.sortedByDescending { it["weight"] as Int }, "summary" to a.summary))
    route("GET", "/settings/interests") { c -> interestsJson(c.account().second) }
    route("GET", "/settings/interests/search") { c ->
        c.account()
        val q = c.query("q").orEmpty()
        json(mapOf("results" to TOPICS.filter { it.second.contains(q, ignoreCase = true) }.map { mapOf("qid" to it.first, "label" to it.second, "weight" to 0) }))
    }
    route("POST", "/settings/interests/-/add") { c ->
        val (_, a) = c.account()
        val qid = c.str("qid")
        if (a.interests.none { it["qid"] == qid }) a.interests += mutableMapOf<String, Any>("qid" to qid, "label" to c.str("label"), "weight" to 50)
        interestsJson(a)
    }
    route("POST", "/settings/interests/([^/]+)/-/weight") { c ->
        val (_, a) = c.account()
        val i = a.interests.firstOrNull { it["qid"] == c.groups[0] } ?: throw StubServer.HttpError(404, "No such interest")
        i["weight"] = c.json()["weight"].asInt.coerceIn(0, 100)
        interestsJson(a)
    }
    route("POST", "/settings/interests/([^/]+)/-/remove") { c ->
        val (_, a) = c.account()
        a.interests.removeAll { it["qid"] == c.groups[0] }
        interestsJson(a)
    }
    route("POST", "/settings/interests/-/summary") { c ->
        val (_, a) = c.account()
        a.summary = if (a.interests.isEmpty()) "" else "Interested in " + a.interests.sortedByDescending { it["weight"] as Int }.joinToString(", ") { it["label"] as String } + "."
        interestsJson(a)
    }

    fun prefsJson(a: SettingsStore.Account) = json(mapOf("categories" to a.categories, "available" to DESTINATIONS, "topics" to a.topics))
    fun StubServer.Call.category(): Pair<SettingsStore.Account, MutableMap<String, Any>> {
        val (_, a) = account()
        return a to (a.categories.firstOrNull { it["id"].toString() == groups[0] } ?: throw StubServer.HttpError(404, "No such category"))
    }
    fun StubServer.Call.topic(a: SettingsStore.Account) =
        a.topics.firstOrNull { it["app"] == str("app") && it["topic"] == str("topic") } ?: throw StubServer.HttpError(404, "No such topic")
    route("GET", "/settings/notifications") { c -> prefsJson(c.account().second) }
    route("POST", "/settings/notifications/categories/-/create") { c ->
        val (_, a) = c.account()
        a.categories += mutableMapOf("id" to newId().toLong(), "label" to c.str("label"), "destinations" to listOf("web"))
        prefsJson(a)
    }
    route("POST", "/settings/notifications/categories/([^/]+)/-/edit") { c ->
        val (a, cat) = c.category()
        cat["label"] = c.str("label")
        prefsJson(a)
    }
    route("POST", "/settings/notifications/categories/([^/]+)/-/delete") { c ->
        val (a, cat) = c.category()
        a.categories.remove(cat)
        val to = c.json()["reassign"]?.asString?.toLongOrNull()
        a.topics.forEach { if (it["category"] == cat["id"]) it["category"] = to }
        prefsJson(a)
    }
    route("POST", "/settings/notifications/categories/([^/]+)/-/destination") { c ->
        val (a, cat) = c.category()
        val list = StubServer.GSON.fromJson(c.str("destinations"), Array<String>::class.java).toList()
        if (list.any { d -> DESTINATIONS.none { it["id"] == d } }) throw StubServer.HttpError(400, "Unknown destination")
        cat["destinations"] = list
        prefsJson(a)
    }
    route("POST", "/settings/notifications/categories/([^/]+)/-/test") { c ->
        val (u, _) = c.account()
        val (_, cat) = c.category()
        addNotification(u.identity, "Test notification for ${cat["label"]}", "settings")
        ok()
    }
    route("POST", "/settings/notifications/topics/-/assign") { c ->
        val (_, a) = c.account()
        val id = c.str("category").toLong()
        if (a.categories.none { it["id"] == id }) throw StubServer.HttpError(404, "No such category")
        c.topic(a)["category"] = id
        prefsJson(a)
    }
    route("POST", "/settings/notifications/topics/-/remove") { c ->
        val (_, a) = c.account()
        a.topics.remove(c.topic(a))
        prefsJson(a)
    }

    fun StubServer.Call.requireStepUp() {
        if (request.headers["X-Step-Up"]?.let { store.stepUpTokens.remove(it) } != true) throw StubServer.HttpError(403, "Confirm it's you first")
    }
    fun cookieOf(call: StubServer.Call) = call.request.headers["Cookie"]?.split(";")?.map { it.trim() }
        ?.firstOrNull { it.startsWith("session=") }?.removePrefix("session=")
    fun sessionsOf(identity: String, current: String?) = sessions.entries.filter { it.value == identity }.map {
        mapOf("id" to it.key.hashCode().toUInt().toString(16), "agent" to "okhttp", "address" to "127.0.0.1", "accessed" to store.started, "current" to (it.key == current))
    }
    fun revoke(identity: String, id: String) {
        if (sessions.entries.removeIf { it.value == identity && it.key.hashCode().toUInt().toString(16) == id }.not()) throw StubServer.HttpError(404, "No such session")
    }
    route("GET", "/settings/sessions") { c -> json(mapOf("sessions" to sessionsOf(c.requireUser().identity, cookieOf(c)))) }
    route("POST", "/settings/sessions/([^/]+)/-/revoke") { c ->
        revoke(c.requireUser().identity, c.groups[0])
        ok()
    }

    route("GET", "/settings/tokens") { c -> json(mapOf("tokens" to c.account().second.tokens)) }
    route("POST", "/settings/tokens/-/create") { c ->
        val (u, a) = c.account()
        c.requireStepUp()
        val days = c.str("expires").toLongOrNull() ?: throw StubServer.HttpError(400, "Expiry must be a number of days")
        val token = mapOf(
            "id" to newId("t"), "name" to c.str("name").ifBlank { throw StubServer.HttpError(400, "A name is needed") },
            "scopes" to c.str("scopes").split(",").map { it.trim() }.filter { it.isNotEmpty() },
            "created" to store.started, "expires" to if (days == 0L) 0L else store.started + days * 86400,
        )
        val secret = "mochi_" + UUID.randomUUID().toString().replace("-", "")
        tokens[secret] = u.identity
        a.tokens += token + ("secret" to secret)
        json(mapOf("token" to token, "secret" to secret))
    }
    route("POST", "/settings/tokens/([^/]+)/-/delete") { c ->
        val (_, a) = c.account()
        val token = a.tokens.firstOrNull { it["id"] == c.groups[0] } ?: throw StubServer.HttpError(404, "No such token")
        a.tokens.remove(token)
        tokens.remove(token["secret"])
        ok()
    }

    fun documentsJson(type: String): MockResponse {
        val default = store.documents[type] ?: throw StubServer.HttpError(404, "No such document")
        return json(
            mapOf(
                "languages" to LANGUAGES,
                "documents" to LANGUAGES.map { lang ->
                    store.customDocuments[type to lang]?.plus("customised" to true)
                        ?: mapOf("language" to lang, "body" to default["body"]!!, "customised" to false, "edited" to 0)
                },
            ),
        )
    }
    route("GET", "/settings/system/documents/([^/]+)") { c -> c.requireUser(); documentsJson(c.groups[0]) }
    route("POST", "/settings/system/documents/([^/]+)/-/save") { c ->
        c.requireUser()
        val lang = c.str("language")
        if (lang !in LANGUAGES) throw StubServer.HttpError(400, "Unknown language")
        store.customDocuments[c.groups[0] to lang] = mapOf("language" to lang, "body" to c.str("body"), "edited" to System.currentTimeMillis() / 1000)
        documentsJson(c.groups[0])
    }
    route("POST", "/settings/system/documents/([^/]+)/-/revert") { c ->
        c.requireUser()
        store.customDocuments.remove(c.groups[0] to c.str("language"))
        documentsJson(c.groups[0])
    }

    fun settingsJson() = json(
        mapOf("settings" to SYSTEM_SETTINGS.map { (name, default, section) -> mapOf("name" to name, "value" to (store.settingValues[name] ?: default), "default" to default, "section" to section) }),
    )
    route("GET", "/settings/system/settings") { c -> c.requireUser(); settingsJson() }
    route("POST", "/settings/system/settings/-/set") { c ->
        c.requireUser()
        val name = c.str("name")
        if (SYSTEM_SETTINGS.none { it.first == name }) throw StubServer.HttpError(400, "No such setting")
        store.settingValues[name] = c.str("value")
        settingsJson()
    }
    route("POST", "/settings/system/settings/-/reset") { c ->
        c.requireUser()
        store.settingValues.remove(c.str("name"))
        settingsJson()
    }

    fun statusJson() = json(
        mapOf("version" to store.version, "started" to store.started, "users" to users.size, "entities" to users.size, "peers" to store.pair.size, "update" to store.update),
    )
    route("GET", "/settings/system/status") { c -> c.requireUser(); statusJson() }
    // The stand-in records the install and reports the new version at once.
    route("POST", "/settings/system/status/-/update") { c ->
        c.requireUser()
        val target = store.update ?: throw StubServer.HttpError(400, "No update available")
        store.installs += target
        store.version = target
        store.update = null
        statusJson()
    }

    fun userJson(u: StubServer.User) = mapOf(
        "id" to u.identity, "username" to u.identity, "email" to u.email, "role" to (store.roles[u.identity] ?: "user"),
        "status" to if (u.identity in store.suspended) "suspended" else "active", "last" to 0,
    )
    fun StubServer.Call.systemUser(): StubServer.User {
        requireUser()
        return users[groups[0]] ?: throw StubServer.HttpError(404, "No such user")
    }
    route("GET", "/settings/system/users") { c ->
        c.requireUser()
        val search = c.query("search").orEmpty()
        val all = users.values.filter { search.isBlank() || it.identity.contains(search, true) || it.email.contains(search, true) }.map { userJson(it) }
        val sorted = when (c.query("sort")) {
            "status" -> all.sortedBy { it["status"] as String }
            "last" -> all.sortedBy { it["last"] as Int }
            else -> all.sortedBy { it["username"] as String }
        }.let { if (c.query("order") == "desc") it.reversed() else it }
        val offset = c.query("offset")?.toInt() ?: 0
        val limit = c.query("limit")?.toInt() ?: 25
        json(mapOf("users" to sorted.drop(offset).take(limit), "count" to all.size))
    }
    route("POST", "/settings/system/users/-/create") { c ->
        c.requireUser()
        val username = c.str("username").trim()
        if (!username.matches(Regex("[a-z0-9_.-]{2,}"))) throw StubServer.HttpError(400, "That username isn't allowed")
        if (users.containsKey(username)) throw StubServer.HttpError(409, "That username is taken")
        val user = StubServer.User(username, c.str("email"), username)
        users[username] = user
        store.roles[username] = c.str("role")
        json(userJson(user))
    }
    route("POST", "/settings/system/users/([^/]+)/-/edit") { c ->
        val u = c.systemUser()
        u.email = c.str("email")
        store.roles[u.identity] = c.str("role")
        json(userJson(u))
    }
    route("POST", "/settings/system/users/([^/]+)/-/status") { c ->
        val u = c.systemUser()
        if (c.str("status") == "suspended") store.suspended += u.identity else store.suspended -= u.identity
        json(userJson(u))
    }
    route("POST", "/settings/system/users/([^/]+)/-/delete") { c ->
        val u = c.systemUser()
        if (u.identity == c.requireUser().identity) throw StubServer.HttpError(400, "You can't delete yourself")
        users.remove(u.identity)
        sessions.values.removeAll { it == u.identity }
        ok()
    }
    route("GET", "/settings/system/users/([^/]+)/sessions") { c -> json(mapOf("sessions" to sessionsOf(c.systemUser().identity, cookieOf(c)))) }
    route("POST", "/settings/system/users/([^/]+)/sessions/([^/]+)/-/revoke") { c ->
        revoke(c.systemUser().identity, c.groups[1])
        ok()
    }

    route("GET", "/settings/replication") { c ->
        val (_, a) = c.account()
        json(mapOf("links" to a.links, "hosts" to a.hosts, "username" to a.username, "peer" to store.peer, "fingerprint" to a.fingerprint))
    }
    fun StubServer.Call.link(a: SettingsStore.Account) = a.links.firstOrNull { it["peer"] == groups[0] } ?: throw StubServer.HttpError(404, "No such link")
    route("POST", "/settings/replication/links/([^/]+)/-/approve") { c ->
        val (_, a) = c.account()
        val link = c.link(a)
        c.requireStepUp()
        a.links.remove(link)
        a.hosts += mapOf("peer" to link["peer"]!!, "address" to link["name"]!!, "online" to true)
        ok()
    }
    route("POST", "/settings/replication/links/([^/]+)/-/deny") { c ->
        val (_, a) = c.account()
        a.links.remove(c.link(a))
        ok()
    }
    route("POST", "/settings/replication/hosts/([^/]+)/-/forget") { c ->
        val (_, a) = c.account()
        if (!a.hosts.removeIf { it["peer"] == c.groups[0] }) throw StubServer.HttpError(404, "No such host")
        ok()
    }
    route("POST", "/settings/replication/-/leave") { c ->
        val (_, a) = c.account()
        c.requireStepUp()
        if (a.hosts.isEmpty()) throw StubServer.HttpError(400, "No other server holds your account")
        a.left = true
        ok()
    }

    route("GET", "/settings/system/replication") { c ->
        c.requireUser()
        json(
            mapOf(
                "peer" to store.peer, "fingerprint" to store.fingerprint, "addresses" to store.addresses, "pair" to store.pair,
                "joins" to store.joins, "bootstrap" to store.bootstrap.map { mapOf("peer" to it.key, "done" to it.value) },
            ),
        )
    }
    route("POST", "/settings/system/replication/joins/([^/]+)/-/approve") { c ->
        c.requireUser()
        val join = store.joins.firstOrNull { it["peer"] == c.groups[0] } ?: throw StubServer.HttpError(404, "No such join")
        c.requireStepUp()
        store.joins.remove(join)
        store.pair += mapOf("peer" to join["peer"]!!, "address" to join["address"]!!)
        store.bootstrap[join["peer"] as String] = false
        ok()
    }
    route("POST", "/settings/system/replication/joins/([^/]+)/-/deny") { c ->
        c.requireUser()
        if (!store.joins.removeIf { it["peer"] == c.groups[0] }) throw StubServer.HttpError(404, "No such join")
        ok()
    }
    route("POST", "/settings/system/replication/pair/([^/]+)/-/remove") { c ->
        c.requireUser()
        c.requireStepUp()
        if (!store.pair.removeIf { it["peer"] == c.groups[0] }) throw StubServer.HttpError(404, "Not paired")
        store.bootstrap.remove(c.groups[0])
        ok()
    }
}

/** A test's own call: an app files a notification topic for [identity], unassigned. */
fun StubServer.addTopic(identity: String, app: String, topic: String, label: String) {
    settings.of(identity).topics += mutableMapOf("app" to app, "topic" to topic, "label" to label, "category" to null)
}
