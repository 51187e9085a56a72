/*
 * Loads one feed's settings at construction and exposes them as a single immutable state flow that
 * the screen observes. Every action goes through the private launch wrapper, so callers return at
 * once and any exception lands in the error field instead of escaping. Most actions call
 * FeedsRepository first and then patch the state in place without reloading. grantAccess is the
 * exception: it re-fetches the rules. keepCredibility is also different, because it only touches
 * local state. The state is rebuilt from the server only by load, which init runs once.
 */
package org.telvara.feeds.ui.settings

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
import org.telvara.android.model.AccessRule
import org.telvara.android.model.Account
import org.telvara.android.model.User
import org.telvara.feeds.model.Feed
import org.telvara.feeds.model.Group
import org.telvara.feeds.model.Member
import org.telvara.feeds.model.Source
import org.telvara.feeds.repository.FeedsRepository
import javax.inject.Inject

/**
 * Defaults stand for "not loaded yet". load never sets sort, banner or rssUrl: sort comes from the
 * route, and banner and rssUrl are set only by setBanner and generateRss.
 */
data class FeedSettingsUiState(
    val feed: Feed? = null,
    val sort: String = "",
    val banner: String = "",
    val rssUrl: String = "",
    val rules: List<AccessRule> = emptyList(),
    val groups: List<Group> = emptyList(),
    val userSearchResults: List<User> = emptyList(),
    val members: List<Member> = emptyList(),
    val aiAccounts: List<Account> = emptyList(),
    val aiAccount: String = "",
    val aiMode: String = "off",
    val prompts: Map<String, String> = emptyMap(),
    val defaultPrompts: Map<String, String> = emptyMap(),
    val sources: List<Source> = emptyList(),
    /** A source just added and the credibility the server suggests for it, until accepted or kept. */
    val suggestedCredibility: Pair<Source, Int>? = null,
    val error: MochiError? = null,
)

