package org.telvara.mochi

import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.compose.ui.unit.toSize
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ServiceController
import org.telvara.android.places.NominatimService
import org.telvara.stubs.StubServer
import org.telvara.stubs.crm
import org.telvara.stubs.projects
import org.telvara.stubs.staff
import java.io.File
import java.time.Duration

/**
 * The start command's driver (build/start.sh), not a test: starts the stand-in server on
 * 127.0.0.1, launches MainActivity for the app `-Dmochi.app` names (chat by default) and runs the
 * commands of `-Dmochi.commands` (one a line), else those read from standard input.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MochiDriver {
    // The rule's standard test dispatcher: effects (LaunchedEffect, rememberCoroutineScope) resume on the main thread, as
    // on a device, rather than on whatever thread a server answer came (the first rule's unconfined default).
    @get:Rule val compose = createEmptyComposeRule()

    /** The services the app has started, each created once, as a device does. */
    private val services = mutableMapOf<String, ServiceController<out Service>>()

    @Test
    fun run() {
        val stub = StubServer().start(System.getProperty("mochi.port")?.toIntOrNull() ?: 0)
        println("Stand-in server at ${stub.url} (e-mailed sign-in codes are printed here)")
        System.setProperty(NominatimService.URL_PROPERTY, "${stub.url}/_/places")
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The manifest's provider hands the Compose resources library its context; Robolectric starts no providers.
        AndroidContextProvider.ANDROID_CONTEXT = context
        val app = System.getProperty("mochi.app")?.ifBlank { null } ?: "chat"
        val scenario = ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).putExtra("app", app))
        settle(Duration.ofMillis(500))
        val commands = System.getProperty("mochi.commands")?.lines()?.filter { it.isNotBlank() }?.asSequence()
            ?: generateSequence { print("> "); System.out.flush(); readlnOrNull() }
        for (line in commands) {
            val words = Regex("\"([^\"]*)\"|(\\S+)").findAll(line).map { it.groupValues[1].ifEmpty { it.groupValues[2] } }.toList()
            if (words.isEmpty()) continue
            try {
                val text = words.drop(1).joinToString(" ")
                when (words[0]) {
                    "quit" -> break
                    "shot" -> shot(words.getOrElse(1) { "screen" })
                    "tree" -> roots().forEach { println(it.printToString(Int.MAX_VALUE)) }
                    "click" -> words.last().toIntOrNull()?.takeIf { words.size > 2 }.let { n ->
                        find(if (n == null) text else text.substringBeforeLast(" "), editable = false, n ?: 1).performClick()
                    }
                    "type" -> find(words[1], editable = true).performTextReplacement(words.drop(2).joinToString(" "))
                    "ime" -> find(text, editable = true).performImeAction()
                    "scroll" -> scroll(text)
                    "tap" -> touch(Offset(words[1].toFloat(), words[2].toFloat())) { click(it) }
                    "drag" -> drag(words[1], words[2])
                    "open", "link" -> {
                        val intent = Intent(context, MainActivity::class.java)
                        if (words[0] == "open") intent.putExtra("app", words[1]) else intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(words[1]))
                        words.getOrNull(2)?.removePrefix("app=")?.let { intent.putExtra("app", it) }
                        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
                    }
                    "staff" -> stub.staff.roles[identity(stub, words[1])] = words[2]
                    "crm" -> stub.crm.crm(identity(stub, words[1]), words.drop(2).joinToString(" "))
                    "push" -> stub.projects.let { s ->
                        s.branch(s.projects.values.first { it.name == words[1] }, words[2], words.drop(3).associate { it.substringBefore("=") to it.substringAfter("=") })
                    }
                    // The Back key to the top window, as on a device: an open dialog or sheet closes first.
                    "back" -> androidx.test.espresso.Espresso.pressBackUnconditionally()
                    "browse" -> browse(scenario)
                    "wait" -> settle(Duration.ofMillis(words.getOrElse(1) { "1000" }.toLong()))
                    else -> println(
                        "Commands: shot NAME, tree, click TEXT [N], type FIELD TEXT, ime FIELD, scroll TEXT, tap X Y, drag FROM TO, open APP, " +
                            "link URI [app=NAME], staff EMAIL ROLE, crm EMAIL NAME, push PROJECT BRANCH FILE=TEXT..., back, browse, wait MS, quit",
                    )
                }
                settle(Duration.ofMillis(300))
            } catch (e: Throwable) {
                println("${words[0]}: ${if (e is AssertionError) e.message else e.stackTraceToString()}")
            }
        }
        // The activity ends as a user leaves it: close() waits forever once a link (a VIEW intent) has reached it.
        scenario.onActivity { it.finish() }
        stub.close()
    }

    /** A signed-in user's identity on the stand-in. */
    private fun identity(stub: StubServer, email: String) = stub.users.values.first { it.email == email.lowercase() }.identity

    /** Each window's root, the top one last. */
    private fun roots() = compose.onAllNodes(isRoot()).let { all -> all.fetchSemanticsNodes().indices.map { all[it] } }

    /**
     * The [n]th node showing exactly [text] (or with it as description or tag), else containing it: a text field if
     * [editable], else another, one that can be clicked before one that can't; in the top window first.
     */
    private fun find(text: String, editable: Boolean, n: Int = 1): SemanticsNodeInteraction {
        val roots = roots().map { it.fetchSemanticsNode().id }
        for (substring in listOf(false, true)) for (clickable in listOf(true, false)) {
            val match = hasText(text, substring = substring) or hasContentDescription(text, substring = substring) or hasTestTag(text)
            val all = compose.onAllNodes(match and if (editable) hasSetTextAction() else !hasSetTextAction() and if (clickable) hasClickAction() else match)
            val nodes = all.fetchSemanticsNodes()
            nodes.indices.sortedByDescending { i -> roots.indexOf(generateSequence(nodes[i]) { it.parent }.last().id) }.getOrNull(n - 1)?.let { return all[it] }
        }
        throw AssertionError("no node shows \"$text\"" + if (n > 1) " $n times" else "")
    }

    /** The browser: visits the page the app last opened and hands the mochi:// link it is sent on to back to the app. */
    private fun browse(scenario: ActivityScenario<MainActivity>) {
        val page = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity?.data ?: return println("browse: no page opened")
        val next = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(page.toString()).build()).execute().use { it.header("Location") }
        println("Visited $page, sent on to $next")
        if (next?.startsWith("mochi:") == true) {
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(next))) }
        }
    }

    /** Brings [text] into view: each list or page around its node in turn, else the lazy list that holds it. */
    private fun scroll(text: String) {
        val node = try { find(text, editable = false).fetchSemanticsNode() } catch (e: AssertionError) { null }
        if (node != null) {
            generateSequence(node) { it.parent }.filter { it == node || SemanticsActions.ScrollBy in it.config }.toList().forEach { n ->
                runCatching { compose.onNode(SemanticsMatcher("node ${n.id}") { it.id == n.id }).performScrollTo() }
            }
            return
        }
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        val match = hasText(text, substring = true) or hasContentDescription(text, substring = true) or hasTestTag(text)
        check(lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(match) }.isSuccess }) { "no list holds \"$text\"" }
    }

    /** Touches the top window under [at] (pixels of the screen); [block] gets the point in that window. */
    private fun touch(at: Offset, block: TouchInjectionScope.(Offset) -> Unit) {
        val root = roots().last { it.fetchSemanticsNode().let { n -> Rect(n.positionOnScreen, n.size.toSize()).contains(at) } }
        root.performTouchInput { block(at - root.fetchSemanticsNode().positionOnScreen) }
    }

    /** Long-presses the node showing [from] and drags it onto the one showing [to] (the middle of what shows of each). */
    private fun drag(from: String, to: String) {
        fun middle(text: String) = find(text, editable = false).fetchSemanticsNode().let { n -> n.boundsInWindow.center + n.positionOnScreen - n.positionInWindow }
        val start = middle(from)
        touch(start) { down(it) }
        try {
            settle(Duration.ofMillis(800))
            // Where the target is once the drag has begun (a board zooms out).
            val end = middle(to)
            touch(start) { for (i in 1..10) moveTo(it + (end - start) * (i / 10f)) }
            settle(Duration.ofMillis(300))
        } finally {
            touch(start) { up() }
        }
    }

    /** A PNG of every window, each where it is on the screen. */
    private fun shot(name: String) {
        val metrics = ApplicationProvider.getApplicationContext<Context>().resources.displayMetrics
        val image = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        roots().map { it.fetchSemanticsNode() }.forEach { root ->
            compose.runOnUiThread {
                canvas.setMatrix(null)
                canvas.translate(root.positionOnScreen.x, root.positionOnScreen.y)
                (root.root as ViewRootForTest).view.draw(canvas)
            }
        }
        val file = File("target", "$name.png")
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    /** Lets the app run for [time]: the main looper, network answers, services started and Compose frames. */
    private fun settle(time: Duration) {
        val end = System.nanoTime() + time.toNanos()
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            generateSequence { shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedService }.forEach { intent ->
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Service>
                services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, 0)
            }
            compose.mainClock.advanceTimeBy(20)
            compose.waitForIdle()
        } while (System.nanoTime() < end)
    }
}
