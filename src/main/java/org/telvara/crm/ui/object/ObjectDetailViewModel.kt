/*
 * Keeps the state of one object's detail sheet and sends its edits to the server. load fetches the
 * object and then, in turn, the CRM's objects, people, attachments, links, comments and activity,
 * all into one state flow. Most edits go through launchCall, reloading everything after success;
 * field values go through store instead, which updates the shown object at once and writes without
 * a reload. crmId and objectId are set by load and read by every later call, so load must run
 * before any edit.
 */
package org.telvara.crm.ui.`object`

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import org.telvara.android.model.Attachment
import org.telvara.android.model.Comment
import org.telvara.android.model.User
import org.telvara.android.ui.components.MentionSuggestion
import org.telvara.android.websocket.MochiWebSocket
import org.telvara.crm.api.LinkListResponse
import org.telvara.crm.model.Activity
import org.telvara.crm.model.CrmObject
import org.telvara.crm.model.Person
import org.telvara.crm.repository.CrmsRepository
import java.io.File
import javax.inject.Inject

/**
 * siblingObjects holds the CRM's objects from the objects call, and watching comes from that
 * call's watched ids.
 */
data class ObjectDetailUiState(
    val isLoading: Boolean = false,
    val obj: CrmObject? = null,
    val access: String = "",
    val watching: Boolean = false,
    val siblingObjects: List<CrmObject> = emptyList(),
    val people: List<Person> = emptyList(),
    val attachments: List<Attachment> = emptyList(),
    val links: LinkListResponse = LinkListResponse(),
    val comments: List<Comment> = emptyList(),
    val activity: List<Activity> = emptyList(),
    val selectedTab: Int = 0,
    val error: MochiError? = null,
)

@HiltViewModel
class ObjectDetailViewModel @Inject constructor(
    private val repository: CrmsRepository,
    sessionManager: SessionManager,
    @Suppress("unused") private val webSocket: MochiWebSocket,
) : ViewModel() {
    /**
     * Read once when the view model is created.
     */
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _uiState = MutableStateFlow(ObjectDetailUiState())
    val uiState: StateFlow<ObjectDetailUiState> = _uiState.asStateFlow()
    private var crmId = ""
    private var objectId = ""
    private var loadJob: Job? = null
    private val saveMutex = Mutex()

    /** Shows [initial] at once, then the server's object and everything around it. */
    fun load(crmId: String, objectId: String, initial: CrmObject?) {
        this.crmId = crmId
        this.objectId = objectId
        // The current object is kept only when it is the same one, so opening another object does
        // not show stale data while it loads.
        _uiState.update { it.copy(obj = initial ?: it.obj?.takeIf { o -> o.id == objectId }, isLoading = true) }
        // Only the newest load may write, so a slow load for an earlier object cannot overwrite
        // this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val response = repository.getObject(crmId, objectId)
                val all = repository.objects(crmId)
                // The further fetches run one after another; if any fails, none of the results are
                // applied and the error is shown instead.
                _uiState.update {
                    it.copy(
                        obj = response.`object`,
                        access = response.access,
                        watching = objectId in all.watched,
                        siblingObjects = all.objects,
                        people = repository.people(crmId),
                        attachments = repository.attachments(crmId, objectId),
                        links = repository.links(crmId, objectId),
                        comments = repository.comments(crmId, objectId),
                        activity = repository.activity(crmId, objectId),
                        isLoading = false,
                    )
                }
            } catch (e: Exception) {
                // A load cancelled by a newer one ends quietly, without an error.
                if (e is CancellationException) throw e
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * Passes null so the object already shown stays visible while fresh data loads.
     */
    private fun reload() = load(crmId, objectId, null)

    /** The activity tab fetches the history afresh, since edits in the sheet add to it. */
    fun selectTab(index: Int) {
        _uiState.update { it.copy(selectedTab = index) }
        // Index 2 is the activity tab in the sheet's tab order.
        if (index == 2) launchCall { repository.activity(crmId, objectId).also { a -> _uiState.update { it.copy(activity = a) } } }
    }

    /** Shows the value at once (the field is being typed in) and stores it. */
    private fun store(fieldId: String, value: Any) {
        // The value shows in the object at once; no reload follows, so this local copy stands
        // until the next load.
        _uiState.update { s -> s.copy(obj = s.obj?.let { it.copy(values = it.values + (fieldId to value)) }) }
        // Captured now so the write still goes to this object even if load switches to another one
        // before it runs.
        val crm = crmId
        val obj = objectId
        // The mutex lets only one value write run at a time, so quick successive edits are not
        // sent in parallel.
        launchCall { saveMutex.withLock { repository.setValue(crm, obj, fieldId, value) } }
    }

    fun setValue(fieldId: String, value: String) = store(fieldId, value)

    fun setMultiValue(fieldId: String, values: List<String>) = store(fieldId, values)

    fun updateParent(parentId: String) = launchCall(reload = true) { repository.move(crmId, objectId, mapOf("parent" to parentId)) }

    /**
     * Sends the opposite of the current watching flag; the reload then reads the flag back from
     * the server.
     */
    fun toggleWatch() = launchCall(reload = true) { repository.watch(crmId, objectId, !_uiState.value.watching) }

    suspend fun searchPeople(query: String): List<User> =
        repository.searchUsers(crmId, query).map { User(name = it.name, fingerprint = it.id) }

    suspend fun searchMentions(query: String): List<MentionSuggestion> =
        repository.searchUsers(crmId, query).map { MentionSuggestion(it.name) }

    fun createAttachment(file: File) = launchCall(reload = true) { repository.createAttachment(crmId, objectId, file) }

    fun deleteAttachment(attachment: Attachment) = launchCall(reload = true) { repository.deleteAttachment(crmId, attachment.id) }

    fun createLink(target: String, type: String) = launchCall(reload = true) { repository.createLink(crmId, objectId, target, type) }

    fun deleteLink(target: String) = launchCall(reload = true) { repository.deleteLink(crmId, objectId, target) }

    fun createComment(text: String, parentId: String?, files: List<File>) =
        launchCall(reload = true) { repository.createComment(crmId, objectId, text, parentId, files) }

    fun updateComment(id: String, text: String) = launchCall(reload = true) { repository.editComment(crmId, id, text) }

    fun deleteComment(id: String) = launchCall(reload = true) { repository.deleteComment(crmId, id) }

    /**
     * No reload follows: the object is gone, and the caller closes the sheet through onDeleted.
     */
    fun deleteObject(onDeleted: () -> Unit) {
        viewModelScope.launch {
            try {
                repository.deleteObject(crmId, objectId)
                onDeleted()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }

    /**
     * A failure of the call, or of starting the reload, becomes the shown error; the reload itself
     * runs in its own job.
     */
    private fun launchCall(reload: Boolean = false, block: suspend () -> Any) {
        viewModelScope.launch {
            try {
                block()
                if (reload) reload()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}
