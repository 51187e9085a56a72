/*
 * Draws this account's replication page. It shows the username, server peer id and fingerprint
 * with copy buttons, the links awaiting approval, the servers holding a copy, and a button to
 * leave this server. State comes from ReplicationViewModel's uiState. One-off events from its
 * events flow go to ReplicationEventCollector, which shows a snackbar after each copy and calls
 * onLeft once leaving succeeds. Rows are built by small private classes that hold the state and
 * view model and are invoked inside LazyColumn items. Forgetting a host and leaving first open a
 * ConfirmDialog.
 */
package org.telvara.settings.ui.replication

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.settings.R
import org.telvara.settings.api.ReplicationHost
import org.telvara.settings.api.ReplicationLink
import org.telvara.settings.ui.StepUpHost
import org.telvara.settings.ui.copyToClipboard
import org.telvara.settings.ui.home.SectionHeading
import org.telvara.settings.ui.hyphenateFingerprint

/**
 * A section title with an optional smaller line under it; a null subtitle draws only the title.
 */
@Composable
fun SectionHeader(title: String, subtitle: String?) {
    Column(Modifier.padding(vertical = 8.dp)) {
        SectionHeading(title)
        // The subtitle is indented 16dp from the start edge.
        subtitle?.let { Text(it, Modifier.padding(start = 16.dp), style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * A labelled value with a copy button; onCopy does the copying, and this row only draws the
 * button.
 */
@Composable
fun AccountFieldRow(label: String, value: String, onCopy: () -> Unit, monospace: Boolean) {
    ListItem(
        overlineContent = { Text(label) },
        headlineContent = { Text(value, fontFamily = if (monospace) FontFamily.Monospace else null) },
        trailingContent = { TextButton(onClick = onCopy) { Text(stringResource(R.string.replication_copy)) } },
    )
}

/**
 * A link waiting for this account's decision; the approve and deny buttons call the given
 * callbacks directly, with no confirmation.
 */
@Composable
fun PendingRow(link: ReplicationLink, onAccept: () -> Unit, onReject: () -> Unit) {
    // An empty name falls back to the peer, so the peer then appears on both lines.
    ListItem(
        headlineContent = { Text(link.name.ifEmpty { link.peer }) },
        supportingContent = { Text(link.peer) },
        trailingContent = {
            Row {
                TextButton(onClick = onAccept) { Text(stringResource(R.string.replication_approve)) }
                TextButton(onClick = onReject) { Text(stringResource(R.string.replication_deny)) }
            }
        },
    )
}

/** A server holding a copy; [onSelect] forgets it once the user confirms. */
@Composable
fun HostRow(host: ReplicationHost, onSelect: () -> Unit) {
    // True while the forget confirmation is showing; onSelect runs only after the user confirms.
    val asking = remember { mutableStateOf(false) }
    // A host with an empty address shows its peer as the headline, and an offline host shows an
    // offline label in place of its peer.
    ListItem(
        headlineContent = { Text(host.address.ifEmpty { host.peer }) },
        supportingContent = { Text(if (host.online) host.peer else stringResource(R.string.replication_offline)) },
        trailingContent = { TextButton(onClick = { asking.value = true }) { Text(stringResource(R.string.replication_forget)) } },
    )
    if (asking.value) {
        ConfirmDialog(
            title = stringResource(R.string.replication_forget_title),
            message = stringResource(R.string.replication_forget_message),
            confirmLabel = stringResource(R.string.replication_forget_confirm),
            onConfirm = { asking.value = false; onSelect() },
            onDismiss = { asking.value = false },
            destructive = true,
        )
    }
}

@Composable
fun LeaveThisServer(onLeave: () -> Unit) {
    // The leave button is drawn in the error colour and, like HostRow, asks for confirmation
    // before calling onLeave.
    val asking = remember { mutableStateOf(false) }
    TextButton(onClick = { asking.value = true }) { Text(stringResource(R.string.replication_leave), color = MaterialTheme.colorScheme.error) }
    if (asking.value) {
        ConfirmDialog(
            title = stringResource(R.string.replication_leave_title),
            message = stringResource(R.string.replication_leave_message),
            confirmLabel = stringResource(R.string.replication_leave_confirm),
            onConfirm = { asking.value = false; onLeave() },
            onDismiss = { asking.value = false },
            destructive = true,
        )
    }
}

/** This account's replication; [onLeft] runs once the account has left this server. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReplicationScreen(onBack: () -> Unit, onLeft: () -> Unit, viewModel: ReplicationViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    // Both messages are resolved here in composition, because the collector runs outside it and
    // cannot call stringResource.
    val copiedOk = stringResource(R.string.replication_copied)
    val copiedErr = stringResource(R.string.replication_copy_failed)
    // Keyed on the view model, so collection starts once for the screen and is not restarted on
    // recomposition. Because events come from a channel, each event is handled by one collector
    // only.
    LaunchedEffect(viewModel) { viewModel.events.collect(ReplicationEventCollector(snackbar, copiedOk, copiedErr, onLeft)) }
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.replication_title)) }, navigationIcon = { BackButtonContent(onBack).invoke() }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        val links = state.value.links
        val hosts = state.value.hosts
        // The row builders are made for the current lists and called below with the item scope and
        // the item index.
        val linkRow = LinkItemContent(links, viewModel)
        val hostRow = HostItemContent(hosts, viewModel)
        LazyColumn(Modifier.padding(padding)) {
            // A load or action error shows as the first item, above every section.
            state.value.error?.let { item { Text(it.userMessage(), color = MaterialTheme.colorScheme.error) } }
            item { SectionHeader(stringResource(R.string.replication_this_account_title), stringResource(R.string.replication_this_account_subtitle)) }
            item { UsernameFieldItem(context, state, viewModel).invoke(this) }
            item { PeerFieldsItem(context, state, viewModel).invoke(this) }
            // The pending section, heading included, appears only while there is at least one
            // link.
            if (links.isNotEmpty()) {
                item { SectionHeader(stringResource(R.string.replication_pending_title), stringResource(R.string.replication_pending_subtitle)) }
                // Keys carry a "link:" or "host:" prefix. A peer "p1" that is both a pending link
                // and a host therefore gets the distinct keys "link:p1" and "host:p1" in this
                // single list.
                items(links.size, key = ItemKeyLookup({ "link:" + it.peer }, links), contentType = ItemContentTypeLookup(NullContentType, links)) {
                    linkRow(this, it)
                }
            }
            item { HostsHeaderItem(state).invoke(this) }
            // With no hosts an empty message is shown, and the items call below then adds zero
            // rows.
            if (hosts.isEmpty()) item { Text(stringResource(R.string.replication_hosts_empty), Modifier.padding(16.dp)) }
            items(hosts.size, key = ItemKeyLookup({ "host:" + it.peer }, hosts), contentType = ItemContentTypeLookup(NullContentType, hosts)) {
                hostRow(this, it)
            }
            // Leaving is the last item, so it sits below the host list.
            item { LeaveItem(viewModel).invoke(this) }
        }
    }
    // Given the same gate that approve() and leave() ask through, along with the client used for
    // step-up.
    StepUpHost(viewModel.stepUp, viewModel.stepUpClient)
}

/**
 * A composable function object for the top bar's back button; contentDescription is null, so the
 * icon carries no spoken label of its own.
 */
private class BackButtonContent(
    private val onBack: () -> Unit,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            // The AutoMirrored arrow flips in right-to-left layouts, so it always points back.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}

/**
 * Reads state.value when invoked, so the subtitle follows the current host list.
 */
private class HostsHeaderItem(
    private val state: State<ReplicationUiState>,
) {
    @Composable
    operator fun invoke(
        it: LazyItemScope,
    ) {
        // With no hosts the subtitle is null and only the title shows; one host is enough to add
        // it.
        SectionHeader(
            title = stringResource(R.string.replication_hosts_title),
            subtitle =
                if (state.value.hosts.isEmpty()) {
                    null
                } else {
                    stringResource(R.string.replication_hosts_subtitle)
                },
        )
    }
}

/**
 * List item for leaving the server, with a 16dp gap below the leave control.
 */
private class LeaveItem(
    private val viewModel: ReplicationViewModel,
) {
    @Composable
    operator fun invoke(
        it: LazyItemScope,
    ) {
        // Confirmation happens inside LeaveThisServer. viewModel.leave() then goes through
        // step-up, and onLeft runs only after the Left event arrives.
        LeaveThisServer(onLeave = { viewModel.leave() })
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * The server peer id and fingerprint rows, both in monospace. Each copies through the view model,
 * so the result becomes a snackbar.
 */
private class PeerFieldsItem(
    private val context: Context,
    private val state: State<ReplicationUiState>,
    private val viewModel: ReplicationViewModel,
) {
    @Composable
    operator fun invoke(
        it: LazyItemScope,
    ) {
        AccountFieldRow(
            label = stringResource(R.string.replication_server_peer_id_label),
            value = state.value.serverPeerId,
            onCopy = { reportPeerCopied(context, viewModel, state) },
            monospace = true,
        )
        // A blank fingerprint hides its whole row instead of showing an empty value; the peer id
        // row always shows.
        if (state.value.serverFingerprint.isNotBlank()) {
            AccountFieldRow(
                label = stringResource(R.string.account_identity_fingerprint),
                value = state.value.serverFingerprint.hyphenateFingerprint(),
                onCopy = { reportFingerprintCopied(context, viewModel, state) },
                monospace = true,
            )
        }
        // 16dp gap after the last row, whether or not the fingerprint row was drawn.
        Spacer(Modifier.height(16.dp))
    }

    /**
     * Reads state on each click, so the current peer id is copied.
     */
    private fun reportPeerCopied(
        context: Context,
        viewModel: ReplicationViewModel,
        state: State<ReplicationUiState>,
    ) {
        // copyToClipboard's Boolean result is passed on, so the snackbar says whether the copy
        // worked.
        viewModel.reportCopied(copyToClipboard(context, "peer", state.value.serverPeerId))
    }

    /**
     * Copies the hyphenated text shown in the row, not the raw stored fingerprint.
     */
    private fun reportFingerprintCopied(
        context: Context,
        viewModel: ReplicationViewModel,
        state: State<ReplicationUiState>,
    ) {
        viewModel.reportCopied(
            copyToClipboard(
                context,
                "fingerprint",
                state.value.serverFingerprint.hyphenateFingerprint(),
            ),
        )
    }
}

/**
 * The username row; its copy result is reported to the view model like those of the other field
 * rows.
 */
private class UsernameFieldItem(
    private val context: Context,
    private val state: State<ReplicationUiState>,
    private val viewModel: ReplicationViewModel,
) {
    @Composable
    operator fun invoke(
        it: LazyItemScope,
    ) {
        // monospace stays false for the username, unlike the peer id and fingerprint rows.
        AccountFieldRow(
            label = stringResource(R.string.replication_username_label),
            value = state.value.username,
            monospace = false,
            onCopy = { reportUsernameCopied(context, viewModel, state) },
        )
    }

    /**
     * Reads state.value on each click, so the latest username is copied; reportCopied receives
     * whether copyToClipboard succeeded.
     */
    private fun reportUsernameCopied(
        context: Context,
        viewModel: ReplicationViewModel,
        state: State<ReplicationUiState>,
    ) {
        viewModel.reportCopied(copyToClipboard(context, "username", state.value.username))
    }
}

/**
 * Turns view model events into UI effects: a copy result becomes a snackbar message, and Left
 * calls onLeft.
 */
private class ReplicationEventCollector(
    private val snackbar: SnackbarHostState,
    private val copiedOk: String,
    private val copiedErr: String,
    private val onLeft: () -> Unit,
) : FlowCollector<ReplicationEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so the next event waits until the
     * current one is gone.
     */
    override suspend fun emit(value: ReplicationEvent) {
        when (value) {
            is ReplicationEvent.Copied ->
                snackbar.showSnackbar(if (value.success) copiedOk else copiedErr)
            is ReplicationEvent.Left -> onLeft()
        }
    }
}
