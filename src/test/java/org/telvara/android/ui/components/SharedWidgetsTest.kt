/*
 * Renders shared widgets side by side and records what their callbacks report. One test uses an
 * access-rule card with a revoke button and an open feature drawer. The other uses an attachment
 * gallery and an entity discovery item. Assertions check the labels built from the inputs and the
 * order or values the clicks produce.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.android.model.AccessRule
import org.telvara.android.model.Attachment
import org.telvara.android.model.EntitySummary
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
class SharedWidgetsTest {
    @get:Rule val compose = createAppComposeRule()

    @Test
    fun drawerSelectsAFeatureItemAndAccessRuleRevokes() {
        val events = mutableListOf<String>()
        compose.setContent {
            Column {
                // levelLabel maps the rule's level "view" to "Can view", and that text is looked
                // up below.
                AccessRuleCard(AccessRule("u1", "Ada", "view"), levelLabel = { "Can $it" }, onRevoke = { events += "revoke" })
                // The drawer starts open, so its items can be clicked without a swipe. selectedId
                // is a, so clicking Beta checks that onSelect fires with item b.
                FeatureListDrawer(
                    drawerState = rememberDrawerState(DrawerValue.Open),
                    items = listOf(FeatureDrawerItem("a", "Alpha", Icons.Default.Folder), FeatureDrawerItem("b", "Beta", Icons.Default.Folder)),
                    selectedId = "a",
                    onSelect = { events += "open ${it.id}" },
                    trailing = { Text("New") },
                ) {}
            }
        }
        compose.onNodeWithText("Beta").performClick()
        compose.onNodeWithText("New").assertExists()
        compose.onNodeWithText("Can view").assertExists()
        compose.onNodeWithContentDescription("Revoke").performClick()
        // Events appear in click order: the drawer selection first, then the revoke.
        assertEquals(listOf("open b", "revoke"), events)
    }

    @Test
    fun galleryOpensFullSizeAndDiscoveryCardSubscribes() {
        val subscribed = mutableStateOf<Pair<String, String>?>(null)
        val attachments = listOf(Attachment("a1", "cat.png"), Attachment("a2", "dog.png"))
        compose.setContent {
            val scope = rememberCoroutineScope()
            // EntityItemContent returns a renderer that takes a lazy item scope and an index. Its
            // subscribe callback gets the entity id and name, recorded here as a pair.
            val content = EntityItemContent(
                listOf(EntitySummary("e1", "Gardening", 1)), scope, { id, name -> subscribed.value = id to name }, {}, mutableStateOf(emptySet()),
            )
            Column {
                // Each attachment's file name serves as its content description, which is how
                // dog.png is found below.
                AttachmentGallery(attachments, urlFor = { "http://127.0.0.1/${it.id}" }, thumbnailFor = { "http://127.0.0.1/${it.id}/t" })
                // One item at index 0 renders the single Gardening summary. Its count of 1 gives
                // the singular label "1 subscriber".
                LazyColumn { items(1) { content(this, it) } }
            }
        }
        compose.onNodeWithText("1 subscriber").assertExists()
        compose.onNodeWithText("Subscribe").performClick()
        compose.waitForIdle()
        assertEquals("e1" to "Gardening", subscribed.value)
        compose.onNodeWithContentDescription("dog.png").performClick()
        // Tapping the second of two attachments opens the full-size view at position 2 of 2.
        compose.onNodeWithText("2 / 2").assertExists()
    }
}