/** A feed's settings and its sources; the route argument is `feedId|sort|postId`, or the feed id alone. */
@HiltViewModel
class FeedSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repo: FeedsRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    /**
     * A missing argument becomes "", and split gives [""], so args[0] always exists. For example,
     * "f1|new|p9" gives ["f1", "new", "p9"], while "f1" alone gives ["f1"] and an empty initial
     * sort.
     */
    private val args = savedStateHandle.get<String>("feedId").orEmpty().split("|")
    val feedId: String = args[0]
    /**
     * Read once at construction, so rssUrl uses whichever server was current then. A missing URL
     * yields a path starting with "/feeds/".
     */
    private val serverUrl = sessionManager.serverUrlNow().orEmpty()
    /**
     * Shared case-insensitive order handed to each list comparator, so "alpha" and "Beta" sort
     * together regardless of case.
     */
    private val byName = String.CASE_INSENSITIVE_ORDER

    private val _uiState = MutableStateFlow(FeedSettingsUiState(sort = args.getOrNull(1).orEmpty()))
    val uiState: StateFlow<FeedSettingsUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    /**
     * If the block fails part-way, the steps after the failing call are skipped and the state
     * keeps its previous data apart from error. Earlier successful server calls are not undone.
     */
    private fun launch(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /**
     * The repository calls run one after another, including the four inside update. The state
     * changes only if all of them succeed, and only then is error cleared.
     */
    fun load() = launch {
        val info = repo.info(feedId)
        val ai = repo.ai(feedId)
        val prompts = repo.prompts(feedId)
        _uiState.update {
            it.copy(
                feed = info.feed,
                rules = repo.access(feedId).sortedWith(LoadAccessRulesComparator(byName)),
                groups = repo.groups().sortedWith(LoadGroupsComparator(byName)),
                members = repo.members(feedId).sortedWith(LoadMembersComparator(byName)),
                aiAccounts = ai.accounts.sortedWith(LoadAiAccountsComparator(byName)),
                aiAccount = ai.account,
                aiMode = ai.mode,
                prompts = prompts.prompts,
                defaultPrompts = prompts.defaults,
                sources = repo.sources(feedId).sortedWith(LoadSourcesComparator(byName)),
                error = null,
            )
        }
    }

    /**
     * Blank names are dropped without a request. The trimmed name is both sent and stored. If no
     * feed is loaded yet, the local copy stays null.
     */
    fun rename(name: String) = launch {
        if (name.isBlank()) return@launch
        repo.feedAction(feedId, "rename", "name" to name.trim())
        _uiState.update { it.copy(feed = it.feed?.copy(name = name.trim())) }
    }

    /**
     * The value the server returns is stored rather than the argument, so any change the server
     * makes is what the screen shows.
     */
    fun setBanner(banner: String) = launch {
        val saved = repo.setBanner(feedId, banner)
        _uiState.update { it.copy(banner = saved) }
    }

    fun setSort(sort: String) = launch {
        val saved = repo.setSort(feedId, sort)
        _uiState.update { it.copy(sort = saved) }
    }

    /**
     * With serverUrl S, feed "f1" and token "t", the result is "S/feeds/f1/-/rss?token=t".
     */
    fun generateRss() = launch {
        val token = repo.rss(feedId)
        _uiState.update { it.copy(rssUrl = "$serverUrl/feeds/$feedId/-/rss?token=$token") }
    }

    /**
     * onDeleted runs only after the server call succeeds. On failure, error is set and the
     * callback is skipped.
     */
    fun deleteFeed(onDeleted: () -> Unit) = launch {
        repo.feedAction(feedId, "delete")
        onDeleted()
    }

    /**
     * Incremented on the caller's thread before launching, so only the most recent query may write
     * results. If "a" is seq 1 and "ab" is seq 2 and "a" answers last, 1 != 2 and its results are
     * dropped.
     */
    private var searchSeq = 0

    fun searchUsers(query: String) {
        val seq = ++searchSeq
        launch {
            // A blank query clears results without a request. It still takes a new seq, so an
            // older in-flight search cannot refill the list.
            val results = if (query.isBlank()) emptyList() else repo.searchUsers(query)
            if (seq == searchSeq) _uiState.update { it.copy(userSearchResults = results) }
        }
    }

    fun grantAccess(subject: String, operation: String) = launch {
        repo.feedAction(feedId, "access/grant", "subject" to subject, "operation" to operation)
        // The rules are re-fetched rather than built locally, so the list shows the rule exactly
        // as the server stored it.
        _uiState.update { it.copy(rules = repo.access(feedId).sortedWith(LoadAccessRulesComparator(byName))) }
    }

    fun revokeAccess(subject: String) = launch {
        repo.feedAction(feedId, "access/revoke", "subject" to subject)
        // Drops every local rule with that subject, whatever its operation.
        _uiState.update { s -> s.copy(rules = s.rules.filter { it.subject != subject }) }
    }

    fun removeMember(id: String) = launch {
        repo.feedAction(feedId, "members/remove", "member" to id)
        _uiState.update { s -> s.copy(members = s.members.filter { it.id != id }) }
    }

    /**
     * The defaults read the state at call time, so setAi(mode = "x") keeps the current account.
     * Local values change only after the server accepts them.
     */
    fun setAi(account: String = _uiState.value.aiAccount, mode: String = _uiState.value.aiMode) = launch {
        repo.feedAction(feedId, "ai", "account" to account, "mode" to mode)
        _uiState.update { it.copy(aiAccount = account, aiMode = mode) }
    }

    /** An empty prompt resets it to the default. */
    fun savePrompt(name: String, prompt: String) = launch {
        repo.feedAction(feedId, "prompts", "name" to name, "prompt" to prompt)
        // Only an exactly empty string removes the override, leaving just the defaultPrompts
        // entry. A whitespace-only prompt is stored as given.
        _uiState.update { it.copy(prompts = if (prompt.isEmpty()) it.prompts - name else it.prompts + (name to prompt)) }
    }

    /**
     * Blank URLs are ignored. The new source is merged in and the list re-sorted.
     */
    fun addSource(url: String) = launch {
        if (url.isBlank()) return@launch
        val r = repo.addSource(feedId, url.trim())
        _uiState.update { s ->
            s.copy(
                sources = (s.sources + r.source).sortedWith(LoadSourcesComparator(byName)),
                suggestedCredibility = r.suggestedCredibility?.takeIf { it != r.source.credibility }?.let { r.source to it },
            )
        }
    }

    /**
     * Sends credibility as a string. The source is replaced by id in place without re-sorting, so
     * a renamed source keeps its position until the next load. Any pending suggestion is cleared.
     */
    fun editSource(source: Source) = launch {
        repo.feedAction(feedId, "sources/edit", "id" to source.id, "name" to source.name, "credibility" to source.credibility.toString())
        _uiState.update { s -> s.copy(sources = s.sources.map { if (it.id == source.id) source else it }, suggestedCredibility = null) }
    }

    /**
     * Purely local, with no server call, so it runs synchronously.
     */
    fun keepCredibility() = _uiState.update { it.copy(suggestedCredibility = null) }

    fun removeSource(id: String) = launch {
        repo.feedAction(feedId, "sources/remove", "id" to id)
        _uiState.update { s -> s.copy(sources = s.sources.filter { it.id != id }) }
    }
}
