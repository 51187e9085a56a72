/*
 * Loads the platform settings into editable fields, lets staff change them and saves them back.
 * ConfigViewModel keeps the numbers as typed strings and converts them only on save. Every edit
 * goes through update, which clears the saved flag, so the saved message only lasts until the next
 * change. load replaces the whole state. save takes a snapshot, parses and sends it, then marks
 * the state as saved. The screen shows a spinner while loading, a full error screen when the first
 * load failed, and otherwise the form with any error inline.
 */
package org.telvara.staff.ui.config

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.staff.R
import org.telvara.staff.repository.StaffRepository
import org.telvara.staff.ui.components.StaffScaffold
import javax.inject.Inject

/** The settings as typed; [saved] after the server took them. */
data class ConfigUiState(
    val fee: String = "",
    val hold: String = "",
    val reviewWindow: String = "",
    val autoApprove: Boolean = false,
    val stripePublishable: String = "",
    val stripeSecret: String = "",
    val stripeOauthClient: String = "",
    val isLoading: Boolean = true,
    val saving: Boolean = false,
    val saved: Boolean = false,
    val error: MochiError? = null,
)

/**
 * Keeps its state in a StateFlow that the screen collects.
 */
@HiltViewModel
class ConfigViewModel @Inject constructor(
    private val repo: StaffRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(ConfigUiState())
    val state: StateFlow<ConfigUiState> = _state.asStateFlow()

    init {
        // Loading starts as soon as the view model is created, so the screen opens on a spinner.
        load()
    }

    fun load() {
        viewModelScope.launch {
            // The whole state is replaced, so a reload drops unsaved edits and clears both saved
            // and error.
            _state.value = try {
                val c = repo.config()
                ConfigUiState(
                    c.fee.toString(),
                    c.hold.toString(),
                    c.reviewWindow.toString(),
                    c.autoApprove,
                    c.stripePublishable,
                    c.stripeSecret,
                    c.stripeOauthClient,
                    isLoading = false,
                )
            } catch (e: Exception) {
                // After a failure the fields stay empty, and the screen uses the empty fee to tell
                // a failed load from a failed save.
                ConfigUiState(isLoading = false, error = e.toMochiError())
            }
        }
    }

    /**
     * Example: after a save, saved is true; typing in the hold field yields a copy with the new
     * hold and saved false.
     */
    fun update(block: (ConfigUiState) -> ConfigUiState) = _state.update { block(it).copy(saved = false) }

    fun save() {
        // The snapshot is taken before launching, so edits typed while the request runs are not
        // part of it.
        val s = _state.value
        viewModelScope.launch {
            _state.update { it.copy(saving = true, error = null) }
            try {
                // Parsing throws on text that is not a number. Examples are "" or "abc" for the
                // fee, or "2.5" or " 7" for hold and review window. The catch below turns that
                // into the inline error. Only the Stripe strings are trimmed.
                repo.saveConfig(
                    org.telvara.staff.model.StaffConfig(
                        s.fee.toDouble(),
                        s.hold.toInt(),
                        s.reviewWindow.toInt(),
                        s.autoApprove,
                        s.stripePublishable.trim(),
                        s.stripeSecret.trim(),
                        s.stripeOauthClient.trim(),
                    ),
                )
                // The fields keep the typed text, so nothing is reloaded from the server after
                // saving.
                _state.update { it.copy(saving = false, saved = true) }
            } catch (e: Exception) {
                // Saving ends and the error shows under the fields; the typed values stay for
                // correction.
                _state.update { it.copy(saving = false, error = e.toMochiError()) }
            }
        }
    }
}

@Composable
fun ConfigScreen(onMenu: () -> Unit, model: ConfigViewModel = hiltViewModel()) {
    // Collected as Compose state, so every update or save step recomposes the form.
    val state by model.state.collectAsState()
    StaffScaffold(stringResource(R.string.staff_config_title), onMenu) {
        when {
            // Only the initial load sets isLoading, and saving uses its own flag, so the form
            // stays visible during a save.
            state.isLoading -> LoadingState()
            // A failed load leaves the fee empty, which selects this branch; retry runs load
            // again.
            state.error != null && state.fee.isEmpty() -> ErrorState(message = userMessage(state.error!!), onRetry = model::load)
            else -> Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each field writes back through model.update, so any keystroke also hides the
                // saved message.
                OutlinedTextField(state.fee, { v -> model.update { it.copy(fee = v) } }, label = { Text(stringResource(R.string.staff_config_field_platform_fee)) })
                OutlinedTextField(state.hold, { v -> model.update { it.copy(hold = v) } }, label = { Text(stringResource(R.string.staff_config_field_hold)) })
                OutlinedTextField(state.reviewWindow, { v -> model.update { it.copy(reviewWindow = v) } }, label = { Text(stringResource(R.string.staff_config_field_review_window)) })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Switch(state.autoApprove, { v -> model.update { it.copy(autoApprove = v) } })
                    Text(stringResource(R.string.staff_config_field_auto_approve))
                }
                // The Stripe fields follow under their own heading.
                Text(stringResource(R.string.staff_config_group_stripe), style = MaterialTheme.typography.titleSmall)
                OutlinedTextField(
                    state.stripePublishable,
                    { v -> model.update { it.copy(stripePublishable = v) } },
                    label = { Text(stringResource(R.string.staff_config_field_stripe_publishable)) },
                )
                OutlinedTextField(state.stripeSecret, { v -> model.update { it.copy(stripeSecret = v) } }, label = { Text(stringResource(R.string.staff_config_field_stripe_secret)) })
                OutlinedTextField(
                    state.stripeOauthClient,
                    { v -> model.update { it.copy(stripeOauthClient = v) } },
                    label = { Text(stringResource(R.string.staff_config_field_stripe_oauth_client)) },
                )
                // Shows save failures and parse errors under the fields.
                state.error?.let { Text(userMessage(it), color = MaterialTheme.colorScheme.error) }
                // Visible only until the next edit, because update clears saved.
                if (state.saved) Text(stringResource(R.string.staff_config_toast_saved))
                // Disabled while a save runs, so the same snapshot is not sent twice at once; the
                // label switches to the saving text meanwhile.
                Button(onClick = model::save, enabled = !state.saving) {
                    Text(stringResource(if (state.saving) R.string.staff_config_saving else R.string.staff_config_save))
                }
            }
        }
    }
}
