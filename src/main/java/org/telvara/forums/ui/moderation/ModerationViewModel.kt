/*
 * Backs a forum's moderation screen. It loads the approval queue, reports filtered by a chosen
 * status, the moderation log, user restrictions and settings into one ModerationUiState, and sends
 * moderator actions to ForumsRepository. Each action runs through actAndLoad, so a successful
 * request is followed by a full reload, and any exception is kept as the state's error. The report
 * filter lives in the state, so showReports must store the status before load reads it.
 */
package org.telvara.forums.ui.moderation

import androidx.lifecycle.SavedStateHandle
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
import org.telvara.android.auth.SessionManager
import org.telvara.forums.api.ModerationQueueResponse
import org.telvara.forums.api.ModerationSettings
import org.telvara.forums.model.ForumComment
import org.telvara.forums.model.ModerationLogEntry
import org.telvara.forums.model.ModerationReport
import org.telvara.forums.model.Restriction
import org.telvara.forums.repository.ForumsRepository
import javax.inject.Inject

/**
 * One snapshot of the screen. reportStatus starts at "pending" and is the status sent when reports
 * are fetched.
 */
data class ModerationUiState(
    val queue: ModerationQueueResponse = ModerationQueueResponse(),
    val reports: List<ModerationReport> = emptyList(),
    val log: List<ModerationLogEntry> = emptyList(),
    val restrictions: List<Restriction> = emptyList(),
    val reportStatus: String = "pending",
    val settings: ModerationSettings = ModerationSettings(),
    val error: MochiError? = null,
)

@HiltViewModel
class ModerationViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ForumsRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * Read from the navigation arguments. If the argument is missing, every request goes out with
     * an empty forum id.
     */
    val forumId: String = savedStateHandle["forumId"] ?: ""

    private val _uiState = MutableStateFlow(ModerationUiState())
    val uiState: StateFlow<ModerationUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    /**
     * The five requests run one after another, and the state is written only after all of them
     * return. A failure in any of them leaves every list as it was and sets only the error. The
     * error is cleared only by a successful load.
     */
    fun load() = act {
        val queue = repository.queue(forumId)
        val reports = repository.reports(forumId, _uiState.value.reportStatus)
        val log = repository.log(forumId)
        val restrictions = repository.restrictions(forumId)
        val settings = repository.moderationSettings(forumId)
        _uiState.update { it.copy(queue = queue, reports = reports, log = log, restrictions = restrictions, settings = settings, error = null) }
    }

    /**
     * Launches block in viewModelScope, so the caller returns at once. Exceptions from block
     * become a MochiError on the state instead of being thrown.
     */
    private fun act(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /**
     * load is reached only when block returns normally. Because load launches its own coroutine,
     * the refresh runs apart from this one and is not awaited.
     */
    private fun actAndLoad(block: suspend () -> Unit) = act {
        block()
        load()
    }

    fun approve(postId: String) = actAndLoad { repository.postAction(forumId, postId, "approve") }

    fun remove(postId: String) = actAndLoad { repository.postAction(forumId, postId, "remove") }

    /** [action] is "approve" or "remove". */
    fun moderateComment(comment: ForumComment, action: String) = actAndLoad { repository.commentAction(forumId, comment.post, comment.id, action) }

    /**
     * The status is written first because load reads reportStatus from the state. For example,
     * showReports("dismissed") fetches reports with status "dismissed".
     */
    fun showReports(status: String) {
        _uiState.update { it.copy(reportStatus = status) }
        load()
    }

    /** [action] is "removed" (the reported content is removed) or "dismissed". */
    fun resolveReport(reportId: String, action: String) = actAndLoad { repository.moderate(forumId, "reports/resolve", mapOf("report" to reportId, "action" to action)) }

    /** A blank [seconds] restricts for good. */
    fun addRestriction(user: String, type: String, seconds: String) =
        actAndLoad { repository.moderate(forumId, "restrictions/add", mapOf("user" to user.trim(), "type" to type, "duration" to seconds.trim())) }

    fun removeRestriction(user: String) = actAndLoad { repository.moderate(forumId, "restrictions/remove", mapOf("user" to user)) }

    /**
     * Every setting is sent as its toString() form in a single "settings" request, so all seven
     * values go to the server together, changed or not.
     */
    fun saveSettings(settings: ModerationSettings) = actAndLoad {
        repository.moderate(
            forumId,
            "settings",
            mapOf(
                "requirePosts" to settings.requirePosts.toString(), "requireComments" to settings.requireComments.toString(),
                "requireNewUsers" to settings.requireNewUsers.toString(), "newUserDays" to settings.newUserDays.toString(),
                "postLimit" to settings.postLimit.toString(), "commentLimit" to settings.commentLimit.toString(),
                "limitWindow" to settings.limitWindow.toString(),
            ),
        )
    }
}
