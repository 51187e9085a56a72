/*
 * Loads and changes one forum's settings for ForumSettingsScreen. It holds everything in one
 * immutable state flow, replaced through update on each change. Every public action goes through
 * act, which launches its own coroutine in viewModelScope, clears the last error and records any
 * failure. Actions therefore run concurrently, and a reload started inside another action runs as
 * a separate coroutine. The forum id comes from the navigation argument, and every request is made
 * for that forum.
 */
package org.telvara.forums.ui.settings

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
import org.telvara.android.model.AccessRule
import org.telvara.forums.api.AiSettings
import org.telvara.forums.model.Forum
import org.telvara.forums.model.ForumMember
import org.telvara.forums.model.User
import org.telvara.forums.repository.ForumsRepository
import javax.inject.Inject

/**
 * One snapshot of the screen. Lists default to empty, strings to "", and deleted to false until
 * delete or unsubscribe succeeds.
 */
data class ForumSettingsUiState(
    val forum: Forum = Forum(),
    val rules: List<AccessRule> = emptyList(),
    val members: List<ForumMember> = emptyList(),
    val userSearchResults: List<User> = emptyList(),
    val groups: List<User> = emptyList(),
    val rssUrl: String = "",
    val banner: String = "",
    val ai: AiSettings = AiSettings(),
    val deleted: Boolean = false,
    val error: MochiError? = null,
)

@HiltViewModel
class ForumSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ForumsRepository,
) : ViewModel() {
    /**
     * Read once from the route's forumId argument; it is "" when the argument is absent.
     */
    val forumId: String = savedStateHandle["forumId"] ?: ""

    private val _uiState = MutableStateFlow(ForumSettingsUiState())
    val uiState: StateFlow<ForumSettingsUiState> = _uiState.asStateFlow()

    /**
     * Loading starts as soon as the view model is created, before any tab is shown.
     */
    init {
        load()
    }

    /**
     * The access, members and banner requests run one after another. If any of them fails, nothing
     * from this load is stored and act records the error.
     */
    fun load() = act {
        val access = repository.access(forumId)
        val members = repository.members(forumId)
        val banner = repository.banner(forumId)
        // The three results are stored in a single update, so the tabs never see a half-applied
        // load.
        _uiState.update { it.copy(forum = access.forum, rules = access.rules, members = members, banner = banner) }
        // Only the forum's moderators may read its AI settings: last, so a refusal leaves the rest shown, and unsaid.
        val ai = try { repository.aiSettings(forumId) } catch (_: Exception) { return@act }
        // A refusal returned from the block early, so ai keeps its previous value, the AiSettings
        // default on first load.
        _uiState.update { it.copy(ai = ai) }
    }

    /**
     * The wrapper behind every public action: each call launches a coroutine in viewModelScope and
     * returns at once.
     */
    private fun act(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                // Clearing first means an error on screen always belongs to the most recent
                // action.
                _uiState.update { it.copy(error = null) }
                block()
            } catch (e: Exception) {
                // Any exception, network or server, becomes a MochiError for the screen's error
                // line.
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    fun rename(name: String) = act {
        // The name is trimmed for the request and again for local state, so for example "  News "
        // is both sent and shown as "News".
        repository.settingsAction(forumId, "rename", mapOf("name" to name.trim()))
        _uiState.update { it.copy(forum = it.forum.copy(name = name.trim())) }
    }

    fun deleteForum() = act {
        repository.settingsAction(forumId, "delete")
        // Setting deleted makes the screen call onGone.
        _uiState.update { it.copy(deleted = true) }
    }

    fun unsubscribe() = act {
        repository.unsubscribe(forumId)
        // Unsubscribing also sets deleted, so the screen leaves this forum just as it does after a
        // delete.
        _uiState.update { it.copy(deleted = true) }
    }

    /** Clears the signed-in user's notifications from this forum. */
    fun clearNotifications() = act { repository.settingsAction(forumId, "notifications/clear") }

    fun searchUsers(query: String) = act {
        // Results replace the previous search outright.
        val users = repository.searchUsers(query)
        _uiState.update { it.copy(userSearchResults = users) }
    }

    fun loadGroups() = act {
        val groups = repository.groups()
        _uiState.update { it.copy(groups = groups) }
    }

    /**
     * After a successful grant, load() starts a fresh coroutine for the reload. That reload's
     * failures are reported through its own act.
     */
    fun grantAccess(subject: String, level: String) = act {
        repository.settingsAction(forumId, "access/set", mapOf("subject" to subject, "level" to level))
        load()
    }

    fun revokeAccess(subject: String) = act {
        // Revoking names only the subject; the reload then rebuilds the rules list.
        repository.settingsAction(forumId, "access/revoke", mapOf("subject" to subject))
        load()
    }

    fun loadRss() = act {
        // Only the url field of the rss response is kept.
        val r = repository.rss(forumId)
        _uiState.update { it.copy(rssUrl = r.url) }
    }

    /** A new token: the old feed address stops working. */
    fun regenerateRss() = act {
        repository.settingsAction(forumId, "rss/regenerate")
        // Fetching again after regenerating shows the new address; loadRss runs as its own act.
        loadRss()
    }

    fun saveBanner(banner: String) = act {
        repository.settingsAction(forumId, "banner", mapOf("banner" to banner))
        // The stored banner is updated only after the server call succeeds.
        _uiState.update { it.copy(banner = banner) }
    }

    fun saveAi(ai: AiSettings) = act {
        // The settings are sent as three string fields. The local copy is replaced only after the
        // call succeeds.
        repository.settingsAction(forumId, "ai", mapOf("mode" to ai.mode, "postPrompt" to ai.postPrompt, "commentPrompt" to ai.commentPrompt))
        _uiState.update { it.copy(ai = ai) }
    }
}

/**
 * Labels an access operation. A grant gives the operation with its first letter capitalised, for
 * example "post" gives "Post". Otherwise it gives the localised "none" label.
 */
@androidx.compose.runtime.Composable
internal fun accessLevelLabel(op: String, grant: Boolean): String =
    if (grant) op.replaceFirstChar { it.uppercase() } else androidx.compose.ui.res.stringResource(org.telvara.forums.R.string.forums_access_level_none)
