// The projects app's routes on the stand-in server: projects with their design (classes, fields,
// options, views), objects with values, ranks, parents, watchers, comments (multipart, files kept)
// and activity, merge requests between branches whose files a test or the start's push sets through branch(), with
// diffs made by java-diff-utils, and a per-user diff style. Markdown preview is a plain stand-in
// that turns paragraphs and **bold** into HTML.
package org.telvara.stubs

import com.github.difflib.DiffUtils
import com.github.difflib.UnifiedDiffUtils
import com.google.gson.JsonElement
import okhttp3.MultipartReader
import okio.Buffer
import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ProjectsStore {
    class Field(val id: String, var name: String, val fieldtype: String, var rank: Int, val card: Boolean = false, val multi: Boolean = false)

    class Option(val id: String, var name: String, var rank: Int, val colour: String = "", val category: String = "")

    class Cls(val id: String, var name: String, var title: String) {
        val fields = CopyOnWriteArrayList<Field>()
        val options = ConcurrentHashMap<String, MutableList<Option>>()
        val parents = CopyOnWriteArrayList<String>()
    }

    class View(val id: String, var name: String, var viewtype: String, var columns: String, var rank: Int, var rows: String = "")

    class Obj(val id: String, val cls: String, val number: Int, var parent: String, var rank: Int, val created: Long) {
        val values = ConcurrentHashMap<String, Any>()
        var updated = created
        val watchers: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    class Comment(val id: String, val obj: String, val parent: String, val author: String, var body: String, val files: List<String>, val created: Long)

    class Activity(val id: String, val user: String, val action: String, val field: String, val old: String, val new: String, val created: Long)

    class Request(val id: String, val obj: String, val title: String, val source: String, val target: String, val base: Map<String, String>, val author: String) {
        var status = "open"
    }

    class Project(val id: String, val fingerprint: String, var name: String, val description: String, val prefix: String, val owner: String, val privacy: String) {
        val subscribers: MutableSet<String> = ConcurrentHashMap.newKeySet()
        /** Access levels the owner granted, by subject. */
        val access = ConcurrentHashMap<String, String>()
        val classes = CopyOnWriteArrayList<Cls>()
        val views = CopyOnWriteArrayList<View>()
        val objects: MutableMap<String, Obj> = Collections.synchronizedMap(LinkedHashMap())
        val comments = CopyOnWriteArrayList<Comment>()
        val activity = ConcurrentHashMap<String, MutableList<Activity>>()
        val requests = CopyOnWriteArrayList<Request>()
        val links = CopyOnWriteArrayList<Triple<String, String, String>>()
        val branches = ConcurrentHashMap<String, Map<String, String>>()
        var numbers = 0
    }

    val projects: MutableMap<String, Project> = Collections.synchronizedMap(LinkedHashMap())
    val diffStyles = ConcurrentHashMap<String, String>()

    /** Sets a branch's files (path to text), as a push would. */
    fun branch(project: Project, name: String, files: Map<String, String>) {
        project.branches[name] = files.toMap()
    }
}

private val projectsStores = WeakHashMap<StubServer, ProjectsStore>()

val StubServer.projects: ProjectsStore get() = synchronized(projectsStores) { projectsStores.getOrPut(this) { ProjectsStore() } }

/** A new project of [owner]'s; the kanban template gives a task class with a status board. */
fun StubServer.createProject(owner: String, name: String, prefix: String = "", template: String = "kanban", privacy: String = "public", description: String = ""): ProjectsStore.Project {
    val p = ProjectsStore.Project(newId("p"), newId("pf"), name, description, prefix.ifBlank { name.take(3).uppercase() }, owner, privacy)
    val title = ProjectsStore.Field(newId("f"), "Title", "text", 0)
    if (template == "kanban") {
        val task = ProjectsStore.Cls(newId("c"), "Task", title.id)
        val status = ProjectsStore.Field(newId("f"), "Status", "enumerated", 1, card = true)
        val notes = ProjectsStore.Field(newId("f"), "Notes", "text", 2, card = true)
        task.fields += listOf(title, status, notes)
        task.options[status.id] = CopyOnWriteArrayList(
            listOf("To do", "Doing", "Done").mapIndexed { i, o -> ProjectsStore.Option(newId("o"), o, i + 1, category = if (o == "Done") "closed" else "open") },
        )
        p.classes += task
        p.views += ProjectsStore.View(newId("v"), "Board", "board", status.id, 1)
        p.views += ProjectsStore.View(newId("v"), "All", "list", "", 2)
    } else {
        val item = ProjectsStore.Cls(newId("c"), "Item", title.id)
        item.fields += title
        p.classes += item
        p.views += ProjectsStore.View(newId("v"), "All", "list", "", 1)
    }
    projects.projects[p.id] = p
    return p
}

fun StubServer.installProjects() {
    val store = projects
    fun now() = System.currentTimeMillis() / 1000
    fun name(identity: String) = users[identity]?.name ?: identity
    fun JsonElement?.text(): String = if (this == null || isJsonNull) "" else if (isJsonPrimitive) asString else toString()

    fun access(p: ProjectsStore.Project, user: String) = when {
        p.owner == user -> "owner"
        p.access.containsKey(user) -> p.access.getValue(user)
        user in p.subscribers -> "write"
        p.privacy == "public" -> "view"
        else -> "none"
    }

    fun projectJson(p: ProjectsStore.Project, user: String) = mapOf(
        "id" to p.id, "fingerprint" to p.fingerprint, "name" to p.name, "description" to p.description,
        "owner" to if (p.owner == user) 1 else 0, "prefix" to p.prefix, "access" to access(p, user),
    )

    fun objectJson(p: ProjectsStore.Project, o: ProjectsStore.Obj) = mapOf(
        "id" to o.id, "parent" to o.parent, "class" to o.cls, "number" to o.number, "readable" to "${p.prefix}-${o.number}",
        "rank" to o.rank, "values" to o.values.toMap(), "created" to o.created, "updated" to o.updated,
    )

    fun commentJson(p: ProjectsStore.Project, c: ProjectsStore.Comment): Map<String, Any> = mapOf(
        "id" to c.id, "name" to name(c.author), "text" to c.body, "author" to c.author, "created" to c.created,
        "attachments" to c.files.map { mapOf("id" to it, "name" to it) },
        "children" to p.comments.filter { it.parent == c.id }.map { commentJson(p, it) },
    )

    /** The project by id or fingerprint; [write] asks for write access. */
    fun StubServer.Call.project(write: Boolean = false): Pair<StubServer.User, ProjectsStore.Project> {
        val user = requireUser()
        val p = store.projects[groups[0]] ?: store.projects.values.toList().firstOrNull { it.fingerprint == groups[0] }
            ?: throw StubServer.HttpError(404, "Project not found")
        val level = access(p, user.identity)
        if (level == "none" || (write && level in setOf("view", "comment"))) throw StubServer.HttpError(403, "Not allowed")
        return user to p
    }

    fun StubServer.Call.obj(p: ProjectsStore.Project) = p.objects[groups[1]] ?: throw StubServer.HttpError(404, "Object not found")

    fun log(p: ProjectsStore.Project, o: ProjectsStore.Obj, user: String, action: String, field: String = "", old: String = "", new: String = "") {
        p.activity.getOrPut(o.id) { CopyOnWriteArrayList() } += ProjectsStore.Activity(newId("a"), user, action, field, old, new, now())
    }

    /** Puts the object at 1-based [rank] among its siblings and numbers them all again. */
    fun place(p: ProjectsStore.Project, o: ProjectsStore.Obj, rank: Int) {
        val siblings = p.objects.values.filter { it.parent == o.parent && it.id != o.id }.sortedBy { it.rank }.toMutableList()
        siblings.add((rank - 1).coerceIn(0, siblings.size), o)
        siblings.forEachIndexed { i, s -> s.rank = i + 1 }
    }

    fun details(p: ProjectsStore.Project, user: String) = mapOf(
        "project" to projectJson(p, user),
        "classes" to p.classes.map { mapOf("id" to it.id, "name" to it.name, "title" to it.title) },
        "fields" to p.classes.associate { c ->
            c.id to c.fields.map { mapOf("id" to it.id, "name" to it.name, "fieldtype" to it.fieldtype, "rank" to it.rank, "card" to it.card, "multi" to it.multi) }
        },
        "options" to p.classes.associate { c ->
            c.id to c.options.mapValues { (_, os) -> os.sortedBy { it.rank }.map { mapOf("id" to it.id, "name" to it.name, "rank" to it.rank, "colour" to it.colour, "category" to it.category) } }
        },
        "views" to p.views.sortedBy { it.rank }.map { mapOf("id" to it.id, "name" to it.name, "viewtype" to it.viewtype, "columns" to it.columns, "rows" to it.rows, "rank" to it.rank) },
        "hierarchy" to p.classes.associate { it.id to it.parents.toList() },
    )

    route("GET", "/projects/list") { call ->
        val user = call.requireUser().identity
        json(mapOf("projects" to store.projects.values.toList().filter { it.owner == user || user in it.subscribers }.map { projectJson(it, user) }))
    }

    route("GET", "/projects/templates") { _ -> json(mapOf("templates" to listOf(mapOf("id" to "kanban", "name" to "Kanban board")))) }

    route("POST", "/projects/create") { call ->
        val user = call.requireUser().identity
        val body = call.json()
        val name = body.get("name").text().trim().ifEmpty { throw StubServer.HttpError(400, "Name required") }
        val p = createProject(user, name, body.get("prefix").text(), body.get("template").text(), body.get("privacy").text().ifEmpty { "public" }, body.get("description").text())
        json(mapOf("project" to projectJson(p, user)))
    }

    route("GET", "/projects/(search|recommended)") { call ->
        val user = call.requireUser().identity
        val query = call.query("search").orEmpty().trim()
        val found = store.projects.values.toList().filter {
            it.privacy == "public" && it.owner != user && user !in it.subscribers && (query.isEmpty() || it.name.contains(query, true))
        }
        json(mapOf("projects" to found.map { projectJson(it, user) }))
    }

    route("POST", "/projects/([^/]+)/-/(subscribe|unsubscribe)") { call ->
        val (user, p) = call.project()
        if (call.groups[1] == "subscribe") p.subscribers += user.identity else p.subscribers -= user.identity
        json(mapOf("success" to true))
    }

    route("GET", "/projects/([^/]+)/-/info") { call ->
        val (user, p) = call.project()
        json(details(p, user.identity))
    }

    route("GET", "/projects/([^/]+)/-/people") { call ->
        val (_, p) = call.project()
        json(mapOf("people" to (listOf(p.owner) + p.subscribers + p.access.keys).distinct().map { mapOf("id" to it, "name" to name(it)) }))
    }

    route("GET", "/projects/([^/]+)/-/objects") { call ->
        val (user, p) = call.project()
        val objects = p.objects.values.toList()
        json(mapOf("objects" to objects.map { objectJson(p, it) }, "watched" to objects.filter { user.identity in it.watchers }.map { it.id }))
    }

    route("POST", "/projects/([^/]+)/-/objects/create") { call ->
        val (user, p) = call.project(write = true)
        val body = call.json()
        val cls = p.classes.firstOrNull { it.id == body.get("class").text() } ?: throw StubServer.HttpError(400, "No such class")
        val parent = body.get("parent").text()
        if (parent.isNotEmpty() && parent !in p.objects) throw StubServer.HttpError(400, "No such parent")
        val o = ProjectsStore.Obj(newId("o"), cls.id, ++p.numbers, parent, Int.MAX_VALUE, now())
        if (cls.title.isNotEmpty()) o.values[cls.title] = body.get("title").text()
        body.getAsJsonObject("values")?.entrySet()?.forEach { (k, v) -> o.values[k] = v.text() }
        p.objects[o.id] = o
        place(p, o, Int.MAX_VALUE)
        o.watchers += user.identity
        log(p, o, user.identity, "created")
        json(mapOf("id" to o.id, "number" to o.number, "readable" to "${p.prefix}-${o.number}"))
    }

    route("GET", "/projects/([^/]+)/-/objects/([^/]+)") { call ->
        val (_, p) = call.project()
        json(mapOf("object" to objectJson(p, call.obj(p))))
    }

    route("POST", "/projects/([^/]+)/-/objects/([^/]+)/set") { call ->
        val (user, p) = call.project(write = true)
        val o = call.obj(p)
        val body = call.json()
        body.getAsJsonObject("values")?.entrySet()?.forEach { (field, v) ->
            val value: Any = if (v.isJsonArray) v.asJsonArray.map { it.text() } else v.text()
            val old = o.values[field]?.toString().orEmpty()
            if (value == "" || value == emptyList<String>()) o.values.remove(field) else o.values[field] = value
            log(p, o, user.identity, "updated", field, old, o.values[field]?.toString().orEmpty())
        }
        if (body.has("parent")) {
            val parent = body.get("parent").text()
            var up = parent
            while (up.isNotEmpty()) {
                if (up == o.id) throw StubServer.HttpError(400, "An object can't sit under itself")
                up = p.objects[up]?.parent ?: throw StubServer.HttpError(400, "No such parent")
            }
            if (parent != o.parent) log(p, o, user.identity, "updated", "parent", o.parent, parent)
            o.parent = parent
            place(p, o, if (body.has("rank")) body.get("rank").asInt else Int.MAX_VALUE)
        } else if (body.has("rank")) {
            place(p, o, body.get("rank").asInt)
        }
        o.updated = now()
        json(mapOf("object" to objectJson(p, o)))
    }

    route("POST", "/projects/([^/]+)/-/objects/([^/]+)/delete") { call ->
        val (_, p) = call.project(write = true)
        val o = call.obj(p)
        val gone = mutableSetOf(o.id)
        while (true) {
            val more = p.objects.values.filter { it.parent in gone && it.id !in gone }.map { it.id }
            if (more.isEmpty()) break
            gone += more
        }
        gone.forEach { p.objects.remove(it) }
        json(mapOf("success" to true))
    }

    route("POST", "/projects/([^/]+)/-/objects/([^/]+)/(watch|unwatch)") { call ->
        val (user, p) = call.project()
        val o = call.obj(p)
        if (call.groups[2] == "watch") o.watchers += user.identity else o.watchers -= user.identity
        json(mapOf("success" to true))
    }

    route("GET", "/projects/([^/]+)/-/objects/([^/]+)/comments") { call ->
        val (_, p) = call.project()
        val o = call.obj(p)
        json(mapOf("comments" to p.comments.filter { it.obj == o.id && it.parent.isEmpty() }.map { commentJson(p, it) }))
    }

    route("POST", "/projects/([^/]+)/-/objects/([^/]+)/comments/create") { call ->
        val (user, p) = call.project()
        val o = call.obj(p)
        val type = call.request.headers["Content-Type"].orEmpty()
        val reader = MultipartReader(Buffer().write(call.request.body!!), type.substringAfter("boundary="))
        val parts = mutableMapOf<String, String>()
        val files = mutableListOf<String>()
        generateSequence { reader.nextPart() }.forEach { part ->
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val data = part.body.readByteString()
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            if (filename != null) files += filename else parts[Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()] = data.utf8()
        }
        val body = parts["body"].orEmpty()
        if (body.isBlank() && files.isEmpty()) throw StubServer.HttpError(400, "Empty comment")
        val comment = ProjectsStore.Comment(newId("cm"), o.id, parts["parent"].orEmpty(), user.identity, body, files, now())
        p.comments += comment
        json(mapOf("comment" to commentJson(p, comment)))
    }

    route("POST", "/projects/([^/]+)/-/comments/([^/]+)/(edit|delete)") { call ->
        val (user, p) = call.project()
        val comment = p.comments.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "Comment not found")
        if (comment.author != user.identity && p.owner != user.identity) throw StubServer.HttpError(403, "Not yours")
        if (call.groups[2] == "edit") {
            comment.body = call.json().get("body").text()
            return@route json(mapOf("comment" to commentJson(p, comment)))
        }
        val gone = mutableSetOf(comment.id)
        while (p.comments.any { it.parent in gone && it.id !in gone }) gone += p.comments.filter { it.parent in gone }.map { it.id }
        p.comments.removeAll { it.id in gone }
        json(mapOf("success" to true))
    }

    route("GET", "/projects/([^/]+)/-/objects/([^/]+)/activity") { call ->
        val (_, p) = call.project()
        val o = call.obj(p)
        json(
            mapOf(
                "activities" to p.activity[o.id].orEmpty().reversed().map {
                    mapOf("id" to it.id, "action" to it.action, "field" to it.field, "oldvalue" to it.old, "newvalue" to it.new, "name" to name(it.user), "user" to it.user, "created" to it.created)
                },
            ),
        )
    }

    route("GET", "/projects/([^/]+)/-/objects/([^/]+)/links") { call ->
        val (_, p) = call.project()
        val o = call.obj(p)
        json(
            mapOf(
                "outgoing" to p.links.filter { it.first == o.id }.map { mapOf("id" to it.second, "target" to it.second, "linktype" to it.third) },
                "incoming" to p.links.filter { it.second == o.id }.map { mapOf("id" to it.first, "target" to it.first, "linktype" to it.third) },
            ),
        )
    }

    route("POST", "/projects/([^/]+)/-/objects/([^/]+)/links/create") { call ->
        val (user, p) = call.project(write = true)
        val o = call.obj(p)
        val body = call.json()
        val target = p.objects[body.get("target").text()] ?: throw StubServer.HttpError(400, "No such object")
        p.links += Triple(o.id, target.id, body.get("type").text().ifEmpty { "relates" })
        log(p, o, user.identity, "updated", "link", "", "${p.prefix}-${target.number}")
        json(mapOf("outgoing" to p.links.filter { it.first == o.id }.map { mapOf("id" to it.second, "target" to it.second, "linktype" to it.third) }))
    }

    route("POST", "/projects/([^/]+)/-/markdown") { call ->
        call.project()
        val text = call.json().get("text").text()
        // Only paragraph breaks at blank lines and **bold** become HTML here; Markdown renders
        // *emphasis*, headings, lists, links and code spans, but in this stub they come back as
        // plain escaped text.
        val html = text.split(Regex("\n\\s*\n")).joinToString("") { para ->
            "<p>" + para.replace("&", "&amp;").replace("<", "&lt;").replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>") + "</p>"
        }
        json(mapOf("html" to html))
    }

    fun ProjectsStore.Project.optionsOf(field: String) =
        classes.mapNotNull { it.options[field] }.firstOrNull() ?: throw StubServer.HttpError(404, "Field has no options")

    route("POST", "/projects/([^/]+)/-/fields/([^/]+)/options/reorder") { call ->
        val (_, p) = call.project(write = true)
        val options = p.optionsOf(call.groups[1])
        call.json().get("order").text().split(",").forEachIndexed { i, id -> options.firstOrNull { it.id == id }?.rank = i + 1 }
        json(mapOf("options" to options.sortedBy { it.rank }.map { mapOf("id" to it.id, "name" to it.name, "rank" to it.rank) }))
    }

    route("POST", "/projects/([^/]+)/-/fields/([^/]+)/options/([^/]+)/(rename|delete)") { call ->
        val (_, p) = call.project(write = true)
        val options = p.optionsOf(call.groups[1])
        val option = options.firstOrNull { it.id == call.groups[2] } ?: throw StubServer.HttpError(404, "Option not found")
        if (call.groups[3] == "rename") {
            option.name = call.json().get("name").text().trim().ifEmpty { throw StubServer.HttpError(400, "Name required") }
            return@route json(mapOf("option" to mapOf("id" to option.id, "name" to option.name, "rank" to option.rank)))
        }
        options.remove(option)
        p.objects.values.forEach { o -> if (o.values[call.groups[1]] == option.id) o.values.remove(call.groups[1]) }
        json(mapOf("success" to true))
    }

    fun requestJson(r: ProjectsStore.Request) = mapOf(
        "id" to r.id, "title" to r.title, "source" to r.source, "target" to r.target, "status" to r.status, "author" to r.author, "name" to name(r.author),
    )

    route("GET", "/projects/([^/]+)/-/objects/([^/]+)/requests") { call ->
        val (_, p) = call.project()
        val o = call.obj(p)
        json(mapOf("requests" to p.requests.filter { it.obj == o.id }.map { requestJson(it) }))
    }

    route("POST", "/projects/([^/]+)/-/objects/([^/]+)/requests/create") { call ->
        val (user, p) = call.project(write = true)
        val o = call.obj(p)
        val body = call.json()
        val source = body.get("source").text()
        val target = body.get("target").text()
        if (!p.branches.containsKey(source) || !p.branches.containsKey(target) || source == target) throw StubServer.HttpError(400, "Pick two branches")
        val r = ProjectsStore.Request(newId("r"), o.id, body.get("title").text(), source, target, p.branches.getValue(target), user.identity)
        p.requests += r
        json(mapOf("request" to requestJson(r)))
    }

    route("GET", "/projects/([^/]+)/-/branches") { call ->
        val (_, p) = call.project()
        json(mapOf("branches" to p.branches.keys.sorted().map { mapOf("name" to it) }))
    }

    /** Files the source changed since the request's base, and those of them the target also changed differently. */
    fun check(p: ProjectsStore.Project, r: ProjectsStore.Request): Pair<Map<String, String?>, List<String>> {
        val source = p.branches[r.source].orEmpty()
        val target = p.branches[r.target].orEmpty()
        val changed = (source.keys + r.base.keys).filter { source[it] != r.base[it] }.associateWith { source[it] }
        val conflicts = changed.keys.filter { target[it] != r.base[it] && target[it] != source[it] }
        return changed to conflicts
    }

    route("GET", "/projects/([^/]+)/-/requests/([^/]+)/check") { call ->
        val (_, p) = call.project()
        val r = p.requests.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "Request not found")
        val (changed, conflicts) = check(p, r)
        json(mapOf("can_merge" to (r.status == "open" && conflicts.isEmpty()), "conflicts" to conflicts, "base" to r.target, "ahead" to changed.size, "behind" to 0))
    }

    route("POST", "/projects/([^/]+)/-/requests/([^/]+)/(merge|close)") { call ->
        val (_, p) = call.project(write = true)
        val r = p.requests.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "Request not found")
        if (r.status != "open") throw StubServer.HttpError(400, "Request is ${r.status}")
        if (call.groups[2] == "merge") {
            val (changed, conflicts) = check(p, r)
            if (conflicts.isNotEmpty()) throw StubServer.HttpError(409, "Conflicts")
            val files = p.branches[r.target].orEmpty().toMutableMap()
            changed.forEach { (path, text) -> if (text == null) files.remove(path) else files[path] = text }
            p.branches[r.target] = files
            r.status = "merged"
        } else {
            r.status = "closed"
        }
        json(mapOf("request" to requestJson(r)))
    }

    route("GET", "/projects/([^/]+)/-/diff") { call ->
        val (_, p) = call.project()
        val from = p.branches[call.query("target")].orEmpty()
        val to = p.branches[call.query("source")].orEmpty()
        val diff = (from.keys + to.keys).sorted().filter { from[it] != to[it] }.flatMap { path ->
            val old = from[path]?.lines().orEmpty()
            val new = to[path]?.lines().orEmpty()
            UnifiedDiffUtils.generateUnifiedDiff("a/$path", "b/$path", old, DiffUtils.diff(old, new), 3)
        }
        json(mapOf("diff" to diff.joinToString("\n")))
    }

    route("GET", "/projects/([^/]+)/-/preference/diff") { call ->
        val (user, _) = call.project()
        json(mapOf("style" to (store.diffStyles[user.identity] ?: "unified")))
    }

    route("POST", "/projects/([^/]+)/-/preference/diff") { call ->
        val (user, _) = call.project()
        val style = call.json().get("style").text()
        if (style !in setOf("unified", "split")) throw StubServer.HttpError(400, "Unknown style")
        store.diffStyles[user.identity] = style
        json(mapOf("style" to style))
    }

    route("POST", "/projects/([^/]+)/-/views/reorder") { call ->
        val (_, p) = call.project(write = true)
        call.json().get("order").text().split(",").forEachIndexed { i, id -> p.views.firstOrNull { it.id == id }?.rank = i + 1 }
        json(mapOf("success" to true))
    }

    route("POST", "/projects/([^/]+)/-/views/save") { call ->
        val (_, p) = call.project(write = true)
        val body = call.json()
        val name = body.get("name").text().trim().ifEmpty { throw StubServer.HttpError(400, "Name required") }
        val view = p.views.firstOrNull { it.id == body.get("id").text() }
            ?: ProjectsStore.View(newId("v"), name, "board", "", (p.views.maxOfOrNull { it.rank } ?: 0) + 1).also { p.views += it }
        view.name = name
        view.viewtype = body.get("viewtype").text().ifEmpty { view.viewtype }
        view.columns = body.get("columns").text()
        json(mapOf("success" to true))
    }

    route("POST", "/projects/([^/]+)/-/views/([^/]+)/delete") { call ->
        val (_, p) = call.project(write = true)
        if (!p.views.removeIf { it.id == call.groups[1] }) throw StubServer.HttpError(404, "View not found")
        json(mapOf("success" to true))
    }

    fun rules(p: ProjectsStore.Project) = mapOf(
        "rules" to listOf(mapOf("subject" to p.owner, "name" to name(p.owner), "operation" to "owner")) +
            (p.subscribers - p.access.keys).map { mapOf("subject" to it, "name" to name(it), "operation" to "write") } +
            p.access.map { (s, op) -> mapOf("subject" to s, "name" to name(s), "operation" to op) },
    )

    route("GET", "/projects/([^/]+)/-/access") { call -> json(rules(call.project().second)) }

    route("POST", "/projects/([^/]+)/-/access/(set|revoke)") { call ->
        val (user, p) = call.project(write = true)
        if (p.owner != user.identity) throw StubServer.HttpError(403, "Only the owner may")
        val body = call.json()
        val subject = body.get("subject").text().ifEmpty { throw StubServer.HttpError(400, "Subject required") }
        if (call.groups[1] == "set") p.access[subject] = body.get("operation").text() else p.access.remove(subject)
        json(rules(p))
    }

    route("POST", "/projects/([^/]+)/-/(rename|delete)") { call ->
        val (user, p) = call.project(write = true)
        if (p.owner != user.identity) throw StubServer.HttpError(403, "Only the owner may")
        if (call.groups[1] == "delete") {
            store.projects.remove(p.id)
            return@route json(mapOf("success" to true))
        }
        p.name = call.json().get("name").text().trim().ifEmpty { throw StubServer.HttpError(400, "Name required") }
        json(mapOf("project" to projectJson(p, user.identity)))
    }
}
