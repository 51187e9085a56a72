package org.telvara.projects.ui.project

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Navigation button that opens the drawer. */
internal class ProjectMenuButton(private val onOpenDrawer: () -> Unit) {
    @Composable
    operator fun invoke() {
        // A click only calls onOpenDrawer; the icon content is a shared fixed lambda.
        IconButton(
            onOpenDrawer,
            content = `ComposableSingletons$ProjectScreenKt`.`lambda-10`
        )
    }
}
