/*
 * Data shapes for the settings app's server replies, read by the Gson instance that
 * SettingsRetrofitModule hands to Retrofit. Every constructor parameter has a default, so Kotlin
 * also gives each class a no-argument constructor. Gson builds objects through it, and any key a
 * reply omits keeps its default rather than becoming null. Lists arrive wrapped in the *Response
 * classes, whose property names are the JSON keys; for example, SessionsResponse holds a sessions
 * array. AccountViewModel reads Identity from AccountApi, and the connected-accounts screen reads
 * ConnectedAccount and AccountProvider.
 */
package org.telvara.settings.api

import com.google.gson.annotations.SerializedName
import org.telvara.android.auth.StepUpResult

/**
 * The default Identity() is what the account screen shows before the first load answers: empty
 * name, username, fingerprint and identity, with the directory switch off.
 */
data class Identity(
    val identity: String = "",
    val name: String = "",
    val username: String = "",
    val fingerprint: String = "",
    val directory: Boolean = false,
    val created: Long = 0,
)

data class Passkey(val name: String = "", val created: Long = 0)

/** Each sign-in method's state ("required", "optional" or "disabled"), passkeys, linked providers, recovery codes left. */
data class LoginMethods(
    val methods: Map<String, String> = emptyMap(),
    val totp: Boolean = false,
    val passkeys: List<Passkey> = emptyList(),
    val providers: List<String> = emptyList(),
    val linked: List<String> = emptyList(),
    val recovery: Int = 0,
)

data class TotpSetup(val secret: String = "", val url: String = "")

data class UrlResponse(val url: String = "")

data class CodesResponse(val codes: List<String> = emptyList())

data class StepUpMethods(val methods: List<String> = emptyList(), val providers: List<String> = emptyList())

/**
 * Both fields are nullable, so a reply that omits either one leaves it null rather than empty.
 */
data class StepUpResponse(val token: String? = null, val remaining: List<String>? = null) {
    /**
     * Passes token and remaining to the core's StepUpResult exactly as read, nulls included.
     */
    fun result() = StepUpResult(token, remaining)
}

/**
 * The accounts row reads status as "pending", "verified" or "expired" and shows any other value as
 * connected. A default of "ai" adds the AI-default chip, and the keys of settings become the
 * fields of the settings dialog, in map order.
 */
data class ConnectedAccount(
    val id: String = "",
    val type: String = "",
    val name: String = "",
    val identifier: String = "",
    val status: String = "",
    val default: String? = null,
    val notify: Boolean = false,
    val settings: Map<String, String> = emptyMap(),
)

/** A kind of account that can be connected, and the fields that adding one asks for. */
data class AccountProvider(val type: String = "", val label: String = "", val fields: List<String> = emptyList(), val verify: Boolean = false)

/**
 * providers feeds the add dialog's buttons and lets each row turn an account's type into a label.
 * A type with no matching provider is shown as the raw type.
 */
data class ConnectedAccountsResponse(val accounts: List<ConnectedAccount> = emptyList(), val providers: List<AccountProvider> = emptyList())

data class Document(val id: String = "", val title: String = "", val body: String = "")

data class Domain(val domain: String = "", val verified: Boolean = false, val token: String = "", val tls: Boolean = false)

data class Delegation(val id: String = "", val domain: String = "", val path: String = "", val owner: String = "")

/**
 * method and enabled default to "app" and true, so a route that omits them reads with method "app"
 * and enabled.
 */
data class DomainRoute(
    val id: String = "",
    val domain: String = "",
    val path: String = "",
    val method: String = "app",
    val target: String = "",
    val priority: Int = 0,
    val enabled: Boolean = true,
)

data class DomainsResponse(
    val domains: List<Domain> = emptyList(),
    val delegations: List<Delegation> = emptyList(),
    val routes: List<DomainRoute> = emptyList(),
)

data class Interest(val qid: String = "", val label: String = "", val weight: Int = 0)

data class InterestsResponse(val interests: List<Interest> = emptyList(), val summary: String = "")

data class InterestsSearchResponse(val results: List<Interest> = emptyList())

data class NotifCategory(val id: Long = 0, val label: String = "", val destinations: List<String> = emptyList())

/**
 * category is nullable, unlike NotifCategory.id, so a topic whose reply gives no category carries
 * null.
 */
data class NotifTopic(val app: String = "", val topic: String = "", val label: String = "", val category: Long? = null)

data class NotifDestination(val id: String = "", val label: String = "")

data class NotificationPrefsResponse(
    val categories: List<NotifCategory> = emptyList(),
    val available: List<NotifDestination> = emptyList(),
    val topics: List<NotifTopic> = emptyList(),
)

/**
 * ok defaults to true, so a reply without an "ok" key reads as success. The annotation names the
 * same "message" key that Gson would use anyway.
 */
data class OkResponse(val ok: Boolean = true, @SerializedName("message") val message: String? = null)

data class Session(val id: String = "", val agent: String = "", val address: String = "", val accessed: Long = 0, val current: Boolean = false)

data class SessionsResponse(val sessions: List<Session> = emptyList())

data class ApiToken(val id: String = "", val name: String = "", val scopes: List<String> = emptyList(), val created: Long = 0, val expires: Long = 0)

data class TokensResponse(val tokens: List<ApiToken> = emptyList())

/** A new token; its [secret] is shown this once. */
data class TokenCreated(val token: ApiToken = ApiToken(), val secret: String = "")

data class SystemDocument(val language: String = "", val body: String = "", val customised: Boolean = false, val edited: Long = 0)

data class SystemDocumentsResponse(val languages: List<String> = emptyList(), val documents: List<SystemDocument> = emptyList())

/**
 * section falls back to "other" when the reply gives none.
 */
data class SystemSetting(val name: String = "", val value: String = "", val default: String = "", val section: String = "other")

data class SystemSettingsResponse(val settings: List<SystemSetting> = emptyList())

data class SystemStatus(
    val version: String = "",
    val started: Long = 0,
    val users: Int = 0,
    val entities: Int = 0,
    val peers: Int = 0,
    val update: String? = null,
)

/**
 * role and status default to "user" and "active" when the reply omits them.
 */
data class SystemUser(
    val id: String = "",
    val username: String = "",
    val email: String = "",
    val role: String = "user",
    val status: String = "active",
    val last: Long = 0,
)

/**
 * count is read from the reply separately from the users list, and nothing here ties it to that
 * list's size.
 */
data class SystemUsersResponse(val users: List<SystemUser> = emptyList(), val count: Int = 0)

data class ReplicationLink(val peer: String = "", val name: String = "", val created: Long = 0)

data class ReplicationHost(val peer: String = "", val address: String = "", val online: Boolean = false)

data class ReplicationResponse(
    val links: List<ReplicationLink> = emptyList(),
    val hosts: List<ReplicationHost> = emptyList(),
    val username: String = "",
    val peer: String = "",
    val fingerprint: String = "",
)

data class PendingJoin(val id: String = "", val peer: String = "", val address: String = "")

data class PairMember(val peer: String = "", val address: String = "")

/** How far this server has copied a pair member's data. */
data class BootstrapEntry(val peer: String = "", val done: Boolean = false)

data class SystemReplicationResponse(
    val peer: String = "",
    val fingerprint: String = "",
    val addresses: List<String> = emptyList(),
    val pair: List<PairMember> = emptyList(),
    val joins: List<PendingJoin> = emptyList(),
    val bootstrap: List<BootstrapEntry> = emptyList(),
)
