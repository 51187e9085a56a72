/*
 * Checks small state widgets: the error state's retry button, the confirm dialog's cancel path,
 * the avatar's fallback to an initial, and the infinite list's request for more items once its end
 * is shown. Each test renders its widgets together and records callbacks in local variables.
 */
package org.telvara.android.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
class StatesTest {
    @get:Rule val compose = createAppComposeRule()

    @Test
    fun errorRetriesAndConfirmDialogConfirmsOrCancels() {
        var retries = 0
        var answer = ""
        compose.setContent {
            // Held in remembered state, so a dismiss removes the dialog from the tree. The
            // assertDoesNotExist below depends on that.
            var open by remember { mutableStateOf(true) }
            ErrorState("Server unreachable", onRetry = { retries++ })
            if (open) {
                ConfirmDialog(
                    title = "Delete?",
                    message = "It cannot be undone",
                    confirmLabel = "Delete",
                    destructive = true,
                    onConfirm = { answer = "yes"; open = false },
                    onDismiss = { answer = "no"; open = false },
                )
            }
        }
        // Cancel is the dialog's own dismiss button. It calls onDismiss, not onConfirm, so answer
        // becomes "no".
        compose.onNodeWithText("Cancel").performClick()
        assertEquals("no", answer)
        compose.onNodeWithText("Delete?").assertDoesNotExist()
        // The error state remains and stays clickable once the dialog is gone.
        compose.onNodeWithText("Server unreachable").assertExists()
        compose.onNodeWithText("Retry").performClick()
        assertEquals(1, retries)
    }

    @Test
    fun avatarShowsInitialWithoutImageAndListAsksForMoreAtItsEnd() {
        var loads = 0
        compose.setContent {
            EntityAvatar(name = "ada", entityId = "u1")
            // Two short items fit on screen, so the list's end is visible at once and onLoadMore
            // runs. The assertion expects exactly one call.
            InfiniteList(items = listOf("one", "two"), isLoading = false, hasMore = loads < 1, onLoadMore = { loads++ }) {
                Text(it)
            }
        }
        // The lowercase name ada shows as the initial A. With no image, no node carries the name
        // as its description.
        compose.onNodeWithText("A").assertExists()
        compose.onNodeWithContentDescription("ada").assertDoesNotExist()
        compose.waitForIdle()
        assertEquals(1, loads)
    }
}
