package org.telvara.wikis

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.telvara.wikis.ui.page.PageViewModel_Factory
import org.telvara.wikis.ui.page.PageViewScreen
import kotlin.coroutines.CoroutineContext

class PageRenameTest : WikisScreenTest() {
    // The rename dialog navigates from its own scope, which must resume on the main thread, as in the app.
    override val effectContext: CoroutineContext get() = StandardTestDispatcher()

    @Test
    fun renamesPageKeepingRedirectAndLinks() {
        val w = wiki("Guide", "editor", "intro" to "Intro text", "home" to "See [the intro](intro).")
        show { PageViewScreen(it, PageViewModel_Factory.newInstance(handle("wikiId" to w.id, "slug" to "intro"), repository, server.session)) }
        waitFor("v1")
        compose.onNodeWithContentDescription("Page actions").performClick()
        compose.onNodeWithText("Rename").performScrollTo().performClick()
        waitFor("Rename page")
        compose.onNode(hasSetTextAction()).performTextReplacement("start")
        until { compose.onAllNodes(hasText("Rename") and hasClickAction()).fetchSemanticsNodes().size == 1 }
        compose.onNode(hasText("Rename") and hasClickAction()).performClick()
        until { location() == "wikis/${w.id}/page/start" }
        assertEquals("start", w.redirects["intro"])
        assertEquals("See [the intro](start).", w.pages["home"]!!.content)
        assertEquals("start", runBlocking { repository.page(w.id, "intro") }.page.slug)
    }
}
