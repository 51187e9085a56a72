// The go app's routes on the stand-in server: games between friends in memory, stones put on the
// board it keeps with the turn passed (capture and scoring rules are a game server's, a plain
// stand-in: nothing is captured, and after two passes in a row the stones on the board plus komi
// decide), draw offers, resigning, rematches, the game chat, and each change broadcast on the
// game's socket (GameRoutes).
package org.telvara.stubs

import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class GoStore {
    class Message(val id: String, val member: String, val body: String, val type: String, val event: String?, val created: Long)

    class Game(val id: String, val key: String, val black: String, val white: String, val size: Int, val komi: Double) {
        var fen = List(size) { ".".repeat(size) }.joinToString("/")
        var previousFen: String? = null
        var turn = "b"
        var passes = 0
        var status = "active"
        var winner: String? = null
        var drawOffer: String? = null
        val messages = CopyOnWriteArrayList<Message>()

        fun toMove(): String = if (turn == "b") black else white
    }

    val games: MutableMap<String, Game> = Collections.synchronizedMap(LinkedHashMap())
}

private val goStores = WeakHashMap<StubServer, GoStore>()

val StubServer.go: GoStore get() = synchronized(goStores) { goStores.getOrPut(this) { GoStore() } }

fun StubServer.installGo() {
    val store = go
    fun name(identity: String) = users[identity]?.name ?: identity

    fun gameJson(g: GoStore.Game) = mapOf(
        "id" to g.id, "key" to g.key, "black" to g.black, "white" to g.white, "blackName" to name(g.black),
        "whiteName" to name(g.white), "boardSize" to g.size, "komi" to g.komi, "fen" to g.fen,
        "previousFen" to g.previousFen, "turn" to g.turn, "passes" to g.passes, "status" to g.status,
        "winner" to g.winner, "drawOffer" to g.drawOffer, "capturesBlack" to 0, "capturesWhite" to 0,
    )

    fun messageJson(g: GoStore.Game, m: GoStore.Message) = mapOf(
        "id" to m.id, "game" to g.id, "member" to m.member, "name" to name(m.member), "body" to m.body,
        "type" to m.type, "event" to m.event, "created" to m.created,
    )

    fun post(g: GoStore.Game, member: String, body: String, type: String, event: String? = null): GoStore.Message {
        val m = GoStore.Message(newId("gm"), member, body, type, event, System.currentTimeMillis() / 1000)
        g.messages += m
        broadcastGame(g.key, messageJson(g, m))
        return m
    }

    fun newGame(black: String, white: String, size: Int, komi: Double) =
        GoStore.Game(newId("go"), newId("gk"), black, white, size, komi).also { store.games[it.id] = it }

    fun StubServer.Call.game(active: Boolean = false): Pair<StubServer.User, GoStore.Game> {
        val user = requireUser()
        val g = store.games[groups[0]] ?: throw StubServer.HttpError(404, "Game not found")
        if (user.identity != g.black && user.identity != g.white) throw StubServer.HttpError(403, "Not a player")
        if (active && g.status != "active") throw StubServer.HttpError(400, "The game is over")
        return user to g
    }

    fun StubServer.Call.myMove(): Pair<StubServer.User, GoStore.Game> = game(active = true).also { (user, g) ->
        if (g.toMove() != user.identity) throw StubServer.HttpError(400, "Not your move")
    }

    route("GET", "/go/list") { call ->
        val me = call.requireUser().identity
        json(mapOf("games" to store.games.values.toList().filter { me == it.black || me == it.white }.map { gameJson(it) }, "identity" to me))
    }

    route("GET", "/go/friends") { call ->
        val me = call.requireUser().identity
        json(mapOf("friends" to chat.friends[me].orEmpty().map { mapOf("id" to it, "name" to name(it)) }))
    }

    route("POST", "/go/create") { call ->
        val me = call.requireUser().identity
        val body = call.json()
        val opponent = body.get("opponent")?.asString.orEmpty()
        val size = body.get("size")?.asInt ?: 19
        val komi = body.get("komi")?.asDouble ?: 6.5
        if (opponent !in chat.friends[me].orEmpty()) throw StubServer.HttpError(403, "Not a friend")
        if (size !in listOf(9, 13, 19) || komi !in 0.0..20.0) throw StubServer.HttpError(400, "Bad size or komi")
        json(gameJson(newGame(me, opponent, size, komi)))
    }

    route("GET", "/go/([^/]+)") { call ->
        val (user, g) = call.game()
        json(mapOf("game" to gameJson(g), "identity" to user.identity))
    }

    route("POST", "/go/([^/]+)/-/place") { call ->
        val (user, g) = call.myMove()
        val body = call.json()
        val x = body.get("x")?.asInt ?: -1
        val y = body.get("y")?.asInt ?: -1
        val rows = g.fen.split("/").map { StringBuilder(it) }
        // Only an empty point on the board is checked here, so a stone may retake a ko at once,
        // which Go's rules forbid.
        if (x !in 0 until g.size || y !in 0 until g.size || rows[y][x] != '.') throw StubServer.HttpError(400, "Point taken")
        rows[y][x] = g.turn[0]
        g.previousFen = g.fen
        g.fen = rows.joinToString("/")
        g.turn = if (g.turn == "b") "w" else "b"
        g.passes = 0
        g.drawOffer = null
        post(g, user.identity, "${"ABCDEFGHJKLMNOPQRST"[x]}${g.size - y}", "move")
        json(gameJson(g))
    }

    route("POST", "/go/([^/]+)/-/pass") { call ->
        val (user, g) = call.myMove()
        g.turn = if (g.turn == "b") "w" else "b"
        g.passes++
        post(g, user.identity, "pass", "move", "pass")
        if (g.passes >= 2) {
            g.status = "finished"
            val black = g.fen.count { it == 'b' }.toDouble()
            val white = g.fen.count { it == 'w' } + g.komi
            g.winner = if (black > white) g.black else g.white
            post(g, user.identity, "Game over: black $black, white $white", "system", "end")
        }
        json(gameJson(g))
    }

    route("POST", "/go/([^/]+)/-/(offer-draw|accept-draw|decline-draw|resign)") { call ->
        val (user, g) = call.game(active = true)
        val me = user.identity
        val other = if (me == g.black) g.white else g.black
        when (call.groups[1]) {
            "offer-draw" -> {
                g.drawOffer = me
                post(g, me, "${user.name} offered a draw", "system", "draw-offer")
            }
            "accept-draw", "decline-draw" -> {
                if (g.drawOffer != other) throw StubServer.HttpError(400, "No draw offered")
                g.drawOffer = null
                if (call.groups[1] == "accept-draw") g.status = "draw"
                post(g, me, "${user.name} ${call.groups[1].substringBefore('-')}d the draw", "system", call.groups[1])
            }
            "resign" -> {
                g.status = "resigned"
                g.winner = other
                post(g, me, "${user.name} resigned", "system", "resign")
            }
        }
        json(gameJson(g))
    }

    route("POST", "/go/([^/]+)/-/rematch") { call ->
        val (user, g) = call.game()
        if (g.status == "active") throw StubServer.HttpError(400, "The game is still on")
        val next = newGame(g.white, g.black, g.size, g.komi)
        post(g, user.identity, "${user.name} started a rematch", "system", "rematch")
        json(gameJson(next))
    }

    route("POST", "/go/([^/]+)/-/delete") { call ->
        val (_, g) = call.game()
        if (g.status == "active") throw StubServer.HttpError(400, "The game is still on")
        store.games.remove(g.id)
        broadcastGame(g.key, mapOf("type" to "deleted"))
        StubServer.ok()
    }

    route("GET", "/go/([^/]+)/-/messages") { call ->
        val (_, g) = call.game()
        val before = call.query("before")?.let { id -> g.messages.indexOfFirst { it.id == id } }?.takeIf { it >= 0 } ?: g.messages.size
        val from = maxOf(0, before - (call.query("limit")?.toIntOrNull() ?: 50))
        json(mapOf("messages" to g.messages.subList(from, before).map { messageJson(g, it) }, "hasMore" to (from > 0)))
    }

    route("POST", "/go/([^/]+)/-/send") { call ->
        val (user, g) = call.game()
        val body = call.json().get("body")?.asString?.trim().orEmpty()
        if (body.isEmpty()) throw StubServer.HttpError(400, "Empty message")
        json(messageJson(g, post(g, user.identity, body, "chat")))
    }
}
