package org.telvara.projects.ui.find

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Back navigation icon button. */
internal class FindProjectsScreenBackButton(private val onBack: () -> Unit) :
    @Composable () -> Unit {
    @Composable override fun invoke() {
        // Every click calls onBack directly. No state is read or changed here.
        IconButton(
            onClick = onBack,
            content = `ComposableSingletons$FindProjectsScreenKt`.`lambda-2`
        )
    }
}
