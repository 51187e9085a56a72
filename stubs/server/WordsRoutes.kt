// The words game's routes on the stand-in server. A plain stand-in for the game server's rules: it
// keeps each board and bag, lays the tiles a move sends, scores the run of tiles they form by letter
// values alone, refills the rack and passes the turn; words are checked against the small list in
// stubs/words.txt. Every change is broadcast on the game's socket.
package org.telvara.stubs

import org.telvara.stubs.StubServer.Companion.json
import org.telvara.stubs.StubServer.Companion.requireUser
import java.io.File
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class WordsStore {
    class Message(val id: String, val member: String, val body: String, val type: String, val event: String?, val created: Long)

    class Game(val id: String, val fingerprint: String, val key: String, val language: String, val players: List<String>) {
        /** 225 cells, row by row: '.' empty, a capital a tile, a small letter a blank. */
        val board = CharArray(225) { '.' }
        val bag = BAG.toMutableList().apply { shuffle() }
        val racks = players.map { MutableList(7) { bag.removeAt(bag.lastIndex) } }
        val scores = IntArray(players.size)
        var turn = 1
        var status = "active"
        var winner: String? = null
        val messages = CopyOnWriteArrayList<Message>()
    }

    /** In the order they were started. */
    val games: MutableMap<String, Game> = Collections.synchronizedMap(LinkedHashMap())

    companion object {
        private const val COUNTS = "A9B2C2D4E12F2G3H2I9J1K1L4M2N6O8P2Q1R6S4T6U4V2W2X1Y2Z1_2"
        val BAG: List<Char> = Regex("([A-Z_])(\\d+)").findAll(COUNTS).flatMap { m -> List(m.groupValues[2].toInt()) { m.groupValues[1][0] } }.toList()
        val VALUES = "AEILNORSTU".associateWith { 1 } + "DG".associateWith { 2 } + "BCMP".associateWith { 3 } +
            "FHVWY".associateWith { 4 } + mapOf('K' to 5, 'J' to 8, 'X' to 8, 'Q' to 10, 'Z' to 10)

        /** The shipped list: each word with the languages it is in. */
        val DICTIONARY: Map<String, Set<String>> by lazy {
            File("stubs/words.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.associate { line ->
                val parts = line.trim().split(" ")
                parts[0].uppercase() to (parts.getOrNull(1)?.let { setOf(it) } ?: setOf("us", "uk"))
            }
        }
    }
}

private val wordsStores = WeakHashMap<StubServer, WordsStore>()

val StubServer.words: WordsStore get() = synchronized(wordsStores) { wordsStores.getOrPut(this) { WordsStore() } }

