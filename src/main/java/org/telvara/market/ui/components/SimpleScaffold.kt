/*
 * Two layout shells for market screens. MarketPage puts content in a Scaffold whose top bar shows
 * the title and a back arrow that pops the navigation back stack. The content lambda receives the
 * Scaffold's inner padding and must apply that padding itself. FormPanel is a raised surface that
 * stacks a title, caller-supplied fields and a right-aligned cancel and submit row, with every
 * action passed in as a callback.
 */
package org.telvara.market.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import org.telvara.market.R

/** A market page: its title, a back arrow, and the content. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketPage(title: String, navController: NavController, content: @Composable (PaddingValues) -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The arrow pops one destination off the back stack; when nothing is left
                        // to pop, popBackStack returns false and the screen stays.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.market_checkout_back))
                    }
                },
            )
        },
        content = content,
    )
}

/** A short form at the foot of a page: its title, its fields, then cancel and [submitLabel]. */
@Composable
fun FormPanel(title: String, submitLabel: String, onSubmit: () -> Unit, onDismiss: () -> Unit, enabled: Boolean = true, fields: @Composable () -> Unit) {
    androidx.compose.material3.Surface(tonalElevation = 6.dp, shadowElevation = 6.dp) {
        // Items are spaced 8dp apart, so the title, the fields and the button row need no spacing
        // of their own.
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            fields()
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Cancel only calls onDismiss. FormPanel keeps no visibility state, so the caller
                // decides whether the panel is still shown.
                TextButton(onClick = onDismiss) { Text(stringResource(org.telvara.android.R.string.common_cancel)) }
                // Only submit follows enabled; cancel stays usable, so the panel can be dismissed
                // even while submit is disabled.
                TextButton(onClick = onSubmit, enabled = enabled) { Text(submitLabel) }
            }
        }
    }
}
