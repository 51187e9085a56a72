// Stands in for the forums app of the user's own server: forums with owners, members and access
// rules; posts with tags, votes, comments and moderation states; all in memory.
package org.telvara.stubs

import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ForumsStore {
    class Comment(val id: String, val post: String, val author: String, var body: String, val created: Long) {
        val votes = ConcurrentHashMap<String, String>()
    }

    class Post(val id: String, val forum: String, val author: String, var title: String, var body: String, val created: Long) {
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
    fun moderates(f: ForumsStore.Forum, user: String) = f.owner == user || f.access[user] == "moderate"
    fun postOf(f: ForumsStore.Forum, id: String) = store.posts.firstOrNull { it.id == id && it.forum == f.id } ?: throw StubServer.HttpError(404, "Post not found")
    fun forumJson(f: ForumsStore.Forum) = mapOf("id" to f.id, "name" to f.name, "fingerprint" to f.fingerprint, "bannerHtml" to f.banner, "members" to f.members.size)
    fun postJson(p: ForumsStore.Post, user: String) = mapOf(
        "id" to p.id, "forum" to p.forum, "title" to p.title, "name" to name(p.author), "member" to p.author,
        "created" to p.created, "body" to p.body, "bodyMarkdown" to p.body, "status" to p.status,
        "pinned" to p.pinned, "locked" to p.locked, "comments" to p.comments.size,
        "tags" to p.tags.map { (id, label) -> mapOf("id" to id, "label" to label, "qid" to label) },
        "userVote" to p.votes[user].orEmpty(),
        "up" to p.votes.values.count { it == "up" }, "down" to p.votes.values.count { it == "down" },
    )

    route("GET", "/forums/list") { call ->
        val user = call.requireUser().identity
        json(mapOf("forums" to store.forums.values.filter { user in it.members }.map(::forumJson)))
    }

    route("POST", "/forums/create") { call ->
        val user = call.requireUser().identity
        val name = call.json().get("name")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Name required") }
        val f = ForumsStore.Forum(newId("f"), newId("fp"), name, user).also { it.members += user }
        store.forums[f.id] = f
        json(mapOf("id" to f.id, "fingerprint" to f.fingerprint))
    }

    route("GET", "/forums/directory/search") { call ->
        call.requireUser()
        val q = call.query("search").orEmpty()
        json(mapOf("results" to store.forums.values.filter { it.name.contains(q, ignoreCase = true) }.map(::forumJson)))
    }

    route("GET", "/forums/recommendations") { call ->
        val user = call.requireUser().identity
        json(mapOf("forums" to store.forums.values.filter { user !in it.members }.sortedByDescending { it.members.size }.map(::forumJson)))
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
        if (call.groups[1] == "subscribe") f.members += user else f.members -= user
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
        val rules = synchronized(f.access) { f.access.map { (subject, level) -> mapOf("subject" to subject, "name" to name(subject), "operation" to level, "grant" to true) } }
        json(mapOf("forum" to forumJson(f), "rules" to rules))
    }

    route("GET", "/forums/([^/]+)/-/members") { call ->
        call.requireUser()
        val f = forumOf(call.groups[0])
        json(mapOf("forum" to forumJson(f), "members" to f.members.map { mapOf("id" to it, "name" to name(it)) }))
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
            "access/set" -> f.access[arg("subject")] = arg("level")
            "access/revoke" -> f.access.remove(arg("subject"))
            else -> throw StubServer.HttpError(404, "No such setting")
        }
        json(mapOf("ok" to true))
    }

    route("GET", "/forums/([^/]+)/-/posts") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        val tag = call.query("tag")
        val page = call.query("page")?.toIntOrNull() ?: 1
        val visible = store.posts.filter { it.forum == f.id && (tag == null || it.tags.any { t -> t.second == tag }) }
            .filter { it.status != "removed" || moderates(f, user) }
            .sortedWith(compareByDescending<ForumsStore.Post> { it.pinned }.thenByDescending { it.created })
        json(mapOf("forums" to listOf(forumJson(f)), "posts" to visible.drop((page - 1) * pageSize).take(pageSize).map { postJson(it, user) }))
    }

    route("GET", "/forums/([^/]+)/-/tags") { call ->
        call.requireUser()
        val f = forumOf(call.groups[0])
        val counts = store.posts.filter { it.forum == f.id }.flatMap { p -> p.tags.map { it.second } }.groupingBy { it }.eachCount()
        json(mapOf("tags" to counts.map { (label, count) -> mapOf("label" to label, "count" to count) }))
    }

    route("GET", "/forums/([^/]+)/-/([^/]+)/-/view") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        val p = postOf(f, call.groups[1])
        json(
            mapOf(
                "post" to postJson(p, user), "canVote" to true, "canModerate" to moderates(f, user), "identity" to user,
                "comments" to p.comments.map {
                    mapOf("id" to it.id, "post" to p.id, "member" to it.author, "name" to name(it.author), "body" to it.body, "created" to it.created,
                        "up" to it.votes.values.count { v -> v == "up" }, "down" to it.votes.values.count { v -> v == "down" }, "userVote" to it.votes[user].orEmpty())
                },
            ),
        )
    }

    route("POST", "/forums/([^/]+)/-/([^/]+)/-/vote") { call ->
        val user = call.requireUser().identity
        val p = postOf(forumOf(call.groups[0]), call.groups[1])
        val vote = call.json().get("vote")?.asString.orEmpty()
        if (vote.isEmpty()) p.votes.remove(user) else p.votes[user] = vote
        json(mapOf("ok" to true))
    }
    route("POST", "/forums/([^/]+)/-/([^/]+)/-/comment") { call ->
        val user = call.requireUser().identity
        val f = forumOf(call.groups[0])
        val p = postOf(f, call.groups[1])
        if (p.locked && !moderates(f, user)) throw StubServer.HttpError(403, "Post is locked")
        val body = call.json().get("body")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Comment required") }
        val c = ForumsStore.Comment(newId("c"), p.id, user, body, store.nextTime())
        p.comments += c
        (f.members + f.owner).forEach { push(it, mapOf("type" to "forums/comment", "data" to mapOf("forum" to f.id, "post" to p.id))) }
        json(mapOf("comment" to c.id, "forum" to f.id, "post" to p.id))
    }

    route("POST", "/forums/([^/]+)/-/([^/]+)/-/comments/([^/]+)/-/vote") { call ->
        val user = call.requireUser().identity
        val c = postOf(forumOf(call.groups[0]), call.groups[1]).comments.firstOrNull { it.id == call.groups[2] } ?: throw StubServer.HttpError(404, "Comment not found")
        val vote = call.json().get("vote")?.asString.orEmpty()
        if (vote.isEmpty()) c.votes.remove(user) else c.votes[user] = vote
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
            "report" -> p.reports += user to arg("reason")
            "edit" -> {
                p.title = arg("title").ifBlank { p.title }
                p.body = arg("body")
            }
            "delete" -> store.posts.remove(p)
            "tags/add" -> p.tags += newId("t") to arg("label")
            "tags/remove" -> p.tags.removeIf { it.first == arg("tag") }
            else -> throw StubServer.HttpError(404, "No such action")
        }
        json(mapOf("ok" to true))
    }
}
