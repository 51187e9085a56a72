/*
 * An icon button that shows the forum drawer icon and calls onOpenDrawer when tapped.
 */
package org.telvara.forums.ui.forum

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class ForumDrawerPlaceholderButtonContent(
    private val onOpenDrawer: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onOpenDrawer) {
            ForumDrawerIcon()
        }
    }
}
