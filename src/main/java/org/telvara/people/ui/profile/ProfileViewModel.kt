/*
 * Holds the profile screen's state and carries out its edits against PeopleRepository. uiState
 * keeps the latest profile the server returned, the load error and an upload counter. Every edit
 * is sent from viewModelScope and, on success, replaces the profile with the server's reply.
 * Outcomes to show once go through the events channel rather than state.
 */
package org.telvara.people.ui.profile

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.auth.SessionManager
import org.telvara.people.model.Profile
import org.telvara.people.repository.PeopleRepository
import javax.inject.Inject

/**
 * One-off outcomes for the screen. Message carries text already passed through userMessage.
 */
sealed class ProfileEvent {
    data object AccentSaved : ProfileEvent()
    data object AccentSaveFailed : ProfileEvent()
    /** An image of [slot] ("avatar", "banner", "favicon") could not be read. */
    data class ImageFailed(val slot: String) : ProfileEvent()
    data class Message(val text: String) : ProfileEvent()
}

/**
 * Starts with no profile and no error, which the screen renders as loading. load clears isLoading
 * whichever way it ends.
 */
data class ProfileUiState(
    val profile: Profile? = null,
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    /** Bumped by each upload so the images are fetched again. */
    val imageVersion: Int = 0,
)

@HiltViewModel
class ProfileViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: PeopleRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * Read once when the view model is built, and null becomes an empty string.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * Buffered, so events sent before or between collections wait in the channel. receiveAsFlow
     * hands each event to one collector only.
     */
    private val _events = Channel<ProfileEvent>(Channel.BUFFERED)
    val events: Flow<ProfileEvent> = _events.receiveAsFlow()

    init {
        load()
    }

    /**
     * Nothing is reset before fetching. Success clears error, while failure keeps the previous
     * profile and replaces only error.
     */
    fun load() {
        viewModelScope.launch {
            try {
                val profile = repository.profile()
                _uiState.update { it.copy(profile = profile, isLoading = false, error = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun saveName(name: String) {
        // A blank name sends no request; any other name is trimmed, so "  Ann " is saved as "Ann".
        if (name.isBlank()) return
        update(mapOf("name" to name.trim()))
    }

    /**
     * Uses the same "private" and "public" strings that the screen compares against.
     */
    fun setPrivacy(private: Boolean) = update(mapOf("privacy" to if (private) "private" else "public"))

    fun setDirectory(listed: Boolean) = update(mapOf("directory" to listed))

    /** Saves a `#rrggbb` accent, or clears it when blank. */
    fun saveAccent(accent: String) {
        val value = accent.trim()
        // Checked before any request. "#A1B2C3 " trims to a match and is sent as "#a1b2c3", while
        // "#abc" fails the six-digit rule and reports AccentSaveFailed at once.
        if (value.isNotEmpty() && !ACCENT.matches(value)) {
            _events.trySend(ProfileEvent.AccentSaveFailed)
            return
        }
        viewModelScope.launch {
            try {
                val profile = repository.updateProfile(mapOf("accent" to value.lowercase()))
                _uiState.update { it.copy(profile = profile) }
                _events.send(ProfileEvent.AccentSaved)
            } catch (e: Exception) {
                _events.send(ProfileEvent.AccentSaveFailed)
            }
        }
    }

    fun uploadImage(slot: String, uri: Uri) {
        viewModelScope.launch {
            // Reads the whole file into memory off the main thread. A null stream (the !! throws)
            // or any read error becomes null through runCatching, and a missing MIME type falls
            // back to image/png.
            val image = withContext(Dispatchers.IO) {
                runCatching {
                    val resolver = context.contentResolver
                    resolver.openInputStream(uri)!!.use { it.readBytes() } to (resolver.getType(uri) ?: "image/png")
                }.getOrNull()
            }
            if (image == null) {
                _events.send(ProfileEvent.ImageFailed(slot))
                return@launch
            }
            try {
                val profile = repository.uploadImage(slot, image.first, image.second)
                // Only a successful upload bumps imageVersion, for example from 2 to 3.
                _uiState.update { it.copy(profile = profile, imageVersion = it.imageVersion + 1) }
            } catch (e: Exception) {
                _events.send(ProfileEvent.Message(e.toMochiError().userMessage()))
            }
        }
    }

    /**
     * Shared by the name, privacy and directory edits. It sends no event on success, only a
     * Message on failure.
     */
    private fun update(changes: Map<String, Any>) {
        viewModelScope.launch {
            try {
                val profile = repository.updateProfile(changes)
                _uiState.update { it.copy(profile = profile) }
            } catch (e: Exception) {
                _events.send(ProfileEvent.Message(e.toMochiError().userMessage()))
            }
        }
    }

    private companion object {
        /**
         * matches needs the whole string: a hash followed by exactly six hex digits in either
         * case.
         */
        val ACCENT = Regex("#[0-9a-fA-F]{6}")
    }
}
