// The people app's routes on the stand-in server: friendships (the chat store's, so both apps
// see the same friends), invitations with each user's invite policy, groups of users and groups,
// and the signed-in user's profile with its uploaded images.
package org.telvara.stubs

import mockwebserver3.MockResponse
import okhttp3.MultipartReader
import okio.Buffer
import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class PeopleStore {
    class Group(val id: String, val owner: String, var name: String, var description: String) {
        /** Member ids with their type, "user" or "group", in the order they were added. */
        val members: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())
    }

    /** Pending invitations as (from, to). */
    val invitations = CopyOnWriteArrayList<Pair<String, String>>()
    val policies = ConcurrentHashMap<String, String>()
    val groups: MutableMap<String, Group> = Collections.synchronizedMap(LinkedHashMap())
    val accents = ConcurrentHashMap<String, String>()
    val listed: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Banners and favicons by identity (the avatar is the server's own). */
    val images = ConcurrentHashMap<Pair<String, String>, ByteArray>()
}

private val peopleStores = WeakHashMap<StubServer, PeopleStore>()

val StubServer.people: PeopleStore get() = synchronized(peopleStores) { peopleStores.getOrPut(this) { PeopleStore() } }

/** Whether [identity] is in [group], itself or through a group among its members. */
fun PeopleStore.inGroup(group: String, identity: String, seen: MutableSet<String> = mutableSetOf()): Boolean =
    seen.add(group) && groups[group]?.members?.toMap().orEmpty().any { (id, type) -> id == identity || type == "group" && inGroup(id, identity, seen) }

/** The level an app's access [rules] give [identity]: its own rule, else its groups' ("@" + id), else signed-in users' ("+"), else anyone's ("*"). */
fun StubServer.granted(rules: Map<String, String>, identity: String): String? = synchronized(rules) { rules.toMap() }.let { r ->
    r[identity] ?: r.entries.firstOrNull { (s, _) -> s.startsWith("@") && people.inGroup(s.drop(1), identity) }?.value ?: r["+"] ?: r["*"]
}

