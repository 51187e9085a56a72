/*
 * Backs the page screen: it loads a wiki page together with its wiki's info and permissions, and
 * builds share and RSS addresses from the session's server URL. loadPage fetches the wiki info
 * first and stores it, then the page, so a not-found failure can be told apart from a missing
 * wiki. PageViewUiState.screenState folds the loading, not-found and error fields into one
 * ScreenState for StateContainer to draw. Requested RSS addresses travel as one-off events on a
 * buffered channel, not in the state.
 */
package org.telvara.wikis.ui.page

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import org.telvara.android.auth.SessionManager
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.model.WikiPage
import org.telvara.wikis.model.WikiPermissions
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/** What the page screen shows as a whole. */
sealed class ScreenState {
    data object Loading : ScreenState()
    data object NotFound : ScreenState()
    data class Error(val message: String) : ScreenState()
    data object Content : ScreenState()
}

data class PageViewUiState(
    val page: WikiPage? = null,
    val wiki: WikiInfo? = null,
    val permissions: WikiPermissions = WikiPermissions(),
    val tags: List<String> = emptyList(),
    val isLoading: Boolean = true,
    val notFound: Boolean = false,
    val error: String? = null,
    val missingLinks: List<String> = emptyList(),
    val commentCount: Int = 0,
) {
    /**
     * Order matters. Loading shows only while no page is held and nothing was found missing, so
     * reloading over a shown page stays Content. notFound beats error, and an error with a page
     * already held also stays Content: isLoading true with a page gives Content, not Loading.
     */
    val screenState: ScreenState
        get() = when {
            isLoading && page == null && !notFound -> ScreenState.Loading
            notFound -> ScreenState.NotFound
            error != null && page == null -> ScreenState.Error(error)
            else -> ScreenState.Content
        }
}

sealed class PageViewEvent {
    data class RssUrlReady(val url: String) : PageViewEvent()
}

/** How an unsubscribe ended: done, waiting for the owner's approval, or failed with [error]. */
data class UnsubscribeOutcome(val unsubscribed: Boolean, val pendingApproval: Boolean, val error: String?)

@HiltViewModel
class PageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    val slug: String = savedStateHandle["slug"] ?: ""
    /**
     * Trailing slashes are dropped so the paths below join with a single slash; with no server URL
     * in the session, every address starts with /wikis.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty().trimEnd('/')
    val pageUrl: String = "$serverUrl/wikis/$wikiId/$slug"
    val wikiRssUrl: String = "$serverUrl/wikis/$wikiId/-/rss"
    val pageRssUrl: String = "$wikiRssUrl?page=$slug"

    private val _uiState = MutableStateFlow(PageViewUiState())
    val uiState: StateFlow<PageViewUiState> = _uiState.asStateFlow()
    /**
     * BUFFERED lets copyRssUrl queue an event without waiting for the screen to collect, and
     * receiveAsFlow hands each event to only one collector.
     */
    private val _events = Channel<PageViewEvent>(Channel.BUFFERED)
    val events: Flow<PageViewEvent> = _events.receiveAsFlow()

    fun retry() = loadPage()

    fun loadPage() {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                // The wiki info is stored before the page is requested, so the NotFound handler
                // below can see whether the wiki itself was found.
                val info = repository.getInfo(wikiId)
                _uiState.update { it.copy(wiki = info.wiki, permissions = info.permissions) }
                val response = repository.page(wikiId, slug)
                _uiState.update {
                    it.copy(
                        page = response.page,
                        tags = response.page.tags,
                        commentCount = response.comments,
                        missingLinks = response.missingLinks,
                        notFound = false,
                        isLoading = false,
                    )
                }
            } catch (e: MochiError.NotFoundError) {
                // With the wiki already loaded, NotFound means the page is missing and notFound is
                // set. With no wiki, the info request is the one that failed, so its message is
                // shown as an error instead and notFound stays false.
                _uiState.update { it.copy(notFound = it.wiki != null, error = if (it.wiki == null) userMessage(e) else null, isLoading = false) }
            } catch (e: Exception) {
                // A page already held is kept, and screenState then stays Content rather than
                // switching to Error.
                _uiState.update { it.copy(error = e.toMochiError().userMessage(), isLoading = false) }
            }
        }
    }

    /** The tags the tag manager reports after a change, shown in the footer. */
    fun updatePageTags(tags: List<String>) = _uiState.update { it.copy(tags = tags, page = it.page?.copy(tags = tags)) }

    /**
     * Catches every Exception and returns it as an outcome, for callers that want a result rather
     * than a throw; it uses the wikiId passed in, not this view model's.
     */
    suspend fun performUnsubscribe(wikiId: String): UnsubscribeOutcome = try {
        val response = repository.unsubscribe(wikiId)
        UnsubscribeOutcome(unsubscribed = response.ok, pendingApproval = response.pending, error = null)
    } catch (e: Exception) {
        UnsubscribeOutcome(unsubscribed = false, pendingApproval = false, error = e.toMochiError().userMessage())
    }

    /** Unsubscribes from this wiki; throws the failure as a [MochiError]. */
    suspend fun unsubscribe() {
        repository.unsubscribe(wikiId)
    }

    fun shareUrl(): String = pageUrl

    /** Asks the server for this wiki's RSS address in [mode] (it carries a token) and hands it on as an event. */
    fun copyRssUrl(mode: String) {
        viewModelScope.launch {
            try {
                // Only the page mode sends the slug; every other mode sends null. A failure lands
                // in uiState.error, which shows as Error only while no page is loaded.
                _events.send(PageViewEvent.RssUrlReady(repository.wikiRssUrl(wikiId, mode, slug.takeIf { mode == "page" })))
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError().userMessage()) }
            }
        }
    }
}
