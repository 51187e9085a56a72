/*
 * Draws the domains page in three sections from DomainsViewModel's single DomainsResponse: the
 * user's domains with their DNS status and actions, the delegated paths, and the routes. Buttons
 * either call the view model directly or set the dialog state. At most one dialog is drawn, after
 * the page, from that state. Each dialog's confirm callback calls the view model and then closes
 * the dialog; the view model reloads the lists after every change.
 */
package org.telvara.settings.ui.domains

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.settings.R
import org.telvara.settings.ui.FieldsDialog
import org.telvara.settings.ui.SettingsPage
import org.telvara.settings.ui.home.SectionHeading

/** Which dialog is open: adding a domain, delegating or routing in [domain], or deleting [domain]. */
private data class DomainDialog(val kind: String, val domain: String = "")

@Composable
fun DomainsScreen(onBack: () -> Unit, viewModel: DomainsViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    /**
     * Uses plain remember, so an open dialog is dropped on a configuration change. null means no
     * dialog is open.
     */
    val dialog = remember { mutableStateOf<DomainDialog?>(null) }
    val data = state.value.data
    SettingsPage(stringResource(R.string.domain_title), onBack, state.value.error) {
        item { TextButton(onClick = { dialog.value = DomainDialog("add") }) { Text(stringResource(R.string.domain_add)) } }
        if (data.domains.isEmpty()) item { Text(stringResource(R.string.domain_empty_user)) }
        // Domain items are keyed by name. Delegations and routes are prefixed with "g" and "r", so
        // a delegation and a route with the same id still get different keys.
        data.domains.forEach { d ->
            item(key = d.domain) {
                ListItem(
                    headlineContent = { Text(d.domain) },
                    supportingContent = {
                        Text(
                            if (d.verified) stringResource(R.string.domain_status_verified)
                            else stringResource(R.string.domain_status_pending) + " · " + stringResource(R.string.domain_dns_hint, d.token),
                        )
                    },
                )
                Row {
                    // Verify is offered only while the domain is unverified. Delegate, route and
                    // delete are shown for every domain.
                    if (!d.verified) TextButton(onClick = { viewModel.verify(d.domain) }) { Text(stringResource(R.string.domain_verify)) }
                    TextButton(onClick = { dialog.value = DomainDialog("delegate", d.domain) }) { Text(stringResource(R.string.domain_delegation_add)) }
                    TextButton(onClick = { dialog.value = DomainDialog("route", d.domain) }) { Text(stringResource(R.string.route_add)) }
                    TextButton(onClick = { dialog.value = DomainDialog("delete", d.domain) }) { Text(stringResource(R.string.domain_delete)) }
                }
                HorizontalDivider()
            }
        }
        item { SectionHeading(stringResource(R.string.domain_delegations)) }
        if (data.delegations.isEmpty()) item { Text(stringResource(R.string.domain_delegations_empty)) }
        data.delegations.forEach { g ->
            item(key = "g" + g.id) {
                ListItem(
                    headlineContent = { Text(g.domain + g.path) },
                    supportingContent = { Text(g.owner) },
                    trailingContent = {
                        TextButton(onClick = { viewModel.deleteDelegation(g.id) }) { Text(stringResource(R.string.domain_delegation_delete)) }
                    },
                )
            }
        }
        item { SectionHeading(stringResource(R.string.route_section)) }
        if (data.routes.isEmpty()) item { Text(stringResource(R.string.route_empty)) }
        data.routes.forEach { r ->
            item(key = "r" + r.id) {
                ListItem(
                    headlineContent = { Text(r.domain + r.path) },
                    supportingContent = { Text("${r.method} → ${r.target}") },
                    trailingContent = { TextButton(onClick = { viewModel.deleteRoute(r.id) }) { Text(stringResource(R.string.route_delete)) } },
                )
            }
        }
    }
    /**
     * Runs after SettingsPage has been laid out. With no dialog set, the composable ends here.
     */
    val open = dialog.value ?: return
    val close = { dialog.value = null }
    /**
     * The label lists fix the order of it: for a route, it holds path, method and target, and an
     * empty method is sent as "app". Any kind other than add, delegate or route falls to the
     * delete confirmation.
     */
    when (open.kind) {
        "add" -> FieldsDialog(
            stringResource(R.string.domain_add_title), listOf(stringResource(R.string.domain_name)), stringResource(R.string.domain_add),
            { viewModel.add(it[0]); close() }, close,
        )
        "delegate" -> FieldsDialog(
            stringResource(R.string.domain_delegation_add_title),
            listOf(stringResource(R.string.domain_delegation_path), stringResource(R.string.domain_delegation_user)),
            stringResource(R.string.domain_delegation_add),
            { viewModel.delegate(open.domain, it[0], it[1]); close() }, close,
        )
        "route" -> FieldsDialog(
            stringResource(R.string.route_add_title),
            listOf(stringResource(R.string.route_path), stringResource(R.string.route_method), stringResource(R.string.route_target)),
            stringResource(R.string.route_save),
            { viewModel.addRoute(open.domain, it[0], it[1].ifEmpty { "app" }, it[2]); close() }, close,
        )
        else -> ConfirmDialog(
            title = stringResource(R.string.domain_delete_title),
            message = stringResource(R.string.domain_delete_message, open.domain),
            confirmLabel = stringResource(R.string.domain_delete),
            onConfirm = { viewModel.delete(open.domain); close() },
            onDismiss = close,
            destructive = true,
        )
    }
}
