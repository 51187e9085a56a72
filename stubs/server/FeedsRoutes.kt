// Stands in for the feeds app of the user's own server: feeds with owners, subscribers, access
// rules and settings; posts with tags, reactions, comments and attachments; per-user read marks,
// interests, mutes and default sort, all in memory. The AI settings are only stored, and a source's
// suggested credibility is a plain rule on its URL (https 70, else 40).
package org.telvara.stubs

import mockwebserver3.MockResponse
import okhttp3.MultipartReader
import okio.Buffer
import okio.ByteString
import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FeedsStore {
    class Attachment(val id: String, val name: String, val type: String, val data: ByteString)

    class Comment(val id: String, val author: String, val body: String, val created: Long)

    class Source(val id: String, var name: String, val url: String, var credibility: Int)

    class Post(val id: String, val feed: String, val author: String, var body: String, val created: Long, val sourceType: String = "", val link: String? = null) {
        val attachments = CopyOnWriteArrayList<Attachment>()
        val tags = CopyOnWriteArrayList<Pair<String, String>>()
        val reactions = ConcurrentHashMap<String, String>()
        val comments = CopyOnWriteArrayList<Comment>()
    }

    class Feed(val id: String, val fingerprint: String, var name: String, val owner: String) {
        val subscribers: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val access = Collections.synchronizedMap(LinkedHashMap<String, String>())
        val sources = CopyOnWriteArrayList<Source>()
        val prompts = ConcurrentHashMap<String, String>()
        var banner = ""
        var sort = ""
        var aiAccount = ""
        var aiMode = "off"
    }

    val feeds: MutableMap<String, Feed> = Collections.synchronizedMap(LinkedHashMap())
    val posts = CopyOnWriteArrayList<Post>()
    val read = ConcurrentHashMap<String, MutableSet<String>>()
    val interests = ConcurrentHashMap<String, MutableMap<String, Int>>()
    val dismissed = ConcurrentHashMap<String, MutableSet<String>>()
    val mutedTypes = ConcurrentHashMap<String, MutableSet<String>>()
    val mutedBefore = ConcurrentHashMap<String, Long>()
    val defaultSort = ConcurrentHashMap<String, String>()
    val groups = ConcurrentHashMap<String, List<Pair<String, String>>>()
    val aiAccounts = listOf("OpenAI", "Claude")
    private var clock = 1_700_000_000L

    /** A test's own call: a post in a feed, newer than every one before it. */
    fun addPost(feed: String, author: String, body: String, sourceType: String = "", link: String? = null, vararg tags: String): Post {
        val post = Post("p${posts.size + 1}", feed, author, body, clock++, sourceType, link)
        tags.forEach { post.tags += "t${post.id}-$it" to it }
        posts += post
        return post
    }

    fun nextTime() = clock++
}

private val feedsStores = WeakHashMap<StubServer, FeedsStore>()

val StubServer.feeds: FeedsStore get() = synchronized(feedsStores) { feedsStores.getOrPut(this) { FeedsStore() } }

