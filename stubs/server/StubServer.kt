// Stand-in for the user's own server, which can't be had here: a small working replacement on
// mockwebserver3 that keeps its state in memory and does the real work on what the app sends.
// Each app's routes live beside this file as `StubServer.installX()` extensions.
package org.telvara.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.io.Closeable
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class StubServer : Closeable {
    /** One call as a route sees it: the request, the path's captured groups and the signed-in user. */
    class Call(val request: RecordedRequest, val groups: List<String>, val user: User?) {
        val text: String get() = request.body?.utf8().orEmpty()
        fun json(): JsonObject = if (text.isBlank()) JsonObject() else GSON.fromJson(text, JsonObject::class.java)
        fun query(name: String): String? = request.url.queryParameter(name)
    }

    data class User(val identity: String, var email: String, var name: String, var privacy: String = "public")

    private class Route(val method: String, val path: Regex, val handler: (Call) -> MockResponse)

    private val routes = CopyOnWriteArrayList<Route>()
    private val server = MockWebServer()
    private val ids = AtomicLong(1)

    /** Users by identity; sessions (cookie value) and app tokens (bearer) by the user they sign in. */
    val users = ConcurrentHashMap<String, User>()
    val sessions = ConcurrentHashMap<String, String>()
    val tokens = ConcurrentHashMap<String, String>()

    /** Every request received, for tests that check what the app sent. */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    /** Each user's avatar image (PNG), by identity; a user without one has none to serve. */
    val avatars = ConcurrentHashMap<String, ByteArray>()

    /** The live sockets that are open, by user identity. */
    val sockets = ConcurrentHashMap<String, MutableList<WebSocket>>()

    val url: String get() = server.url("/").toString().trimEnd('/')

    fun newId(prefix: String = ""): String = prefix + ids.getAndIncrement()

    fun route(method: String, path: String, handler: (Call) -> MockResponse) {
        routes += Route(method, Regex(path), handler)
    }

    fun start(port: Int = 0): StubServer {
        installAll()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val path = request.url.encodedPath
                for (route in routes) {
                    if (route.method != request.method) continue
                    val match = route.path.matchEntire(path) ?: continue
                    return try {
                        route.handler(Call(request, match.groupValues.drop(1), userOf(request)))
                    } catch (e: HttpError) {
                        error(e.code, e.message ?: "")
                    }
                }
                return error(404, "No route for ${request.method} $path")
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    private fun userOf(request: RecordedRequest): User? {
        val bearer = request.headers["Authorization"]?.removePrefix("Bearer ")
        val cookie = request.headers["Cookie"]?.split(";")?.map { it.trim() }
            ?.firstOrNull { it.startsWith("session=") }?.removePrefix("session=")
        val identity = bearer?.let { tokens[it] } ?: cookie?.let { sessions[it] }
        return identity?.let { users[it] }
    }

    fun avatar(identity: String): MockResponse {
        val image = avatars[identity] ?: throw HttpError(404, "No avatar")
        return MockResponse.Builder().addHeader("Content-Type", "image/png").body(okio.Buffer().write(image)).build()
    }

    /** Sends an event to every live socket of a user. */
    fun push(identity: String, event: Any) {
        sockets[identity]?.forEach { it.send(GSON.toJson(event)) }
    }

    /** Upgrades a call to a live socket for its user. */
    fun socket(call: Call, onMessage: (String) -> Unit = {}): MockResponse {
        val user = call.user ?: throw HttpError(401, "Not signed in")
        return MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
                sockets.getOrPut(user.identity) { CopyOnWriteArrayList() } += webSocket
            }

            override fun onMessage(webSocket: WebSocket, text: String) = onMessage(text)

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                sockets[user.identity]?.remove(webSocket)
                webSocket.close(code, null)
            }
        }).build()
    }

    override fun close() {
        sockets.values.flatten().forEach { it.close(1001, null) }
        server.close()
    }

    class HttpError(val code: Int, message: String) : Exception(message)

    companion object {
        val GSON = Gson()

        fun json(body: Any?, code: Int = 200): MockResponse = MockResponse.Builder()
            .code(code)
            .addHeader("Content-Type", "application/json")
            .body(GSON.toJson(body))
            .build()

        fun ok(): MockResponse = json(mapOf("ok" to true))

        fun error(code: Int, message: String): MockResponse = json(mapOf("error" to message), code)

        /** The signed-in user, or a 401 for the app to handle. */
        fun Call.requireUser(): User = user ?: throw HttpError(401, "Not signed in")

        /** Starts the stand-in for a person on the given port and prints its address. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = StubServer().start(args.firstOrNull()?.toInt() ?: 0)
            println("Stub server at ${stub.url}")
            Thread.currentThread().join()
        }
    }
}

/** Each app's routes; an app's issue adds its own install call here. */
private fun StubServer.installAll() {
    installCore()
    installAuth()
    installChat()
    installPeople()
    installCrm()
    installFeeds()
    installForums()
    installSettings()
    installComponents()
    installPlaces()
    installGames()
    installWords()
    installChess()
    installGo()
    installProjects()
    installMarket()
    installWikis()
    installStaff()
}
