/*
 * Shows one person's profile (avatar, name, fingerprint and a privacy note) along with the
 * relation actions that fit their friend state. It reads PersonViewModel.uiState and sends taps
 * back to it. Add, accept and decline each post a relation change whose reply replaces the state.
 * message is passed through the view model's events and then handed to the friends screen's
 * collector as a MessageFriend event.
 */
package org.telvara.people.ui.person

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.people.R
import org.telvara.people.ui.friends.FriendsEvent
import org.telvara.people.ui.friends.FriendsEventCollector
import org.telvara.people.ui.friends.avatarUrl

/** A person: who they are to me, with the actions that state allows. */
@Composable
internal fun PersonScreen(onBack: () -> Unit, viewModel: PersonViewModel = hiltViewModel()) {
    // Captured so it can be passed to the friends collector, which takes a Context.
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    // Keyed on viewModel, so collection runs once for the screen's lifetime and stops when the
    // screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is PersonViewEvent.Message ->
                    FriendsEventCollector(SnackbarHostState(), context).emit(FriendsEvent.MessageFriend(event.personId, event.personName))
            }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.person?.name ?: stringResource(R.string.people_person_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.people_common_back)) }
                },
            )
        },
    ) { padding ->
        val person = state.person
        // The error view appears only while no person has loaded. Once a profile is shown, later
        // action failures leave it in place.
        when {
            // The not-null assertion is needed because state is a delegated property, which Kotlin
            // cannot smart cast. The branch condition has already proved that error is non-null.
            person == null && state.error != null -> ErrorState(state.error!!.userMessage(), viewModel::load)
            // No person and no error means the first load is still running.
            person == null -> LoadingState()
            else -> Column(
                Modifier.fillMaxSize().padding(padding).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                EntityAvatar(name = person.name, imageUrl = avatarUrl(viewModel.serverUrl, person.id), entityId = person.id, size = 96.dp)
                Text(person.name, style = MaterialTheme.typography.headlineSmall)
                // The fingerprint line appears only when the person has a fingerprint.
                person.fingerprint?.let { Text(stringResource(R.string.people_person_fingerprint_label, it)) }
                // Only the exact string "private" shows the note; any other value, or null, shows
                // nothing.
                if (person.privacy == "private") Text(stringResource(R.string.people_person_private))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each state offers its own controls, and each button calls a view model
                    // action whose reply recomputes friendState. For example, tapping add in
                    // NotFriend posts "invite"; if the reply's relation is "invited", the row
                    // switches to the invited text.
                    when (state.friendState) {
                        FriendState.Self -> Text(stringResource(R.string.people_person_state_self))
                        FriendState.Friend -> {
                            Text(stringResource(R.string.people_person_state_friend))
                            Button(onClick = viewModel::message) { Text(stringResource(R.string.people_person_message)) }
                        }
                        FriendState.InvitedThem -> Text(stringResource(R.string.people_person_state_invited))
                        FriendState.NotFriend -> Button(onClick = viewModel::addFriend) { Text(stringResource(R.string.people_person_add_friend)) }
                        is FriendState.InvitedByThem -> {
                            Button(onClick = viewModel::accept) { Text(stringResource(R.string.people_person_accept)) }
                            OutlinedButton(onClick = viewModel::decline) { Text(stringResource(R.string.people_person_decline)) }
                        }
                    }
                }
            }
        }
    }
}
