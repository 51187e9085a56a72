package org.telvara.mochi

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.telvara.stubs.StubServer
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
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val stub = StubServer().start(System.getProperty("mochi.port")?.toIntOrNull() ?: 0)
        println("Stand-in server at ${stub.url} (e-mailed sign-in codes are printed here)")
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
                when (words[0]) {
                    "quit" -> break
                    "shot" -> shot(words.getOrElse(1) { "screen" })
                    "tree" -> println(compose.onRoot().printToString(Int.MAX_VALUE))
                    "click" -> find(words.drop(1).joinToString(" "), editable = false).performClick()
                    "type" -> find(words[1], editable = true).performTextReplacement(words.drop(2).joinToString(" "))
                    "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                    "browse" -> browse(scenario)
                    "scroll" -> compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(words.drop(1).joinToString(" "), substring = true))
                    "wait" -> settle(Duration.ofMillis(words.getOrElse(1) { "1000" }.toLong()))
                    else -> println("Commands: shot NAME, tree, click TEXT, type FIELD TEXT, back, browse, scroll TEXT, wait MS, quit")
                }
                settle(Duration.ofMillis(300))
            } catch (e: Throwable) {
                println("${words[0]}: ${e.message?.lineSequence()?.firstOrNull() ?: e}")
            }
        }
        scenario.close()
        stub.close()
    }

    /** The first node showing exactly [text] (or with it as description or tag), else containing it; a text field if [editable]. */
    private fun find(text: String, editable: Boolean): SemanticsNodeInteraction {
        val nodes = listOf(false, true).map { substring ->
            val match = hasText(text, substring = substring) or hasContentDescription(text, substring = substring) or hasTestTag(text)
            compose.onAllNodes(if (editable) match and hasSetTextAction() else match)
        }
        val found = nodes.firstOrNull { it.fetchSemanticsNodes().isNotEmpty() } ?: nodes[1]
        return found[0].also { it.fetchSemanticsNode("no node shows \"$text\"") }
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

    private fun shot(name: String) {
        val file = File("target", "$name.png")
        file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    /** Lets the app run for [time]: the main looper, network answers and Compose frames. */
    private fun settle(time: Duration) {
        val end = System.nanoTime() + time.toNanos()
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            compose.waitForIdle()
        } while (System.nanoTime() < end)
    }
}
