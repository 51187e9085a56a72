// The settings app's routes on the stand-in server: the account (identity, directory listing, a data
// archive, closing), sign-in methods (authenticator codes kept in `Mfa` like the auth routes; passkeys
// only listed, since creating one needs the platform), step-up by e-mail or authenticator code, a plain
// OAuth provider page for links, connected accounts (plain stand-ins of an AI service, which takes keys
// starting "sk-", and of mail, whose codes are kept rather than sent), documents, domains (a domain
// verifies once a test's own call says its record is published), interests over a small topic list,
// and notification categories, whose test posts a real notification.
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
    }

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
        "methods" to a.methods, "totp" to (auth.mfa[u.email] != null), "passkeys" to a.passkeys,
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
        val (_, a) = c.account()
        a.pendingTotp = code()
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
        MockResponse.Builder().code(302).addHeader("Location", "mochi://oauth-link?provider=$provider").build()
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
        auth.emailCodes[u.email] = code()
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
        if (type == "email") store.mailCodes[id] = code()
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
        store.mailCodes[acct["id"] as String] = code()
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
}

/** A test's own call: an app files a notification topic for [identity], unassigned. */
fun StubServer.addTopic(identity: String, app: String, topic: String, label: String) {
    settings.of(identity).topics += mutableMapOf("app" to app, "topic" to topic, "label" to label, "category" to null)
}
