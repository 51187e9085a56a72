/*
 * Keeps the notification preferences state and runs each NotificationPrefsApi call in the view
 * model's scope. Every edit goes through change(), which replaces categories, destinations and
 * topics with the server's full response and ends loading; a failure keeps the old lists and sets
 * error. The outcome of a test send comes back as a one-off message on the toasts channel instead
 * of in the state.
 */
package org.telvara.settings.ui.notificationprefs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.settings.api.NotifCategory
import org.telvara.settings.api.NotifDestination
import org.telvara.settings.api.NotifTopic
import org.telvara.settings.api.NotificationPrefsApi
import org.telvara.settings.api.NotificationPrefsResponse
import javax.inject.Inject

enum class NotifTab { CATEGORIES, TOPICS }

/**
 * isLoading starts true and turns false once the first change() finishes, whether it succeeds or
 * fails.
 */
data class NotificationPrefsUiState(
    val tab: NotifTab = NotifTab.CATEGORIES,
    val isLoading: Boolean = true,
    val error: MochiError? = null,
    val categories: List<NotifCategory> = emptyList(),
    val available: List<NotifDestination> = emptyList(),
    val topics: List<NotifTopic> = emptyList(),
)

/** Categories (each sent to a set of destinations) and the apps' topics, each filed under a category. */
@HiltViewModel
class NotificationPrefsViewModel @Inject constructor(
    private val api: NotificationPrefsApi,
    private val gson: Gson,
) : ViewModel() {
    private val _uiState = MutableStateFlow(NotificationPrefsUiState())
    val uiState: StateFlow<NotificationPrefsUiState> = _uiState.asStateFlow()
    /**
     * Buffered so messages queue while no collector runs; receiveAsFlow hands each message to a
     * single collector.
     */
    private val _toasts = Channel<String>(Channel.BUFFERED)
    val toasts: Flow<String> = _toasts.receiveAsFlow()

    init {
        change { api.list() }
    }

    /**
     * Tab switches stay local, with no server call.
     */
    fun setTab(tab: NotifTab) = _uiState.update { it.copy(tab = tab) }

    fun create(label: String) = change { api.create(mapOf("label" to label)) }

    fun edit(cat: NotifCategory, label: String) = change { api.edit(cat.id, mapOf("label" to label)) }

    /** Deletes [cat]; its topics move to [reassignTo] (a category id), or are left unassigned. */
    fun delete(cat: NotifCategory, reassignTo: Long? = null) =
        change { api.delete(cat.id, mapOf("reassign" to reassignTo?.toString().orEmpty())) }

    fun testCategory(cat: NotifCategory) {
        viewModelScope.launch {
            try {
                api.test(cat.id)
                _toasts.send("Test notification sent to ${cat.label}")
            } catch (e: Exception) {
                // A failure becomes the error's user message on the same channel, so both outcomes
                // show as a toast.
                _toasts.send(e.toMochiError().userMessage())
            }
        }
    }

    fun toggleDestination(cat: NotifCategory, dest: String, on: Boolean) {
        // Adds or removes dest, then sends the list as JSON with duplicates dropped, so a
        // destination that is already listed is sent once.
        val destinations = if (on) cat.destinations + dest else cat.destinations - dest
        change { api.destination(cat.id, mapOf("destinations" to gson.toJson(destinations.distinct()))) }
    }

    /**
     * The category id travels as a string, e.g. 7L becomes "7".
     */
    fun setTopicCategory(topic: NotifTopic, catId: Long) =
        change { api.assign(mapOf("app" to topic.app, "topic" to topic.topic, "category" to catId.toString())) }

    fun removeTopic(topic: NotifTopic) = change { api.removeTopic(mapOf("app" to topic.app, "topic" to topic.topic)) }

    /**
     * Success also clears error; any Exception leaves the lists as they were.
     */
    private fun change(block: suspend () -> NotificationPrefsResponse) {
        viewModelScope.launch {
            try {
                val r = block()
                _uiState.update { it.copy(isLoading = false, error = null, categories = r.categories, available = r.available, topics = r.topics) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}
