/*
 * Drives one feed screen, or the merged view of every subscribed feed, by holding its posts,
 * paging cursor, filters and status as flows the UI observes. loadFeed is the full reload: it
 * cancels any earlier reload, fetches feed info when a single feed is shown, then load() replaces
 * the posts with the first page. Sort, unread-only and search changes all go through loadFeed,
 * while loadMore appends pages using the shared hasMore and nextCursor. Post and feed actions run
 * through action(), which calls the repository and then merges the newest posts in quietly; socket
 * "feeds/post" events take that same quiet path.
 */
package org.telvara.feeds.ui.feed

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import org.telvara.android.websocket.MochiWebSocket
import org.telvara.feeds.api.InterestSuggestion
import org.telvara.feeds.model.Feed
import org.telvara.feeds.model.Permissions
import org.telvara.feeds.model.Post
import org.telvara.feeds.model.Tag
import org.telvara.feeds.repository.FeedsRepository
import javax.inject.Inject

/**
 * Unread-only is kept in the private preferences file across launches, unlike sort and search,
 * which start empty for each new view model.
 */
private const val KEY_UNREAD_ONLY = "unread_only"
private const val PREFS = "mochi_feeds"
private const val PAGE_SIZE = 20
/**
 * The route value for no single feed; currentFeedId maps it to "", so the code tells the two modes
 * apart with isEmpty.
 */
const val ALL_FEEDS = "__all__"

