// Stands in for the forums app of the user's own server: forums with owners, members and access
// rules that decide who may view, vote, comment, post and moderate; posts with tags, votes,
// comments and moderation states; all in memory.
package org.telvara.stubs

import mockwebserver3.MockResponse
import okhttp3.MultipartReader
import okio.Buffer
import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps forums, their posts, comments, attachments, reports, moderation log, restrictions and
 * rules in memory. One ForumsStore exists per StubServer in a weak map, and installForums
 * registers routes over it that find a forum by id or fingerprint and answer with JSON maps.
 * Access is checked by ranking levels from view through vote, comment and post to moderate; the
 * owner ranks as moderate, and anyone else ranks by what granted returns for the forum's access
 * rules. New posts and comments first pass mayWrite, which refuses restricted users and users over
 * the rate limit, and then get a pending status from heldFor when pre-moderation applies. Post and
 * comment times come from the store's counter, which starts at 1,700,000,000 and goes up by one
 * per call, so the rate-limit window counts those steps rather than seconds. Restriction ends and
 * log entries use wall-clock seconds.
 */
class ForumsStore {
    class Comment(val id: String, val post: String, val author: String, var body: String, val created: Long, val parent: String = "", var status: String = "") {
        val votes = ConcurrentHashMap<String, String>()
    }

    class Attachment(val id: String, val name: String, val type: String, val data: ByteArray)

    class Post(val id: String, val forum: String, val author: String, var title: String, var body: String, val created: Long) {
        val attachments = CopyOnWriteArrayList<Attachment>()
        val tags = CopyOnWriteArrayList<Pair<String, String>>()
        val votes = ConcurrentHashMap<String, String>()
        val comments = CopyOnWriteArrayList<Comment>()
        val reports = CopyOnWriteArrayList<Pair<String, String>>()
        var status = ""
        var pinned = false
        var locked = false
    }

    class Forum(val id: String, val fingerprint: String, var name: String, val owner: String) {
        val members: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val access = Collections.synchronizedMap(LinkedHashMap<String, String>())
        var banner = ""
        val ai = ConcurrentHashMap(mapOf("mode" to "off", "postPrompt" to "", "commentPrompt" to ""))
        var rssToken = ""
        val reports = CopyOnWriteArrayList<Report>()
        val log = CopyOnWriteArrayList<Map<String, Any>>()
        /** By user: type and when it ends (0 never). */
        val restrictions = ConcurrentHashMap<String, Pair<String, Long>>()
        /** Pre-moderation and rate limits, as the app's moderation settings name them. */
        val rules = ConcurrentHashMap<String, String>()
        /** Tag interest by user, then tag label: "up" or "down". */
        val interests = ConcurrentHashMap<String, MutableMap<String, String>>()
    }

    class Report(val id: String, val post: String, val user: String, val reason: String, val details: String) {
        var status = "pending"
    }

    val forums: MutableMap<String, Forum> = Collections.synchronizedMap(LinkedHashMap())
    val posts = CopyOnWriteArrayList<Post>()
    private var clock = 1_700_000_000L

    /** A test's own call: a post in a forum, newer than every one before it. */
    fun addPost(forum: String, author: String, title: String, body: String = "", vararg tags: String): Post {
        val post = Post("p${posts.size + 1}", forum, author, title, body, clock++)
        tags.forEach { post.tags += "t${post.id}-$it" to it }
        posts += post
        return post
    }

    fun nextTime() = clock++
}

private val forumsStores = java.util.WeakHashMap<StubServer, ForumsStore>()

val StubServer.forums: ForumsStore get() = synchronized(forumsStores) { forumsStores.getOrPut(this) { ForumsStore() } }

