package org.telvara.wikis.ui.join

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import org.telvara.android.api.userMessage
import org.telvara.wikis.R
import org.telvara.wikis.navigation.WikisApp

/** Joins a wiki by its id or fingerprint, then opens it. */
@Composable
fun JoinWikiScreen(navController: NavController, viewModel: JoinWikiViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    LaunchedEffect(uiState.value.joinedId) {
        uiState.value.joinedId?.let { id ->
            navController.navigate(WikisApp.wikiHome(id)) { popUpTo(WikisApp.LIST) }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.wikis_join_title)) },
                navigationIcon = { JoinWikiBackButton { navController.popBackStack() }.invoke() },
            )
        },
    ) { padding ->
        val state = uiState.value
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(
                value = state.target,
                onValueChange = UpdateTargetFunction(viewModel),
                label = { Text(stringResource(R.string.wikis_join_id_label)) },
                placeholder = { Text(stringResource(R.string.wikis_join_id_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            state.error?.let { Text(userMessage(it), color = MaterialTheme.colorScheme.error) }
            Button(onClick = SubmitFunction(viewModel), enabled = state.target.isNotBlank() && !state.isSubmitting) {
                SubmitButtonContent(uiState).invoke(this)
            }
        }
    }
}
