/*
 * Holds the edit state of one wiki page, named by the wikiId and slug navigation arguments, and
 * carries out create, save, publish and delete. On creation, load fetches the wiki's permissions
 * and then the page. An empty slug or a not-found page switches the editor into new-page mode. The
 * screen changes fields through the update functions. save, publish and deletePage call the
 * repository in viewModelScope and report outcomes as one-shot PageEditorEvents on a buffered
 * channel. isSaving makes save and publish ignore a call while one of them is running. Preview
 * rendering and attachment links also go through this state.
 */
package org.telvara.wikis.ui.editor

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
import org.telvara.wikis.model.Attachment
import org.telvara.wikis.repository.WikisRepository
import javax.inject.Inject

/**
 * [existingSlug] is the slug field of a page that exists (changing it renames the page);
 * [newSlug] that of a new page (blank takes one made from the title).
 */
data class PageEditorUiState(
    val isLoading: Boolean = true,
    val isNewPage: Boolean = false,
    val title: String = "",
    val content: String = "",
    val comment: String = "",
    val slug: String = "",
    val existingSlug: String = "",
    val newSlug: String = "",
    val showPreview: Boolean = false,
    val renderedHtml: String? = null,
    val isSaving: Boolean = false,
    val isDeleting: Boolean = false,
    val isLocked: Boolean = false,
    val canWrite: Boolean = false,
    val canPublish: Boolean = false,
    val attachments: List<Attachment>? = null,
    val attachmentsError: MochiError? = null,
    val error: MochiError? = null,
)

/**
 * One-shot outcomes for the screen. Created and Saved carry the slug to open next, and Error
 * carries text that is ready to show.
 */
sealed class PageEditorEvent {
    data class Created(val slug: String) : PageEditorEvent()
    data class Saved(val slug: String) : PageEditorEvent()
    data object Deleted : PageEditorEvent()
    data class Error(val message: String) : PageEditorEvent()
}

