/*
 * Shows and edits the signed-in user's own profile. ProfileViewModel loads the profile into
 * uiState, and this screen renders that state as a loading view, an error with retry, or a
 * scrolling form. Every edit goes back to the view model, and the stored values on screen change
 * only when the server's reply replaces the profile. One-off outcomes arrive on the events flow
 * and are shown as snackbars, all inside PeopleDrawer.
 */
package org.telvara.people.ui.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.people.R
import org.telvara.people.ui.friends.avatarUrl
import org.telvara.people.ui.router.PeopleDrawer
import org.telvara.people.ui.router.PeopleSection

/** My profile: name, images, accent colour, privacy and the directory listing. */
@Composable
internal fun ProfileScreen(onOpenSection: (String) -> Unit, viewModel: ProfileViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val drawerScope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val state by viewModel.uiState.collectAsState()
    // Keyed on the view model, so collection starts once and survives recompositions. This one
    // collector takes each event off the channel.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            val show = when (event) {
                // Each branch yields a suspend block instead of showing a snackbar directly. An
                // ImageFailed slot other than banner or favicon, avatar included, gets the avatar
                // message.
                ProfileEvent.AccentSaved -> AccentSavedSnackbar(snackbar, context)
                ProfileEvent.AccentSaveFailed -> AccentSaveFailedSnackbar(snackbar, context)
                is ProfileEvent.ImageFailed -> when (event.slot) {
                    "banner" -> BannerProcessFailedSnackbar(snackbar, context)
                    "favicon" -> FaviconProcessFailedSnackbar(snackbar, context)
                    else -> AvatarProcessFailedSnackbar(snackbar, context)
                }
                is ProfileEvent.Message -> ShowMessageSnackbar(snackbar, event.text)
            }
            // launch does not suspend the loop, so the next event is read while a snackbar is
            // still up.
            launch(block = show)
        }
    }
    // One launcher is registered per slot, in the fixed order avatar, banner, favicon, on every
    // composition, so each remembered launcher keeps its slot. A cancelled pick gives a null uri
    // and uploads nothing.
    val pickers = listOf("avatar", "banner", "favicon").associateWith { slot ->
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { viewModel.uploadImage(slot, it) } }
    }
    // The drawer close is launched in drawerScope, and onOpenSection runs straight after it
    // without waiting for the drawer to finish closing.
    PeopleDrawer(PeopleSection.PROFILE, drawerState, onOpenSection = {
        drawerScope.launch(block = CloseDrawer(drawerState))
        onOpenSection(it)
    }) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.people_profile_title)) },
                    navigationIcon = { DrawerMenuButton(drawerScope, drawerState).invoke() },
                )
            },
            snackbarHost = { SnackbarHost(snackbar) },
        ) { padding ->
            val profile = state.profile
            // The error view appears only while no profile has loaded, because load keeps the old
            // profile when a reload fails. Retry does not clear error first, so the error view
            // stays until that load ends.
            when {
                profile == null && state.error != null -> ErrorState(state.error!!.userMessage(), viewModel::load)
                profile == null -> LoadingState()
                else -> Column(
                    Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // photoVersion is the upload counter as text: 0 at first, and one higher after
                    // each successful upload.
                    EntityAvatar(
                        name = profile.name,
                        imageUrl = avatarUrl(viewModel.serverUrl, profile.id),
                        entityId = profile.id,
                        size = 72.dp,
                        photoVersion = state.imageVersion.toString(),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The buttons follow the map's insertion order, and each one opens the
                        // system picker for any image type.
                        pickers.forEach { (slot, picker) ->
                            OutlinedButton(onClick = { picker.launch("image/*") }) { Text(stringResource(slotLabel(slot))) }
                        }
                    }
                    // The draft is keyed on the stored name, so a save that returns a different
                    // name resets the field to it.
                    var name by remember(profile.name) { mutableStateOf(profile.name) }
                    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.people_profile_name)) }, singleLine = true)
                    // Enabled only for a non-blank draft that differs from the stored name. "Ann "
                    // against "Ann" still counts as a change, and saveName then trims it.
                    Button(onClick = { viewModel.saveName(name) }, enabled = name.isNotBlank() && name != profile.name) {
                        Text(stringResource(R.string.people_profile_save))
                    }
                    // The draft resets the same way as the name. Checking and lowercasing happen
                    // in saveAccent, so this save button is always enabled.
                    var accent by remember(profile.accent) { mutableStateOf(profile.accent) }
                    OutlinedTextField(accent, { accent = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.people_profile_accent)) }, singleLine = true)
                    Button(onClick = { viewModel.saveAccent(accent) }) { Text(stringResource(R.string.people_common_save)) }
                    // The switch is on for any privacy value other than "private", and its new
                    // state is inverted before setPrivacy. Turning it on sends false, which is
                    // stored as "public", and the switch only moves when the updated profile
                    // returns.
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.people_profile_privacy_public_label)) },
                        supportingContent = {
                            Text(stringResource(if (profile.privacy == "private") R.string.people_profile_privacy_private_desc else R.string.people_profile_privacy_public_desc))
                        },
                        trailingContent = { Switch(checked = profile.privacy != "private", onCheckedChange = { viewModel.setPrivacy(!it) }) },
                    )
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.people_profile_directory_listing)) },
                        trailingContent = { Switch(checked = profile.directory, onCheckedChange = viewModel::setDirectory) },
                    )
                }
            }
        }
    }
}

/**
 * Any slot other than banner or favicon, avatar included, gets the upload-avatar label.
 */
private fun slotLabel(slot: String) = when (slot) {
    "banner" -> R.string.people_profile_change_banner
    "favicon" -> R.string.people_profile_favicon
    else -> R.string.people_profile_upload_avatar
}
