// The staff app's routes on the stand-in server, acting on the market's store (MarketRoutes.kt):
// roles, account standing, listing moderation, appeals, reports, disputes, reviews, categories,
// team, settings and the audit trail, all in memory; the provider keys in the settings are kept by the
// payment stand-in (PaymentRoutes.kt). No one is staff until a test's own call
// (`staff.roles[identity] = role`) says so. Refunds are recorded in the payment stand-in; nothing
// is charged or paid out. Each change is told to every staff member's live socket.
package org.telvara.stubs

import com.google.gson.JsonObject
import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.ok
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class StaffStore {
    class Audit(val kind: String, val id: String, val title: String, val action: String, val actor: String, val created: Long)

    /** A buyer's dispute of an order, as the payment provider or the buyer raised it. */
    class Dispute(val id: String, val order: String, val reason: String) {
        @Volatile var status = "open"
    }

    class Category(val id: Long, var slug: String, var position: Int, var physical: Boolean, var digital: Boolean, var active: Boolean)

    /** Staff role by identity ("admin", "moderator", "support"). */
    val roles = ConcurrentHashMap<String, String>()
    val standing = ConcurrentHashMap<String, String>()
    val moderation = ConcurrentHashMap<Long, String>()
    val appeals = ConcurrentHashMap<Long, String>()
    val reports = ConcurrentHashMap<Int, String>()
    val reviews = ConcurrentHashMap<String, String>()
    val disputes = CopyOnWriteArrayList<Dispute>()
    val categories = ConcurrentHashMap<Long, Category>()
    val audit = CopyOnWriteArrayList<Audit>()
    val config = JsonObject().apply {
        addProperty("fee", 5.0)
        addProperty("hold", 7)
        addProperty("reviewWindow", 30)
        addProperty("autoApprove", true)
    }
}

private val staffStores = Collections.synchronizedMap(WeakHashMap<StubServer, StaffStore>())

val StubServer.staff: StaffStore get() = staffStores.getOrPut(this) { StaffStore() }

/** A test's own call: the buyer of [order] disputes it. */
fun StubServer.openDispute(order: MarketStore.Order, reason: String) = StaffStore.Dispute(newId("d"), order.id, reason).also { staff.disputes += it }

private const val STAFF_PAGE = 20