@HiltViewModel
class PageEditorViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: WikisRepository,
) : ViewModel() {
    /**
     * A missing argument falls back to empty; load treats an empty originalSlug as a request for a
     * new page.
     */
    val wikiId: String = savedStateHandle["wikiId"] ?: ""
    private val originalSlug: String = savedStateHandle["slug"] ?: ""
    private val _uiState = MutableStateFlow(PageEditorUiState())
    val uiState: StateFlow<PageEditorUiState> = _uiState.asStateFlow()
    /**
     * receiveAsFlow hands each event to one collector, once. The buffer lets send return without
     * waiting for the screen while there is room.
     */
    private val _events = Channel<PageEditorEvent>(Channel.BUFFERED)
    val events: Flow<PageEditorEvent> = _events.receiveAsFlow()

    /**
     * These getters read the current state on every access, so they are not snapshots.
     */
    val isNew: Boolean get() = _uiState.value.isNewPage
    val canWrite: Boolean get() = _uiState.value.canWrite
    val canPublish: Boolean get() = _uiState.value.canPublish

    init {
        load()
    }

    fun retry() = load()

    /**
     * The permissions are fetched before the page. A failure in either step lands in the catch
     * clauses below, and retry runs the whole sequence again.
     */
    private fun load() {
        // Clearing error here makes a retry replace the error view with the loading view.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val permissions = repository.getInfo(wikiId).permissions
                _uiState.update { it.copy(canWrite = permissions.edit, canPublish = permissions.manage) }
                if (originalSlug.isEmpty()) {
                    _uiState.update { it.copy(isLoading = false, isNewPage = true) }
                    return@launch
                }
                val page = repository.page(wikiId, originalSlug).page
                _uiState.update {
                    // slug keeps the server's name for the page and is what save, rename and
                    // delete address. existingSlug starts with the same value but is the editable
                    // field.
                    it.copy(isLoading = false, title = page.title, content = page.content, slug = page.slug, existingSlug = page.slug)
                }
            } catch (e: MochiError.NotFoundError) {
                // A page that doesn't exist yet is created under the slug that was asked for.
                _uiState.update { it.copy(isLoading = false, isNewPage = true, newSlug = originalSlug) }
            } catch (e: Exception) {
                // Any failure other than not-found leaves the editor with an error and no page
                // contents.
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    fun updateTitle(title: String) = _uiState.update { it.copy(title = title) }

    fun updateContent(content: String) = _uiState.update { it.copy(content = content) }

    fun updateComment(comment: String) = _uiState.update { it.copy(comment = comment) }

    fun updateExistingSlug(slug: String) = _uiState.update { it.copy(existingSlug = slug) }

    fun updateNewSlug(slug: String) = _uiState.update { it.copy(newSlug = slug) }

    /**
     * renderedHtml is cleared on each toggle so a rendering of older text is never shown. Only
     * switching the preview on fetches a new rendering.
     */
    fun togglePreview() {
        val show = !_uiState.value.showPreview
        _uiState.update { it.copy(showPreview = show, renderedHtml = null) }
        if (!show) return
        viewModelScope.launch {
            // Without the server's rendering, the preview renders the Markdown here.
            val html = runCatching { repository.render(wikiId, _uiState.value.content) }.getOrNull()
            _uiState.update { it.copy(renderedHtml = html) }
        }
    }

    /**
     * The messages come in as arguments because the view model has no access to string resources.
     * Every repository call uses the state snapshot taken here, so edits typed during the save are
     * not sent.
     */
    fun save(titleRequired: String, slugRequired: String, genericCreateError: String, genericSaveError: String) {
        val state = _uiState.value
        if (state.isSaving) return
        val title = state.title.trim()
        // send returns Unit, so "return send(...)" reports the error and leaves the function in
        // one step.
        if (title.isEmpty()) return send(PageEditorEvent.Error(titleRequired))
        // For a new page, a blank slug field takes one made from the title. For example, "Hello,
        // World!" becomes "hello, world!", then "hello-world-", and finally "hello-world". For an
        // edited existing slug " /docs/guide/ ", trimming gives "docs/guide".
        val slug = (if (state.isNewPage) state.newSlug.ifBlank { slugOf(title) } else state.existingSlug).trim().trim('/')
        if (slug.isEmpty()) return send(PageEditorEvent.Error(slugRequired))
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            try {
                if (state.isNewPage) {
                    // The event carries the slug the server returned, not the one that was sent.
                    val page = repository.createPage(wikiId, slug, title, state.content, state.comment)
                    _events.send(PageEditorEvent.Created(page.slug))
                } else {
                    // The content is saved under the old name first, then renamed. With an old
                    // slug "guide" and a field "docs/guide", both calls run and Saved carries
                    // "docs/guide".
                    repository.savePage(wikiId, state.slug, title, state.content, state.comment)
                    if (slug != state.slug) repository.renamePage(wikiId, state.slug, slug)
                    _events.send(PageEditorEvent.Saved(slug))
                }
            } catch (e: Exception) {
                // A fixed message is shown whatever the cause, one for create and one for save.
                _events.send(PageEditorEvent.Error(if (state.isNewPage) genericCreateError else genericSaveError))
            }
            // isSaving is cleared only after the event is sent, on both success and failure, so
            // save stays blocked until the outcome is out.
            _uiState.update { it.copy(isSaving = false) }
        }
    }

    /** Saves the edits as a new revision and makes the page public. */
    fun publish(slugRequired: String) {
        // Only an existing page can be published. A new page returns here without any message.
        val state = _uiState.value
        if (state.isNewPage || state.isSaving) return
        val slug = state.existingSlug.trim().trim('/')
        if (slug.isEmpty()) return send(PageEditorEvent.Error(slugRequired))
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            try {
                repository.savePage(wikiId, state.slug, state.title.trim(), state.content, state.comment)
                if (slug != state.slug) repository.renamePage(wikiId, state.slug, slug)
                // Publishing comes after the rename because it addresses the page by its new slug.
                repository.publishPage(wikiId, slug)
                _events.send(PageEditorEvent.Saved(slug))
            } catch (e: Exception) {
                // Unlike save, this shows the error's own message. If that message is null, the
                // event carries empty text.
                _events.send(PageEditorEvent.Error(e.toMochiError().message.orEmpty()))
            }
            _uiState.update { it.copy(isSaving = false) }
        }
    }

    fun deletePage() {
        // The server's slug is used, not the edited field. It is empty for a new page or before
        // loading, and then nothing happens.
        val slug = _uiState.value.slug
        if (slug.isEmpty()) return
        _uiState.update { it.copy(isDeleting = true) }
        viewModelScope.launch {
            try {
                repository.deletePage(wikiId, slug)
                _events.send(PageEditorEvent.Deleted)
            } catch (e: Exception) {
                _events.send(PageEditorEvent.Error(e.toMochiError().message.orEmpty()))
            }
            _uiState.update { it.copy(isDeleting = false) }
        }
    }

    /**
     * On failure, only attachmentsError is set and attachments keeps its last value. On success,
     * any earlier error is cleared.
     */
    fun loadAttachments() {
        viewModelScope.launch {
            try {
                val attachments = repository.attachments(wikiId)
                _uiState.update { it.copy(attachments = attachments, attachmentsError = null) }
            } catch (e: Exception) {
                _uiState.update { it.copy(attachmentsError = e.toMochiError()) }
            }
        }
    }

    /** Puts a link to [attachment] (an image link for an image) at [cursor]; returns the cursor after it. */
    fun insertAttachment(attachment: Attachment, cursor: Int): Int {
        // For example, with content "abc", cursor 10 and an image named "x" with id "9": the
        // cursor is clamped to 3, "![x](attachments/9)" (19 characters) is inserted there, and 22
        // is returned.
        val content = _uiState.value.content
        // The clamp keeps a cursor from a stale text field within the current content, so
        // substring cannot go out of range.
        val at = cursor.coerceIn(0, content.length)
        val link = (if (attachment.type.startsWith("image/")) "!" else "") + "[${attachment.name}](attachments/${attachment.id})"
        _uiState.update { it.copy(content = content.substring(0, at) + link + content.substring(at)) }
        return at + link.length
    }

    private fun send(event: PageEditorEvent) {
        // Channel.send suspends, so this plain function sends the event from a coroutine.
        viewModelScope.launch { _events.send(event) }
    }
}

/** A slug made from a title: lower case, words joined by hyphens. */
internal fun slugOf(title: String): String = title.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
