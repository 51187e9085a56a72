// The market's routes on the stand-in server: listings (drafts, publish, search, bids, photos and
// assets), saved lists, reports and appeals, orders and subscriptions (purchases and sales: ship,
// refund, dispute with evidence, review; fee lines from the rates below), all in memory. Payment goes
// through the payment stand-in (PaymentRoutes.kt): orders and subscriptions stay unpaid and sellers
// unconnected unless a test's own call says otherwise.
package org.telvara.stubs

import com.google.gson.JsonObject
import mockwebserver3.MockResponse
import okhttp3.MultipartReader
import okio.Buffer
import okio.ByteString
import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.ok
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MarketStore {
    class File(val id: String, val filename: String, val mime: String, val data: ByteString?, val url: String = "")

    class Bid(val bidder: String, val amount: Long, val ceiling: Long, val created: Long)

    class Audit(val action: String, val actor: String, val timestamp: Long)

    /** A listing: its editable fields as the app sends them, and what the server keeps beside them. */
    class Listing(val id: Long, val seller: String, val data: JsonObject) {
        @Volatile var status = "draft"
        @Volatile var created = System.currentTimeMillis() / 1000
        @Volatile var winner: String? = null
        @Volatile var appeal: String? = null
        val photos = CopyOnWriteArrayList<File>()
        val assets = CopyOnWriteArrayList<File>()
        val bids = CopyOnWriteArrayList<Bid>()
        val audit = CopyOnWriteArrayList<Audit>()

        fun str(name: String) = data[name]?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        fun long(name: String) = data[name]?.takeIf { !it.isJsonNull }?.asLong ?: 0
        fun flag(name: String) = data[name]?.takeIf { !it.isJsonNull }?.asBoolean ?: false
        fun tags() = data.getAsJsonArray("tags")?.map { it.asString }.orEmpty()
        fun zones() = data.getAsJsonArray("zones")?.map { it.asJsonObject }.orEmpty()
    }

    class Account(@Volatile var active: Boolean = false, @Volatile var seller: Boolean = false) {
        @Volatile var biography = ""
        @Volatile var settings = JsonObject()
        val since = System.currentTimeMillis() / 1000
    }

    class Report(val listing: Long, val reporter: String, val reason: String, val details: String)

    /** An order or subscription; [payment] is its payment-stand-in session. */
    class Order(val id: String, val kind: String, val listing: Long, val buyer: String, val amount: Long, val fields: Map<String, String>, val payment: String) {
        /** A paid subscription's state: active, paused or cancelled. */
        @Volatile var state = "active"
        val created = System.currentTimeMillis() / 1000
        @Volatile var shipped = 0L
        @Volatile var completed = 0L
        @Volatile var carrier = ""
        @Volatile var tracking = ""
        val refunds = CopyOnWriteArrayList<Refund>()
        @Volatile var dispute: Dispute? = null
        val audit = CopyOnWriteArrayList<Audit>()
    }

    /** A refund the buyer asked for ("requested") or the seller made ("refunded"). */
    class Refund(val amount: Long, val reason: String, val details: String, val status: String, val created: Long)

    class Dispute(val reason: String, val details: String, val due: Long) {
        @Volatile var status = "open"
        @Volatile var response = ""
        val evidence = CopyOnWriteArrayList<File>()
    }

    class Message(val id: String, val sender: String, val body: String, val created: Long)

    /** A listing's conversation between its seller and one buyer. */
    class Thread(val id: Long, val listing: Long, val buyer: String, val seller: String) {
        val messages = CopyOnWriteArrayList<Message>()
        val key get() = "market-thread-$id"
    }

    class Review(val id: String, val seller: String, val reviewer: String, val rating: Int, val text: String, @Volatile var response: String = "", val listing: Long = 0, val order: String = "")

    val accounts = ConcurrentHashMap<String, Account>()
    val categories = CopyOnWriteArrayList<Pair<Long, String>>()
    val listings: MutableMap<Long, Listing> = Collections.synchronizedMap(LinkedHashMap())
    val saved = ConcurrentHashMap<String, MutableSet<Long>>()
    val reports = CopyOnWriteArrayList<Report>()
    val orders = CopyOnWriteArrayList<Order>()
    val reviews = CopyOnWriteArrayList<Review>()
    val threads = ConcurrentHashMap<Long, Thread>()

    fun account(identity: String) = accounts.getOrPut(identity) { Account() }
}

private val marketStores = Collections.synchronizedMap(WeakHashMap<StubServer, MarketStore>())

val StubServer.market: MarketStore get() = marketStores.getOrPut(this) { MarketStore() }

/** The least a card payment may be, in minor units, as the payment provider has it. */
private val PROVIDER_MINIMUMS = mapOf("gbp" to 30L, "usd" to 50L, "eur" to 50L, "jpy" to 50L)

/** Adds a message to a thread and sends it to the thread's live sockets, as a game socket's chat frame. */
fun StubServer.sendMarketMessage(thread: MarketStore.Thread, sender: String, body: String): MarketStore.Message {
    val message = MarketStore.Message(newId("m"), sender, body, System.currentTimeMillis() / 1000)
    thread.messages += message
    broadcastGame(thread.key, mapOf("type" to "message", "body" to body, "member" to sender, "name" to (users[sender]?.name ?: sender), "created" to message.created))
    return message
}

private const val PAGE = 20

