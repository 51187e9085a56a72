// The chess app's routes on the stand-in server: games between friends in memory, each move
// applied to the FEN position it keeps (a game server's rules engine is a plain stand-in: no check
// of legality, check or mate), draw offers, resigning, timeout claims, rematches, the game chat,
// and each change broadcast on the game's socket (GameRoutes).
package org.telvara.stubs

import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ChessStore {
    class Message(val id: String, val member: String, val body: String, val type: String, val event: String?, val created: Long)

    class Game(val id: String, val key: String, val white: String, val black: String) {
        var fen = START
        var status = "active"
        var winner: String? = null
        var drawOffer: String? = null
        var updated = System.currentTimeMillis()
        val messages = CopyOnWriteArrayList<Message>()

        fun turnOf(): String = if (fen.split(" ")[1] == "w") white else black
    }

    val games: MutableMap<String, Game> = Collections.synchronizedMap(LinkedHashMap())

    /** How long a player may take over a move before the other may claim the game. */
    var timeoutMillis = 3 * 24 * 3600 * 1000L

    companion object {
        const val START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"

        /** [fen] with the piece on [from] moved to [to] (becoming [promotion] if given) and the turn passed. */
        fun applyMove(fen: String, from: String, to: String, promotion: String?): String {
            val parts = fen.split(" ").toMutableList()
            val board = board(fen)
            val (fr, fc) = 8 - (from[1] - '0') to (from[0] - 'a')
            val (tr, tc) = 8 - (to[1] - '0') to (to[0] - 'a')
            val piece = board[fr][fc]
            board[fr][fc] = '.'
            board[tr][tc] = promotion?.firstOrNull()?.let { if (piece.isUpperCase()) it.uppercaseChar() else it.lowercaseChar() } ?: piece
            // Castling: the king's two-square step brings its rook alongside.
            if (piece.lowercaseChar() == 'k' && kotlin.math.abs(tc - fc) == 2) {
                val rookFrom = if (tc > fc) 7 else 0
                board[tr][(fc + tc) / 2] = board[tr][rookFrom]
                board[tr][rookFrom] = '.'
            }
            parts[0] = board.joinToString("/") { rank ->
                rank.joinToString("").replace(Regex("\\.+")) { it.value.length.toString() }
            }
            // Only the board and the side to move change here. The castling rights, en passant
            // square, halfmove clock and move number are carried over as they were. An en passant
            // capture also leaves the taken pawn on the board. Standard FEN updates all of these
            // after a move.
            parts[1] = if (parts[1] == "w") "b" else "w"
            return parts.joinToString(" ")
        }

        /** The ranks from 8 down to 1, '.' for an empty square. */
        fun board(fen: String) = fen.substringBefore(" ").split("/")
            .map { rank -> rank.flatMap { c -> if (c.isDigit()) List(c.digitToInt()) { '.' } else listOf(c) }.toMutableList() }

        fun pieceAt(fen: String, sq: String): Char = board(fen)[8 - (sq[1] - '0')][sq[0] - 'a']
    }
}

private val chessStores = WeakHashMap<StubServer, ChessStore>()

val StubServer.chess: ChessStore get() = synchronized(chessStores) { chessStores.getOrPut(this) { ChessStore() } }

