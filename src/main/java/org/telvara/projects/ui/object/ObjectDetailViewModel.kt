/*
 * Holds the state of one object's detail screen and keeps it in step with the server through the
 * projects repository. A screen calls loadWithInitialObject first. It records the project and
 * object ids that every later call uses, fetches the object with its project's objects and people,
 * and then fills the tab lists through loadTabs. It also subscribes to socket events that trigger
 * reload. Field edits go through save, which reports progress in saveStatus and failures on
 * saveFailed; every other change goes through action, whose failures arrive on actionFailed. After
 * each change only the affected lists are fetched again and written into the single state flow.
 */
package org.telvara.projects.ui.`object`

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import org.telvara.android.model.Comment
import org.telvara.android.ui.components.SaveStatus
import org.telvara.android.websocket.MochiWebSocket
import org.telvara.projects.api.MergeCheckResponse
import org.telvara.projects.model.Activity
import org.telvara.projects.model.Branch
import org.telvara.projects.model.Link
import org.telvara.projects.model.MergeRequest
import org.telvara.projects.model.Person
import org.telvara.projects.model.ProjectObject
import org.telvara.projects.repository.ProjectsRepository
import java.io.File
import javax.inject.Inject

/**
 * One immutable snapshot of the screen; every change replaces it with a modified copy through the
 * state flow. Lists start empty and obj starts null until a load fills them.
 */
data class ObjectDetailUiState(
    val isLoading: Boolean = false,
    val obj: ProjectObject? = null,
    val error: MochiError? = null,
    val watching: Boolean = false,
    val access: String = "",
    val people: List<Person> = emptyList(),
    val saveStatus: SaveStatus = SaveStatus.IDLE,
    val selectedTab: Int = 0,
    val comments: List<Comment> = emptyList(),
    val activity: List<Activity> = emptyList(),
    val requests: List<MergeRequest> = emptyList(),
    val branches: List<Branch> = emptyList(),
    /** Links from this object, then links to it, each naming the other object. */
    val links: List<Link> = emptyList(),
    /** The project's objects, for choosing a parent. */
    val siblingObjects: List<ProjectObject> = emptyList(),
    val mergeChecks: Map<String, MergeCheckResponse> = emptyMap(),
)

/** Access levels that may change an object. */
fun canWriteAccess(access: String): Boolean = access in setOf("owner", "design", "write")

/**
 * Created through Hilt; all its coroutines run in viewModelScope and end when the view model is
 * cleared.
 */
