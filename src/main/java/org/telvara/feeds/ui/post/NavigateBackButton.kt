package org.telvara.feeds.ui.post

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun NavigateBackButton(
    onNavigateBack: () -> Unit,
) {
  // A tap only calls onNavigateBack, and the button holds no state.
  IconButton(onClick = onNavigateBack, content = `ComposableSingletons$PostSourceScreenKt`.lambda_2)
}
