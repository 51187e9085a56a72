// The wikis app's routes on the stand-in server: wikis with their members (owner, editor, viewer),
// pages whose every save is a new revision, tags, renames that keep a redirect and update links,
// a directory search, recommendations a test lists, and RSS addresses carrying a token; attachments
// (multipart uploads kept and served back to a bearer token or the session), threaded comments with
// files, tags counted over the pages, and redirects. A wiki in
// `unreachableOnce` answers its next subscribe with a 502, as a server whose peer is not yet reached.
// Owners manage a wiki's settings (rename, home page, delete; a replica syncs from its source wiki),
// its access rules for users, the owner's groups (the people store's, listed to the forums app too),
// anyone and signed-in users, which decide before the member roles who may view, and who may edit
// and comment; its replicas and redirects; recent changes list the revisions of all pages, and
// search matches page titles and text.
package org.telvara.stubs

import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import mockwebserver3.MockResponse
import okhttp3.MultipartReader
import okio.Buffer
import java.net.URLDecoder
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class WikisStore {
    class Revision(val version: Int, val title: String, val content: String, val author: String, val comment: String, val created: Long)

    class Page(var slug: String, val tags: MutableList<String> = CopyOnWriteArrayList(), var published: Boolean = false) {
        val revisions = CopyOnWriteArrayList<Revision>()
        val title get() = revisions.last().title
        val content get() = revisions.last().content
    }

    class Attachment(val id: String, var name: String, val type: String, val data: ByteArray, val created: Long)

    class Wiki(val id: String, val fingerprint: String, var name: String, var privacy: String = "public") {
        var home = "home"
        var source: String? = null

        /** Whether leaving needs the owner's approval. */
        var approval = false

        /** Access levels (none, view, edit) by subject: a user, "@group", "*" anyone or "+" signed-in users. */
        val access: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())

        /** Servers holding a copy, by id: when they subscribed and last synced (0 = never), in seconds. */
        val replicas: MutableMap<String, Pair<Long, Long>> = Collections.synchronizedMap(LinkedHashMap())

        /** Members by identity: owner, editor or viewer. */
        val members = ConcurrentHashMap<String, String>()
        val pages: MutableMap<String, Page> = Collections.synchronizedMap(LinkedHashMap())

        /** Old slug to current slug. */
        val redirects = ConcurrentHashMap<String, String>()
        val attachments = CopyOnWriteArrayList<Attachment>()
        val comments = CopyOnWriteArrayList<Comment>()
    }

    /** A comment on a page; [parent] is the comment it answers, [files] ids of the wiki's attachments. */
    class Comment(val id: String, val page: String, val parent: String?, val author: String, var body: String, val created: Long, val files: List<String>) {
        var edited = 0L
    }

    val wikis: MutableMap<String, Wiki> = Collections.synchronizedMap(LinkedHashMap())
    val recommendations = CopyOnWriteArrayList<Pair<String, String>>()
    val unreachableOnce: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val rssTokens = ConcurrentHashMap<String, String>()

    fun wiki(idOrFingerprint: String): Wiki? = wikis[idOrFingerprint] ?: wikis.values.toList().firstOrNull { it.fingerprint == idOrFingerprint }

    /** Saves a new revision of [slug], creating the page if need be. */
    fun save(wiki: Wiki, slug: String, title: String, content: String, author: String, comment: String = ""): Page {
        val page = wiki.pages.getOrPut(slug) { Page(slug) }
        page.revisions += Revision(page.revisions.size + 1, title, content, author, comment, System.currentTimeMillis() / 1000)
        return page
    }
}

private val wikisStores = WeakHashMap<StubServer, WikisStore>()

val StubServer.wikis: WikisStore get() = synchronized(wikisStores) { wikisStores.getOrPut(this) { WikisStore() } }