@HiltViewModel
class FeedViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val repository: FeedsRepository,
    webSocket: MochiWebSocket,
    sessionManager: SessionManager,
    @ApplicationContext context: Context,
) : ViewModel() {
    /** The feed shown, as the route names it; `__all__` reads every subscribed feed. */
    val feedId: String = savedStateHandle["feedId"] ?: ALL_FEEDS

    /** The one feed shown, or "" for all feeds. */
    val currentFeedId: String get() = feedId.takeUnless { it == ALL_FEEDS }.orEmpty()

    /**
     * Read once at construction; it is "" when the session has no server.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The sort asked for; "" is the feed's default sort. */
    internal val _currentSort = MutableStateFlow("")
    val currentSort: StateFlow<String> = _currentSort.asStateFlow()

    /**
     * Starts from the stored choice, which is false on first run.
     */
    internal val _unreadOnly = MutableStateFlow(prefs.getBoolean(KEY_UNREAD_ONLY, false))
    val unreadOnly: StateFlow<Boolean> = _unreadOnly.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _suggestedInterests = MutableStateFlow<List<InterestSuggestion>>(emptyList())
    val suggestedInterests: StateFlow<List<InterestSuggestion>> = _suggestedInterests.asStateFlow()

    /**
     * Four buffered slots let tryEmit in non-suspending code hand results to collectors; the flow
     * has no replay, so values emitted while nothing collects are not delivered later.
     */
    private val _interestFeedback = MutableSharedFlow<InterestFeedback>(extraBufferCapacity = 4)
    val interestFeedback: SharedFlow<InterestFeedback> = _interestFeedback.asSharedFlow()

    /** A refused action, for the snackbar: the posts shown stay as they were. */
    private val _actionError = MutableSharedFlow<MochiError>(extraBufferCapacity = 4)
    val actionError: SharedFlow<MochiError> = _actionError.asSharedFlow()

    private val _feed = MutableStateFlow<Feed?>(null)
    val feed: StateFlow<Feed?> = _feed.asStateFlow()
    private val _permissions = MutableStateFlow(Permissions())
    val permissions: StateFlow<Permissions> = _permissions.asStateFlow()
    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    val posts: StateFlow<List<Post>> = _posts.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()
    private val _isNotFound = MutableStateFlow(false)
    val isNotFound: StateFlow<Boolean> = _isNotFound.asStateFlow()
    private val _error = MutableStateFlow<MochiError?>(null)
    val error: StateFlow<MochiError?> = _error.asStateFlow()
    /**
     * Pager state shared by load and loadMore: load resets both from the first page, and loadMore
     * advances them.
     */
    private var hasMore = false
    private var nextCursor = 0L
    /**
     * Only loadFeed's job is tracked, so a newer reload cancels an older one before it can
     * overwrite the posts with results for stale filters.
     */
    private var loadJob: Job? = null

    init {
        loadSuggestions()
        webSocket.connect()
        viewModelScope.launch {
            // Only "feeds/post" events trigger anything; collection lasts as long as
            // viewModelScope.
            webSocket.events.collect { if (it.type == "feeds/post") refreshFromSocket() }
        }
    }

    fun loadFeed() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            _isNotFound.value = false
            try {
                // In all-feeds mode no info is fetched: _feed keeps its value, and load() takes
                // permissions from the posts response instead.
                if (currentFeedId.isNotEmpty()) {
                    val info = repository.info(feedId)
                    _feed.value = info.feed
                    _permissions.value = info.permissions
                }
                load()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val error = e.toMochiError()
                // A not-found failure sets both flags, so the screen can show a missing-feed state
                // as well as the error.
                _isNotFound.value = error is MochiError.NotFoundError
                _error.value = error
            }
            // Skipped when the job is cancelled, because the rethrow leaves the coroutine; the
            // newer job manages the flag itself.
            _isLoading.value = false
        }
    }

    private suspend fun load() {
        // No cursor is passed, so this always reads the first page with the current sort, unread
        // filter and search.
        val r = repository.getPosts(feedId, PAGE_SIZE, _currentSort.value, _unreadOnly.value, search = _searchQuery.value)
        _posts.value = r.posts
        hasMore = r.hasMore
        nextCursor = r.nextCursor
        if (currentFeedId.isEmpty()) _permissions.value = r.permissions
    }

    /**
     * Reloads the first page under the refreshing flag without cancelling loadJob.
     */
    fun refresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            try {
                load()
            } catch (e: Exception) {
                _error.value = e.toMochiError()
            }
            _isRefreshing.value = false
        }
    }

    /** Re-reads the newest posts without a spinner; a failure keeps what is shown. */
    suspend fun refreshSilently() {
        val posts = loadPostsForFeed(feedId)
        if (posts.isNotEmpty()) {
            val fresh = posts.map { it.id }.toSet()
            // Example: shown [A, B, C] and fetched [D, A] give fresh {D, A} and the list [D, A, B,
            // C]; fetched copies replace older ones and go first. An empty fetch leaves the list
            // untouched.
            _posts.value = (posts + _posts.value.filter { it.id !in fresh }).let {
                // Only the "new" sort is re-sorted by creation time; every other sort keeps
                // fetched-first order.
                if (_currentSort.value == "new") it.sortedWith(CreatedDescendingComparator()) else it
            }
        }
    }

    fun loadMore() {
        if (!hasMore) return
        // Clearing hasMore before launching makes repeat calls return early while a page is in
        // flight; the response restores it.
        hasMore = false
        viewModelScope.launch {
            try {
                val r = repository.getPosts(feedId, PAGE_SIZE, _currentSort.value, _unreadOnly.value, nextCursor, _searchQuery.value)
                // New pages are appended after the posts already shown.
                _posts.value = _posts.value + r.posts
                hasMore = r.hasMore
                nextCursor = r.nextCursor
            } catch (e: Exception) {
                _error.value = e.toMochiError()
            }
        }
    }

    fun setSort(sort: String) {
        _currentSort.value = sort
        loadFeed()
    }

    /**
     * Saves the feed's default sort on the server, then clears the requested sort so "" selects
     * the new default, and reloads without a spinner; a failure goes to actionError and leaves the
     * posts as they were.
     */
    fun setDefaultSort(sort: String) {
        viewModelScope.launch {
            try {
                repository.setSort(feedId, sort)
                _currentSort.value = ""
                load()
            } catch (e: Exception) {
                _actionError.tryEmit(e.toMochiError())
            }
        }
    }

    fun setUnreadOnly(unreadOnly: Boolean) {
        // apply() writes in the background; the flow changes immediately after.
        prefs.edit().putBoolean(KEY_UNREAD_ONLY, unreadOnly).apply()
        _unreadOnly.value = unreadOnly
        loadFeed()
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        loadFeed()
    }

    /**
     * The block runs first, and the quiet refresh runs only if the block succeeds; an exception
     * from either goes to error, and callers get no result back.
     */
    private fun action(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                refreshSilently()
            } catch (e: Exception) {
                _error.value = e.toMochiError()
            }
        }
    }

    /**
     * Example: a shown post with an empty feedFingerprint and feed "abc" gives "abc"; a post that
     * is not in the list, or has both fields empty, falls back to feedId.
     */
    private fun feedOf(postId: String): String =
        _posts.value.firstOrNull { it.id == postId }?.let { it.feedFingerprint.ifEmpty { it.feed } }.orEmpty().ifEmpty { feedId }

    fun deletePost(postId: String) = action {
        // feedOf must run before the filter below, because it looks the post up in the shown list.
        repository.postAction(feedOf(postId), postId, "delete")
        _posts.value = _posts.value.filter { it.id != postId }
    }

    /**
     * The caller passes the feed here, whereas the tag and delete actions resolve it with feedOf.
     */
    fun reactToPost(feed: String, postId: String, reaction: String) = action {
        repository.postAction(feed, postId, "react", "reaction" to reaction)
    }

    fun addTag(postId: String, label: String) = action {
        repository.postAction(feedOf(postId), postId, "tag", "label" to label.trim())
    }

    fun adjustInterest(feed: String, tag: Tag, direction: String) {
        viewModelScope.launch {
            try {
                // The result goes to interestFeedback rather than error, and Success carries the
                // direction that was sent.
                repository.feedAction(feed, "interest", "tag" to tag.label, "direction" to direction)
                _interestFeedback.tryEmit(InterestFeedback.Success(direction))
                refreshSilently()
            } catch (e: Exception) {
                _interestFeedback.tryEmit(InterestFeedback.Failure(e.toMochiError()))
            }
        }
    }

    fun muteSourcesAfterType(type: String) = action {
        repository.feedAction(feedId, "mute", "type" to type)
        // Reloads the first page under the new mute; action() then merges in the newest posts once
        // more.
        load()
    }

    fun muteAllSourcesBeforeId(id: String) = action {
        repository.feedAction(feedId, "mute", "before" to id)
        load()
    }

    private fun loadSuggestions() {
        viewModelScope.launch {
            try {
                _suggestedInterests.value = repository.suggestions()
            } catch (_: Exception) {
                // Suggestions are extras: without them the drawer simply doesn't offer any.
            }
        }
    }

    /**
     * Sends an "up" interest for the suggestion's label on this view's feed, then drops it from
     * the list by equality, which publishes a new list.
     */
    fun addSuggestion(suggestion: InterestSuggestion) = action {
        repository.feedAction(feedId, "interest", "tag" to suggestion.label, "direction" to "up")
        _suggestedInterests.value -= suggestion
    }

    fun dismissSuggestion(suggestion: InterestSuggestion) = action {
        // Unlike addSuggestion, this calls the repository's dismiss endpoint and does not record
        // an interest.
        repository.dismissSuggestion(suggestion.label)
        _suggestedInterests.value -= suggestion
    }
}