fun StubServer.installFeeds() {
    val store = feeds
    fun name(identity: String) = users[identity]?.name ?: identity
    fun feedOf(id: String) = store.feeds[id] ?: store.feeds.values.firstOrNull { it.fingerprint == id } ?: throw StubServer.HttpError(404, "Feed not found")
    fun manage(f: FeedsStore.Feed, user: String) = f.owner == user || f.access[user] == "manage"
    fun canPost(f: FeedsStore.Feed, user: String) = manage(f, user) || f.access[user] == "post"
    fun StubServer.Call.feed(): Pair<String, FeedsStore.Feed> = requireUser().identity to feedOf(groups[0])
    fun StubServer.Call.managed(): Pair<String, FeedsStore.Feed> = feed().also { (u, f) -> if (!manage(f, u)) throw StubServer.HttpError(403, "Not allowed") }

    fun feedJson(f: FeedsStore.Feed, user: String) = mapOf(
        "id" to f.id, "name" to f.name, "fingerprint" to f.fingerprint, "subscribed" to (user in f.subscribers),
        "unread" to store.posts.count { it.feed == f.id && it.id !in store.read[user].orEmpty() },
    )

    fun postJson(p: FeedsStore.Post, user: String): Map<String, Any?> {
        val f = store.feeds[p.feed]
        val interest = store.interests[user].orEmpty()
        return mapOf(
            "id" to p.id, "feed" to p.feed, "feedFingerprint" to f?.fingerprint, "feedName" to f?.name, "body" to p.body,
            "created" to p.created, "sourceType" to p.sourceType,
            "data" to p.link?.let { mapOf("rss" to mapOf("title" to p.body.lineSequence().first(), "link" to it)) },
            "tags" to p.tags.map { (id, label) -> mapOf("id" to id, "label" to label, "interest" to (interest[label] ?: 0)) },
            "reactions" to p.reactions.values.groupingBy { it }.eachCount(),
            "myReaction" to p.reactions[user].orEmpty(),
            "attachments" to p.attachments.map { mapOf("id" to it.id, "name" to it.name) },
            "comments" to p.comments.map { mapOf("id" to it.id, "author" to it.author, "name" to name(it.author), "text" to it.body, "created" to it.created) },
        )
    }

    fun subscribedPosts(user: String) = store.posts.filter { p -> store.feeds[p.feed]?.let { user in it.subscribers } == true }

    fun sortPosts(posts: List<FeedsStore.Post>, sort: String, user: String): List<FeedsStore.Post> {
        val interest = store.interests[user].orEmpty()
        return when (sort) {
            "top" -> posts.sortedByDescending { it.reactions.size }
            "hot" -> posts.sortedByDescending { it.reactions.size * 1000 + it.comments.size * 500 + (it.created % 1000) }
            "interests" -> posts.sortedByDescending { p -> p.tags.sumOf { interest[it.second] ?: 0 } }
            else -> posts.sortedByDescending { it.created }
        }
    }

    fun pushToSubscribers(f: FeedsStore.Feed, type: String, data: Map<String, String>) =
        (f.subscribers + f.owner).forEach { push(it, mapOf("type" to type, "data" to data)) }

    route("GET", "/feeds/list") { call ->
        val user = call.requireUser().identity
        json(mapOf("feeds" to store.feeds.values.filter { user in it.subscribers }.map { feedJson(it, user) }))
    }

    route("POST", "/feeds/create") { call ->
        val user = call.requireUser().identity
        val name = call.json().get("name")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Name required") }
        val f = FeedsStore.Feed(newId("f"), newId("fp"), name, user).also { it.subscribers += user }
        store.feeds[f.id] = f
        json(mapOf("feed" to feedJson(f, user)))
    }

    route("GET", "/feeds/directory/search") { call ->
        val user = call.requireUser().identity
        val q = call.query("search").orEmpty()
        json(mapOf("feeds" to store.feeds.values.filter { it.name.contains(q, ignoreCase = true) }.map { feedJson(it, user) }))
    }

    route("GET", "/feeds/recommendations") { call ->
        val user = call.requireUser().identity
        json(mapOf("feeds" to store.feeds.values.filter { user !in it.subscribers }.sortedByDescending { it.subscribers.size }.map { feedJson(it, user) }))
    }

    // A URL of a feed that this server serves names the feed; any other URL has none.
    route("GET", "/feeds/probe") { call ->
        val user = call.requireUser().identity
        val url = call.query("url").orEmpty()
        val id = Regex("/feeds/([^/?#]+)").find(url)?.groupValues?.get(1)
        val f = id?.takeIf { url.startsWith(this.url) }?.let { store.feeds[it] ?: store.feeds.values.firstOrNull { f -> f.fingerprint == it } }
        json(mapOf("feed" to f?.let { feedJson(it, user) }, "type" to if (f != null) "feed" else ""))
    }

    route("GET", "/feeds/new") { call ->
        val user = call.requireUser().identity
        json(mapOf("feeds" to store.feeds.values.filter { canPost(it, user) }.map { feedJson(it, user) }))
    }

    route("GET", "/feeds/suggestions") { call ->
        val user = call.requireUser().identity
        val known = store.interests[user].orEmpty().keys + store.dismissed[user].orEmpty()
        val labels = subscribedPosts(user).flatMap { p -> p.tags.map { it.second } }.filter { it !in known }
        json(mapOf("suggestions" to labels.groupingBy { it }.eachCount().map { (label, count) -> mapOf("label" to label, "count" to count) }))
    }

    route("POST", "/feeds/suggestions/dismiss") { call ->
        store.dismissed.getOrPut(call.requireUser().identity) { ConcurrentHashMap.newKeySet() } += call.json().get("label").asString
        StubServer.ok()
    }

    route("GET", "/feeds/rss") { call -> json(mapOf("token" to "rss-" + call.requireUser().identity)) }

    route("GET", "/feeds/groups") { call ->
        json(mapOf("groups" to store.groups[call.requireUser().identity].orEmpty().map { (id, name) -> mapOf("id" to id, "name" to name) }))
    }

    route("GET", "/feeds/users/search") { call ->
        call.requireUser()
        val q = call.query("search").orEmpty()
        json(mapOf("users" to users.values.filter { q.isNotBlank() && it.name.contains(q, ignoreCase = true) }.map { mapOf("name" to it.name, "fingerprint" to it.identity) }))
    }

    route("GET", "/feeds/([^/]+)/-/info") { call ->
        val (user, f) = call.feed()
        json(mapOf("feed" to feedJson(f, user), "permissions" to mapOf("canPost" to canPost(f, user), "manage" to manage(f, user))))
    }

    route("GET", "/feeds/([^/]+)/-/posts") { call ->
        val user = call.requireUser().identity
        val all = call.groups[0] == "__all__"
        val f = if (all) null else feedOf(call.groups[0])
        var posts = if (f == null) subscribedPosts(user) else store.posts.filter { it.feed == f.id }
        val muted = store.mutedTypes[user].orEmpty()
        val before = store.mutedBefore[user] ?: 0
        posts = posts.filter { (it.sourceType.isEmpty() || it.sourceType !in muted) && it.created > before }
        if (call.query("unread") == "true") posts = posts.filter { it.id !in store.read[user].orEmpty() }
        call.query("search")?.let { q -> posts = posts.filter { it.body.contains(q, ignoreCase = true) } }
        val sort = call.query("sort").orEmpty().ifEmpty { f?.sort ?: store.defaultSort[user] }.orEmpty()
        posts = sortPosts(posts, sort, user)
        val from = call.query("cursor")?.toIntOrNull() ?: 0
        val limit = call.query("limit")?.toIntOrNull() ?: 20
        val page = posts.drop(from).take(limit)
        json(
            mapOf(
                "posts" to page.map { postJson(it, user) }, "hasMore" to (from + limit < posts.size), "nextCursor" to from + limit,
                "permissions" to mapOf("canPost" to (f?.let { canPost(it, user) } ?: store.feeds.values.any { canPost(it, user) }), "manage" to (f != null && manage(f, user))),
                "owner" to (f?.owner == user),
            ),
        )
    }

    route("POST", "/feeds/([^/]+)/-/sources/add") { call ->
        val (_, f) = call.managed()
        val url = call.json().get("url")?.asString.orEmpty().ifBlank { throw StubServer.HttpError(400, "URL required") }
        val source = FeedsStore.Source(newId("s"), url.substringAfter("://").substringBefore('/'), url, 50)
        f.sources += source
        json(mapOf("source" to source, "suggested_credibility" to if (url.startsWith("https://")) 70 else 40))
    }

    route("POST", "/feeds/([^/]+)/-/(sources/edit|sources/remove|access/grant|access/revoke|members/remove)") { call ->
        val (_, f) = call.managed()
        val body = call.json()
        fun field(name: String) = body.get(name)?.asString.orEmpty()
        when (call.groups[1]) {
            "sources/edit" -> f.sources.first { it.id == field("id") }.apply {
                name = field("name")
                credibility = field("credibility").toInt()
            }
            "sources/remove" -> f.sources.removeIf { it.id == field("id") }
            "access/grant" -> f.access[field("subject")] = field("operation")
            "access/revoke" -> f.access.remove(field("subject"))
            "members/remove" -> f.subscribers.remove(field("member"))
        }
        StubServer.ok()
    }

    // `__all__` stands for every feed the user reads: it takes mutes, interests and a default sort.
    route("POST", "/feeds/([^/]+)/-/(subscribe|unsubscribe|rename|delete|mute|interest|ai|prompts|banner|sort|rss)") { call ->
        val user = call.requireUser().identity
        val all = call.groups[0] == "__all__"
        val action = call.groups[1]
        val f = if (all && action in setOf("mute", "interest", "sort")) null else feedOf(call.groups[0])
        val body = call.json()
        fun field(name: String) = body.get(name)?.asString.orEmpty()
        if (f != null && action in setOf("rename", "delete", "ai", "prompts", "banner", "rss", "sort") && !manage(f, user)) throw StubServer.HttpError(403, "Not allowed")
        when (action) {
            "subscribe" -> f!!.subscribers += user
            "unsubscribe" -> f!!.subscribers -= user
            "rename" -> f!!.name = field("name").ifBlank { throw StubServer.HttpError(400, "Name required") }
            "delete" -> {
                store.feeds.remove(f!!.id)
                store.posts.removeIf { it.feed == f.id }
            }
            "mute" -> if (body.has("before")) {
                store.mutedBefore[user] = store.posts.firstOrNull { it.id == field("before") }?.created ?: 0
            } else {
                store.mutedTypes.getOrPut(user) { ConcurrentHashMap.newKeySet() } += field("type")
            }
            "interest" -> {
                val mine = store.interests.getOrPut(user) { ConcurrentHashMap() }
                mine[field("tag")] = (mine[field("tag")] ?: 0) + if (field("direction") == "up") 1 else -1
            }
            "ai" -> {
                f!!.aiAccount = field("account")
                f.aiMode = field("mode")
            }
            "prompts" -> if (field("prompt").isEmpty()) f!!.prompts.remove(field("name")) else f!!.prompts[field("name")] = field("prompt")
            "banner" -> return@route json(mapOf("banner" to field("banner").also { f!!.banner = it }))
            "sort" -> return@route json(mapOf("sort" to field("sort").also { if (f == null) store.defaultSort[user] = it else f.sort = it }))
            "rss" -> return@route json(mapOf("token" to "rss-${f!!.id}-$user"))
        }
        StubServer.ok()
    }

    route("GET", "/feeds/([^/]+)/-/access") { call ->
        val (_, f) = call.managed()
        json(mapOf("rules" to f.access.map { (s, op) -> mapOf("subject" to s, "name" to (users[s]?.name ?: store.groups.values.flatten().firstOrNull { "@" + it.first == s }?.second), "operation" to op) }))
    }

    route("GET", "/feeds/([^/]+)/-/ai") { call ->
        val (_, f) = call.managed()
        json(mapOf("accounts" to store.aiAccounts.map { mapOf("label" to it) }, "account" to f.aiAccount, "mode" to f.aiMode))
    }

    route("GET", "/feeds/([^/]+)/-/prompts") { call ->
        val (_, f) = call.managed()
        json(mapOf("defaults" to mapOf("new" to "Tag this post.", "rank" to "Rank these posts.", "batch" to "Tag these posts.", "credibility" to "Rate this source."), "prompts" to f.prompts))
    }

    route("GET", "/feeds/([^/]+)/-/sources") { call -> json(mapOf("sources" to call.managed().second.sources)) }

    route("GET", "/feeds/([^/]+)/-/members") { call ->
        val (_, f) = call.feed()
        val q = call.query("search").orEmpty()
        json(mapOf("members" to f.subscribers.map { mapOf("id" to it, "name" to name(it)) }.filter { (it["name"] as String).contains(q, ignoreCase = true) }))
    }

    route("POST", "/feeds/([^/]+)/-/post") { call ->
        val (user, f) = call.feed()
        if (!canPost(f, user)) throw StubServer.HttpError(403, "Not allowed")
        val reader = MultipartReader(Buffer().write(call.request.body!!), call.request.headers["Content-Type"].orEmpty().substringAfter("boundary="))
        val fields = mutableMapOf<String, String>()
        val files = mutableListOf<FeedsStore.Attachment>()
        generateSequence { reader.nextPart() }.forEach { part ->
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val field = Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val data = part.body.readByteString()
            if (filename == null) fields[field] = data.utf8() else files += FeedsStore.Attachment(newId("a"), filename, part.headers["Content-Type"] ?: "application/octet-stream", data)
        }
        val editing = fields["post"]?.let { id -> store.posts.firstOrNull { it.id == id && it.feed == f.id } ?: throw StubServer.HttpError(404, "Post not found") }
        val post = editing ?: FeedsStore.Post(newId("p"), f.id, user, "", store.nextTime())
        post.body = fields["body"].orEmpty()
        if (editing != null) {
            val keep = fields["keep"].orEmpty().split(",").filter { it.isNotEmpty() }
            val kept = keep.mapNotNull { id -> post.attachments.firstOrNull { it.id == id } }
            post.attachments.clear()
            post.attachments += kept
        }
        post.attachments += files
        if (post.body.isBlank() && post.attachments.isEmpty()) throw StubServer.HttpError(400, "Empty post")
        if (editing == null) {
            store.posts += post
            pushToSubscribers(f, "feeds/post", mapOf("feed" to f.id, "post" to post.id))
        }
        json(mapOf("id" to post.id))
    }

    route("GET", "/feeds/([^/]+)/-/attachments/([^/]+)(/thumbnail)?") { call ->
        val (_, f) = call.feed()
        val a = store.posts.filter { it.feed == f.id }.flatMap { it.attachments }.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "Attachment not found")
        MockResponse.Builder().addHeader("Content-Type", a.type).body(Buffer().write(a.data)).build()
    }

    fun StubServer.Call.post(): Triple<String, FeedsStore.Feed, FeedsStore.Post> {
        val (user, f) = feed()
        val post = store.posts.firstOrNull { it.id == groups[1] && it.feed == f.id } ?: throw StubServer.HttpError(404, "Post not found")
        return Triple(user, f, post)
    }

    route("GET", "/feeds/([^/]+)/-/([^/]+)") { call ->
        val (user, f, post) = call.post()
        store.read.getOrPut(user) { ConcurrentHashMap.newKeySet() } += post.id
        json(mapOf("posts" to listOf(postJson(post, user)), "permissions" to mapOf("canPost" to canPost(f, user), "manage" to manage(f, user))))
    }

    route("POST", "/feeds/([^/]+)/-/([^/]+)/(react|tag|delete|comment)") { call ->
        val (user, f, post) = call.post()
        val body = call.json()
        when (call.groups[2]) {
            // The same reaction again takes it back.
            "react" -> body.get("reaction").asString.let { if (post.reactions[user] == it) post.reactions.remove(user) else post.reactions[user] = it }
            "tag" -> body.get("label").asString.trim().ifEmpty { throw StubServer.HttpError(400, "Label required") }.let { post.tags += newId("t") to it }
            "delete" -> if (manage(f, user) || post.author == user) store.posts.remove(post) else throw StubServer.HttpError(403, "Not allowed")
            "comment" -> {
                val c = FeedsStore.Comment(newId("c"), user, body.get("body").asString, store.nextTime())
                post.comments += c
                pushToSubscribers(f, "feeds/comment", mapOf("feed" to f.id, "post" to post.id))
                return@route json(mapOf("comment" to mapOf("id" to c.id, "author" to user, "name" to name(user), "text" to c.body, "created" to c.created)))
            }
        }
        StubServer.ok()
    }
}