fun StubServer.installWikis() {
    val store = wikis
    val link = Regex("""\]\(([^)\s]+)\)""")

    fun wikiJson(w: WikisStore.Wiki) = mapOf(
        "id" to w.id, "name" to w.name, "fingerprint" to w.fingerprint, "home" to w.home, "source" to w.source, "privacy" to w.privacy,
    )

    fun pageJson(p: WikisStore.Page) = mapOf(
        "slug" to p.slug, "title" to p.title, "content" to p.content, "tags" to p.tags, "version" to p.revisions.size,
        "updated" to p.revisions.last().created, "published" to p.published,
    )

    fun revisionJson(r: WikisStore.Revision) = mapOf(
        "id" to "${r.version}", "version" to r.version, "title" to r.title, "content" to r.content, "author" to r.author,
        "name" to (users[r.author]?.name ?: r.author), "comment" to r.comment, "created" to r.created,
    )

    fun StubServer.Call.arg(i: Int) = URLDecoder.decode(groups[i], "UTF-8")

    /** What [identity] may do: the owner all, others what the access rules grant, else editors edit, and members or anyone of a public wiki view. */
    fun WikisStore.Wiki.level(identity: String) = if (members[identity] == "owner") "owner" else granted(access, identity)
        ?: if (members[identity] == "editor") "edit" else if (privacy == "public" || members.containsKey(identity)) "view" else "none"

    /** The wiki of the path, seen by a signed-in user who may view it. */
    fun StubServer.Call.wikiFor(): Pair<StubServer.User, WikisStore.Wiki> {
        val user = requireUser()
        val w = store.wiki(arg(0)) ?: throw StubServer.HttpError(404, "Wiki not found")
        if (w.level(user.identity) == "none") throw StubServer.HttpError(403, "Not allowed")
        return user to w
    }

    fun StubServer.Call.editable(): Pair<StubServer.User, WikisStore.Wiki> =
        wikiFor().also { (u, w) -> if (w.level(u.identity) !in setOf("owner", "edit")) throw StubServer.HttpError(403, "Not an editor") }

    /** The page of the path, following a redirect from an old slug. */
    fun StubServer.Call.pageOf(w: WikisStore.Wiki): WikisStore.Page {
        val slug = arg(1)
        return w.pages[slug] ?: w.redirects[slug]?.let { w.pages[it] } ?: throw StubServer.HttpError(404, "Page not found")
    }

    fun StubServer.Call.field(name: String) = json().get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    fun rssUrl(identity: String, path: String): String {
        val token = newId("rss")
        store.rssTokens[token] = identity
        return "$url/wikis/$path?token=$token"
    }

    route("GET", "/wikis/list") { call ->
        val user = call.requireUser()
        json(mapOf("wikis" to store.wikis.values.toList().filter { it.members.containsKey(user.identity) }.map { wikiJson(it) }))
    }

    route("GET", "/wikis/directory") { call ->
        call.requireUser()
        val query = call.query("search").orEmpty().trim()
        val found = store.wikis.values.toList().filter { it.privacy == "public" && it.name.contains(query, ignoreCase = true) }
        json(mapOf("results" to found.map { mapOf("id" to it.id, "name" to it.name, "fingerprint" to it.fingerprint) }))
    }

    route("GET", "/wikis/recommendations") { call ->
        call.requireUser()
        json(mapOf("wikis" to store.recommendations.mapNotNull { (id, blurb) -> store.wikis[id]?.let { mapOf("id" to id, "name" to it.name, "blurb" to blurb) } }))
    }

    route("POST", "/wikis/subscribe") { call ->
        val user = call.requireUser()
        val w = store.wiki(call.field("wiki")) ?: throw StubServer.HttpError(404, "Wiki not found")
        if (store.unreachableOnce.remove(w.id)) throw StubServer.HttpError(502, "Wiki's server not reached")
        w.members.putIfAbsent(user.identity, "viewer")
        json(mapOf("ok" to true, "message" to ""))
    }

    route("POST", "/wikis/create") { call ->
        val user = call.requireUser()
        val name = call.field("name").trim()
        if (name.isEmpty()) throw StubServer.HttpError(400, "Name required")
        val w = WikisStore.Wiki(newId("w"), newId("fp"), name, call.field("privacy").ifEmpty { "public" })
        w.members[user.identity] = "owner"
        store.wikis[w.id] = w
        json(wikiJson(w))
    }

    route("GET", "/wikis/rss") { call ->
        val user = call.requireUser()
        json(mapOf("url" to rssUrl(user.identity, "-/rss/${call.query("mode") ?: "both"}")))
    }

    route("GET", "/wikis/([^/]+)/-/info") { call ->
        val (user, w) = call.wikiFor()
        val level = w.level(user.identity)
        val edit = level == "owner" || level == "edit"
        json(mapOf("wiki" to wikiJson(w), "permissions" to mapOf("view" to true, "edit" to edit, "delete" to edit, "manage" to (level == "owner"))))
    }

    route("POST", "/wikis/([^/]+)/-/unsubscribe") { call ->
        val (user, w) = call.wikiFor()
        if (w.members[user.identity] == "owner") throw StubServer.HttpError(400, "The owner can't unsubscribe")
        w.members.remove(user.identity) ?: throw StubServer.HttpError(400, "Not subscribed")
        json(mapOf("ok" to true, "pending" to w.approval))
    }

    route("GET", "/wikis/([^/]+)/-/rss") { call ->
        val (user, w) = call.wikiFor()
        val page = call.query("page")?.let { "&page=$it" }.orEmpty()
        json(mapOf("url" to rssUrl(user.identity, "${w.id}/-/rss/${call.query("mode") ?: "both"}") + page))
    }

    route("GET", "/wikis/([^/]+)/-/pages/([^/]+)") { call ->
        val (_, w) = call.wikiFor()
        val p = call.pageOf(w)
        val missing = link.findAll(p.content).map { it.groupValues[1] }
            .filter { !it.contains(':') && !it.contains("attachments/") && !it.startsWith("#") && it !in w.pages && !w.redirects.containsKey(it) }
            .distinct().toList()
        json(mapOf("page" to pageJson(p), "comments" to w.comments.count { it.page == p.slug }, "missingLinks" to missing))
    }

    route("POST", "/wikis/([^/]+)/-/pages") { call ->
        val (user, w) = call.editable()
        val slug = call.field("slug").trim('/')
        if (slug.isEmpty() || call.field("title").isBlank()) throw StubServer.HttpError(400, "Slug and title required")
        if (slug in w.pages) throw StubServer.HttpError(409, "Page exists")
        json(pageJson(store.save(w, slug, call.field("title"), call.field("content"), user.identity, call.field("comment"))))
    }

    route("POST", "/wikis/([^/]+)/-/pages/([^/]+)/(edit|publish|delete|rename|revert)") { call ->
        val (user, w) = call.editable()
        val p = call.pageOf(w)
        when (call.groups[2]) {
            "edit" -> json(pageJson(store.save(w, p.slug, call.field("title").ifBlank { p.title }, call.field("content"), user.identity, call.field("comment"))))
            "publish" -> {
                p.published = true
                json(pageJson(p))
            }
            "delete" -> {
                w.pages.remove(p.slug)
                w.redirects.values.removeAll { it == p.slug }
                StubServer.ok()
            }
            "rename" -> {
                val old = p.slug
                val new = call.field("slug").trim('/')
                if (new.isEmpty() || new == old) throw StubServer.HttpError(400, "New slug required")
                if (new in w.pages) throw StubServer.HttpError(409, "Page exists")
                w.pages.remove(old)
                p.slug = new
                w.pages[new] = p
                w.redirects[old] = new
                w.redirects.replaceAll { _, target -> if (target == old) new else target }
                var links = 0
                w.pages.values.toList().filter { it.content.contains("]($old)") }.forEach {
                    store.save(w, it.slug, it.title, it.content.replace("]($old)", "]($new)"), user.identity, "Link to $old renamed")
                    links++
                }
                json(mapOf("page" to pageJson(p), "redirects" to 1, "links" to links))
            }
            else -> {
                val version = call.field("version").toIntOrNull()
                val old = p.revisions.firstOrNull { it.version == version } ?: throw StubServer.HttpError(404, "No such version")
                json(pageJson(store.save(w, p.slug, old.title, old.content, user.identity, call.field("comment"))))
            }
        }
    }

    route("POST", "/wikis/([^/]+)/-/pages/([^/]+)/tags/(add|remove)") { call ->
        val (_, w) = call.editable()
        val p = call.pageOf(w)
        val tag = call.field("tag").trim().lowercase()
        if (tag.isEmpty()) throw StubServer.HttpError(400, "Tag required")
        if (call.groups[2] == "add") {
            val added = tag !in p.tags
            if (added) p.tags += tag
            json(mapOf("ok" to true, "added" to added))
        } else {
            json(mapOf("ok" to p.tags.remove(tag)))
        }
    }

    route("GET", "/wikis/([^/]+)/-/pages/([^/]+)/history") { call ->
        val (_, w) = call.wikiFor()
        val p = call.pageOf(w)
        val offset = call.query("offset")?.toIntOrNull() ?: 0
        val limit = call.query("limit")?.toIntOrNull() ?: 20
        val newestFirst = p.revisions.reversed()
        json(
            mapOf(
                "revisions" to newestFirst.drop(offset).take(limit).map { revisionJson(it) },
                "version" to p.revisions.size,
                "hasMore" to (offset + limit < newestFirst.size),
            ),
        )
    }

    route("GET", "/wikis/([^/]+)/-/pages/([^/]+)/revisions/([0-9]+)") { call ->
        val (_, w) = call.wikiFor()
        val r = call.pageOf(w).revisions.firstOrNull { it.version == call.groups[2].toInt() } ?: throw StubServer.HttpError(404, "No such version")
        json(revisionJson(r))
    }

    route("POST", "/wikis/([^/]+)/-/render") { call ->
        call.wikiFor()
        // Headings and paragraphs only: enough for a preview.
        val html = call.field("content").split(Regex("\n\\s*\n")).filter { it.isNotBlank() }.joinToString("") { block ->
            val text = block.trim().replace("&", "&amp;").replace("<", "&lt;")
            Regex("^(#{1,6})\\s+(.*)").matchEntire(text)?.let { "<h${it.groupValues[1].length}>${it.groupValues[2]}</h${it.groupValues[1].length}>" } ?: "<p>$text</p>"
        }
        json(mapOf("html" to html))
    }

    route("GET", "/wikis/([^/]+)/-/attachments") { call ->
        val (_, w) = call.wikiFor()
        json(mapOf("attachments" to w.attachments.map { mapOf("id" to it.id, "name" to it.name, "type" to it.type, "size" to it.data.size, "created" to it.created) }))
    }

    fun StubServer.Call.files(): Pair<Map<String, String>, List<WikisStore.Attachment>> {
        val reader = MultipartReader(Buffer().write(request.body!!), request.headers["Content-Type"].orEmpty().substringAfter("boundary="))
        val fields = mutableMapOf<String, String>()
        val files = mutableListOf<WikisStore.Attachment>()
        generateSequence { reader.nextPart() }.forEach { part ->
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val data = part.body.readByteString().toByteArray()
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            if (filename == null) {
                fields[Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()] = String(data)
            } else {
                files += WikisStore.Attachment(newId("a"), filename, part.headers["Content-Type"] ?: "application/octet-stream", data, System.currentTimeMillis() / 1000)
            }
        }
        return fields to files
    }

    fun attachmentJson(a: WikisStore.Attachment) = mapOf("id" to a.id, "name" to a.name, "type" to a.type, "size" to a.data.size, "created" to a.created)

    fun StubServer.Call.attachmentOf(w: WikisStore.Wiki) = w.attachments.firstOrNull { it.id == arg(1) } ?: throw StubServer.HttpError(404, "Attachment not found")

    route("POST", "/wikis/([^/]+)/-/attachments/upload") { call ->
        val (_, w) = call.editable()
        val files = call.files().second
        if (files.isEmpty()) throw StubServer.HttpError(400, "No file")
        w.attachments += files
        json(mapOf("attachments" to files.map { attachmentJson(it) }))
    }

    route("GET", "/wikis/([^/]+)/-/attachments/([^/]+)") { call ->
        val (_, w) = call.wikiFor()
        val a = call.attachmentOf(w)
        MockResponse.Builder().addHeader("Content-Type", a.type).body(Buffer().write(a.data)).build()
    }

    route("POST", "/wikis/([^/]+)/-/attachments/([^/]+)/(rename|delete)") { call ->
        val (_, w) = call.editable()
        val a = call.attachmentOf(w)
        if (call.groups[2] == "delete") {
            w.attachments.remove(a)
            StubServer.ok()
        } else {
            a.name = call.field("name").trim().ifEmpty { throw StubServer.HttpError(400, "Name required") }
            json(attachmentJson(a))
        }
    }

    fun commentJson(w: WikisStore.Wiki, c: WikisStore.Comment): Map<String, Any?> = mapOf(
        "id" to c.id, "page" to c.page, "author" to c.author, "name" to (users[c.author]?.name ?: c.author), "created" to c.created,
        "edited" to c.edited, "body" to c.body, "bodyMarkdown" to "<p>${c.body.replace("&", "&amp;").replace("<", "&lt;")}</p>",
        "attachments" to w.attachments.filter { it.id in c.files }.map { attachmentJson(it) },
        "children" to w.comments.filter { it.parent == c.id }.map { commentJson(w, it) },
    )

    route("GET", "/wikis/([^/]+)/-/pages/([^/]+)/comments") { call ->
        val (user, w) = call.wikiFor()
        val p = call.pageOf(w)
        val roots = w.comments.filter { it.page == p.slug && it.parent == null }
        json(mapOf("comments" to roots.map { commentJson(w, it) }, "title" to p.title, "identity" to user.identity))
    }

    route("POST", "/wikis/([^/]+)/-/pages/([^/]+)/comments/create") { call ->
        val (user, w) = call.editable()
        val p = call.pageOf(w)
        val (fields, files) = call.files()
        val body = fields["body"].orEmpty().trim()
        if (body.isEmpty() && files.isEmpty()) throw StubServer.HttpError(400, "Empty comment")
        val parent = fields["parent"]?.takeIf { it.isNotEmpty() }
        if (parent != null && w.comments.none { it.id == parent }) throw StubServer.HttpError(404, "Comment not found")
        w.attachments += files
        val c = WikisStore.Comment(newId("c"), p.slug, parent, user.identity, body, System.currentTimeMillis() / 1000, files.map { it.id })
        w.comments += c
        json(commentJson(w, c))
    }

    route("POST", "/wikis/([^/]+)/-/comments/([^/]+)/(edit|delete)") { call ->
        val (user, w) = call.wikiFor()
        val c = w.comments.firstOrNull { it.id == call.arg(1) } ?: throw StubServer.HttpError(404, "Comment not found")
        val moderator = w.level(user.identity) in setOf("owner", "edit")
        if (call.groups[2] == "edit") {
            if (c.author != user.identity) throw StubServer.HttpError(403, "Not your comment")
            c.body = call.field("body").trim().ifEmpty { throw StubServer.HttpError(400, "Empty comment") }
            c.edited = System.currentTimeMillis() / 1000
            json(commentJson(w, c))
        } else {
            if (c.author != user.identity && !moderator) throw StubServer.HttpError(403, "Not your comment")
            fun drop(id: String) {
                w.comments.filter { it.parent == id }.forEach { drop(it.id) }
                w.comments.removeAll { it.id == id }
            }
            drop(c.id)
            StubServer.ok()
        }
    }

    route("GET", "/wikis/([^/]+)/-/tags") { call ->
        val (_, w) = call.wikiFor()
        val counts = w.pages.values.toList().flatMap { it.tags }.groupingBy { it }.eachCount()
        json(mapOf("tags" to counts.entries.sortedBy { it.key }.map { mapOf("tag" to it.key, "count" to it.value) }))
    }

    route("GET", "/wikis/([^/]+)/-/tags/([^/]+)") { call ->
        val (_, w) = call.wikiFor()
        val tag = call.arg(1)
        val pages = w.pages.values.toList().filter { tag in it.tags }
        json(mapOf("tag" to tag, "pages" to pages.map { mapOf("page" to it.slug, "title" to it.title, "updated" to it.revisions.last().created) }))
    }

    // Settings, access, replicas, redirects, recent changes and search.
    fun StubServer.Call.owned(): Pair<StubServer.User, WikisStore.Wiki> =
        wikiFor().also { (u, w) -> if (w.members[u.identity] != "owner") throw StubServer.HttpError(403, "Not the owner") }

    route("GET", "/wikis/([^/]+)/-/settings") { call ->
        val (_, w) = call.owned()
        json(mapOf("settings" to mapOf("name" to w.name, "home" to w.home, "source" to w.source.orEmpty())))
    }

    route("POST", "/wikis/([^/]+)/-/settings") { call ->
        val (_, w) = call.owned()
        val body = call.json()
        body.get("name")?.asString?.trim()?.let { if (it.isEmpty()) throw StubServer.HttpError(400, "Name required") else w.name = it }
        body.get("home")?.asString?.trim('/', ' ')?.let { if (it.isEmpty()) throw StubServer.HttpError(400, "Home page required") else w.home = it }
        json(mapOf("ok" to true))
    }

    route("POST", "/wikis/([^/]+)/-/sync") { call ->
        val (_, w) = call.owned()
        val source = store.wiki(w.source ?: throw StubServer.HttpError(400, "Not a replica"))
            ?: return@route json(mapOf("ok" to false, "message" to "Source not reached"))
        source.pages.values.toList().filter { w.pages[it.slug]?.content != it.content }.forEach { store.save(w, it.slug, it.title, it.content, it.revisions.last().author, "Synced") }
        source.replicas[w.id]?.let { source.replicas[w.id] = it.first to System.currentTimeMillis() / 1000 }
        json(mapOf("ok" to true, "message" to ""))
    }

    route("POST", "/wikis/([^/]+)/-/delete") { call ->
        val (_, w) = call.owned()
        store.wikis.remove(w.id)
        StubServer.ok()
    }

    route("GET", "/wikis/([^/]+)/-/access") { call ->
        val (_, w) = call.owned()
        val groups = people.groups
        val rules = w.access.toList().map { (subject, level) ->
            mapOf("subject" to subject, "name" to (users[subject]?.name ?: groups[subject.removePrefix("@")]?.name), "operation" to level)
        }
        val owner = w.members.entries.firstOrNull { it.value == "owner" }?.key.orEmpty()
        json(mapOf("rules" to rules, "owner" to (users[owner]?.name ?: owner)))
    }

    route("POST", "/wikis/([^/]+)/-/access/(set|revoke)") { call ->
        val (_, w) = call.owned()
        val subject = call.field("subject")
        if (subject.isEmpty()) throw StubServer.HttpError(400, "Subject required")
        if (w.members[subject] == "owner") throw StubServer.HttpError(400, "The owner's access can't change")
        if (call.groups[1] == "revoke") {
            w.access.remove(subject) ?: throw StubServer.HttpError(404, "No such rule")
        } else {
            val level = call.field("level")
            if (level !in setOf("none", "view", "edit")) throw StubServer.HttpError(400, "Unknown level")
            w.access[subject] = level
        }
        StubServer.ok()
    }

    route("GET", "/wikis/users/search") { call ->
        call.requireUser()
        val query = call.query("search").orEmpty().trim()
        json(mapOf("results" to users.values.filter { query.isNotEmpty() && it.name.contains(query, ignoreCase = true) }.map { mapOf("id" to it.identity, "name" to it.name) }))
    }

    route("GET", "/(?:wikis|forums)/groups") { call ->
        val user = call.requireUser()
        json(mapOf("groups" to people.groups.values.toList().filter { it.owner == user.identity }.map { mapOf("id" to it.id, "name" to it.name) }))
    }

    route("GET", "/wikis/([^/]+)/-/replicas") { call ->
        val (_, w) = call.owned()
        json(mapOf("replicas" to w.replicas.toList().map { (id, times) -> mapOf("id" to id, "subscribed" to times.first, "synced" to times.second) }))
    }

    route("POST", "/wikis/([^/]+)/-/replicas/remove") { call ->
        val (_, w) = call.owned()
        w.replicas.remove(call.field("id")) ?: throw StubServer.HttpError(404, "No such replica")
        StubServer.ok()
    }

    route("GET", "/wikis/([^/]+)/-/redirects") { call ->
        val (_, w) = call.wikiFor()
        json(mapOf("redirects" to w.redirects.entries.sortedBy { it.key }.map { mapOf("source" to it.key, "target" to it.value) }))
    }

    route("POST", "/wikis/([^/]+)/-/redirects/(add|delete)") { call ->
        val (_, w) = call.editable()
        val source = call.field("source").trim('/', ' ')
        if (source.isEmpty()) throw StubServer.HttpError(400, "Source required")
        if (call.groups[1] == "delete") {
            w.redirects.remove(source) ?: throw StubServer.HttpError(404, "No such redirect")
            StubServer.ok()
        } else {
            val target = call.field("target").trim('/', ' ')
            if (target.isEmpty()) throw StubServer.HttpError(400, "Target required")
            if (source in w.pages) throw StubServer.HttpError(409, "A page has this slug")
            w.redirects[source] = target
            json(mapOf("source" to source, "target" to target))
        }
    }

    route("GET", "/wikis/([^/]+)/-/changes") { call ->
        val (_, w) = call.wikiFor()
        val changes = w.pages.values.toList().flatMap { p -> p.revisions.map { p to it } }.sortedByDescending { it.second.created }.take(50)
        json(
            mapOf(
                "changes" to changes.map { (p, r) ->
                    mapOf("slug" to p.slug, "title" to r.title, "version" to r.version, "name" to (users[r.author]?.name ?: r.author), "comment" to r.comment, "created" to r.created)
                },
            ),
        )
    }

    route("GET", "/wikis/([^/]+)/-/search") { call ->
        val (_, w) = call.wikiFor()
        val query = call.query("search").orEmpty().trim()
        val found = w.pages.values.toList().filter { query.isNotEmpty() && (it.title.contains(query, ignoreCase = true) || it.content.contains(query, ignoreCase = true)) }
        json(
            mapOf(
                "results" to found.map { p ->
                    val at = p.content.indexOf(query, ignoreCase = true)
                    val excerpt = if (at < 0) p.content.take(80) else p.content.substring(maxOf(0, at - 40), minOf(p.content.length, at + query.length + 40))
                    mapOf("slug" to p.slug, "title" to p.title, "excerpt" to excerpt, "updated" to p.revisions.last().created)
                },
            ),
        )
    }
}
