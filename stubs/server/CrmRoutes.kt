// Stands in for the CRM app's server: CRMs with classes, fields, options, views and objects in
// memory, kept and changed as the app asks (values, moves with ranks, parents without cycles,
// options, comments with files, links, attachments, activity, access rules). Tests build a CRM
// with the store's own calls, as its owner would through the server's design pages.
package org.telvara.stubs

import com.google.gson.JsonElement
import mockwebserver3.MockResponse
import okhttp3.MultipartReader
import okio.Buffer
import okio.ByteString
import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CrmStore(private val server: StubServer) {
    class Field(val id: String, var name: String, val fieldtype: String, var rank: Int, val card: Boolean, val filter: Boolean, val multi: Boolean)
    class Option(val id: String, var name: String, val colour: String, var rank: Int, val category: String)
    class Cls(val id: String, var name: String) {
        var title = ""
        val fields = CopyOnWriteArrayList<Field>()
        val options: MutableMap<String, MutableList<Option>> = Collections.synchronizedMap(LinkedHashMap())
        var parents = listOf("")
    }
    class View(val id: String, var name: String, var viewtype: String, var columns: String, var rows: String, var border: String, var classes: List<String>, var rank: Int)
    class Obj(val id: String, var parent: String, val cls: String, val number: Int, var rank: Int, val values: MutableMap<String, Any?>)
    class File(val id: String, val name: String, val data: ByteString)
    class Comment(val id: String, val obj: String, val parent: String, val author: String, var text: String, val files: List<File>, val created: Long)
    class Activity(val id: String, val obj: String, val user: String, val action: String, val field: String, val old: String, val new: String, val created: Long)
    class Link(val from: String, val to: String, val type: String)

    inner class Crm(val id: String, var name: String, val prefix: String, val owner: String) {
        val fingerprint = server.newId("crmfp")
        val classes = CopyOnWriteArrayList<Cls>()
        val views = CopyOnWriteArrayList<View>()
        val objects = CopyOnWriteArrayList<Obj>()
        val subscribers: MutableSet<String> = Collections.synchronizedSet(mutableSetOf(owner))
        val access: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())
        val watchers: MutableMap<String, MutableSet<String>> = Collections.synchronizedMap(HashMap())
        val comments = CopyOnWriteArrayList<Comment>()
        val attachments: MutableMap<String, MutableList<File>> = Collections.synchronizedMap(HashMap())
        val links = CopyOnWriteArrayList<Link>()
        val activity = CopyOnWriteArrayList<Activity>()
        var next = 1

        fun cls(name: String, title: String = "Title"): Cls = Cls(server.newId("cls"), name).also { c ->
            classes += c
            if (title.isNotEmpty()) c.title = field(c, title).id
        }

        fun field(c: Cls, name: String, type: String = "text", card: Boolean = false, filter: Boolean = false, multi: Boolean = false) =
            Field(server.newId("f"), name, type, c.fields.size + 1, card, filter, multi).also { c.fields += it }

        fun option(c: Cls, field: Field, name: String, colour: String = "", category: String = "") =
            c.options.getOrPut(field.id) { CopyOnWriteArrayList() }.let { list ->
                Option(server.newId("o"), name, colour, list.size + 1, category).also { list += it }
            }

        fun view(name: String, viewtype: String = "board", columns: String = "", classes: List<String> = emptyList(), rows: String = "") =
            View(server.newId("v"), name, viewtype, columns, rows, "", classes, views.size + 1).also { views += it }

        fun obj(c: Cls, title: String, parent: String = "", values: Map<String, Any?> = emptyMap(), by: String = owner): Obj {
            val o = Obj(server.newId("obj"), parent, c.id, next++, objects.count { it.parent == parent } + 1, values.toMutableMap())
            if (c.title.isNotEmpty()) o.values[c.title] = title
            objects += o
            activity += Activity(server.newId("act"), o.id, by, "created", "", "", "", now())
            return o
        }

        fun level(identity: String?): String = when {
            identity == owner -> "owner"
            identity != null && access[identity] != null -> access[identity]!!
            identity != null && access["+"] != null -> access["+"]!!
            else -> access["*"] ?: if (identity in subscribers) "read" else "none"
        }
    }

    val crms = CopyOnWriteArrayList<Crm>()

    fun crm(owner: String, name: String, prefix: String = "") = Crm(server.newId("crm"), name, prefix, owner).also { crms += it }

    fun now() = System.currentTimeMillis() / 1000
}

