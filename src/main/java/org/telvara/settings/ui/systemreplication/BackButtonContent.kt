/*
 * Composable that draws an icon button with the BackArrow content and calls the supplied back
 * callback on click.
 */
package org.telvara.settings.ui.systemreplication

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackButtonContent(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack,
            content = BackArrow,
        )
    }
}