fun StubServer.installPeople() {
    val store = people
    val friends = chat.friends
    fun name(identity: String) = users[identity]?.name ?: identity
    fun friendsOf(identity: String) = friends[identity].orEmpty()
    fun person(id: String) = mapOf("id" to id, "name" to name(id))

    fun relation(viewer: String, id: String): Map<String, Any?> {
        val user = users[id] ?: throw StubServer.HttpError(404, "No such person")
        val relation = when {
            id == viewer -> "self"
            id in friendsOf(viewer) -> "friend"
            (viewer to id) in store.invitations -> "invited"
            (id to viewer) in store.invitations -> "invited_by"
            else -> "none"
        }
        return mapOf(
            "id" to id, "name" to user.name, "privacy" to user.privacy,
            "relation" to relation, "inviteId" to id.takeIf { relation == "invited_by" },
        )
    }

    fun groupJson(g: PeopleStore.Group) = mapOf("id" to g.id, "name" to g.name, "description" to g.description, "members" to g.members.size)

    fun groupResponse(g: PeopleStore.Group) = json(
        mapOf(
            "group" to groupJson(g),
            "members" to g.members.toList().map { (id, type) ->
                mapOf("id" to id, "type" to type, "name" to if (type == "group") store.groups[id]?.name ?: id else name(id))
            },
        ),
    )

    fun profile(user: StubServer.User) = json(
        mapOf(
            "id" to user.identity, "name" to user.name, "accent" to store.accents[user.identity].orEmpty(),
            "privacy" to user.privacy, "directory" to (user.identity in store.listed),
        ),
    )

    route("GET", "/people/friends") { call ->
        json(mapOf("friends" to friendsOf(call.requireUser().identity).map { person(it) }.sortedBy { it["name"] }))
    }

    route("GET", "/people/search") { call ->
        val user = call.requireUser()
        val query = call.query("search").orEmpty().trim()
        val found = users.values.filter {
            it.identity != user.identity && query.isNotEmpty() &&
                (it.name.contains(query, ignoreCase = true) || it.identity.equals(query, ignoreCase = true))
        }
        json(mapOf("users" to found.sortedBy { it.name }.map { person(it.identity) }))
    }

    route("GET", "/people/invitations") { call ->
        val me = call.requireUser().identity
        json(
            mapOf(
                "received" to store.invitations.filter { it.second == me }.map { person(it.first) },
                "sent" to store.invitations.filter { it.first == me }.map { person(it.second) },
            ),
        )
    }

    route("GET", "/people/invitations/policy") { call ->
        json(mapOf("policy" to (store.policies[call.requireUser().identity] ?: "notify")))
    }

    route("POST", "/people/invitations/policy") { call ->
        val policy = call.json().get("policy")?.asString
        if (policy !in listOf("accept", "notify", "silent", "reject")) throw StubServer.HttpError(400, "Unknown policy")
        store.policies[call.requireUser().identity] = policy!!
        json(mapOf("policy" to policy))
    }

    route("GET", "/people/groups") { call ->
        val me = call.requireUser().identity
        json(mapOf("groups" to store.groups.values.filter { it.owner == me }.map { groupJson(it) }))
    }

    route("POST", "/people/groups/create") { call ->
        val me = call.requireUser().identity
        val body = call.json()
        val name = body.get("name")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Name required") }
        val group = PeopleStore.Group(newId("g"), me, name, body.get("description")?.asString.orEmpty())
        store.groups[group.id] = group
        json(groupJson(group))
    }

    fun StubServer.Call.group(): PeopleStore.Group {
        val me = requireUser().identity
        return store.groups[groups[0]]?.takeIf { it.owner == me } ?: throw StubServer.HttpError(404, "Group not found")
    }

    route("GET", "/people/groups/([^/]+)") { call -> groupResponse(call.group()) }

    route("POST", "/people/groups/([^/]+)/-/(update|delete|add|remove)") { call ->
        val g = call.group()
        val body = call.json()
        when (call.groups[1]) {
            "update" -> {
                body.get("name")?.asString?.trim()?.let { g.name = it.ifEmpty { throw StubServer.HttpError(400, "Name required") } }
                body.get("description")?.asString?.let { g.description = it }
            }
            "delete" -> {
                store.groups.remove(g.id)
                store.groups.values.forEach { it.members.remove(g.id) }
                return@route StubServer.ok()
            }
            "add" -> {
                val member = body.get("member")?.asString.orEmpty()
                val type = body.get("type")?.asString ?: "user"
                val known = if (type == "group") member in store.groups && member != g.id else users.containsKey(member)
                if (!known) throw StubServer.HttpError(404, "No such member")
                g.members[member] = type
            }
            "remove" -> g.members.remove(body.get("member")?.asString) ?: throw StubServer.HttpError(404, "Not a member")
        }
        groupResponse(g)
    }

    route("GET", "/people/profile") { call -> profile(call.requireUser()) }

    route("POST", "/people/profile") { call ->
        val user = call.requireUser()
        val body = call.json()
        body.get("name")?.asString?.trim()?.let { user.name = it.ifEmpty { throw StubServer.HttpError(400, "Name required") } }
        body.get("privacy")?.asString?.let { user.privacy = it }
        body.get("accent")?.asString?.let { store.accents[user.identity] = it }
        body.get("directory")?.asBoolean?.let { if (it) store.listed += user.identity else store.listed -= user.identity }
        profile(user)
    }

    route("POST", "/people/profile/(avatar|banner|favicon)") { call ->
        val user = call.requireUser()
        val type = call.request.headers["Content-Type"].orEmpty()
        val reader = MultipartReader(Buffer().write(call.request.body!!), type.substringAfter("boundary="))
        val image = reader.nextPart()?.body?.readByteArray() ?: throw StubServer.HttpError(400, "No file")
        if (call.groups[0] == "avatar") avatars[user.identity] = image else store.images[user.identity to call.groups[0]] = image
        profile(user)
    }

    route("GET", "/people/([^/]+)/-/(banner|favicon)") { call ->
        val image = store.images[call.groups[0] to call.groups[1]] ?: throw StubServer.HttpError(404, "No image")
        MockResponse.Builder().addHeader("Content-Type", "image/png").body(Buffer().write(image)).build()
    }

    route("GET", "/people/([^/]+)") { call -> json(relation(call.requireUser().identity, call.groups[0])) }

    route("POST", "/people/([^/]+)/-/(invite|remove|accept|decline|cancel)") { call ->
        val me = call.requireUser().identity
        val id = call.groups[0]
        if (!users.containsKey(id) || id == me) throw StubServer.HttpError(404, "No such person")
        when (call.groups[1]) {
            "invite" -> when {
                id in friendsOf(me) -> throw StubServer.HttpError(400, "Already friends")
                // Inviting someone who invited me accepts their invitation.
                store.invitations.remove(id to me) -> chat.befriend(me, id)
                store.policies[id] == "accept" -> chat.befriend(me, id)
                store.policies[id] == "reject" -> Unit
                (me to id) !in store.invitations -> store.invitations += me to id
            }
            "remove" -> {
                friends[me]?.remove(id)
                friends[id]?.remove(me)
            }
            "accept" -> if (store.invitations.remove(id to me)) chat.befriend(me, id) else throw StubServer.HttpError(404, "No invitation")
            "decline" -> if (!store.invitations.remove(id to me)) throw StubServer.HttpError(404, "No invitation")
            "cancel" -> if (!store.invitations.remove(me to id)) throw StubServer.HttpError(404, "No invitation")
        }
        json(relation(me, id))
    }
}
