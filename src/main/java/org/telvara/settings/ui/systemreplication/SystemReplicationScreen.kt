/*
 * Draws the replication page: this server's peer ID and fingerprint, its addresses, the paired
 * servers with their sync state, and pending join requests. Copy, remove, approve and deny actions
 * are wired to SystemReplicationViewModel. The screen turns the view model's one-off events into
 * snackbar messages and builds the lazy list from a single snapshot of the state. StepUpHost is
 * drawn alongside the scaffold for the view model's step-up gate.
 */
package org.telvara.settings.ui.systemreplication

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ConfirmDialog
import org.telvara.settings.R
import org.telvara.settings.api.PairMember
import org.telvara.settings.api.PendingJoin
import org.telvara.settings.ui.StepUpHost
import org.telvara.settings.ui.home.SectionHeading
import org.telvara.settings.ui.hyphenateFingerprint

/** The top bar's back arrow. */
internal val BackArrow: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(org.telvara.android.R.string.common_back))
}

/**
 * The peer ID and the hyphenated fingerprint are set in monospace. The button only reports the tap
 * through onCopy; the caller decides what gets copied.
 */
@Composable
internal fun ThisServerRow(peer: String, fingerprint: String, onCopy: () -> Unit) {
    ListItem(
        overlineContent = { Text(stringResource(R.string.system_replication_this_server)) },
        headlineContent = { Text(peer, fontFamily = FontFamily.Monospace) },
        supportingContent = { Text(fingerprint.hyphenateFingerprint(), fontFamily = FontFamily.Monospace) },
        trailingContent = { TextButton(onClick = onCopy) { Text(stringResource(R.string.system_replication_copy_peer_id)) } },
    )
}

/**
 * One address with a copy button. The tap is only reported through onCopy.
 */
@Composable
internal fun AddressRow(address: String, onCopy: () -> Unit) {
    ListItem(
        headlineContent = { Text(address, fontFamily = FontFamily.Monospace) },
        trailingContent = { TextButton(onClick = onCopy) { Text(stringResource(R.string.system_replication_copy_address)) } },
    )
}

/**
 * Shows a paired server by its address, or by its peer ID when it has no address. It asks for
 * confirmation before calling onRemove.
 */
@Composable
internal fun PairMemberRow(member: PairMember, status: String?, onRemove: () -> Unit) {
    // Remembered per row, so each row's confirm dialog opens on its own.
    val asking = remember { mutableStateOf(false) }
    // The second line is the peer ID followed by a label for status "synced" or "syncing". Any
    // other status, including null, adds nothing, so a peer with a null status shows just its ID.
    ListItem(
        headlineContent = { Text(member.address.ifEmpty { member.peer }) },
        supportingContent = {
            Text(
                listOfNotNull(
                    member.peer,
                    when (status) {
                        "synced" -> stringResource(R.string.system_replication_synced)
                        "syncing" -> stringResource(R.string.system_replication_syncing)
                        else -> null
                    },
                ).joinToString(" · "),
            )
        },
        trailingContent = { TextButton(onClick = { asking.value = true }) { Text(stringResource(R.string.system_replication_remove)) } },
    )
    if (asking.value) {
        // Confirming closes the dialog before calling onRemove; dismissing only closes it.
        ConfirmDialog(
            title = stringResource(R.string.system_replication_remove_title),
            message = stringResource(R.string.system_replication_remove_message),
            confirmLabel = stringResource(R.string.system_replication_remove_pair),
            onConfirm = { asking.value = false; onRemove() },
            onDismiss = { asking.value = false },
            destructive = true,
        )
    }
}

/**
 * A join request, named by its address or by its peer ID when there is no address. Approve and
 * deny go straight to the callbacks, with no local confirmation.
 */
@Composable
internal fun PendingJoinRow(join: PendingJoin, onApprove: () -> Unit, onReject: () -> Unit) {
    ListItem(
        headlineContent = { Text(join.address.ifEmpty { join.peer }) },
        supportingContent = { Text(join.peer) },
        trailingContent = {
            Row {
                TextButton(onClick = onApprove) { Text(stringResource(R.string.system_replication_approve)) }
                TextButton(onClick = onReject) { Text(stringResource(R.string.system_replication_deny)) }
            }
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SystemReplicationScreen(onBack: () -> Unit, viewModel: SystemReplicationViewModel = hiltViewModel()) {
    val state = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    // The nine snackbar texts are resolved here during composition, because stringResource is
    // composable and cannot be called from the collecting coroutine.
    val collector = EventSnackbarCollector(
        stringResource(R.string.system_replication_join_approved), stringResource(R.string.system_replication_approval_failed),
        stringResource(R.string.system_replication_join_denied), stringResource(R.string.system_replication_deny_failed),
        stringResource(R.string.system_replication_pair_removed), stringResource(R.string.system_replication_pair_remove_failed),
        stringResource(R.string.system_replication_peer_id_copied), stringResource(R.string.system_replication_copy_failed),
        stringResource(R.string.system_replication_address_copied), snackbar,
    )
    // Keyed on the view model, so collection starts once and keeps running across recompositions.
    // It stops when the screen leaves composition.
    LaunchedEffect(viewModel) { viewModel.events.collect(collector) }
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.system_replication_title)) }, navigationIcon = { BackButtonContent(onBack).invoke() }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        val s = state.value
        // These item helpers are built from the same snapshot s whose list sizes set the item
        // counts below.
        val address = AddressItemContent(s.addresses, context, viewModel)
        val member = PairMemberItemContent(s.pair, viewModel, state)
        val join = PendingJoinItem(s.joins, viewModel)
        LazyColumn(Modifier.padding(padding)) {
            // A load or step-up error shows as the first list item, above this server's row.
            s.error?.let { item { Text(it.userMessage(), color = MaterialTheme.colorScheme.error) } }
            item { with(ThisServerItemContent(context, state, viewModel)) { invoke() } }
            item { SectionHeading(stringResource(R.string.system_replication_addresses)) }
            items(s.addresses.size, contentType = ItemContentTypeByIndex(ItemsDefaultContentType, s.addresses)) {
                with(address) { invoke(it) }
            }
            item { SectionHeading(stringResource(R.string.system_replication_pair_title)) }
            // This hint takes the place of pair rows when there are no paired servers.
            if (s.pair.isEmpty()) item { Text(stringResource(R.string.system_replication_pair_empty_hint), Modifier.padding(16.dp)) }
            // The key lambdas build "pair:" plus the peer ID here and "join:" plus the join ID
            // below. The prefixes keep the two kinds of key apart, since keys must be unique
            // across the whole LazyColumn.
            items(s.pair.size, key = ItemKeyLookup({ "pair:" + (it as PairMember).peer }, s.pair), contentType = ItemContentTypeLookup(NullItemKey, s.pair)) {
                with(member) { invoke(it) }
            }
            // The pending section, heading included, appears only while join requests exist.
            if (s.joins.isNotEmpty()) {
                item { SectionHeading(stringResource(R.string.system_replication_pending_title)) }
                items(s.joins.size, key = ItemKeyLookupSecond({ "join:" + (it as PendingJoin).id }, s.joins), contentType = ItemContentTypeLookupSecond(NullItemKey, s.joins)) {
                    join.invoke(this, it)
                }
            }
        }
    }
    // Hosts the step-up flow that approveJoin and removePair wait on through viewModel.stepUp.
    StepUpHost(viewModel.stepUp, viewModel.stepUpClient)
}
