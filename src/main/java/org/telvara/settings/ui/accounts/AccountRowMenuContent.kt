/*
 * Fills an open dropdown menu for one connected-account row with its actions. Each item first
 * closes the menu by setting the shared menu state to false, then runs its own callback.
 */
package org.telvara.settings.ui.accounts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import org.telvara.settings.R
import org.telvara.settings.api.ConnectedAccount

/**
 * Items always appear in the same order: verify (optional), test, settings, AI default (optional),
 * then remove. No callback runs until menu has been set to false.
 */
@Composable
fun ColumnScope.AccountRowMenuContent(
    needsVerify: Boolean,
    onVerify: () -> Unit,
    onTest: () -> Unit,
    onSettings: () -> Unit,
    isAi: Boolean,
    account: ConnectedAccount,
    onSetAiDefault: () -> Unit,
    onRemove: () -> Unit,
    menu: MutableState<Boolean>
) {
    if (needsVerify) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.accounts_verify)) },
            onClick = { menu.value = false; onVerify() }
        )
    }
    DropdownMenuItem(
        text = { Text(stringResource(R.string.accounts_test)) },
        onClick = { menu.value = false; onTest() }
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.accounts_settings)) },
        onClick = { menu.value = false; onSettings() }
    )
    // Shown only when isAi is true and account.default is not exactly "ai". An AI account whose
    // default is already "ai" gets no such item.
    if (isAi && account.default != "ai") {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.accounts_set_default_ai)) },
            onClick = { menu.value = false; onSetAiDefault() }
        )
    }
    // Always the last item, with its label drawn in the theme's error colour.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.accounts_remove), color = MaterialTheme.colorScheme.error) },
        onClick = { menu.value = false; onRemove() }
    )
}