private val crmStores = WeakHashMap<StubServer, CrmStore>()

val StubServer.crm: CrmStore get() = synchronized(crmStores) { crmStores.getOrPut(this) { CrmStore(this) } }

fun StubServer.installCrm() {
    val store = crm
    fun name(identity: String) = users[identity]?.name ?: identity
    val levels = listOf("none", "read", "comment", "write", "design", "owner")

    fun StubServer.Call.crmFor(need: String = "read"): Pair<StubServer.User, CrmStore.Crm> {
        val user = requireUser()
        val c = store.crms.firstOrNull { it.id == groups[0] || it.fingerprint == groups[0] } ?: throw StubServer.HttpError(404, "CRM not found")
        if (levels.indexOf(c.level(user.identity)) < levels.indexOf(need)) throw StubServer.HttpError(403, "Not allowed")
        return user to c
    }

    fun CrmStore.Crm.objectOf(id: String) = objects.firstOrNull { it.id == id } ?: throw StubServer.HttpError(404, "Object not found")

    fun crmJson(c: CrmStore.Crm) = mapOf("id" to c.id, "name" to c.name, "fingerprint" to c.fingerprint, "prefix" to c.prefix)

    fun objJson(c: CrmStore.Crm, o: CrmStore.Obj): Map<String, Any?> {
        val title = c.classes.firstOrNull { it.id == o.cls }?.title?.let { o.values[it]?.toString() }.orEmpty()
        return mapOf(
            "id" to o.id, "parent" to o.parent, "class" to o.cls, "number" to o.number, "rank" to o.rank, "values" to o.values,
            "readable" to title.ifBlank { "${c.prefix}-${o.number}" },
        )
    }

    fun infoJson(c: CrmStore.Crm) = mapOf(
        "crm" to crmJson(c),
        "classes" to c.classes.map { mapOf("id" to it.id, "name" to it.name, "title" to it.title) },
        "fields" to c.classes.associate { cls ->
            cls.id to cls.fields.map { f ->
                mapOf("id" to f.id, "name" to f.name, "fieldtype" to f.fieldtype, "rank" to f.rank, "card" to f.card, "filter" to f.filter, "multi" to f.multi)
            }
        },
        "options" to c.classes.associate { cls ->
            cls.id to cls.options.mapValues { (_, list) -> list.map { mapOf("id" to it.id, "name" to it.name, "colour" to it.colour, "rank" to it.rank, "category" to it.category) } }
        },
        "views" to c.views.map {
            mapOf("id" to it.id, "name" to it.name, "rank" to it.rank, "viewtype" to it.viewtype, "columns" to it.columns, "rows" to it.rows, "border" to it.border, "classes" to it.classes)
        },
        "hierarchy" to c.classes.associate { it.id to it.parents },
    )

    fun accessJson(c: CrmStore.Crm) = mapOf("rules" to c.access.map { (s, op) -> mapOf("subject" to s, "name" to (users[s]?.name ?: s), "operation" to op) })

    fun JsonElement.value(): Any? = if (isJsonArray) asJsonArray.map { it.asString } else if (isJsonNull) null else asString

    fun CrmStore.Crm.record(o: CrmStore.Obj, user: String, field: String, old: Any?, new: Any?) {
        fun text(v: Any?) = if (v is List<*>) v.joinToString(",") else v?.toString().orEmpty()
        if (text(old) != text(new)) activity += CrmStore.Activity(newId("act"), o.id, user, "updated", field, text(old), text(new), store.now())
    }

    /** Places [o] at [rank] (from 1) among the objects with its parent and, for [field], its value. */
    fun CrmStore.Crm.place(o: CrmStore.Obj, rank: Int, field: String?) {
        val siblings = objects.filter { it.id != o.id && it.parent == o.parent && (field == null || it.values[field] == o.values[field]) }
            .sortedBy { it.rank }.toMutableList()
        siblings.add((rank - 1).coerceIn(0, siblings.size), o)
        siblings.forEachIndexed { i, s -> s.rank = i + 1 }
    }

    fun CrmStore.Crm.descendants(id: String): Set<String> {
        val found = mutableSetOf<String>()
        var level = setOf(id)
        while (level.isNotEmpty()) level = objects.filter { it.parent in level && found.add(it.id) }.map { it.id }.toSet()
        return found
    }

    fun StubServer.Call.multipart(): Pair<Map<String, String>, List<CrmStore.File>> {
        val reader = MultipartReader(Buffer().write(request.body!!), request.headers["Content-Type"].orEmpty().substringAfter("boundary="))
        val fields = mutableMapOf<String, String>()
        val files = mutableListOf<CrmStore.File>()
        generateSequence { reader.nextPart() }.forEach { part ->
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val data = part.body.readByteString()
            val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            if (filename != null) files += CrmStore.File(newId("att"), filename, data)
            else fields[Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()] = data.utf8()
        }
        return fields to files
    }

    route("GET", "/crm/list") { call ->
        val user = call.requireUser()
        json(mapOf("crms" to store.crms.filter { user.identity in it.subscribers }.map(::crmJson)))
    }

    route("GET", "/crm/directory/(search|recommended)") { call ->
        val user = call.requireUser()
        val query = call.query("search").orEmpty()
        val found = store.crms.filter { it.level(user.identity) != "none" || it.access["*"] != null }
            .filter { if (call.groups[0] == "search") it.name.contains(query, ignoreCase = true) else user.identity !in it.subscribers }
        json(mapOf("crms" to found.map(::crmJson)))
    }

    route("GET", "/crm/templates") { json(mapOf("templates" to emptyList<Any>())) }

    route("POST", "/crm/([^/]+)/-/(subscribe|unsubscribe)") { call ->
        val user = call.requireUser()
        val c = store.crms.firstOrNull { it.id == call.groups[0] || it.fingerprint == call.groups[0] } ?: throw StubServer.HttpError(404, "CRM not found")
        if (call.groups[1] == "subscribe") {
            if (c.level(user.identity) == "none" && c.access["*"] == null) throw StubServer.HttpError(403, "Not allowed")
            c.subscribers += user.identity
        } else {
            c.subscribers -= user.identity
        }
        json(mapOf("success" to true))
    }

    route("GET", "/crm/([^/]+)/-/info") { call -> json(infoJson(call.crmFor().second)) }

    route("GET", "/crm/([^/]+)/-/objects") { call ->
        val (user, c) = call.crmFor()
        json(mapOf("objects" to c.objects.sortedBy { it.rank }.map { objJson(c, it) }, "watched" to c.watchers.filterValues { user.identity in it }.keys))
    }

    route("POST", "/crm/([^/]+)/-/objects/create") { call ->
        val (user, c) = call.crmFor("write")
        val body = call.json()
        val cls = c.classes.firstOrNull { it.id == body.get("class")?.asString } ?: throw StubServer.HttpError(400, "No such class")
        val parent = body.get("parent")?.asString.orEmpty()
        val parentClass = c.objects.firstOrNull { it.id == parent }?.cls ?: ""
        if (parentClass !in cls.parents.ifEmpty { listOf("") }) throw StubServer.HttpError(400, "Not allowed under that parent")
        val values = body.getAsJsonObject("values")?.entrySet()?.associate { (k, v) -> k to v.value() }.orEmpty()
        json(mapOf("object" to objJson(c, c.obj(cls, body.get("title")?.asString.orEmpty(), parent, values, user.identity))))
    }

    route("GET", "/crm/([^/]+)/-/objects/([^/]+)") { call ->
        val (user, c) = call.crmFor()
        json(mapOf("object" to objJson(c, c.objectOf(call.groups[1])), "access" to c.level(user.identity)))
    }

    route("POST", "/crm/([^/]+)/-/objects/([^/]+)/values") { call ->
        val (user, c) = call.crmFor("write")
        val o = c.objectOf(call.groups[1])
        call.json().entrySet().forEach { (field, v) ->
            val old = o.values[field]
            o.values[field] = v.value()
            c.record(o, user.identity, field, old, o.values[field])
        }
        json(mapOf("object" to objJson(c, o)))
    }

    route("POST", "/crm/([^/]+)/-/objects/([^/]+)/move") { call ->
        val (user, c) = call.crmFor("write")
        val o = c.objectOf(call.groups[1])
        val body = call.json()
        body.get("parent")?.asString?.let { parent ->
            if (parent == o.id || parent in c.descendants(o.id)) throw StubServer.HttpError(400, "That would make a cycle")
            if (parent.isNotEmpty()) c.objectOf(parent)
            o.parent = parent
        }
        val field = body.get("field")?.asString
        for ((f, v) in listOf(field to "value", body.get("row")?.asString to "rowvalue")) {
            if (f == null) continue
            val old = o.values[f]
            o.values[f] = body.get(v)?.asString
            c.record(o, user.identity, f, old, o.values[f])
        }
        body.get("rank")?.asInt?.let { c.place(o, it, field) }
        json(mapOf("object" to objJson(c, o)))
    }

    route("POST", "/crm/([^/]+)/-/objects/([^/]+)/delete") { call ->
        val (_, c) = call.crmFor("write")
        val gone = c.descendants(c.objectOf(call.groups[1]).id) + call.groups[1]
        c.objects.removeIf { it.id in gone }
        json(mapOf("success" to true))
    }

    route("POST", "/crm/([^/]+)/-/objects/([^/]+)/watch") { call ->
        val (user, c) = call.crmFor()
        val set = c.watchers.getOrPut(c.objectOf(call.groups[1]).id) { Collections.synchronizedSet(mutableSetOf()) }
        if (call.json().get("watch")?.asBoolean == true) set += user.identity else set -= user.identity
        json(mapOf("success" to true))
    }

    route("GET", "/crm/([^/]+)/-/people") { call ->
        val (_, c) = call.crmFor()
        json(mapOf("people" to (c.subscribers + c.access.keys.filter { users.containsKey(it) }).distinct().map { mapOf("id" to it, "name" to name(it)) }))
    }

    route("GET", "/crm/([^/]+)/-/users/search") { call ->
        call.crmFor()
        val q = call.query("search").orEmpty()
        json(mapOf("results" to users.values.filter { it.name.contains(q, ignoreCase = true) }.map { mapOf("id" to it.identity, "name" to it.name) }))
    }

    fun CrmStore.Crm.optionLists(field: String) = classes.mapNotNull { it.options[field] }

    route("POST", "/crm/([^/]+)/-/fields/([^/]+)/options/reorder") { call ->
        val (_, c) = call.crmFor("design")
        val order = call.json().get("order")?.asString.orEmpty().split(",")
        c.optionLists(call.groups[1]).forEach { list -> list.forEach { it.rank = order.indexOf(it.id).let { i -> if (i < 0) Int.MAX_VALUE else i + 1 } } }
        json(mapOf("options" to emptyList<Any>()))
    }

    route("POST", "/crm/([^/]+)/-/fields/([^/]+)/options/([^/]+)/(rename|delete)") { call ->
        val (_, c) = call.crmFor("design")
        val lists = c.optionLists(call.groups[1])
        val option = lists.flatten().firstOrNull { it.id == call.groups[2] } ?: throw StubServer.HttpError(404, "Option not found")
        if (call.groups[3] == "rename") {
            option.name = call.json().get("name")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Name required") }
        } else {
            lists.forEach { it.remove(option) }
            // Objects in the deleted option's column become unassigned.
            c.objects.forEach { o -> if (o.values[call.groups[1]] == option.id) o.values.remove(call.groups[1]) }
        }
        json(mapOf("option" to mapOf("id" to option.id, "name" to option.name)))
    }

    route("POST", "/crm/([^/]+)/-/classes/([^/]+)/fields/([^/]+)/options/create") { call ->
        val (_, c) = call.crmFor("design")
        val cls = c.classes.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "Class not found")
        val field = cls.fields.firstOrNull { it.id == call.groups[2] } ?: throw StubServer.HttpError(404, "Field not found")
        val option = c.option(cls, field, call.json().get("name")?.asString.orEmpty())
        json(mapOf("option" to mapOf("id" to option.id, "name" to option.name)))
    }

    route("GET", "/crm/([^/]+)/-/objects/([^/]+)/attachments") { call ->
        val (_, c) = call.crmFor()
        json(mapOf("attachments" to c.attachments[call.groups[1]].orEmpty().map { mapOf("id" to it.id, "name" to it.name) }))
    }

    route("POST", "/crm/([^/]+)/-/objects/([^/]+)/attachments/create") { call ->
        val (_, c) = call.crmFor("write")
        val files = call.multipart().second
        c.attachments.getOrPut(c.objectOf(call.groups[1]).id) { CopyOnWriteArrayList() } += files
        json(mapOf("attachment" to files.firstOrNull()?.let { mapOf("id" to it.id, "name" to it.name) }))
    }

    route("POST", "/crm/([^/]+)/-/attachments/([^/]+)/delete") { call ->
        val (_, c) = call.crmFor("write")
        c.attachments.values.forEach { list -> list.removeIf { it.id == call.groups[1] } }
        json(mapOf("success" to true))
    }

    route("GET", "/crm/([^/]+)/-/attachments/([^/]+)(/thumbnail)?") { call ->
        val (_, c) = call.crmFor()
        val file = (c.attachments.values.flatten() + c.comments.flatMap { it.files }).firstOrNull { it.id == call.groups[1] }
            ?: throw StubServer.HttpError(404, "Attachment not found")
        MockResponse.Builder().addHeader("Content-Type", "application/octet-stream").body(Buffer().write(file.data)).build()
    }

    route("GET", "/crm/([^/]+)/-/objects/([^/]+)/links") { call ->
        val (_, c) = call.crmFor()
        val id = call.groups[1]
        fun linkJson(other: String, type: String) = mapOf("linktype" to type, "target" to other, "readable" to c.objects.firstOrNull { it.id == other }?.let { objJson(c, it)["readable"] })
        json(mapOf("outgoing" to c.links.filter { it.from == id }.map { linkJson(it.to, it.type) }, "incoming" to c.links.filter { it.to == id }.map { linkJson(it.from, it.type) }))
    }

    route("POST", "/crm/([^/]+)/-/objects/([^/]+)/links/(create|delete)") { call ->
        val (_, c) = call.crmFor("write")
        val id = c.objectOf(call.groups[1]).id
        val body = call.json()
        val target = body.get("target")?.asString.orEmpty()
        if (call.groups[2] == "create") c.links += CrmStore.Link(id, c.objectOf(target).id, body.get("linktype")?.asString.orEmpty())
        else c.links.removeIf { (it.from == id && it.to == target) || (it.to == id && it.from == target) }
        json(mapOf("success" to true))
    }

    route("GET", "/crm/([^/]+)/-/objects/([^/]+)/comments") { call ->
        val (_, c) = call.crmFor()
        fun tree(parent: String): List<Map<String, Any?>> = c.comments.filter { it.obj == call.groups[1] && it.parent == parent }.map { m ->
            mapOf(
                "id" to m.id, "name" to name(m.author), "text" to m.text, "author" to m.author, "created" to m.created,
                "attachments" to m.files.map { mapOf("id" to it.id, "name" to it.name) }, "children" to tree(m.id),
            )
        }
        json(mapOf("comments" to tree("")))
    }

    route("POST", "/crm/([^/]+)/-/objects/([^/]+)/comments/create") { call ->
        val (user, c) = call.crmFor("comment")
        val (fields, files) = call.multipart()
        val text = fields["body"].orEmpty()
        if (text.isBlank() && files.isEmpty()) throw StubServer.HttpError(400, "Empty comment")
        val comment = CrmStore.Comment(newId("cm"), c.objectOf(call.groups[1]).id, fields["parent"].orEmpty(), user.identity, text, files, store.now())
        c.comments += comment
        json(mapOf("comment" to mapOf("id" to comment.id, "text" to text)))
    }

    route("POST", "/crm/([^/]+)/-/comments/([^/]+)/(edit|delete)") { call ->
        val (user, c) = call.crmFor("comment")
        val comment = c.comments.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "Comment not found")
        if (comment.author != user.identity && c.level(user.identity) != "owner") throw StubServer.HttpError(403, "Not yours")
        if (call.groups[2] == "edit") comment.text = call.json().get("body")?.asString.orEmpty()
        else c.comments.removeIf { it.id == comment.id || it.parent == comment.id }
        json(mapOf("comment" to mapOf("id" to comment.id, "text" to comment.text)))
    }

    route("GET", "/crm/([^/]+)/-/objects/([^/]+)/activity") { call ->
        val (_, c) = call.crmFor()
        json(
            mapOf(
                "activities" to c.activity.filter { it.obj == call.groups[1] }.reversed().map {
                    mapOf("id" to it.id, "action" to it.action, "field" to it.field, "oldvalue" to it.old, "newvalue" to it.new, "name" to name(it.user), "user" to it.user, "created" to it.created)
                },
            ),
        )
    }

    route("POST", "/crm/([^/]+)/-/classes/create") { call ->
        val (_, c) = call.crmFor("design")
        val cls = c.cls(call.json().get("name")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Name required") })
        json(mapOf("class" to mapOf("id" to cls.id, "name" to cls.name, "title" to cls.title)))
    }

    route("POST", "/crm/([^/]+)/-/classes/([^/]+)/fields/create") { call ->
        val (_, c) = call.crmFor("design")
        val cls = c.classes.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "Class not found")
        val body = call.json()
        c.field(cls, body.get("name")?.asString.orEmpty(), body.get("fieldtype")?.asString ?: "text")
        json(mapOf("success" to true))
    }

    route("GET", "/crm/([^/]+)/-/classes/([^/]+)/hierarchy") { call ->
        val (_, c) = call.crmFor()
        json(mapOf("parents" to (c.classes.firstOrNull { it.id == call.groups[1] }?.parents ?: throw StubServer.HttpError(404, "Class not found"))))
    }

    route("POST", "/crm/([^/]+)/-/classes/([^/]+)/hierarchy") { call ->
        val (_, c) = call.crmFor("design")
        val cls = c.classes.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "Class not found")
        cls.parents = call.json().getAsJsonArray("parents")?.map { it.asString }.orEmpty()
        json(mapOf("parents" to cls.parents))
    }

    route("POST", "/crm/([^/]+)/-/views/(create|reorder)") { call ->
        val (_, c) = call.crmFor("design")
        val body = call.json()
        if (call.groups[1] == "reorder") {
            val order = body.get("order")?.asString.orEmpty().split(",")
            c.views.forEach { v -> v.rank = order.indexOf(v.id) + 1 }
            return@route json(mapOf("views" to emptyList<Any>()))
        }
        val v = c.view(body.get("name")?.asString.orEmpty(), body.get("viewtype")?.asString ?: "board", body.get("columns")?.asString.orEmpty(), body.getAsJsonArray("classes")?.map { it.asString }.orEmpty())
        json(mapOf("view" to mapOf("id" to v.id, "name" to v.name)))
    }

    route("POST", "/crm/([^/]+)/-/views/([^/]+)/(edit|delete)") { call ->
        val (_, c) = call.crmFor("design")
        val v = c.views.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "View not found")
        if (call.groups[2] == "delete") {
            c.views.remove(v)
        } else {
            val body = call.json()
            body.get("name")?.asString?.let { v.name = it }
            body.get("viewtype")?.asString?.let { v.viewtype = it }
            body.get("columns")?.asString?.let { v.columns = it }
            body.getAsJsonArray("classes")?.let { a -> v.classes = a.map { it.asString } }
        }
        json(mapOf("view" to mapOf("id" to v.id, "name" to v.name)))
    }

    route("GET", "/crm/([^/]+)/-/access") { call -> json(accessJson(call.crmFor("owner").second)) }

    route("POST", "/crm/([^/]+)/-/access/(set|revoke)") { call ->
        val (_, c) = call.crmFor("owner")
        val body = call.json()
        val subject = body.get("subject")?.asString.orEmpty().ifEmpty { throw StubServer.HttpError(400, "Subject required") }
        if (call.groups[1] == "set") c.access[subject] = body.get("operation")?.asString.orEmpty() else c.access.remove(subject)
        json(accessJson(c))
    }

    route("POST", "/crm/([^/]+)/-/(rename|delete)") { call ->
        val (_, c) = call.crmFor("owner")
        if (call.groups[1] == "delete") {
            store.crms.remove(c)
            return@route json(mapOf("success" to true))
        }
        c.name = call.json().get("name")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Name required") }
        json(mapOf("crm" to crmJson(c)))
    }
}