fun StubServer.installStaff() {
    val store = staff
    val market = market
    fun now() = System.currentTimeMillis() / 1000
    fun name(identity: String) = users[identity]?.name ?: identity
    fun StubServer.Call.staffer(admin: Boolean = false): StubServer.User {
        val user = requireUser()
        val role = store.roles[user.identity] ?: throw StubServer.HttpError(403, "Not staff")
        if (admin && role != "admin") throw StubServer.HttpError(403, "Admins only")
        return user
    }
    fun StubServer.Call.param(name: String) = query(name)?.takeIf { it.isNotBlank() }
    fun StubServer.Call.field(name: String) = json()[name]?.takeIf { !it.isJsonNull }?.asString.orEmpty()
    fun <T> page(items: List<T>, call: StubServer.Call, key: String): Map<String, Any> {
        val p = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return mapOf(key to items.drop((p - 1) * STAFF_PAGE).take(STAFF_PAGE), "hasMore" to (items.size > p * STAFF_PAGE))
    }

    /** Records one change and tells every staff member's live socket. */
    fun record(kind: String, id: String, title: String, action: String, actor: String) {
        store.audit += StaffStore.Audit(kind, id, title, action, actor, now())
        store.roles.keys.forEach { push(it, mapOf("type" to "staff", "data" to mapOf("kind" to kind, "id" to id))) }
    }

    fun paid(o: MarketStore.Order) = payments.sessions[o.payment]?.paid == true
    fun orderOf(id: String) = market.orders.firstOrNull { it.id == id } ?: throw StubServer.HttpError(404, "Order not found")
    fun listingOf(id: String) = market.listings[id.toLongOrNull()] ?: throw StubServer.HttpError(404, "Listing not found")
    fun accountJson(identity: String) = mapOf(
        "id" to identity,
        "name" to name(identity),
        "status" to (store.standing[identity] ?: "active"),
        "seller" to market.account(identity).seller,
        "sales" to market.orders.count { o -> paid(o) && market.listings[o.listing]?.seller == identity },
    )
    fun listingJson(l: MarketStore.Listing) = mapOf(
        "id" to l.id, "title" to l.str("title"), "seller" to l.seller, "sellerName" to name(l.seller), "status" to l.status,
        "moderation" to (store.moderation[l.id] ?: "auto_approved"),
    )
    fun reportJson(i: Int, r: MarketStore.Report) = mapOf(
        "id" to i.toString(), "type" to "listing", "target" to r.listing.toString(), "targetName" to market.listings[r.listing]?.str("title").orEmpty(),
        "reason" to r.reason, "details" to r.details, "reporterName" to name(r.reporter), "status" to (store.reports[i] ?: "pending"),
    )
    fun disputeJson(d: StaffStore.Dispute): Map<String, Any?> {
        val o = orderOf(d.order)
        val l = market.listings[o.listing]
        return mapOf(
            "id" to d.id, "order" to o.id, "title" to l?.str("title").orEmpty(), "reason" to d.reason, "total" to o.amount,
            "currency" to (l?.str("currency") ?: "gbp"), "refunded" to (payments.refunds[o.payment] ?: 0L), "status" to d.status,
        )
    }
    fun categoryJson(c: Pair<Long, String>): Map<String, Any?> {
        val extra = store.categories[c.first]
        return mapOf(
            "id" to c.first, "name" to c.second, "slug" to (extra?.slug ?: c.second.lowercase().replace(' ', '-')), "position" to (extra?.position ?: 0),
            "physical" to (extra?.physical ?: true), "digital" to (extra?.digital ?: true), "active" to (extra?.active ?: true),
        )
    }
    fun pendingAppeals() = market.listings.values.toList().filter { it.appeal != null && store.appeals[it.id] == null }

    route("GET", "/staff/-/role") { call -> json(mapOf("role" to store.roles[call.requireUser().identity])) }

    route("GET", "/staff/-/user/([^/]+)/asset/avatar") { call -> avatar(call.groups[0]) }

    route("GET", "/staff/dashboard") { call ->
        call.staffer()
        val orders = market.orders.filter { it.kind == "order" }
        val kpis = mapOf(
            "revenue" to orders.filter(::paid).sumOf { it.amount - (payments.refunds[it.payment] ?: 0) },
            "orders" to orders.size,
            "buyers" to orders.map { it.buyer }.distinct().size,
            "sellers" to market.accounts.values.count { it.seller },
            "activeListings" to market.listings.values.toList().count { it.status == "active" },
            "openDisputes" to store.disputes.count { it.status == "open" },
            "pendingModeration" to market.reports.indices.count { store.reports[it] == null } + pendingAppeals().size,
        )
        fun row(id: Any, title: String, detail: String, status: String, created: Long = 0) =
            mapOf("id" to id.toString(), "title" to title, "detail" to detail, "status" to status, "created" to created)
        val rows = when (call.query("tab")) {
            "signups" -> users.values.map { row(it.identity, it.name, it.email, store.standing[it.identity] ?: "active") }
            "listings" -> market.listings.values.toList().reversed().map { row(it.id, it.str("title"), name(it.seller), it.status, it.created) }
            "moderation" -> market.reports.mapIndexed { i, r -> i to r }.filter { store.reports[it.first] == null }
                .map { (i, r) -> row(i, market.listings[r.listing]?.str("title").orEmpty(), r.reason, "pending") }
            "audit" -> store.audit.reversed().map { row(it.id, "${it.action}: ${it.title}", name(it.actor), it.kind, it.created) }
            else -> orders.reversed().map { o ->
                row(o.id, market.listings[o.listing]?.str("title").orEmpty(), "${name(o.buyer)} · ${o.amount}", if (paid(o)) "paid" else "pending")
            }
        }
        json(mapOf("kpis" to kpis, "rows" to rows))
    }

    route("GET", "/staff/accounts") { call ->
        call.staffer()
        val query = call.param("query")?.lowercase()
        val found = users.values.filter { u ->
            (query == null || listOf(u.identity, u.name, u.email).any { it.lowercase().contains(query) }) &&
                (call.param("status") == null || (store.standing[u.identity] ?: "active") == call.param("status")) &&
                (call.param("seller") == null || market.account(u.identity).seller.toString() == call.param("seller"))
        }.sortedBy { it.name }
        json(page(found.map { accountJson(it.identity) }, call, "accounts"))
    }

    route("POST", "/staff/accounts/([^/]+)/-/(suspend|unsuspend|ban|unban)") { call ->
        val user = call.staffer()
        val (id, action) = call.groups
        val target = users[id] ?: throw StubServer.HttpError(404, "Account not found")
        val now = store.standing[id] ?: "active"
        val allowed = when (action) {
            "suspend" -> now == "active"
            "unsuspend" -> now == "suspended"
            "ban" -> now != "banned"
            else -> now == "banned"
        }
        if (!allowed) throw StubServer.HttpError(400, "The account is $now")
        if (action.startsWith("un")) store.standing.remove(id) else store.standing[id] = if (action == "ban") "banned" else "suspended"
        record("account", id, target.name, action, user.identity)
        ok()
    }

    route("GET", "/staff/listings") { call ->
        call.staffer()
        val query = call.param("query")?.lowercase()
        val found = market.listings.values.toList().filter { l ->
            (query == null || l.str("title").lowercase().contains(query)) &&
                (call.param("status") == null || l.status == call.param("status")) &&
                (call.param("moderation") == null || (store.moderation[l.id] ?: "auto_approved") == call.param("moderation"))
        }
        json(mapOf("listings" to found.map(::listingJson), "total" to found.size))
    }

    route("POST", "/staff/listings/(\\d+)/-/(approve|reject|remove)") { call ->
        val user = call.staffer()
        val l = listingOf(call.groups[0])
        when (call.groups[1]) {
            "approve" -> {
                l.status = "active"
                store.moderation[l.id] = "manual"
            }
            "reject" -> {
                l.status = "rejected"
                store.moderation[l.id] = "rejected"
            }
            else -> l.status = "removed"
        }
        l.audit += MarketStore.Audit(call.groups[1], user.identity, now())
        record("listing", l.id.toString(), l.str("title"), call.groups[1], user.identity)
        ok()
    }

    route("GET", "/staff/appeals") { call ->
        call.staffer()
        json(mapOf("appeals" to market.listings.values.toList().filter { it.appeal != null }.map { l ->
            mapOf("id" to l.id.toString(), "listing" to l.id, "title" to l.str("title"), "reason" to l.appeal, "status" to (store.appeals[l.id] ?: "pending"))
        }))
    }

    route("POST", "/staff/appeals/(\\d+)/-/decide") { call ->
        val user = call.staffer()
        val l = listingOf(call.groups[0])
        if (l.appeal == null || store.appeals[l.id] != null) throw StubServer.HttpError(400, "No appeal to decide")
        val decision = call.field("decision").takeIf { it == "upheld" || it == "denied" } ?: throw StubServer.HttpError(400, "Decide upheld or denied")
        store.appeals[l.id] = decision
        if (decision == "upheld") l.status = "active"
        l.audit += MarketStore.Audit("appeal_$decision", user.identity, now())
        record("appeal", l.id.toString(), l.str("title"), "appeal_$decision", user.identity)
        ok()
    }

    route("GET", "/staff/reports") { call ->
        call.staffer()
        val all = market.reports.mapIndexed { i, r -> reportJson(i, r) }
        json(mapOf("reports" to all.filter { r -> listOf("status", "type").all { call.param(it) == null || r[it] == call.param(it) } }))
    }

    route("POST", "/staff/reports/(\\d+)/-/act") { call ->
        val user = call.staffer()
        val i = call.groups[0].toInt()
        val r = market.reports.getOrNull(i) ?: throw StubServer.HttpError(404, "Report not found")
        if (store.reports[i] != null) throw StubServer.HttpError(400, "Already handled")
        val action = call.field("action")
        val l = market.listings[r.listing]
        when (action) {
            "dismiss", "warn" -> {}
            "remove" -> l?.status = "removed"
            "suspend" -> l?.let { store.standing[it.seller] = "suspended" }
            "ban" -> l?.let { store.standing[it.seller] = "banned" }
            else -> throw StubServer.HttpError(400, "Unknown action")
        }
        store.reports[i] = if (action == "dismiss") "dismissed" else "actioned"
        record("report", i.toString(), l?.str("title").orEmpty(), "report_$action", user.identity)
        if (l != null && action != "dismiss") record("listing", l.id.toString(), l.str("title"), "report_$action", user.identity)
        ok()
    }

    route("GET", "/staff/disputes") { call ->
        call.staffer()
        json(mapOf("disputes" to store.disputes.map(::disputeJson).filter { call.param("status") == null || it["status"] == call.param("status") }))
    }

    route("POST", "/staff/disputes/([^/]+)/-/resolve") { call ->
        val user = call.staffer()
        val d = store.disputes.firstOrNull { it.id == call.groups[0] } ?: throw StubServer.HttpError(404, "Dispute not found")
        if (d.status != "open") throw StubServer.HttpError(400, "Already resolved")
        val o = orderOf(d.order)
        val resolution = call.field("resolution").takeIf { it == "buyer" || it == "seller" } ?: throw StubServer.HttpError(400, "Resolve for buyer or seller")
        val refund = call.field("refund").ifEmpty { "0" }.toLongOrNull()?.takeIf { it >= 0 } ?: throw StubServer.HttpError(400, "Bad refund")
        if (refund > o.amount - (payments.refunds[o.payment] ?: 0)) throw StubServer.HttpError(400, "Refund exceeds the order total")
        if (refund > 0) payments.refunds.merge(o.payment, refund, Long::plus)
        d.status = "resolved_$resolution"
        record("dispute", d.id, market.listings[o.listing]?.str("title").orEmpty(), "dispute_resolved_$resolution", user.identity)
        record("order", o.id, market.listings[o.listing]?.str("title").orEmpty(), if (refund > 0) "refunded $refund" else "dispute_resolved_$resolution", user.identity)
        ok()
    }

    route("GET", "/staff/reviews") { call ->
        call.staffer()
        val all = market.reviews.map { r ->
            mapOf(
                "id" to r.id, "reviewerName" to name(r.reviewer), "subjectName" to name(r.seller), "rating" to r.rating, "text" to r.text,
                "status" to (store.reviews[r.id] ?: "published"),
            )
        }.filter { call.param("status") == null || it["status"] == call.param("status") }
        json(page(all, call, "reviews"))
    }

    route("POST", "/staff/reviews/([^/]+)/-/(hide|restore|remove)") { call ->
        val user = call.staffer()
        val r = market.reviews.firstOrNull { it.id == call.groups[0] } ?: throw StubServer.HttpError(404, "Review not found")
        when (call.groups[1]) {
            "hide" -> store.reviews[r.id] = "hidden"
            "restore" -> store.reviews.remove(r.id)
            else -> store.reviews[r.id] = "removed"
        }
        record("review", r.id, r.text.take(40), "review_${call.groups[1]}", user.identity)
        ok()
    }

    route("GET", "/staff/moderation") { call ->
        call.staffer()
        val entries = store.audit.filter { it.kind == "listing" && (call.param("listing") == null || it.id == call.param("listing")) }.reversed()
        json(page(entries.mapIndexed { i, a -> mapOf("id" to i.toString(), "listing" to a.id, "title" to a.title, "action" to a.action, "actorName" to name(a.actor), "created" to a.created) }, call, "entries"))
    }

    route("GET", "/staff/categories") { call ->
        call.staffer()
        json(mapOf("categories" to market.categories.map(::categoryJson)))
    }

    fun saveCategory(id: Long, body: JsonObject) {
        val name = body["name"]?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Give a name") }
        val i = market.categories.indexOfFirst { it.first == id }
        if (i < 0) market.categories += id to name else market.categories[i] = id to name
        store.categories[id] = StaffStore.Category(
            id, body["slug"]?.asString.orEmpty().ifBlank { name.lowercase().replace(' ', '-') }, body["position"]?.asInt ?: 0,
            body["physical"]?.asBoolean ?: true, body["digital"]?.asBoolean ?: true, body["active"]?.asBoolean ?: true,
        )
    }

    route("POST", "/staff/categories/create") { call ->
        val user = call.staffer()
        val id = newId().toLong()
        saveCategory(id, call.json())
        record("category", id.toString(), call.field("name"), "category_created", user.identity)
        json(categoryJson(market.categories.first { it.first == id }))
    }

    route("POST", "/staff/categories/(\\d+)/-/(edit|delete)") { call ->
        val user = call.staffer()
        val id = call.groups[0].toLong()
        val c = market.categories.firstOrNull { it.first == id } ?: throw StubServer.HttpError(404, "Category not found")
        if (call.groups[1] == "delete") {
            if (market.listings.values.toList().any { it.long("category") == id }) throw StubServer.HttpError(400, "The category has listings")
            market.categories.remove(c)
            store.categories.remove(id)
            record("category", id.toString(), c.second, "category_deleted", user.identity)
            return@route ok()
        }
        saveCategory(id, call.json())
        record("category", id.toString(), call.field("name"), "category_updated", user.identity)
        json(categoryJson(market.categories.first { it.first == id }))
    }

    route("GET", "/staff/team") { call ->
        call.staffer()
        json(mapOf("members" to store.roles.entries.sortedBy { name(it.key) }.map { mapOf("id" to it.key, "name" to name(it.key), "role" to it.value) }))
    }

    route("GET", "/staff/directory") { call ->
        call.staffer()
        val q = call.query("search").orEmpty().lowercase()
        json(mapOf("results" to users.values.filter { q.isNotBlank() && (it.name.lowercase().contains(q) || it.identity.lowercase().contains(q)) }
            .map { mapOf("id" to it.identity, "name" to it.name) }))
    }

    fun StubServer.Call.role() = field("role").takeIf { it in listOf("admin", "moderator", "support") } ?: throw StubServer.HttpError(400, "Unknown role")

    route("POST", "/staff/team/add") { call ->
        val user = call.staffer(admin = true)
        val member = call.field("member").takeIf { users.containsKey(it) } ?: throw StubServer.HttpError(404, "No such person")
        if (store.roles.containsKey(member)) throw StubServer.HttpError(400, "Already on the team")
        store.roles[member] = call.role()
        record("team", member, name(member), "team_added", user.identity)
        ok()
    }

    route("POST", "/staff/team/([^/]+)/-/(role|remove)") { call ->
        val user = call.staffer(admin = true)
        val member = call.groups[0].takeIf { store.roles.containsKey(it) } ?: throw StubServer.HttpError(404, "Not on the team")
        if (member == user.identity) throw StubServer.HttpError(400, "You cannot change your own role")
        if (call.groups[1] == "remove") store.roles.remove(member) else store.roles[member] = call.role()
        record("team", member, name(member), "team_${call.groups[1]}", user.identity)
        ok()
    }

    val keyNames = listOf("stripePublishable", "stripeSecret", "stripeOauthClient")
    fun config() = store.config.deepCopy().apply { keyNames.forEach { addProperty(it, payments.keys[it].orEmpty()) } }

    route("GET", "/staff/config") { call ->
        call.staffer()
        json(config())
    }

    route("POST", "/staff/config") { call ->
        val user = call.staffer(admin = true)
        val body = call.json()
        listOf("fee", "hold", "reviewWindow", "autoApprove").forEach { k -> body[k]?.let { store.config.add(k, it) } }
        keyNames.forEach { k -> body[k]?.asString?.let { payments.keys[k] = it } }
        record("config", "market", "config", "config_saved", user.identity)
        json(config())
    }

    route("GET", "/staff/audit/([^/]+)/([^/]+)") { call ->
        call.staffer()
        json(mapOf("events" to store.audit.filter { it.kind == call.groups[0] && it.id == call.groups[1] }.reversed()
            .map { mapOf("action" to it.action, "actorName" to name(it.actor), "created" to it.created) }))
    }
}
