/*
 * Draws a full-width tonal button in a lazy list item that starts adding an account by setting the
 * shared adding state to true.
 */
package org.telvara.settings.ui.accounts

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.AddAccountButton(adding: MutableState<Boolean>) {
    // Only sets adding to true and never clears it.
    FilledTonalButton(
        onClick = { adding.value = true },
        modifier = Modifier.fillMaxWidth(),
    ) {
        AddAccountLabel()
    }
}
