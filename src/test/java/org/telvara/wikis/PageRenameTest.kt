package org.telvara.wikis

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.coroutines.CoroutineContext

class PageRenameTest : WikisScreenTest() {
    // The rename dialog navigates from its own scope, which must resume on the main thread, as in the app.
    override val effectContext: CoroutineContext get() = StandardTestDispatcher()

    @Test
    fun renamesPageKeepingRedirectAndLinks() {
        val w = wiki("Guide", "editor", "intro" to "Intro text", "home" to "See [the intro](intro).")
        showPage(w, "intro")
        waitFor("v1")
        menu("Rename")
        waitFor("Rename page")
        compose.onNode(hasSetTextAction()).performTextReplacement("start")
        clickButton("Rename")
        until { location() == "wikis/${w.id}/page/start" }
        assertEquals("start", w.redirects["intro"])
        assertEquals("See [the intro](start).", w.pages["home"]!!.content)
        assertEquals("start", runBlocking { repository.page(w.id, "intro") }.page.slug)
    }
}
