/*
 * Shows the CRM list screen from CrmListViewModel's state, and the view model reloads each time
 * the screen resumes. The top bar shows the title, or a search field when search is on. Its
 * actions get the view model, the find callback, the state, the overflow flag and the logout
 * callback. The rows come from the view model's filtered list, recomputed whenever the state
 * changes.
 */
package org.telvara.crm.ui.crmlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import org.telvara.android.R as CommonR
import org.telvara.crm.R

/** The subscribed CRMs, searchable by name; [onCrmClick] gets the CRM's fingerprint, else its id. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CrmListScreen(
    onCrmClick: (String) -> Unit,
    onFindCrms: () -> Unit,
    onLogout: () -> Unit,
    viewModel: CrmListViewModel = hiltViewModel(),
) {
    // State as Compose state: reading value below makes each part recompose on every emission.
    val uiState = viewModel.uiState.collectAsState()
    // A remembered flag, held here rather than in the view model, so it resets when the screen
    // leaves composition.
    val showOverflow = remember { mutableStateOf(false) }
    // Refetch whenever the screen comes back to RESUMED (a CRM just subscribed through find).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (uiState.value.showSearch) {
                        TextField(
                            value = uiState.value.searchQuery,
                            onValueChange = SearchQueryUpdater(viewModel),
                            placeholder = { Text(stringResource(R.string.crm_list_search)) },
                            singleLine = true,
                        )
                    } else {
                        Text(stringResource(R.string.crm_list_title))
                    }
                },
                actions = { CrmTopBarActions(viewModel, onFindCrms, uiState, showOverflow, onLogout) },
            )
        },
    ) { padding ->
        val crms = remember(uiState.value) { viewModel.filteredCrm() }
        // The Scaffold padding keeps the first rows below the top bar.
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // The empty item waits until loading ends, so it does not show during the first fetch.
            if (crms.isEmpty() && !uiState.value.isLoading) item { CrmEmptyItem(uiState) }
            // Keys are CRM ids and must be unique within the list; they let rows keep their
            // identity when the list changes.
            items(crms, key = { it.id }) { crm ->
                ListItem(
                    headlineContent = { Text(crm.name) },
                    trailingContent = {
                        IconButton(onClick = UnsubscribeAction(viewModel, crm)) {
                            Icon(Icons.Default.Delete, stringResource(R.string.crm_unsubscribe))
                        }
                    },
                    modifier = Modifier.clickable(onClick = CrmItemClick(crm, onCrmClick)),
                )
            }
        }
    }
}