/** The platform's cut and the payment processor's (a percentage plus a fixed part) of each sale. */
private const val PLATFORM_PERCENT = 5.0
private const val PROCESSOR_PERCENT = 1.5
private const val PROCESSOR_FIXED = 20L
private const val INCREMENT = 100L
private const val DAY = 86_400L

private val EDITABLE = listOf(
    "title", "description", "category", "condition", "type", "pricing", "currency", "price", "reserve", "instant",
    "interval", "duration", "pickup", "shipping", "download", "zones", "location", "tags",
)

fun StubServer.installMarket() {
    installPayments()
    val store = market
    fun name(identity: String) = users[identity]?.name ?: identity
    fun now() = System.currentTimeMillis() / 1000
    fun sales(seller: String) = store.orders.count { o -> o.kind == "order" && store.listings[o.listing]?.seller == seller && payments.sessions[o.payment]?.paid == true }

    fun auction(l: MarketStore.Listing): Map<String, Any?>? {
        if (l.str("pricing") != "auction") return null
        val high = l.bids.maxOfOrNull { it.amount } ?: 0
        return mapOf(
            "ends" to l.created + l.long("duration").coerceAtLeast(1) * DAY,
            "high" to high,
            "minimum" to if (high > 0) high + INCREMENT else maxOf(l.long("price"), INCREMENT),
            "winner" to l.winner,
        )
    }

    fun listingJson(l: MarketStore.Listing, viewer: String?): JsonObject = l.data.deepCopy().apply {
        addProperty("id", l.id)
        addProperty("seller", l.seller)
        addProperty("sellerName", name(l.seller))
        addProperty("status", l.status)
        addProperty("created", l.created)
        l.photos.firstOrNull()?.let { add("photo", JsonObject().apply { addProperty("id", it.id) }) }
        addProperty("saved", viewer != null && l.id in store.saved[viewer].orEmpty())
    }

    fun detailJson(l: MarketStore.Listing, viewer: String?): Map<String, Any?> {
        val reviews = store.reviews.filter { it.seller == l.seller }
        return mapOf(
            "listing" to listingJson(l, viewer),
            "seller" to mapOf(
                "id" to l.seller,
                "name" to name(l.seller),
                "rating" to if (reviews.isEmpty()) 0.0 else reviews.map { it.rating }.average(),
                "reviews" to reviews.size,
                "sales" to sales(l.seller),
                "onboarded" to if (l.seller in payments.connected) 1 else 0,
            ),
            "auction" to auction(l),
            "bids" to l.bids.sortedByDescending { it.amount }.map { mapOf("bidderName" to name(it.bidder), "amount" to it.amount, "created" to it.created) },
            "assets" to l.assets.map { mapOf("id" to it.id, "filename" to it.filename, "mime" to it.mime, "size" to (it.data?.size ?: 0)) },
            "photos" to l.photos.map { mapOf("id" to it.id) },
            "audit" to l.audit.map { mapOf("action" to it.action, "actorName" to name(it.actor), "timestamp" to it.timestamp) },
            "identity" to viewer,
        )
    }

    /** The listing the path names, as its viewer may see it: others see only what is live. */
    fun StubServer.Call.listing(): MarketStore.Listing {
        val l = store.listings[groups[0].toLongOrNull()] ?: throw StubServer.HttpError(404, "Listing not found")
        if (l.status !in listOf("active", "sold", "expired") && l.seller != user?.identity) throw StubServer.HttpError(404, "Listing not found")
        return l
    }

    fun StubServer.Call.own(): Pair<StubServer.User, MarketStore.Listing> {
        val user = requireUser()
        val l = listing()
        if (l.seller != user.identity) throw StubServer.HttpError(403, "Not your listing")
        return user to l
    }

    fun StubServer.Call.files(): List<MarketStore.File> {
        val type = request.headers["Content-Type"].orEmpty()
        val reader = MultipartReader(Buffer().write(request.body!!), type.substringAfter("boundary="))
        return generateSequence { reader.nextPart() }.map { part ->
            val filename = Regex("""filename="([^"]*)"""").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1).orEmpty()
            MarketStore.File(newId("f"), filename, part.headers["Content-Type"] ?: "application/octet-stream", part.body.readByteString())
        }.toList()
    }

    fun StubServer.Call.ids(name: String) = json().getAsJsonArray(name)?.map { it.asString }.orEmpty()

    fun reorder(files: MutableList<MarketStore.File>, order: List<String>) {
        val sorted = files.sortedBy { f -> order.indexOf(f.id).let { if (it < 0) Int.MAX_VALUE else it } }
        files.clear()
        files.addAll(sorted)
    }

    route("GET", "/market/categories") { json(mapOf("categories" to store.categories.map { mapOf("id" to it.first, "name" to it.second) })) }

    route("GET", "/market/account") { call ->
        val account = store.account(call.requireUser().identity)
        json(mapOf("active" to account.active, "seller" to account.seller))
    }

    route("POST", "/market/account/activate") { call ->
        val account = store.account(call.requireUser().identity)
        account.active = true
        json(mapOf("active" to account.active, "seller" to account.seller))
    }

    route("GET", "/market/search") { call ->
        val viewer = call.user?.identity
        val q = call.query("q").orEmpty().trim()
        fun param(name: String) = call.query(name)?.takeIf { it.isNotBlank() }
        val min = param("min")?.toDoubleOrNull()
        val max = param("max")?.toDoubleOrNull()
        var found = store.listings.values.toList().filter { l ->
            l.status == "active" &&
                (q.isEmpty() || l.str("title").contains(q, true) || l.str("description").contains(q, true)) &&
                (param("category") == null || l.long("category").toString() == param("category")) &&
                listOf("type", "condition", "pricing").all { f -> param(f) == null || l.str(f) == param(f) } &&
                (param("delivery") == null || l.flag(param("delivery")!!)) &&
                (min == null || l.long("price") >= min * 100) &&
                (max == null || l.long("price") <= max * 100) &&
                (param("tag") == null || l.tags().any { it.equals(param("tag"), true) })
        }
        found = when (param("sort")) {
            "price_low" -> found.sortedBy { it.long("price") }
            "price_high" -> found.sortedByDescending { it.long("price") }
            "rating" -> found.sortedByDescending { l -> store.reviews.filter { it.seller == l.seller }.map { it.rating }.average().takeIf { !it.isNaN() } ?: 0.0 }
            else -> found.sortedByDescending { it.created }
        }
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val from = (page - 1) * PAGE
        json(mapOf("listings" to found.drop(from).take(PAGE).map { listingJson(it, viewer) }, "hasMore" to (found.size > from + PAGE)))
    }

    route("GET", "/market/saved") { call ->
        val user = call.requireUser()
        val ids = store.saved[user.identity].orEmpty()
        json(mapOf("listings" to store.listings.values.toList().filter { it.id in ids && it.status == "active" }.map { listingJson(it, user.identity) }))
    }

    route("POST", "/market/(\\d+)/-/(save|unsave)") { call ->
        val user = call.requireUser()
        val l = call.listing()
        val set = store.saved.getOrPut(user.identity) { ConcurrentHashMap.newKeySet() }
        if (call.groups[1] == "save") set += l.id else set -= l.id
        ok()
    }

    route("GET", "/market/(\\d+)") { call -> json(detailJson(call.listing(), call.user?.identity)) }

    route("GET", "/market/user/([^/]+)/reviews") { call ->
        json(mapOf("reviews" to store.reviews.filter { it.seller == call.groups[0] }.map {
            mapOf("id" to it.id, "rating" to it.rating, "text" to it.text, "reviewerName" to name(it.reviewer), "response" to it.response)
        }))
    }

    route("POST", "/market/(\\d+)/-/report") { call ->
        val user = call.requireUser()
        val l = call.listing()
        val body = call.json()
        val reason = body["reason"]?.asString.orEmpty().ifBlank { throw StubServer.HttpError(400, "Give a reason") }
        store.reports += MarketStore.Report(l.id, user.identity, reason, body["details"]?.asString.orEmpty())
        ok()
    }

    // Each bidder bids up to their ceiling: a bid that a leader's ceiling covers is outbid at once,
    // and a bid at the instant price wins the auction.
    route("POST", "/market/(\\d+)/-/bid") { call ->
        val user = call.requireUser()
        val l = call.listing()
        val auction = auction(l) ?: throw StubServer.HttpError(400, "Not an auction")
        if (l.status != "active" || now() > auction["ends"] as Long) throw StubServer.HttpError(400, "The auction has ended")
        if (l.seller == user.identity) throw StubServer.HttpError(403, "You can't bid on your own listing")
        val body = call.json()
        val amount = body["amount"]?.asLong ?: 0
        if (amount < auction["minimum"] as Long) throw StubServer.HttpError(400, "Bid at least ${auction["minimum"]}")
        val ceiling = maxOf(amount, body["ceiling"]?.asLong ?: 0)
        val leader = l.bids.maxByOrNull { it.amount }
        l.bids += MarketStore.Bid(user.identity, amount, ceiling, now())
        if (leader != null && leader.bidder != user.identity && leader.ceiling >= amount) {
            l.bids += MarketStore.Bid(leader.bidder, minOf(leader.ceiling, amount + INCREMENT), leader.ceiling, now())
        }
        val instant = l.long("instant")
        if (instant > 0 && amount >= instant) {
            l.status = "sold"
            l.winner = user.identity
        }
        l.audit += MarketStore.Audit("bid", user.identity, now())
        json(detailJson(l, user.identity))
    }

    // A seller, or a buyer whose order is paid, may fetch an uploaded asset.
    route("GET", "/market/-/asset/([^/]+)") { call ->
        val user = call.requireUser()
        val (l, asset) = store.listings.values.toList().firstNotNullOfOrNull { l -> l.assets.firstOrNull { it.id == call.groups[0] }?.let { l to it } }
            ?: throw StubServer.HttpError(404, "Asset not found")
        val bought = store.orders.any { it.listing == l.id && it.buyer == user.identity && payments.sessions[it.payment]?.paid == true }
        if (l.seller != user.identity && !bought) throw StubServer.HttpError(403, "Buy the listing first")
        val data = asset.data ?: throw StubServer.HttpError(404, "The asset is hosted elsewhere")
        MockResponse.Builder().addHeader("Content-Type", asset.mime).body(Buffer().write(data)).build()
    }

    route("GET", "/market/-/photo/([^/]+)/thumbnail") { call ->
        val photo = store.listings.values.toList().flatMap { it.photos }.firstOrNull { it.id == call.groups[0] } ?: throw StubServer.HttpError(404, "Photo not found")
        MockResponse.Builder().addHeader("Content-Type", photo.mime).body(Buffer().write(photo.data!!)).build()
    }

    route("POST", "/market/(\\d+)/-/order") { call ->
        val user = call.requireUser()
        val l = call.listing()
        if (l.seller == user.identity) throw StubServer.HttpError(400, "You can't buy your own listing")
        val body = call.json()
        val fields = body.keySet().associateWith { body[it].asString }
        val delivery = fields["delivery"].orEmpty()
        if (!l.flag(delivery)) throw StubServer.HttpError(400, "Choose a delivery method")
        var amount = when (l.str("pricing")) {
            "pwyw" -> fields["amount"]?.toLongOrNull()?.takeIf { it >= l.long("price") } ?: throw StubServer.HttpError(400, "Pay at least ${l.long("price")}")
            "auction" -> if (l.winner == user.identity) l.bids.maxOf { it.amount } else throw StubServer.HttpError(403, "Only the winner can check out")
            "subscription" -> throw StubServer.HttpError(400, "Subscribe instead")
            else -> if (l.status == "active") l.long("price") else throw StubServer.HttpError(400, "No longer for sale")
        }
        if (delivery == "shipping") {
            val zone = l.zones().firstOrNull { it["region"].asString == fields["zone"] } ?: throw StubServer.HttpError(400, "Choose a shipping zone")
            if (listOf("name", "line1", "city", "postcode", "country").any { fields[it].isNullOrBlank() }) throw StubServer.HttpError(400, "Enter the address")
            amount += zone["price"].asLong
        }
        val id = newId("o")
        val url = paymentSession("order", id, amount, l.str("currency"))
        store.orders += MarketStore.Order(id, "order", l.id, user.identity, amount, fields, url.substringAfterLast('/'))
        json(mapOf("id" to id, "url" to url))
    }

    route("POST", "/market/(\\d+)/-/subscribe") { call ->
        val user = call.requireUser()
        val l = call.listing()
        if (l.str("pricing") != "subscription" || l.status != "active") throw StubServer.HttpError(400, "Not a subscription")
        if (l.seller == user.identity) throw StubServer.HttpError(400, "You can't subscribe to your own listing")
        val id = newId("sub")
        val url = paymentSession("subscription", id, l.long("price"), l.str("currency"))
        store.orders += MarketStore.Order(id, "subscription", l.id, user.identity, l.long("price"), emptyMap(), url.substringAfterLast('/'))
        json(mapOf("id" to id, "url" to url))
    }

    route("POST", "/market/create") { call ->
        val user = call.requireUser()
        if (!store.account(user.identity).active) throw StubServer.HttpError(403, "Activate your market account first")
        val l = MarketStore.Listing(newId().toLong(), user.identity, JsonObject().apply { addProperty("currency", "gbp"); addProperty("duration", 7) })
        store.listings[l.id] = l
        json(listingJson(l, user.identity))
    }

    route("POST", "/market/(\\d+)/-/update") { call ->
        val (user, l) = call.own()
        val body = call.json()
        EDITABLE.filter { body.has(it) }.forEach { l.data.add(it, body[it]) }
        json(listingJson(l, user.identity))
    }

    route("POST", "/market/(\\d+)/-/publish") { call ->
        val (user, l) = call.own()
        if (l.str("title").isBlank()) throw StubServer.HttpError(400, "A listing needs a title")
        val charged = if (l.str("pricing") == "auction") l.long("reserve") else l.long("price")
        val min = PROVIDER_MINIMUMS[l.str("currency")] ?: 0
        if (charged in 1 until min) throw StubServer.HttpError(400, "Below the payment provider's minimum")
        if (l.status == "draft") l.created = now()
        l.status = "active"
        l.audit += MarketStore.Audit("published", user.identity, now())
        json(listingJson(l, user.identity))
    }

    route("POST", "/market/(\\d+)/-/delete") { call ->
        val (_, l) = call.own()
        store.listings.remove(l.id)
        ok()
    }

    route("POST", "/market/(\\d+)/-/appeal") { call ->
        val (user, l) = call.own()
        if (l.status !in listOf("removed", "rejected")) throw StubServer.HttpError(400, "Only a removed listing can be appealed")
        l.appeal = call.json()["reason"]?.asString.orEmpty().ifBlank { throw StubServer.HttpError(400, "Give a reason") }
        l.audit += MarketStore.Audit("appealed", user.identity, now())
        ok()
    }

    route("POST", "/market/(\\d+)/-/relist") { call ->
        val (user, l) = call.own()
        if (l.status !in listOf("expired", "sold")) throw StubServer.HttpError(400, "Only an ended listing can be relisted")
        l.status = "active"
        l.created = now()
        l.winner = null
        l.bids.clear()
        l.audit += MarketStore.Audit("relisted", user.identity, now())
        json(listingJson(l, user.identity))
    }

    fun photosJson(l: MarketStore.Listing) = json(mapOf("photos" to l.photos.map { mapOf("id" to it.id) }))
    fun assetsJson(l: MarketStore.Listing) = json(mapOf("assets" to l.assets.map { mapOf("id" to it.id, "filename" to it.filename, "mime" to it.mime, "url" to it.url) }))

    route("POST", "/market/(\\d+)/-/photos") { call -> call.own().second.also { it.photos += call.files() }.let(::photosJson) }
    route("POST", "/market/(\\d+)/-/photos/delete") { call -> call.own().second.also { l -> l.photos.removeIf { it.id == call.json()["photo"]?.asString } }.let(::photosJson) }
    route("POST", "/market/(\\d+)/-/photos/reorder") { call -> call.own().second.also { reorder(it.photos, call.ids("order")) }.let(::photosJson) }
    route("POST", "/market/(\\d+)/-/assets") { call -> call.own().second.also { it.assets += call.files() }.let(::assetsJson) }
    route("POST", "/market/(\\d+)/-/assets/delete") { call -> call.own().second.also { l -> l.assets.removeIf { it.id == call.json()["asset"]?.asString } }.let(::assetsJson) }
    route("POST", "/market/(\\d+)/-/assets/reorder") { call -> call.own().second.also { reorder(it.assets, call.ids("order")) }.let(::assetsJson) }
    route("POST", "/market/(\\d+)/-/assets/external") { call ->
        val (_, l) = call.own()
        val body = call.json()
        val url = body["url"]?.asString.orEmpty().ifBlank { throw StubServer.HttpError(400, "Give the address") }
        l.assets += MarketStore.File(newId("f"), body["filename"]?.asString.orEmpty(), body["mime"]?.asString.orEmpty(), null, url)
        assetsJson(l)
    }

    route("GET", "/market/seller/stripe") { call ->
        val connected = call.requireUser().identity in payments.connected
        // Both flags are read from the one connected set, so here they are always equal. A Stripe
        // connected account reports charges and payouts as separate flags, and they can differ,
        // for instance while payout details are still being verified.
        json(mapOf("chargesEnabled" to connected, "payoutsEnabled" to connected))
    }

    route("POST", "/market/seller/stripe/onboarding") { call ->
        val user = call.requireUser()
        json(mapOf("url" to paymentSession("onboarding", user.identity, 0, "")))
    }

    fun messageJson(m: MarketStore.Message, thread: Long) =
        mapOf("id" to m.id, "thread" to thread, "sender" to m.sender, "senderName" to name(m.sender), "body" to m.body, "created" to m.created)

    fun StubServer.Call.thread(): Pair<StubServer.User, MarketStore.Thread> {
        val user = requireUser()
        val thread = store.threads[groups[0].toLongOrNull()] ?: throw StubServer.HttpError(404, "Thread not found")
        if (user.identity != thread.buyer && user.identity != thread.seller) throw StubServer.HttpError(403, "Not your conversation")
        return user to thread
    }

    fun threadJson(t: MarketStore.Thread, viewer: String) =
        mapOf("id" to t.id, "listing" to t.listing, "otherName" to name(if (viewer == t.seller) t.buyer else t.seller), "key" to t.key)

    route("POST", "/market/(\\d+)/-/thread") { call ->
        val user = call.requireUser()
        val l = call.listing()
        if (l.seller == user.identity) throw StubServer.HttpError(400, "Message a buyer from their order")
        val thread = store.threads.values.firstOrNull { it.listing == l.id && it.buyer == user.identity }
            ?: MarketStore.Thread(newId().toLong(), l.id, user.identity, l.seller).also { store.threads[it.id] = it }
        json(threadJson(thread, user.identity))
    }

    route("GET", "/market/thread/(\\d+)") { call ->
        val (user, t) = call.thread()
        val l = store.listings[t.listing]
        json(
            mapOf(
                "thread" to threadJson(t, user.identity),
                "listing" to mapOf("id" to t.listing, "title" to l?.str("title").orEmpty()),
                "messages" to t.messages.map { messageJson(it, t.id) },
                "identity" to user.identity,
            ),
        )
    }

    route("POST", "/market/thread/(\\d+)/-/send") { call ->
        val (user, t) = call.thread()
        val body = call.json()["body"]?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Empty message") }
        json(messageJson(sendMarketMessage(t, user.identity, body), t.id))
    }

    fun paid(o: MarketStore.Order) = payments.sessions[o.payment]?.paid == true

    route("GET", "/market/threads") { call ->
        val user = call.requireUser()
        val mine = store.threads.values.filter { user.identity == it.buyer || user.identity == it.seller }
        json(mapOf("threads" to mine.sortedByDescending { t -> t.messages.lastOrNull()?.created ?: 0 }.map { t ->
            threadJson(t, user.identity) + mapOf(
                "listingTitle" to store.listings[t.listing]?.str("title").orEmpty(),
                "last" to t.messages.lastOrNull()?.body.orEmpty(),
                "updated" to (t.messages.lastOrNull()?.created ?: 0),
            )
        }))
    }

    route("GET", "/market/purchases") { call ->
        val user = call.requireUser()
        json(mapOf("orders" to store.orders.filter { it.kind == "order" && it.buyer == user.identity }.reversed().map { o ->
            val l = store.listings[o.listing]
            mapOf(
                "id" to o.id, "title" to l?.str("title"), "status" to if (paid(o)) "paid" else "pending", "buyer" to o.buyer,
                "buyerName" to name(o.buyer), "amount" to o.amount, "currency" to (l?.str("currency") ?: "gbp"),
                "listing" to mapOf("id" to o.listing, "title" to l?.str("title").orEmpty()),
            )
        }))
    }

    route("GET", "/market/subscribers") { call ->
        val user = call.requireUser()
        val subs = store.orders.filter { it.kind == "subscription" && store.listings[it.listing]?.seller == user.identity }
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        json(
            mapOf(
                "subscriptions" to subs.drop((page - 1) * PAGE).take(PAGE).map { o ->
                    val l = store.listings[o.listing]
                    mapOf(
                        "id" to o.id, "listing" to o.listing, "buyer" to o.buyer, "buyerName" to name(o.buyer), "amount" to o.amount,
                        "currency" to l?.str("currency"), "interval" to l?.str("interval")?.ifEmpty { null }, "title" to l?.str("title"),
                        "status" to if (paid(o)) "active" else "pending",
                    )
                },
                "hasMore" to (subs.size > page * PAGE),
            ),
        )
    }

    fun reviewJson(r: MarketStore.Review) = mapOf(
        "id" to r.id, "listing" to r.listing, "listingTitle" to store.listings[r.listing]?.str("title").orEmpty(), "rating" to r.rating, "text" to r.text,
        "reviewerName" to name(r.reviewer), "sellerName" to name(r.seller), "response" to r.response,
    )

    route("GET", "/market/user/([^/]+)") { call ->
        val id = call.groups[0]
        val user = users[id] ?: throw StubServer.HttpError(404, "No such member")
        val reviews = store.reviews.filter { it.seller == id }
        json(
            mapOf(
                "id" to id, "name" to user.name, "biography" to store.account(id).biography, "since" to store.account(id).since,
                "rating" to if (reviews.isEmpty()) 0.0 else reviews.map { it.rating }.average(), "reviews" to reviews.size,
                "sales" to sales(id), "verified" to (id in payments.connected),
                "breakdown" to reviews.groupingBy { it.rating.toString() }.eachCount(),
            ),
        )
    }

    route("GET", "/market/reviews") { call ->
        val user = call.requireUser()
        val sent = call.query("tab") == "sent"
        json(mapOf("reviews" to store.reviews.filter { if (sent) it.reviewer == user.identity else it.seller == user.identity }.map(::reviewJson)))
    }

    // A seller answers a review of theirs once.
    route("POST", "/market/review/([^/]+)/-/respond") { call ->
        val user = call.requireUser()
        val review = store.reviews.firstOrNull { it.id == call.groups[0] } ?: throw StubServer.HttpError(404, "Review not found")
        if (review.seller != user.identity) throw StubServer.HttpError(403, "Not a review of you")
        if (review.response.isNotEmpty()) throw StubServer.HttpError(400, "Already answered")
        review.response = call.json()["response"]?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Write a response") }
        json(reviewJson(review))
    }

    // How each auction the user bid on stands for them: leading while it runs (else outbid), won or lost once over.
    route("GET", "/market/bids") { call ->
        val user = call.requireUser()
        val tab = call.query("tab") ?: "all"
        val rows = store.listings.values.toList().filter { l -> l.bids.any { it.bidder == user.identity } }.map { l ->
            val auction = auction(l)!!
            val mine = l.bids.filter { it.bidder == user.identity }.maxOf { it.amount }
            val leading = l.bids.maxByOrNull { it.amount }?.bidder == user.identity
            val over = l.status != "active" || now() > auction["ends"] as Long
            val status = when {
                over && (l.winner ?: l.bids.maxByOrNull { it.amount }?.bidder) == user.identity -> "won"
                over -> "lost"
                leading -> "active"
                else -> "outbid"
            }
            mapOf("listing" to listingJson(l, user.identity), "amount" to mine, "high" to auction["high"], "ends" to auction["ends"], "status" to status)
        }
        json(mapOf("bids" to rows.filter { tab == "all" || it["status"] == tab }))
    }

    route("GET", "/market/account/settings") { call -> json(store.account(call.requireUser().identity).settings) }

    route("POST", "/market/account/settings") { call ->
        val account = store.account(call.requireUser().identity)
        val body = call.json()
        if (body["business"]?.asBoolean == true && body["company"]?.asString.isNullOrBlank()) throw StubServer.HttpError(400, "A business needs its company name")
        account.settings = body
        account.biography = body["biography"]?.asString.orEmpty()
        json(body)
    }

    route("POST", "/market/seller/activate") { call ->
        val account = store.account(call.requireUser().identity)
        if (!account.active) throw StubServer.HttpError(403, "Activate your market account first")
        account.seller = true
        json(mapOf("active" to account.active, "seller" to account.seller))
    }

    route("POST", "/market/seller/stripe/dashboard") { call ->
        val user = call.requireUser()
        if (user.identity !in payments.connected) throw StubServer.HttpError(400, "Connect a payments account first")
        json(mapOf("url" to paymentSession("dashboard", user.identity, 0, "")))
    }

    fun subscriptionJson(o: MarketStore.Order): Map<String, Any?> {
        val l = store.listings[o.listing]
        return mapOf(
            "id" to o.id, "listing" to o.listing, "buyer" to o.buyer, "buyerName" to name(o.buyer), "amount" to o.amount,
            "currency" to l?.str("currency"), "interval" to l?.str("interval")?.ifEmpty { null }, "title" to l?.str("title"),
            "status" to if (paid(o)) o.state else "pending",
        )
    }

    fun StubServer.Call.subscription(): MarketStore.Order {
        val user = requireUser()
        return store.orders.firstOrNull { it.kind == "subscription" && it.id == groups[0] && it.buyer == user.identity }
            ?: throw StubServer.HttpError(404, "Subscription not found")
    }

    route("GET", "/market/subscriptions") { call ->
        val user = call.requireUser()
        json(mapOf("subscriptions" to store.orders.filter { it.kind == "subscription" && it.buyer == user.identity }.map(::subscriptionJson)))
    }

    route("GET", "/market/subscription/([^/]+)") { call ->
        val o = call.subscription()
        val l = store.listings[o.listing]
        // At most one charge is ever listed, and the next date stays one period after creation
        // however much time passes. A Stripe subscription, unlike this, bills again at the start
        // of each period and moves its next billing date on.
        val period = if (l?.str("interval") == "yearly") 365 * DAY else 30 * DAY
        json(
            mapOf(
                "subscription" to subscriptionJson(o),
                "listing" to l?.let { listingJson(it, o.buyer) },
                "charges" to if (paid(o)) listOf(mapOf("amount" to o.amount, "created" to o.created, "status" to "paid")) else emptyList(),
                "next" to if (paid(o) && o.state == "active") o.created + period else 0,
            ),
        )
    }

    // Only a paid subscription changes: active pauses or cancels, paused resumes or cancels, cancelled reactivates.
    route("POST", "/market/subscription/([^/]+)/-/(pause|resume|cancel|reactivate)") { call ->
        val o = call.subscription()
        if (!paid(o)) throw StubServer.HttpError(400, "The subscription is not paid yet")
        val allowed = mapOf("pause" to listOf("active"), "resume" to listOf("paused"), "cancel" to listOf("active", "paused"), "reactivate" to listOf("cancelled"))
        if (o.state !in allowed.getValue(call.groups[1])) throw StubServer.HttpError(400, "Not possible now")
        o.state = mapOf("pause" to "paused", "resume" to "active", "cancel" to "cancelled", "reactivate" to "active").getValue(call.groups[1])
        json(subscriptionJson(o))
    }

    // Orders as their buyer and their seller see them: paid only by a test's own call, then
    // shipped, completed, refunded; refund requests, disputes with evidence, reviews.
    fun orderStatus(o: MarketStore.Order) = when {
        !paid(o) -> "pending"
        o.refunds.filter { it.status == "refunded" }.sumOf { it.amount } >= o.amount -> "refunded"
        o.completed > 0 -> "completed"
        o.shipped > 0 -> "shipped"
        else -> "paid"
    }

    fun orderJson(o: MarketStore.Order): Map<String, Any?> {
        val l = store.listings[o.listing]
        return mapOf(
            "id" to o.id, "title" to l?.str("title"), "status" to orderStatus(o), "buyer" to o.buyer, "buyerName" to name(o.buyer),
            "amount" to o.amount, "currency" to (l?.str("currency") ?: "gbp"), "created" to o.created, "shipped" to o.shipped, "completed" to o.completed,
            "listing" to mapOf("id" to o.listing, "title" to l?.str("title").orEmpty(), "photo" to l?.photos?.firstOrNull()?.let { mapOf("id" to it.id) }),
        )
    }

    fun orderDetail(o: MarketStore.Order, seller: Boolean): Map<String, Any?> {
        val l = store.listings[o.listing]
        val processor = Math.round(o.amount * PROCESSOR_PERCENT / 100) + PROCESSOR_FIXED
        val platform = Math.round(o.amount * PLATFORM_PERCENT / 100)
        val d = o.dispute
        return mapOf(
            "order" to orderJson(o),
            "listing" to l?.let { listingJson(it, o.buyer) },
            "fees" to if (seller) mapOf("gross" to o.amount, "processor" to processor, "platform" to platform, "payout" to o.amount - processor - platform) else null,
            "shipment" to if (o.shipped > 0) mapOf("carrier" to o.carrier, "tracking" to o.tracking) else null,
            "refunds" to o.refunds.map { mapOf("amount" to it.amount, "reason" to it.reason, "details" to it.details, "status" to it.status, "created" to it.created) },
            "dispute" to d?.let {
                mapOf("reason" to it.reason, "details" to it.details, "status" to it.status, "due" to it.due, "response" to it.response, "evidence" to it.evidence.map { f -> mapOf("id" to f.id, "filename" to f.filename) })
            },
            "review" to store.reviews.firstOrNull { it.order == o.id }?.let(::reviewJson),
            "assets" to if (!seller && paid(o)) l?.assets?.map { mapOf("id" to it.id, "filename" to it.filename) } else emptyList<Any>(),
            "audit" to o.audit.map { mapOf("action" to it.action, "actorName" to name(it.actor), "timestamp" to it.timestamp) },
        )
    }

    fun StubServer.Call.order(seller: Boolean): Pair<StubServer.User, MarketStore.Order> {
        val user = requireUser()
        val o = store.orders.firstOrNull { it.kind == "order" && it.id == groups[0] } ?: throw StubServer.HttpError(404, "Order not found")
        val mine = if (seller) store.listings[o.listing]?.seller == user.identity else o.buyer == user.identity
        if (!mine) throw StubServer.HttpError(404, "Order not found")
        return user to o
    }

    fun StubServer.Call.field(name: String) = json()[name]?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()

    route("GET", "/market/purchase/([^/]+)") { call -> json(orderDetail(call.order(false).second, false)) }

    route("POST", "/market/purchase/([^/]+)/-/pay") { call ->
        val (_, o) = call.order(false)
        if (paid(o)) throw StubServer.HttpError(400, "Already paid")
        json(mapOf("url" to "$url/pay/${o.payment}"))
    }

    route("POST", "/market/purchase/([^/]+)/-/(confirm|refund|dispute|review)") { call ->
        val (user, o) = call.order(false)
        val status = orderStatus(o)
        if (status == "pending") throw StubServer.HttpError(400, "The order is not paid yet")
        when (call.groups[1]) {
            "confirm" -> if (status == "shipped") o.completed = now() else throw StubServer.HttpError(400, "Not shipped yet")
            "refund" -> {
                val reason = call.field("reason").ifEmpty { throw StubServer.HttpError(400, "Give a reason") }
                o.refunds += MarketStore.Refund(o.amount - o.refunds.filter { it.status == "refunded" }.sumOf { it.amount }, reason, call.field("details"), "requested", now())
            }
            "dispute" -> {
                if (o.dispute != null) throw StubServer.HttpError(400, "Already disputed")
                o.dispute = MarketStore.Dispute(call.field("reason").ifEmpty { throw StubServer.HttpError(400, "Give a reason") }, call.field("details"), now() + 7 * DAY)
            }
            "review" -> {
                if (status != "completed") throw StubServer.HttpError(400, "Review once the order is complete")
                if (store.reviews.any { it.order == o.id }) throw StubServer.HttpError(400, "Already reviewed")
                val rating = call.field("rating").toIntOrNull()?.takeIf { it in 1..5 } ?: throw StubServer.HttpError(400, "Rate from 1 to 5")
                store.reviews += MarketStore.Review(newId("r"), store.listings[o.listing]?.seller.orEmpty(), user.identity, rating, call.field("text"), listing = o.listing, order = o.id)
            }
        }
        o.audit += MarketStore.Audit(call.groups[1], user.identity, now())
        json(orderDetail(o, false))
    }

    route("GET", "/market/sales") { call ->
        val user = call.requireUser()
        json(mapOf("orders" to store.orders.filter { it.kind == "order" && store.listings[it.listing]?.seller == user.identity }.reversed().map(::orderJson)))
    }

    route("GET", "/market/sale/([^/]+)") { call -> json(orderDetail(call.order(true).second, true)) }

    route("POST", "/market/sale/([^/]+)/-/(ship|refund)") { call ->
        val (user, o) = call.order(true)
        val status = orderStatus(o)
        if (status == "pending") throw StubServer.HttpError(400, "The order is not paid yet")
        if (call.groups[1] == "ship") {
            if (status != "paid") throw StubServer.HttpError(400, "Already shipped")
            o.carrier = call.field("carrier").ifEmpty { throw StubServer.HttpError(400, "Name the carrier") }
            o.tracking = call.field("tracking")
            o.shipped = now()
        } else {
            val left = o.amount - o.refunds.filter { it.status == "refunded" }.sumOf { it.amount }
            val amount = call.field("amount").toLongOrNull()?.takeIf { it in 1..left } ?: throw StubServer.HttpError(400, "Refund between 1 and $left")
            o.refunds += MarketStore.Refund(amount, call.field("reason"), "", "refunded", now())
            payments.refunds.merge(o.payment, amount, Long::plus)
        }
        o.audit += MarketStore.Audit(call.groups[1], user.identity, now())
        json(orderDetail(o, true))
    }

    // The seller's answer to an open dispute: a "response" part and evidence files.
    route("POST", "/market/sale/([^/]+)/-/dispute") { call ->
        val (user, o) = call.order(true)
        val dispute = o.dispute?.takeIf { it.status == "open" } ?: throw StubServer.HttpError(400, "No open dispute")
        val type = call.request.headers["Content-Type"].orEmpty()
        val reader = MultipartReader(Buffer().write(call.request.body!!), type.substringAfter("boundary="))
        generateSequence { reader.nextPart() }.forEach { part ->
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            if (filename == null) {
                if ("name=\"response\"" in disposition) dispute.response = part.body.readUtf8().trim()
            } else {
                dispute.evidence += MarketStore.File(newId("f"), filename, part.headers["Content-Type"] ?: "application/octet-stream", part.body.readByteString())
            }
        }
        if (dispute.response.isEmpty()) throw StubServer.HttpError(400, "Write a response")
        dispute.status = "responded"
        o.audit += MarketStore.Audit("dispute response", user.identity, now())
        json(orderDetail(o, true))
    }

    route("POST", "/market/sale/([^/]+)/-/thread") { call ->
        val (user, o) = call.order(true)
        val thread = store.threads.values.firstOrNull { it.listing == o.listing && it.buyer == o.buyer }
            ?: MarketStore.Thread(newId().toLong(), o.listing, o.buyer, user.identity).also { store.threads[it.id] = it }
        json(threadJson(thread, user.identity))
    }

    // The seller's own listings, any status, by status and title.
    route("GET", "/market/listings") { call ->
        val user = call.requireUser()
        val status = call.query("status").orEmpty()
        val q = call.query("q").orEmpty().trim()
        val found = store.listings.values.toList().filter { l ->
            l.seller == user.identity && (status.isEmpty() || l.status == status) && (q.isEmpty() || l.str("title").contains(q, true))
        }.sortedByDescending { it.created }
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val from = (page - 1) * PAGE
        json(mapOf("listings" to found.drop(from).take(PAGE).map { listingJson(it, user.identity) }, "hasMore" to (found.size > from + PAGE)))
    }

    route("GET", "/market/seller/fees") { call ->
        call.requireUser()
        json(mapOf("platformPercent" to PLATFORM_PERCENT, "processorPercent" to PROCESSOR_PERCENT, "processorFixed" to PROCESSOR_FIXED, "currency" to "gbp"))
    }
}