fun StubServer.installForums() {
    val store = forums
    val pageSize = 20
    fun name(identity: String) = users[identity]?.name ?: identity
    fun forumOf(id: String) = store.forums[id] ?: store.forums.values.firstOrNull { it.fingerprint == id } ?: throw StubServer.HttpError(404, "Forum not found")
    val levels = listOf("view", "vote", "comment", "post", "moderate")
    /** Whether [user] may do [need] in [f]: its owner moderates, others have what the access rules grant. */
    fun may(f: ForumsStore.Forum, user: String, need: String) = levels.indexOf(if (f.owner == user) "moderate" else granted(f.access, user).orEmpty()) >= levels.indexOf(need)
    fun requires(f: ForumsStore.Forum, user: String, need: String) = f.also { if (!may(f, user, need)) throw StubServer.HttpError(403, "Not allowed") }
    fun moderates(f: ForumsStore.Forum, user: String) = may(f, user, "moderate")
    fun logged(f: ForumsStore.Forum, user: String, action: String, target: String) {
        f.log += mapOf("id" to newId("l"), "moderator" to name(user), "action" to action, "target" to target, "created" to System.currentTimeMillis() / 1000)
    }
    fun rule(f: ForumsStore.Forum, name: String) = f.rules[name]?.toIntOrNull() ?: 0
    /** Refuses a restricted user, and one past the forum's rate limit for [kind] ("post" or "comment"). */
    fun mayWrite(f: ForumsStore.Forum, user: String, kind: String) {
        val now = System.currentTimeMillis() / 1000
        f.restrictions[user]?.let { (type, ends) -> if ((ends == 0L || ends > now) && type != "shadowban") throw StubServer.HttpError(403, "You are $type in this forum") }
        val limit = rule(f, kind + "Limit")
        val since = store.nextTime() - rule(f, "limitWindow")
        val recent = if (kind == "post") store.posts.count { it.forum == f.id && it.author == user && it.created >= since }
        else store.posts.filter { it.forum == f.id }.sumOf { p -> p.comments.count { it.author == user && it.created >= since } }
        if (limit > 0 && recent >= limit) throw StubServer.HttpError(429, "Too many, try again later")
    }
    /** "pending" when the forum's pre-moderation holds what [user] writes. */
    fun heldFor(f: ForumsStore.Forum, user: String, kind: String) =
        if (!moderates(f, user) && (f.rules["require" + kind.replaceFirstChar { it.uppercase() } + "s"] == "true")) "pending" else ""
    fun postOf(f: ForumsStore.Forum, id: String) = store.posts.firstOrNull { it.id == id && it.forum == f.id } ?: throw StubServer.HttpError(404, "Post not found")
    fun forumJson(f: ForumsStore.Forum) = mapOf("id" to f.id, "name" to f.name, "fingerprint" to f.fingerprint, "bannerHtml" to f.banner, "members" to f.members.size)
    fun postJson(p: ForumsStore.Post, user: String) = mapOf(
        "id" to p.id, "forum" to p.forum, "title" to p.title, "name" to name(p.author), "member" to p.author,
        "created" to p.created, "body" to p.body, "bodyMarkdown" to p.body, "status" to p.status,
        "pinned" to p.pinned, "locked" to p.locked, "comments" to p.comments.size,
        "tags" to p.tags.map { (id, label) -> mapOf("id" to id, "label" to label, "qid" to label) },
        "userVote" to p.votes[user].orEmpty(), "attachments" to p.attachments.map { mapOf("id" to it.id, "name" to it.name) },
        "up" to p.votes.values.count { it == "up" }, "down" to p.votes.values.count { it == "down" },
    )

    route("GET", "/forums/list") { call ->
        val user = call.requireUser().identity
        json(mapOf("forums" to store.forums.values.filter { user in it.members }.map(::forumJson)))
    }

    route("POST", "/forums/create") { call ->
        val user = call.requireUser().identity
        val body = call.json()
        val name = body.get("name")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Name required") }
        val f = ForumsStore.Forum(newId("f"), newId("fp"), name, user).also { it.members += user }
        // A public forum: anyone reads it; signed-in users vote, comment and post.
        if (body.get("privacy")?.asString == "public") f.access += mapOf("*" to "view", "+" to "post")
        store.forums[f.id] = f
        json(mapOf("id" to f.id, "fingerprint" to f.fingerprint))
    }

    route("GET", "/forums/directory/search") { call ->
        val user = call.requireUser().identity
        val q = call.query("search").orEmpty()
        json(mapOf("results" to store.forums.values.filter { it.name.contains(q, ignoreCase = true) && may(it, user, "view") }.map(::forumJson)))
    }

    route("GET", "/forums/recommendations") { call ->
        val user = call.requireUser().identity
        json(mapOf("forums" to store.forums.values.filter { user !in it.members && may(it, user, "view") }.sortedByDescending { it.members.size }.map(::forumJson)))
    }

    route("GET", "/forums/probe") { call ->
        call.requireUser()
        val url = call.query("url").orEmpty()
        val f = store.forums.values.firstOrNull { url.trimEnd('/').endsWith("/forums/" + it.id) || url.trimEnd('/').endsWith("/forums/" + it.fingerprint) }
            ?: throw StubServer.HttpError(404, "Forum not found")
        json(mapOf("id" to f.id, "name" to f.name, "fingerprint" to f.fingerprint, "class" to "forum", "server" to ""))
    }

    route("POST", "/forums/([^/]+)/-/(subscribe|unsubscribe)") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        if (call.groups[1] == "subscribe") requires(f, user, "view").members += user else f.members -= user
        json(mapOf("ok" to true))
    }

    route("GET", "/forums/users/search") { call ->
        call.requireUser()
        val q = call.query("search").orEmpty()
        json(mapOf("users" to users.values.filter { it.name.contains(q, ignoreCase = true) }.map { mapOf("id" to it.identity, "name" to it.name) }))
    }

    route("GET", "/forums/([^/]+)/-/access") { call ->
        call.requireUser()
        val f = forumOf(call.groups[0])
        val rules = synchronized(f.access) { f.access.map { (subject, level) -> mapOf("subject" to subject, "name" to (people.groups[subject.removePrefix("@")]?.name ?: mapOf("*" to "Anyone", "+" to "Signed-in users")[subject] ?: name(subject)), "operation" to level, "grant" to true) } }
        json(mapOf("forum" to forumJson(f), "rules" to rules))
    }

    route("GET", "/forums/([^/]+)/-/(banner|rss|settings/ai)") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        when (call.groups[1]) {
            "banner" -> json(mapOf("banner" to f.banner))
            "rss" -> {
                if (user !in f.members && !moderates(f, user)) throw StubServer.HttpError(403, "Not allowed")
                if (f.rssToken.isEmpty()) f.rssToken = newId("rss")
                json(mapOf("token" to f.rssToken, "url" to "$url/forums/${f.id}/-/rss/${f.rssToken}"))
            }
            else -> if (moderates(f, user)) json(f.ai) else throw StubServer.HttpError(403, "Not allowed")
        }
    }

    route("GET", "/forums/([^/]+)/-/members") { call ->
        call.requireUser()
        val f = forumOf(call.groups[0])
        json(mapOf("forum" to forumJson(f), "members" to f.members.map { mapOf("id" to it, "name" to name(it)) }))
    }

    route("POST", "/forums/([^/]+)/-/settings/notifications/clear") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        notificationsOf(user).removeIf { it["app"] == "forums" && it["link"].toString().startsWith("/forums/${f.id}/") }
        json(mapOf("ok" to true))
    }

    route("POST", "/forums/([^/]+)/-/settings/(.+)") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        if (!moderates(f, user)) throw StubServer.HttpError(403, "Not allowed")
        val body = call.json()
        fun arg(name: String) = body.get(name)?.asString.orEmpty()
        when (call.groups[1]) {
            "rename" -> f.name = arg("name").ifBlank { throw StubServer.HttpError(400, "Name required") }
            "delete" -> {
                store.forums.remove(f.id)
                store.posts.removeIf { it.forum == f.id }
            }
            "banner" -> f.banner = arg("banner")
            "ai" -> listOf("mode", "postPrompt", "commentPrompt").forEach { f.ai[it] = arg(it) }
            "rss/regenerate" -> f.rssToken = newId("rss")
            "access/set" -> f.access[arg("subject")] = arg("level")
            "access/revoke" -> f.access.remove(arg("subject"))
            else -> throw StubServer.HttpError(404, "No such setting")
        }
        json(mapOf("ok" to true))
    }

    route("GET", "/forums/([^/]+)/-/posts") { call ->
        val user = call.requireUser().identity
        val f = requires(forumOf(call.groups[0]), user, "view")
        val tag = call.query("tag")
        val page = call.query("page")?.toIntOrNull() ?: 1
        val visible = store.posts.filter { it.forum == f.id && (tag == null || it.tags.any { t -> t.second == tag }) }
            .filter { it.status != "removed" || moderates(f, user) }
            .sortedWith(compareByDescending<ForumsStore.Post> { it.pinned }.thenByDescending { it.created })
        json(mapOf("forums" to listOf(forumJson(f)), "posts" to visible.drop((page - 1) * pageSize).take(pageSize).map { postJson(it, user) }))
    }

    route("POST", "/forums/([^/]+)/-/post/create") { call ->
        val user = call.requireUser().identity
        val f = requires(forumOf(call.groups[0]), user, "post")
        mayWrite(f, user, "post")
        val reader = MultipartReader(Buffer().write(call.request.body!!), call.request.headers["Content-Type"].orEmpty().substringAfter("boundary="))
        val fields = mutableMapOf<String, String>()
        val files = mutableListOf<ForumsStore.Attachment>()
        generateSequence { reader.nextPart() }.forEach { part ->
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val field = Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val data = part.body.readByteString()
            if (filename == null) fields[field] = data.utf8()
            else files += ForumsStore.Attachment(newId("a"), filename, part.headers["Content-Type"] ?: "application/octet-stream", data.toByteArray())
        }
        val title = fields["title"]?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Title required") }
        val p = store.addPost(f.id, user, title, fields["body"].orEmpty())
        p.attachments += files
        p.status = heldFor(f, user, "post")
        json(mapOf("forum" to f.id, "post" to p.id))
    }

    route("GET", "/forums/([^/]+)/-/attachments/([^/]+)(/thumbnail)?") { call ->
        val f = requires(forumOf(call.groups[0]), call.requireUser().identity, "view")
        val a = store.posts.filter { it.forum == f.id }.flatMap { it.attachments }.firstOrNull { it.id == call.groups[1] }
            ?: throw StubServer.HttpError(404, "Attachment not found")
        MockResponse.Builder().addHeader("Content-Type", a.type).body(Buffer().write(a.data)).build()
    }

    route("GET", "/forums/([^/]+)/-/tags") { call ->
        val f = requires(forumOf(call.groups[0]), call.requireUser().identity, "view")
        val counts = store.posts.filter { it.forum == f.id }.flatMap { p -> p.tags.map { it.second } }.groupingBy { it }.eachCount()
        json(mapOf("tags" to counts.map { (label, count) -> mapOf("label" to label, "count" to count) }))
    }

    route("GET", "/forums/([^/]+)/-/([^/]+)/-/view") { call ->
        val user = call.requireUser().identity
        val f = requires(forumOf(call.groups[0]), user, "view")
        val p = postOf(f, call.groups[1])
        json(
            mapOf(
                "post" to postJson(p, user), "canVote" to may(f, user, "vote"), "canModerate" to moderates(f, user), "identity" to user,
                "comments" to p.comments.filter { it.status == "" || moderates(f, user) || it.author == user }.map {
                    mapOf("id" to it.id, "post" to p.id, "parent" to it.parent, "member" to it.author, "name" to name(it.author), "body" to it.body, "created" to it.created,
                        "up" to it.votes.values.count { v -> v == "up" }, "down" to it.votes.values.count { v -> v == "down" }, "userVote" to it.votes[user].orEmpty())
                },
            ),
        )
    }

    route("POST", "/forums/([^/]+)/-/([^/]+)/-/vote") { call ->
        val user = call.requireUser().identity
        val p = postOf(requires(forumOf(call.groups[0]), user, "vote"), call.groups[1])
        val vote = call.json().get("vote")?.asString.orEmpty()
        if (vote.isEmpty()) p.votes.remove(user) else p.votes[user] = vote
        json(mapOf("ok" to true))
    }
    route("POST", "/forums/([^/]+)/-/([^/]+)/-/comment") { call ->
        val user = call.requireUser().identity
        val f = requires(forumOf(call.groups[0]), user, "comment")
        val p = postOf(f, call.groups[1])
        if (p.locked && !moderates(f, user)) throw StubServer.HttpError(403, "Post is locked")
        val body = call.json().get("body")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Comment required") }
        mayWrite(f, user, "comment")
        val parent = call.json().get("parent")?.asString.orEmpty()
        if (parent.isNotEmpty() && p.comments.none { it.id == parent }) throw StubServer.HttpError(404, "Comment not found")
        val c = ForumsStore.Comment(newId("c"), p.id, user, body, store.nextTime(), parent, heldFor(f, user, "comment"))
        p.comments += c
        (f.members + f.owner).forEach { push(it, mapOf("type" to "forums/comment", "data" to mapOf("forum" to f.id, "post" to p.id))) }
        json(mapOf("comment" to c.id, "forum" to f.id, "post" to p.id))
    }

    route("POST", "/forums/([^/]+)/-/([^/]+)/-/comments/([^/]+)/-/(vote|edit|delete|approve|remove)") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        val p = postOf(f, call.groups[1])
        val c = p.comments.firstOrNull { it.id == call.groups[2] } ?: throw StubServer.HttpError(404, "Comment not found")
        val body = call.json()
        if (call.groups[3] != "vote" && c.author != user && !moderates(f, user)) throw StubServer.HttpError(403, "Not allowed")
        if (call.groups[3] == "vote") requires(f, user, "vote")
        if (call.groups[3] in setOf("approve", "remove")) {
            if (!moderates(f, user)) throw StubServer.HttpError(403, "Not allowed")
            c.status = if (call.groups[3] == "approve") "" else "removed"
            logged(f, user, call.groups[3], c.id)
        }
        when (call.groups[3]) {
            "approve", "remove" -> Unit
            "vote" -> body.get("vote")?.asString.orEmpty().let { vote -> if (vote.isEmpty()) c.votes.remove(user) else c.votes[user] = vote }
            "edit" -> c.body = body.get("body")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Comment required") }
            "delete" -> p.comments.removeIf { it.id == c.id || it.parent == c.id }
        }
        json(mapOf("ok" to true))
    }

    route("POST", "/forums/([^/]+)/-/tags/interest") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        val body = call.json()
        val qid = body.get("qid")?.asString.orEmpty()
        val mine = f.interests.getOrPut(user) { ConcurrentHashMap() }
        when (val direction = body.get("direction")?.asString.orEmpty()) {
            "up", "down" -> mine[qid] = direction
            "remove" -> mine.remove(qid)
            else -> throw StubServer.HttpError(400, "Unknown direction $direction")
        }
        json(mapOf("ok" to true))
    }

    route("POST", "/forums/([^/]+)/-/([^/]+)/-/(.+)") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        val p = postOf(f, call.groups[1])
        val body = call.json()
        fun arg(name: String) = body.get(name)?.asString.orEmpty()
        val action = call.groups[2]
        val modActions = setOf("pin", "unpin", "lock", "unlock", "approve", "remove", "restore")
        if (action in modActions && !moderates(f, user)) throw StubServer.HttpError(403, "Not allowed")
        if (action in setOf("edit", "delete", "tags/add", "tags/remove") && p.author != user && !moderates(f, user)) throw StubServer.HttpError(403, "Not allowed")
        when (action) {
            "pin" -> p.pinned = true
            "unpin" -> p.pinned = false
            "lock" -> p.locked = true
            "unlock" -> p.locked = false
            "approve", "restore" -> p.status = ""
            "remove" -> p.status = "removed"
            "report" -> {
                p.reports += user to arg("reason")
                f.reports += ForumsStore.Report(newId("r"), p.id, user, arg("reason"), arg("details"))
            }
            "edit" -> {
                p.title = arg("title").ifBlank { p.title }
                p.body = arg("body")
            }
            "delete" -> store.posts.remove(p)
            "tags/add" -> p.tags += newId("t") to arg("label")
            "tags/remove" -> p.tags.removeIf { it.first == arg("tag") }
            else -> throw StubServer.HttpError(404, "No such action")
        }
        if (action in modActions) logged(f, user, action, p.title)
        json(mapOf("ok" to true))
    }

    fun StubServer.Call.moderated(): Pair<String, ForumsStore.Forum> {
        val user = requireUser().identity
        val f = forumOf(groups[0])
        if (!moderates(f, user)) throw StubServer.HttpError(403, "Not allowed")
        return user to f
    }
    fun reportJson(r: ForumsStore.Report) = mapOf("id" to r.id, "target" to r.post, "reason" to r.reason, "details" to r.details, "status" to r.status)

    route("GET", "/forums/([^/]+)/-/moderation/(queue|reports|log|restrictions|settings)") { call ->
        val (_, f) = call.moderated()
        val posts = store.posts.filter { it.forum == f.id }
        when (call.groups[1]) {
            "queue" -> {
                val pending = posts.filter { it.status == "pending" }
                val comments = posts.flatMap { p -> p.comments.filter { it.status == "pending" } }
                val reports = f.reports.filter { it.status == "pending" }
                json(
                    mapOf(
                        "forum" to forumJson(f), "posts" to pending.map { postJson(it, "") }, "reports" to reports.map(::reportJson),
                        "comments" to comments.map { mapOf("id" to it.id, "post" to it.post, "member" to it.author, "name" to name(it.author), "body" to it.body, "status" to it.status) },
                        "counts" to mapOf("posts" to pending.size, "comments" to comments.size, "reports" to reports.size),
                    ),
                )
            }
            "reports" -> {
                val status = call.query("status") ?: "pending"
                json(mapOf("forum" to forumJson(f), "reports" to f.reports.filter { status == "all" || (status == "pending") == (it.status == "pending") }.map(::reportJson)))
            }
            "log" -> json(mapOf("entries" to f.log.reversed()))
            "restrictions" -> json(mapOf("restrictions" to f.restrictions.map { (u, r) -> mapOf("user" to u, "name" to name(u), "type" to r.first, "expires" to r.second) }))
            else -> json(f.rules.mapValues { (_, v) -> v.toBooleanStrictOrNull() ?: v.toInt() })
        }
    }

    route("POST", "/forums/([^/]+)/-/moderation/(.+)") { call ->
        val (user, f) = call.moderated()
        val body = call.json()
        fun arg(name: String) = body.get(name)?.asString.orEmpty()
        when (call.groups[1]) {
            "reports/resolve" -> {
                val r = f.reports.firstOrNull { it.id == arg("report") } ?: throw StubServer.HttpError(404, "Report not found")
                r.status = arg("action").ifBlank { "dismissed" }
                if (r.status == "removed") store.posts.firstOrNull { it.id == r.post }?.status = "removed"
                logged(f, user, "report ${r.status}", r.post)
            }
            "restrictions/add" -> {
                val target = users.values.firstOrNull { it.identity == arg("user") || it.name.equals(arg("user"), ignoreCase = true) }
                    ?: throw StubServer.HttpError(404, "No such user")
                val seconds = arg("duration").toLongOrNull() ?: 0
                f.restrictions[target.identity] = arg("type") to if (seconds > 0) System.currentTimeMillis() / 1000 + seconds else 0
                logged(f, user, arg("type"), target.name)
            }
            "restrictions/remove" -> {
                f.restrictions.remove(arg("user"))
                logged(f, user, "lifted", name(arg("user")))
            }
            "settings" -> body.keySet().forEach { f.rules[it] = body.get(it).asString }
            else -> throw StubServer.HttpError(404, "No such action")
        }
        json(mapOf("ok" to true))
    }
}