fun StubServer.installWords() {
    val store = words
    fun name(identity: String) = users[identity]?.name ?: identity
    fun now() = System.currentTimeMillis() / 1000

    fun gameJson(g: WordsStore.Game, viewer: String): Map<String, Any?> = buildMap {
        put("id", g.id)
        put("fingerprint", g.fingerprint)
        put("key", g.key)
        put("board", String(g.board))
        put("language", g.language)
        put("status", g.status)
        put("current_turn", g.turn)
        put("my_player_number", g.players.indexOf(viewer) + 1)
        put("player_count", g.players.size)
        put("winner", g.winner)
        put("bag_count", g.bag.size)
        g.players.forEachIndexed { i, p ->
            put("player${i + 1}", p)
            put("player${i + 1}_name", name(p))
            put("player${i + 1}_score", g.scores[i])
        }
    }

    fun messageJson(g: WordsStore.Game, m: WordsStore.Message) = mapOf(
        "id" to m.id, "game" to g.id, "member" to m.member, "name" to name(m.member),
        "body" to m.body, "type" to m.type, "event" to m.event, "created" to m.created,
    )

    fun view(g: WordsStore.Game, viewer: String) = json(
        mapOf(
            "game" to gameJson(g, viewer),
            "rack" to g.racks.getOrNull(g.players.indexOf(viewer))?.joinToString("").orEmpty(),
            "messages" to g.messages.map { messageJson(g, it) },
            "identity" to viewer,
        ),
    )

    /** The game by id or fingerprint, if the user plays in it; [myTurn] asks for a running game on the user's turn. */
    fun StubServer.Call.gameFor(myTurn: Boolean = false): Pair<StubServer.User, WordsStore.Game> {
        val user = requireUser()
        val g = store.games[groups[0]] ?: store.games.values.toList().firstOrNull { it.fingerprint == groups[0] }
            ?: throw StubServer.HttpError(404, "Game not found")
        if (user.identity !in g.players) throw StubServer.HttpError(403, "Not a player")
        if (myTurn && (g.status != "active" || g.players[g.turn - 1] != user.identity)) throw StubServer.HttpError(409, "Not your turn")
        return user to g
    }

    fun WordsStore.Game.post(member: String, body: String, type: String, event: String? = null) =
        WordsStore.Message(newId("wm"), member, body, type, event, now()).also { messages += it }

    fun WordsStore.Game.nextTurn() {
        turn = turn % players.size + 1
    }

    fun WordsStore.Game.draw(rack: MutableList<Char>) {
        while (rack.size < 7 && bag.isNotEmpty()) rack += bag.removeAt(bag.lastIndex)
    }

    route("GET", "/words/list") { call ->
        val user = call.requireUser()
        val games = store.games.values.toList().filter { user.identity in it.players }.map { g ->
            mapOf(
                "id" to g.id,
                "fingerprint" to g.fingerprint,
                "opponents" to g.players.filter { it != user.identity }.joinToString(", ") { name(it) },
                "status" to g.status,
                "current_player" to if (g.status == "active") g.players[g.turn - 1] else "",
            )
        }
        json(mapOf("games" to games, "identity" to user.identity))
    }

    route("GET", "/words/friends") { call ->
        val user = call.requireUser()
        json(mapOf("friends" to chat.friends[user.identity].orEmpty().map { mapOf("id" to it, "name" to name(it)) }))
    }

    route("POST", "/words/create") { call ->
        val user = call.requireUser()
        val body = call.json()
        val players = body.getAsJsonArray("players")?.map { it.asString }.orEmpty().distinct()
        if (players.size !in 1..3) throw StubServer.HttpError(400, "Choose one to three friends")
        if (players.any { it !in chat.friends[user.identity].orEmpty() }) throw StubServer.HttpError(403, "Not a friend")
        val language = body.get("language")?.asString?.takeIf { it in setOf("us", "uk") } ?: throw StubServer.HttpError(400, "Unknown language")
        val g = WordsStore.Game(newId("w"), newId("wf"), newId("wk"), language, listOf(user.identity) + players)
        store.games[g.id] = g
        json(gameJson(g, user.identity))
    }

    route("GET", "/words/check") { call ->
        val word = call.query("word").orEmpty().uppercase()
        if (call.query("language") !in setOf("us", "uk")) throw StubServer.HttpError(400, "Unknown language")
        json(mapOf("valid" to (call.query("language").orEmpty() in WordsStore.DICTIONARY[word].orEmpty())))
    }

    route("GET", "/words/([^/]+)") { call ->
        val (user, g) = call.gameFor()
        view(g, user.identity)
    }

    route("POST", "/words/([^/]+)/-/move") { call ->
        val (user, g) = call.gameFor(myTurn = true)
        val me = g.turn - 1
        val rack = g.racks[me].toMutableList()
        val placements = call.json().getAsJsonArray("placements")?.map { it.asJsonObject }.orEmpty()
        if (placements.isEmpty()) throw StubServer.HttpError(400, "No tiles")
        val cells = placements.map { p ->
            val cell = p.get("row").asInt * 15 + p.get("col").asInt
            val letter = p.get("letter").asString.uppercase()[0]
            val blank = p.get("blank")?.asBoolean == true
            if (cell !in 0..224 || g.board[cell] != '.') throw StubServer.HttpError(400, "Cell taken")
            if (!rack.remove(if (blank) '_' else letter)) throw StubServer.HttpError(400, "Tile not in rack")
            g.board[cell] = if (blank) letter.lowercaseChar() else letter
            cell
        }
        // The run of tiles through the first tile laid, along the line the tiles share.
        val step = if (cells.map { it / 15 }.distinct().size == 1) 1 else 15
        val line = { c: Int -> if (step == 1) c / 15 else c % 15 }
        var start = cells.min()
        while (start - step >= 0 && line(start - step) == line(start) && g.board[start - step] != '.') start -= step
        var end = start
        while (end + step < 225 && line(end + step) == line(start) && g.board[end + step] != '.') end += step
        val run = (start..end step step).map { g.board[it] }
        val score = run.sumOf { WordsStore.VALUES[it] ?: 0 }
        g.scores[me] += score
        g.draw(rack)
        g.racks[me].apply { clear(); addAll(rack) }
        val word = run.joinToString("").uppercase()
        g.post(user.identity, "$word $score", "move")
        val finished = rack.isEmpty()
        if (finished) {
            g.status = "finished"
            g.winner = g.players[g.scores.indices.maxBy { g.scores[it] }]
        } else {
            g.nextTurn()
        }
        broadcastGame(g.key, mapOf("type" to "move", "move" to mapOf("word" to word, "score" to score), "finished" to finished))
        view(g, user.identity)
    }

    route("POST", "/words/([^/]+)/-/(exchange|pass|resign)") { call ->
        val (user, g) = call.gameFor(myTurn = call.groups[1] != "resign")
        if (g.status != "active") throw StubServer.HttpError(409, "Game over")
        val me = g.players.indexOf(user.identity)
        when (call.groups[1]) {
            "exchange" -> {
                val tiles = call.json().get("tiles")?.asString.orEmpty()
                if (tiles.isEmpty() || g.bag.size < tiles.length) throw StubServer.HttpError(400, "Cannot exchange")
                val rack = g.racks[me].toMutableList()
                tiles.forEach { if (!rack.remove(it)) throw StubServer.HttpError(400, "Tile not in rack") }
                g.draw(rack)
                g.bag += tiles.toList()
                g.bag.shuffle()
                g.racks[me].apply { clear(); addAll(rack) }
                g.post(user.identity, "${name(user.identity)} exchanged ${tiles.length} tiles", "system", "exchange")
                g.nextTurn()
                broadcastGame(g.key, mapOf("type" to "move", "skip" to true))
            }
            "pass" -> {
                g.post(user.identity, "${name(user.identity)} passed", "system", "pass")
                g.nextTurn()
                broadcastGame(g.key, mapOf("type" to "move", "skip" to true))
            }
            "resign" -> {
                g.status = "resigned"
                g.winner = g.players.filter { it != user.identity }.maxBy { g.scores[g.players.indexOf(it)] }
                g.post(user.identity, "${name(user.identity)} resigned", "system", "resign")
                broadcastGame(g.key, mapOf("type" to "ended", "note" to "resign"))
            }
        }
        view(g, user.identity)
    }

    route("POST", "/words/([^/]+)/-/rematch") { call ->
        val (user, g) = call.gameFor()
        if (g.status == "active") throw StubServer.HttpError(409, "Game still running")
        val next = WordsStore.Game(newId("w"), newId("wf"), newId("wk"), g.language, listOf(user.identity) + g.players.filter { it != user.identity })
        store.games[next.id] = next
        g.post(user.identity, "${name(user.identity)} started a rematch", "system", "rematch")
        broadcastGame(g.key, mapOf("type" to "rematch", "rematchKey" to next.id, "userId" to user.identity))
        json(mapOf("id" to next.id))
    }

    route("POST", "/words/([^/]+)/-/delete") { call ->
        val (_, g) = call.gameFor()
        store.games.remove(g.id)
        broadcastGame(g.key, mapOf("type" to "deleted"))
        StubServer.ok()
    }

    route("POST", "/words/([^/]+)/-/send") { call ->
        val (user, g) = call.gameFor()
        val body = call.json().get("body")?.asString?.trim().orEmpty().ifEmpty { throw StubServer.HttpError(400, "Empty message") }
        val message = g.post(user.identity, body, "chat")
        broadcastGame(g.key, messageJson(g, message))
        json(messageJson(g, message))
    }
}
