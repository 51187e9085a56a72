/*
 * Renders a Cancel text button that clears the caller-owned pending-delete state, so whatever the
 * caller shows for a non-null post goes away.
 */
package org.telvara.feeds.ui.feed

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import org.telvara.feeds.model.Post

/**
 * Cancel button that clears the pending delete.
 */
internal class CancelDeleteButton(
    private val pendingDelete: MutableState<Post?>,
) {
    @Composable
    operator fun invoke() {
        // Remembered with no keys, so the lambda keeps the first pendingDelete it captured across
        // recompositions.
        val onClick = remember {
            { pendingDelete.value = null }
        }
        TextButton(
            onClick = onClick,
            content = { Text("Cancel") },
        )
    }
}
