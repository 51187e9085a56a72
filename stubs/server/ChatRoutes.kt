// The chat app's routes on the stand-in server: chats per member in memory, paged messages,
// multipart sends whose files it keeps and serves back (the thumbnail is the file itself), and a
// plain friends list that a test fills through befriend().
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

class ChatStore {
    class Attachment(val id: String, val name: String, val type: String, val data: ByteString)

    class Message(val id: String, val member: String, val body: String, val attachments: List<Attachment>, val created: Long)

    class Chat(val id: String, val fingerprint: String, var name: String, val members: MutableList<String>) {
        /** Who has left and still keeps the chat in their list. */
        val left: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val messages = CopyOnWriteArrayList<Message>()
    }

    /** In the order they were started, which is the order the list gives them. */
    val chats: MutableMap<String, Chat> = Collections.synchronizedMap(LinkedHashMap())
    val friends = ConcurrentHashMap<String, MutableSet<String>>()

    fun befriend(a: String, b: String) {
        friends.getOrPut(a) { ConcurrentHashMap.newKeySet() } += b
        friends.getOrPut(b) { ConcurrentHashMap.newKeySet() } += a
    }
}

private val chatStores = WeakHashMap<StubServer, ChatStore>()

val StubServer.chat: ChatStore get() = synchronized(chatStores) { chatStores.getOrPut(this) { ChatStore() } }

fun StubServer.installChat() {
    val store = chat
    fun name(identity: String) = users[identity]?.name ?: identity

    fun chatJson(c: ChatStore.Chat, viewer: String) = mapOf(
        "id" to c.id,
        "fingerprint" to c.fingerprint,
        // An unnamed chat shows the other members' names.
        "name" to c.name.ifBlank { c.members.filter { it != viewer }.joinToString(", ") { name(it) } },
        "members" to c.members.map { mapOf("id" to it, "name" to name(it)) },
        "left" to if (viewer in c.left) 1 else 0,
    )

    fun messageJson(m: ChatStore.Message) = mapOf(
        "id" to m.id,
        "member" to m.member,
        "name" to name(m.member),
        "body" to m.body,
        "attachments" to m.attachments.map { mapOf("id" to it.id) },
        "created" to m.created,
    )

    /** The chat by id or fingerprint, if the user is or was a member; [active] asks for a member. */
    fun StubServer.Call.chatFor(active: Boolean = true): Pair<StubServer.User, ChatStore.Chat> {
        val user = requireUser()
        val c = store.chats[groups[0]] ?: store.chats.values.toList().firstOrNull { it.fingerprint == groups[0] }
            ?: throw StubServer.HttpError(404, "Chat not found")
        val member = user.identity in c.members
        if (!member && (active || user.identity !in c.left)) throw StubServer.HttpError(403, "Not a member")
        return user to c
    }

    route("GET", "/chat/list") { call ->
        val user = call.requireUser()
        json(mapOf("chats" to store.chats.values.toList().filter { user.identity in it.members || user.identity in it.left }.map { chatJson(it, user.identity) }))
    }

    route("GET", "/chat/friends") { call ->
        val user = call.requireUser()
        json(mapOf("friends" to store.friends[user.identity].orEmpty().map { mapOf("id" to it, "name" to name(it)) }))
    }

    route("POST", "/chat/create") { call ->
        val user = call.requireUser()
        val body = call.json()
        val members = body.getAsJsonArray("members")?.map { it.asString }.orEmpty()
        if (members.isEmpty()) throw StubServer.HttpError(400, "No members")
        if (members.any { it !in store.friends[user.identity].orEmpty() }) throw StubServer.HttpError(403, "Not a friend")
        val c = ChatStore.Chat(newId("c"), newId("fp"), body.get("name")?.asString.orEmpty(), (listOf(user.identity) + members).distinct().toMutableList())
        store.chats[c.id] = c
        json(chatJson(c, user.identity))
    }

    route("GET", "/chat/([^/]+)") { call ->
        val (user, c) = call.chatFor(active = false)
        val before = call.query("before")?.let { id -> c.messages.indexOfFirst { it.id == id } }?.takeIf { it >= 0 } ?: c.messages.size
        val limit = call.query("limit")?.toIntOrNull() ?: 50
        val from = maxOf(0, before - limit)
        json(
            mapOf(
                "chat" to chatJson(c, user.identity),
                "messages" to c.messages.subList(from, before).map { messageJson(it) },
                "hasMore" to (from > 0),
                "identity" to user.identity,
            ),
        )
    }

    route("POST", "/chat/([^/]+)/-/send") { call ->
        val (user, c) = call.chatFor()
        val type = call.request.headers["Content-Type"].orEmpty()
        val reader = MultipartReader(Buffer().write(call.request.body!!), type.substringAfter("boundary="))
        var text = ""
        val attachments = mutableListOf<ChatStore.Attachment>()
        generateSequence { reader.nextPart() }.forEach { part ->
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val data = part.body.readByteString()
            if (Regex("""name="body"""").containsMatchIn(disposition)) {
                text = data.utf8()
            } else {
                val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()
                attachments += ChatStore.Attachment(newId("a"), filename, part.headers["Content-Type"] ?: "application/octet-stream", data)
            }
        }
        if (text.isBlank() && attachments.isEmpty()) throw StubServer.HttpError(400, "Empty message")
        val message = ChatStore.Message(newId("m"), user.identity, text, attachments, System.currentTimeMillis() / 1000)
        c.messages += message
        json(messageJson(message))
    }

    route("GET", "/chat/([^/]+)/-/attachments/([^/]+)(/thumbnail)?") { call ->
        val (_, c) = call.chatFor(active = false)
        val attachment = c.messages.flatMap { it.attachments }.firstOrNull { it.id == call.groups[1] }
            ?: throw StubServer.HttpError(404, "Attachment not found")
        MockResponse.Builder().addHeader("Content-Type", attachment.type).body(Buffer().write(attachment.data)).build()
    }

    route("GET", "/chat/([^/]+)/-/([^/]+)/asset/avatar") { call ->
        val (_, c) = call.chatFor(active = false)
        val message = c.messages.firstOrNull { it.id == call.groups[1] } ?: throw StubServer.HttpError(404, "Message not found")
        avatar(message.member)
    }

    route("POST", "/chat/([^/]+)/-/(rename|add|remove|leave|delete)") { call ->
        val (user, c) = call.chatFor(active = call.groups[1] != "delete")
        when (call.groups[1]) {
            "rename" -> c.name = call.json().get("name")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Name required") }
            "add" -> {
                val member = call.json().get("member")?.asString.orEmpty()
                if (member !in store.friends[user.identity].orEmpty()) throw StubServer.HttpError(403, "Not a friend")
                if (member !in c.members) c.members += member
                c.left -= member
            }
            "remove" -> {
                val member = call.json().get("member")?.asString.orEmpty()
                if (member == user.identity) throw StubServer.HttpError(400, "Leave instead")
                if (!c.members.remove(member)) throw StubServer.HttpError(404, "Not a member")
            }
            "leave" -> {
                c.members -= user.identity
                c.left += user.identity
            }
            "delete" -> {
                if (user.identity !in c.left) throw StubServer.HttpError(400, "Leave the chat first")
                c.left -= user.identity
                if (c.members.isEmpty() && c.left.isEmpty()) store.chats.remove(c.id)
                return@route StubServer.ok()
            }
        }
        json(chatJson(c, user.identity))
    }
}