fun StubServer.installChess() {
    val store = chess
    fun name(identity: String) = users[identity]?.name ?: identity

    fun gameJson(g: ChessStore.Game) = mapOf(
        "id" to g.id, "key" to g.key, "white" to g.white, "black" to g.black,
        "whiteName" to name(g.white), "blackName" to name(g.black), "fen" to g.fen, "status" to g.status,
        "winner" to g.winner, "drawOffer" to g.drawOffer, "updated" to g.updated,
    )

    fun messageJson(g: ChessStore.Game, m: ChessStore.Message) = mapOf(
        "id" to m.id, "game" to g.id, "member" to m.member, "name" to name(m.member), "body" to m.body,
        "type" to m.type, "event" to m.event, "created" to m.created,
    )

    /** Keeps a message in the game's chat and sends it to the game's socket. */
    fun post(g: ChessStore.Game, member: String, body: String, type: String, event: String? = null): ChessStore.Message {
        val m = ChessStore.Message(newId("cm"), member, body, type, event, System.currentTimeMillis() / 1000)
        g.messages += m
        broadcastGame(g.key, messageJson(g, m))
        return m
    }

    fun newGame(white: String, black: String) = ChessStore.Game(newId("chess"), newId("ck"), white, black).also { store.games[it.id] = it }

    fun StubServer.Call.game(active: Boolean = false): Pair<StubServer.User, ChessStore.Game> {
        val user = requireUser()
        val g = store.games[groups[0]] ?: throw StubServer.HttpError(404, "Game not found")
        if (user.identity != g.white && user.identity != g.black) throw StubServer.HttpError(403, "Not a player")
        if (active && g.status != "active") throw StubServer.HttpError(400, "The game is over")
        return user to g
    }

    route("GET", "/chess/list") { call ->
        val me = call.requireUser().identity
        json(mapOf("games" to store.games.values.toList().filter { me == it.white || me == it.black }.map { gameJson(it) }, "identity" to me))
    }

    route("GET", "/chess/friends") { call ->
        val me = call.requireUser().identity
        json(mapOf("friends" to chat.friends[me].orEmpty().map { mapOf("id" to it, "name" to name(it)) }))
    }

    route("POST", "/chess/create") { call ->
        val me = call.requireUser().identity
        val opponent = call.json().get("opponent")?.asString.orEmpty()
        if (opponent !in chat.friends[me].orEmpty()) throw StubServer.HttpError(403, "Not a friend")
        json(gameJson(newGame(me, opponent)))
    }

    route("GET", "/chess/([^/]+)") { call ->
        val (user, g) = call.game()
        json(mapOf("game" to gameJson(g), "identity" to user.identity))
    }

    route("POST", "/chess/([^/]+)/-/move") { call ->
        val (user, g) = call.game(active = true)
        if (g.turnOf() != user.identity) throw StubServer.HttpError(400, "Not your move")
        val body = call.json()
        val from = body.get("from")?.asString.orEmpty()
        val to = body.get("to")?.asString.orEmpty()
        val squares = Regex("[a-h][1-8]")
        if (!squares.matches(from) || !squares.matches(to) || from == to) throw StubServer.HttpError(400, "Bad squares")
        val piece = ChessStore.pieceAt(g.fen, from)
        if (piece == '.' || piece.isUpperCase() != (user.identity == g.white)) throw StubServer.HttpError(400, "Not your piece")
        val captured = ChessStore.pieceAt(g.fen, to) != '.'
        g.fen = ChessStore.applyMove(g.fen, from, to, body.get("promotion")?.takeUnless { it.isJsonNull }?.asString)
        g.drawOffer = null
        g.updated = System.currentTimeMillis()
        post(g, user.identity, "$from-$to", "move", if (captured) "capture" else null)
        json(gameJson(g))
    }

    route("POST", "/chess/([^/]+)/-/(offer-draw|accept-draw|decline-draw|resign|claim-timeout)") { call ->
        val (user, g) = call.game(active = true)
        val me = user.identity
        val other = if (me == g.white) g.black else g.white
        when (call.groups[1]) {
            "offer-draw" -> {
                g.drawOffer = me
                post(g, me, "${user.name} offered a draw", "system", "draw-offer")
            }
            "accept-draw" -> {
                if (g.drawOffer != other) throw StubServer.HttpError(400, "No draw offered")
                g.status = "draw"
                post(g, me, "${user.name} accepted the draw", "system", "draw")
            }
            "decline-draw" -> {
                if (g.drawOffer != other) throw StubServer.HttpError(400, "No draw offered")
                g.drawOffer = null
                post(g, me, "${user.name} declined the draw", "system", "draw-decline")
            }
            "resign" -> {
                g.status = "resigned"
                g.winner = other
                post(g, me, "${user.name} resigned", "system", "resign")
            }
            "claim-timeout" -> {
                if (g.turnOf() != other || System.currentTimeMillis() - g.updated < store.timeoutMillis) {
                    throw StubServer.HttpError(400, "Your opponent still has time")
                }
                g.status = "timeout"
                g.winner = me
                post(g, me, "${user.name} won on time", "system", "timeout")
            }
        }
        json(gameJson(g))
    }

    route("POST", "/chess/([^/]+)/-/rematch") { call ->
        val (user, g) = call.game()
        val next = newGame(g.black, g.white)
        post(g, user.identity, "${user.name} started a rematch", "system", "rematch")
        json(gameJson(next))
    }

    route("POST", "/chess/([^/]+)/-/delete") { call ->
        val (_, g) = call.game()
        store.games.remove(g.id)
        broadcastGame(g.key, mapOf("type" to "deleted"))
        StubServer.ok()
    }

    route("GET", "/chess/([^/]+)/-/messages") { call ->
        val (_, g) = call.game()
        val before = call.query("before")?.let { id -> g.messages.indexOfFirst { it.id == id } }?.takeIf { it >= 0 } ?: g.messages.size
        val from = maxOf(0, before - (call.query("limit")?.toIntOrNull() ?: 50))
        json(mapOf("messages" to g.messages.subList(from, before).map { messageJson(g, it) }, "hasMore" to (from > 0)))
    }

    route("POST", "/chess/([^/]+)/-/send") { call ->
        val (user, g) = call.game()
        val body = call.json().get("body")?.asString?.trim().orEmpty()
        if (body.isEmpty()) throw StubServer.HttpError(400, "Empty message")
        json(messageJson(g, post(g, user.identity, body, "chat")))
    }
}
