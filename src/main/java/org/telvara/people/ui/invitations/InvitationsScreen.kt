/*
 * Draws the invitations page inside the people drawer: a search field, a tab row for received and
 * sent invitations, the matching list, and an invite-policy dialog. State comes from
 * InvitationsViewModel.uiState. One-shot results come from its events flow, which a collector
 * turns into snackbar messages. Each row calls back into the view model to accept, decline or
 * cancel, and the dialog edits selectedPolicy and saves through savePolicy. The small function
 * classes at the bottom bind the current list to LazyColumn keys, content types and row content,
 * and forward search input.
 */
package org.telvara.people.ui.invitations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.ErrorState
import org.telvara.people.R
import org.telvara.people.model.Friend
import org.telvara.people.ui.friends.avatarUrl
import org.telvara.people.ui.router.PeopleDrawer
import org.telvara.people.ui.router.PeopleSection

/** Invitations received and sent, with the invite policy behind the overflow menu. */
@Composable
internal fun InvitationsScreen(onOpenSection: (String) -> Unit, viewModel: InvitationsViewModel = hiltViewModel()) {
    // The drawer state and the scope that opens or closes the drawer survive recomposition. The
    // scope belongs to this composition, so its jobs end when the screen leaves.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val drawerScope = rememberCoroutineScope()
    val showOverflow = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val uiState = viewModel.uiState.collectAsState()
    // The collector is rebuilt on each recomposition with the current localized strings. However,
    // the effect below keeps the instance from its first run, because it restarts only when
    // viewModel changes.
    val collector = InvitationEventCollector(
        stringResource(R.string.people_invitations_toast_accepted),
        stringResource(R.string.people_invitations_toast_declined),
        stringResource(R.string.people_invitations_toast_cancelled),
        stringResource(R.string.people_invitations_toast_policy),
        snackbarHostState,
    )
    // Keyed on viewModel, so collection starts once and is cancelled when the screen leaves
    // composition. Because the flow is backed by a channel, each event reaches only this
    // collector.
    LaunchedEffect(viewModel) { viewModel.events.collect(collector) }
    // Selected tab: 0 shows received invitations and 1 shows sent ones. It is held with remember,
    // so it goes back to 0 whenever the screen re-enters composition.
    val tab = remember { mutableIntStateOf(0) }
    // Choosing a section launches the drawer close and navigates right away, without waiting for
    // the close to finish.
    PeopleDrawer(PeopleSection.INVITATIONS, drawerState, onOpenSection = {
        drawerScope.launch(block = InvitationsDrawerClose(drawerState))
        onOpenSection(it)
    }) {
        Scaffold(
            topBar = { InvitationsTopBar(drawerScope, drawerState, showOverflow, viewModel) },
            snackbarHost = { InvitationsSnackbar(snackbarHostState) },
        ) { padding ->
            val state = uiState.value
            Column(Modifier.fillMaxSize().padding(padding)) {
                // The field shows the stored query and writes each change back through the view
                // model. The new value comes back on the next uiState emission, which also reruns
                // the filter below.
                OutlinedTextField(
                    value = state.searchQuery,
                    onValueChange = SearchQueryReference(viewModel),
                    leadingIcon = { androidx.compose.material3.Icon(Icons.Default.Search, contentDescription = null) },
                    placeholder = { Text(stringResource(R.string.people_friends_search_placeholder)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                )
                TabRow(selectedTabIndex = tab.intValue) {
                    Tab(selected = tab.intValue == 0, onClick = { tab.intValue = 0 }, text = { Text(stringResource(R.string.people_friends_received_tab)) })
                    Tab(selected = tab.intValue == 1, onClick = { tab.intValue = 1 }, text = { Text(stringResource(R.string.people_friends_sent_tab)) })
                }
                // filter reads the query from the view model's current state, not from this
                // snapshot. For example, with query "jo" and received [Joanna, Ben], tab 0 lists
                // only Joanna.
                val list = viewModel.filter(if (tab.intValue == 0) state.received else state.sent)
                // Branch order matters. An error replaces the list only when nothing matches, and
                // the empty state appears only after loading ends. While loading with no rows,
                // neither branch matches and an empty LazyColumn is drawn.
                when {
                    state.error != null && list.isEmpty() -> ErrorState(state.error.userMessage(), viewModel::load)
                    list.isEmpty() && !state.isLoading -> EmptyState(
                        icon = Icons.Default.Search,
                        title = stringResource(R.string.people_invitations_empty),
                        description = stringResource(R.string.people_invitations_empty_hint),
                    )
                    tab.intValue == 0 -> {
                        // ReceivedItem binds the filtered list and the per-friend callbacks, and
                        // LazyColumn asks it for rows by index, only below list.size.
                        val item = ReceivedItem(list, viewModel.serverUrl, viewModel::accept, viewModel::decline)
                        LazyColumn {
                            // Keys are friend ids, so rows keep their state when other rows are
                            // removed. Ids must be unique within the list, because LazyColumn
                            // rejects duplicate keys. Every row reports a null content type, so
                            // all rows share one type.
                            items(list.size, key = ReceivedItemKey({ (it as Friend).id }, list), contentType = ReceivedItemContentType(ReceivedDefaultContentType, list)) {
                                item.Content(this, it)
                            }
                        }
                    }
                    else -> {
                        // Sent rows offer only cancel, which removes the person from both lists in
                        // the view model.
                        val item = SentItem(list, viewModel.serverUrl, viewModel::cancel)
                        LazyColumn {
                            items(list.size, key = SentItemKey({ (it as Friend).id }, list), contentType = SentItemContentType(SentDefaultContentType, list)) {
                                item.Content(this, it)
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog shows whenever showSettings is true. It works on selectedPolicy, so policy stays
    // unchanged until a save succeeds.
    if (uiState.value.showSettings) InviteSettingsDialog(uiState.value, viewModel)
}

@Composable
internal fun ReceivedRow(f: Friend, serverUrl: String, onAccept: () -> Unit, onDecline: () -> Unit) {
    // Decline sits before accept in the trailing row. Both callbacks already carry the friend,
    // bound in ReceivedItem.
    ListItem(
        headlineContent = { Text(f.name) },
        leadingContent = { EntityAvatar(name = f.name, imageUrl = avatarUrl(serverUrl, f.id), entityId = f.id) },
        trailingContent = {
            Row {
                TextButton(onClick = onDecline) { Text(stringResource(R.string.people_invitations_decline)) }
                Button(onClick = onAccept) { Text(stringResource(R.string.people_invitations_accept)) }
            }
        },
    )
}

@Composable
internal fun SentRow(f: Friend, serverUrl: String, onCancel: () -> Unit) {
    // Every sent invitation shows the same pending line under the name, and cancel is its only
    // action.
    ListItem(
        headlineContent = { Text(f.name) },
        supportingContent = { Text(stringResource(R.string.people_friends_pending)) },
        leadingContent = { EntityAvatar(name = f.name, imageUrl = avatarUrl(serverUrl, f.id), entityId = f.id) },
        trailingContent = { TextButton(onClick = onCancel) { Text(stringResource(R.string.people_common_cancel)) } },
    )
}

/**
 * Policy keys in display order, each paired with its label resource. The keys are the strings
 * stored in selectedPolicy and sent on save, so they must stay the same values that
 * InvitationsUiState.policy holds.
 */
private val policies = listOf(
    "accept" to R.string.people_invite_settings_accept_automatically,
    "notify" to R.string.people_invite_settings_notify_me,
    "silent" to R.string.people_invite_settings_store_silently,
    "reject" to R.string.people_invite_settings_reject_all,
)

@Composable
private fun InviteSettingsDialog(state: InvitationsUiState, viewModel: InvitationsViewModel) {
    // Tapping outside or pressing Back calls closeSettings. That hides the dialog but leaves
    // selectedPolicy as picked; openSettings resets it from policy.
    AlertDialog(
        onDismissRequest = viewModel::closeSettings,
        title = { Text(stringResource(R.string.people_invite_settings)) },
        text = {
            Column {
                policies.forEach { (policy, label) ->
                    Row(Modifier.fillMaxWidth().clickable { viewModel.selectPolicy(policy) }) {
                        RadioButton(selected = state.selectedPolicy == policy, onClick = { viewModel.selectPolicy(policy) })
                        Text(stringResource(label), Modifier.padding(top = 12.dp))
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = viewModel::savePolicy, enabled = !state.isSaving) { SaveButtonContent(state.isSaving)(this) }
        },
        dismissButton = { TextButton(onClick = viewModel::closeSettings) { Text(stringResource(R.string.people_common_cancel)) } },
    )
}

/**
 * The content type for every received row is null, so LazyColumn treats all rows as a single type.
 */
private data object ReceivedDefaultContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?) = null
}

/**
 * Binds the filtered list and the view model's per-friend actions, so a row can be drawn from an
 * index alone.
 */
private class ReceivedItem(
    private val items: List<Friend>,
    private val serverUrl: String,
                          private val onAccept: (Friend) -> Unit,
                          private val onDecline: (Friend) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // The index comes from LazyColumn and is below items.size, because items(list.size) was
        // given this same list.
        val f = items[index]
        ReceivedRow(
            f = f,
            serverUrl = serverUrl,
            onAccept = { onAccept(f) },
            onDecline = { onDecline(f) },
        )
    }
}

/**
 * Adapts a per-item content type function to the index-based form that items() takes, by looking
 * the item up in the bound list.
 */
private class ReceivedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = contentType(items[index])
}

/**
 * Adapts a per-item key function to the index-based form. The key is read from the same list the
 * row content uses, so the key and the row always refer to one friend.
 */
private class ReceivedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override operator fun invoke(index: Int) = key(items[index])
}

/**
 * Save button content of the invite settings dialog; shows a small spinner
 * in front of the label while saving.
 */
private class SaveButtonContent(private val isSaving: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The spinner appears only while saving and sits in the same row as the label, so the
        // label stays visible.
        if (isSaving) {
            CircularProgressIndicator(
                modifier = Modifier
                    .height(16.dp)
                    .padding(end = 8.dp),
                strokeWidth = 2.dp,
            )
        }
        Text(stringResource(R.string.people_common_save))
    }
}

/**
 * Function reference that forwards search input to [InvitationsViewModel.setSearchQuery].
 */
private class SearchQueryReference(private val viewModel: InvitationsViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        // The raw text is stored, spaces included; filter trims it when matching.
        viewModel.setSearchQuery(query)
    }
}

/**
 * The same null content type as for received rows, kept separately for the sent list.
 */
private data object SentDefaultContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?) = null
}

/**
 * The sent-tab counterpart of ReceivedItem, with cancel as the only action.
 */
private class SentItem(
    private val items: List<Friend>,
    private val serverUrl: String,
                      private val onCancel: (Friend) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val f = items[index]
        SentRow(
            f = f,
            serverUrl = serverUrl,
            onCancel = { onCancel(f) },
        )
    }
}

private class SentItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks the item up by index in the bound sent list, then asks the per-item function for its
     * type.
     */
    override operator fun invoke(index: Int) = contentType(items[index])
}

private class SentItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The key comes from the same sent list the row reads, so key and row match.
     */
    override operator fun invoke(index: Int) = key(items[index])
}
