package org.telvara.android.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun NotFoundState(title: String, onBack: () -> Unit) {
    // Reuses EmptyState with a search-off icon. Its only action calls onBack.
    EmptyState(
        icon = Icons.Default.SearchOff,
        title = title,
        action = {
            OutlinedButton(onClick = onBack) { Text("Go back") }
        },
    )
}