@HiltViewModel
class ObjectDetailViewModel @Inject constructor(
    private val repository: ProjectsRepository,
    sessionManager: SessionManager,
    private val webSocket: MochiWebSocket,
) : ViewModel() {
    /**
     * Read once when the view model is built; a missing server URL becomes the empty string.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(ObjectDetailUiState())
    val uiState: StateFlow<ObjectDetailUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an emission while nobody collects is dropped. The four buffer slots hold
     * failures for a slow collector, and tryEmit drops any beyond them rather than suspend.
     */
    private val _saveFailed = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    val saveFailed: SharedFlow<Unit> = _saveFailed.asSharedFlow()

    /**
     * Same buffering as saveFailed, carrying the converted error of a failed action or reload.
     */
    private val _actionFailed = MutableSharedFlow<MochiError>(extraBufferCapacity = 4)
    val actionFailed: SharedFlow<MochiError> = _actionFailed.asSharedFlow()

    /**
     * Set by loadWithInitialObject and read by every repository call below, so those calls always
     * target whichever object was loaded last.
     */
    private var projectId = ""
    private var objectId = ""
    /**
     * The socket collector for the current object; it is cancelled and replaced on each load so
     * only one runs at a time.
     */
    private var events: Job? = null

    /** Shows [initialObject] at once, then loads the object, its comments, activity and requests. */
    fun loadWithInitialObject(projectId: String, objectId: String, initialObject: ProjectObject?, access: String) {
        // The same object again (as back from a request's diff) keeps its tab and merge checks.
        val same = projectId == this.projectId && objectId == this.objectId
        this.projectId = projectId
        this.objectId = objectId
        // A new object starts from a fresh state showing initialObject (which may be null) with
        // isLoading set. The same object keeps its lists, tab and checks and only clears the
        // error.
        _uiState.value = if (same) {
            _uiState.value.copy(isLoading = true, error = null, access = access)
        } else {
            ObjectDetailUiState(isLoading = true, obj = initialObject, access = access)
        }
        viewModelScope.launch {
            try {
                // The three fetches run one after another; a failure in any of them skips the
                // rest, including loadTabs, and lands in error.
                val obj = repository.getObject(projectId, objectId)
                val objects = repository.objects(projectId)
                val people = repository.people(projectId)
                _uiState.update {
                    // watching is true only when this object's id appears in the project's watched
                    // list.
                    it.copy(obj = obj, watching = objectId in objects.watched, siblingObjects = objects.objects, people = people, isLoading = false)
                }
                loadTabs()
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
        // Another member's comment or change to this object reloads what it touches.
        events?.cancel()
        // Events are matched on a type beginning with projects and an object field equal to this
        // id. reload runs through action, so a failed reload is reported on actionFailed rather
        // than in error.
        events = viewModelScope.launch {
            webSocket.events.collect { event ->
                if (event.type.startsWith("projects") && event.data.get("object")?.asString == objectId) reload()
            }
        }
    }

    /**
     * Fetches the five tab lists in sequence, then merges them in one update. The snapshot taken
     * first is compared by reference. For example, if createComment wrote a new comments list
     * while these requests ran, it.comments is no longer the same instance as before.comments, so
     * that list stays and the fetched one is dropped. Branches are always overwritten. A failure
     * in any fetch throws to the caller and nothing is written.
     */
    private suspend fun loadTabs() {
        val before = _uiState.value
        val comments = repository.comments(projectId, objectId)
        val activity = repository.activity(projectId, objectId)
        val requests = repository.requests(projectId, objectId)
        val branches = repository.branches(projectId)
        val links = repository.links(projectId, objectId)
        // A tab that an action re-read while these loaded keeps that newer list.
        _uiState.update {
            it.copy(
                comments = if (it.comments === before.comments) comments else it.comments,
                activity = if (it.activity === before.activity) activity else it.activity,
                requests = if (it.requests === before.requests) requests else it.requests,
                branches = branches,
                links = if (it.links === before.links) links.outgoing + links.incoming else it.links,
            )
        }
    }

    /**
     * Re-reads the object and every tab list without touching isLoading or error.
     */
    private fun reload() = action {
        val obj = repository.getObject(projectId, objectId)
        _uiState.update { it.copy(obj = obj) }
        loadTabs()
    }

    /**
     * Only records the index in state; nothing is fetched.
     */
    fun selectTab(index: Int) = _uiState.update { it.copy(selectedTab = index) }

    /**
     * Flips the value held in state rather than one read from the server. State changes only after
     * the server call returns, so a failure leaves the old value.
     */
    fun toggleWatch() = action {
        val watch = !_uiState.value.watching
        repository.watch(projectId, objectId, watch)
        _uiState.update { it.copy(watching = watch) }
    }

    /**
     * The body nests the field id under values; for example, setValue("f1", "7") sends values →
     * {f1 → "7"}.
     */
    fun setValue(fieldId: String, value: String) = save(mapOf("values" to mapOf(fieldId to value)))

    /**
     * Same as setValue, but the field's value is a list that is sent whole each time.
     */
    fun setMultiValue(fieldId: String, values: List<String>) = save(mapOf("values" to mapOf(fieldId to values)))

    /**
     * ParentPicker passes an empty parentId when no parent is chosen.
     */
    fun updateParent(parentId: String) = save(mapOf("parent" to parentId))

    /**
     * Unlike action, a failure here sets saveStatus to ERROR and emits on saveFailed, not
     * actionFailed. The object returned by setValues replaces obj, and then activity is re-read so
     * the change appears there. A failure of that second read does not undo SAVED.
     */
    private fun save(body: Map<String, Any?>) {
        viewModelScope.launch {
            _uiState.update { it.copy(saveStatus = SaveStatus.SAVING) }
            try {
                val obj = repository.setValues(projectId, objectId, body)
                _uiState.update { it.copy(obj = obj, saveStatus = SaveStatus.SAVED) }
                try {
                    _uiState.update { it.copy(activity = repository.activity(projectId, objectId)) }
                } catch (e: Exception) {
                    // The activity tab keeps its last list until the next reload.
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(saveStatus = SaveStatus.ERROR) }
                _saveFailed.tryEmit(Unit)
            }
        }
    }

    /** The server's HTML for markdown text; empty when it can't be had. */
    suspend fun previewMarkdown(text: String): String = try {
        // Any exception from the request yields the empty string instead of reaching the caller's
        // coroutine.
        repository.markdown(projectId, text)
    } catch (e: Exception) {
        ""
    }

    /**
     * The comment list is re-read only after the create returns; a failure in either call is
     * reported on actionFailed and leaves comments as they were.
     */
    fun createComment(text: String, parentId: String?, files: List<File>) = action {
        repository.createComment(projectId, objectId, text, parentId, files)
        _uiState.update { it.copy(comments = repository.comments(projectId, objectId)) }
    }

    /**
     * Comments are addressed by project and comment id alone; the list is then re-read for this
     * object.
     */
    fun updateComment(id: String, text: String) = action {
        repository.updateComment(projectId, id, text)
        _uiState.update { it.copy(comments = repository.comments(projectId, objectId)) }
    }

    /**
     * Deletion is addressed by comment id; the remaining list is re-read for this object
     * afterwards.
     */
    fun deleteComment(id: String) = action {
        repository.deleteComment(projectId, id)
        _uiState.update { it.copy(comments = repository.comments(projectId, objectId)) }
    }

    /**
     * Only the requests list is refreshed; branches stay as last loaded.
     */
    fun createRequest(title: String, source: String, target: String) = action {
        repository.createRequest(projectId, objectId, title, source, target)
        _uiState.update { it.copy(requests = repository.requests(projectId, objectId)) }
    }

    /**
     * Adds or replaces the check stored under this request id; checks for other requests are kept.
     */
    fun checkMerge(requestId: String) = action {
        val check = repository.checkRequest(projectId, requestId)
        _uiState.update { it.copy(mergeChecks = it.mergeChecks + (requestId to check)) }
    }

    /** action: merge or close. */
    fun requestAction(requestId: String, action: String) = action {
        // Any action value other than merge, such as close, keeps the stored checks.
        repository.requestAction(projectId, requestId, action)
        // A merge changes its target branch, so the other requests' checks are stale.
        _uiState.update { it.copy(requests = repository.requests(projectId, objectId), mergeChecks = if (action == "merge") emptyMap() else it.mergeChecks) }
    }

    /**
     * Links and activity are written in one update, so a failure in either read leaves both
     * unchanged.
     */
    fun createLink(targetId: String, linktype: String) = action {
        repository.createLink(projectId, objectId, targetId, linktype)
        val links = repository.links(projectId, objectId)
        _uiState.update { it.copy(links = links.outgoing + links.incoming, activity = repository.activity(projectId, objectId)) }
    }

    /**
     * Runs block in viewModelScope and turns any exception into a MochiError on actionFailed.
     * State keeps whatever block had written before it failed.
     */
    private fun action(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                _actionFailed.tryEmit(e.toMochiError())
            }
        }
    }
}
