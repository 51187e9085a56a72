/*
 * Loads and shows a diff between two items of a project, named by the source and target navigation
 * arguments, in either a unified or a side-by-side layout. The view model fetches the user's
 * stored style and the diff once at creation. setStyle switches the layout at once and saves the
 * choice in the background. For the split layout, splitDiff turns the diff text into left and
 * right pairs, and DiffLine shades each line by its leading sign.
 */
package org.telvara.projects.ui.`object`

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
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
import org.telvara.android.api.userMessage
import org.telvara.projects.R
import org.telvara.projects.repository.ProjectsRepository
import javax.inject.Inject

/** style is the diff preference: "unified" or "split". */
data class DiffViewerUiState(
    val isLoading: Boolean = true,
    val diff: String = "",
    val style: String = "unified",
    val error: MochiError? = null,
)

@HiltViewModel
class DiffViewerViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ProjectsRepository,
) : ViewModel() {
    /**
     * Navigation arguments fall back to empty strings when missing; source and target are only
     * passed on to the repository.
     */
    val projectId: String = savedStateHandle["projectId"] ?: ""
    val title: String = savedStateHandle["title"] ?: ""
    private val source: String = savedStateHandle["source"] ?: ""
    private val target: String = savedStateHandle["target"] ?: ""

    private val _uiState = MutableStateFlow(DiffViewerUiState())
    val uiState: StateFlow<DiffViewerUiState> = _uiState.asStateFlow()

    init {
        // The style is fetched before the diff, and a failure in either leaves the default style
        // and an empty diff with the error shown.
        viewModelScope.launch {
            try {
                val style = repository.diffStyle(projectId)
                val diff = repository.diff(projectId, source, target)
                _uiState.update { it.copy(isLoading = false, diff = diff, style = style) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /** Shows the diff in the style and keeps it as the user's preference. */
    fun setStyle(style: String) {
        // The state changes before saving, so the layout switches at once; if saving fails, the
        // new style still shows alongside the error.
        _uiState.update { it.copy(style = style) }
        viewModelScope.launch {
            try {
                repository.setDiffStyle(projectId, style)
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.toMochiError()) }
            }
        }
    }
}

/**
 * Pairs a unified diff's lines for a side-by-side view: each file's "---" header beside its "+++" one,
 * context on both sides, a run of removals beside the run of additions that follows it, and "" where a
 * side has no line.
 */
fun splitDiff(diff: String): List<Pair<String, String>> {
    // Worked example: "--- a", "+++ b", " ctx", "-x", "-y", "+z", " end" give the rows (--- a, +++
    // b), (ctx, ctx), (-x, +z), (-y, ""), (end, end).
    val rows = mutableListOf<Pair<String, String>>()
    val removed = mutableListOf<String>()
    val added = mutableListOf<String>()
    fun flush() {
        // Pairs the runs index by index, padding the shorter side with "". Two removals and one
        // addition give two rows.
        for (i in 0 until maxOf(removed.size, added.size)) rows += removed.getOrElse(i) { "" } to added.getOrElse(i) { "" }
        removed.clear()
        added.clear()
    }
    for (line in diff.lines()) {
        when {
            // This must be tested before the plain "-" case, which would also match it. Flushing
            // first keeps a file header from joining the removal run before it.
            line.startsWith("---") -> {
                flush()
                removed += line
            }
            line.startsWith("-") -> removed += line
            line.startsWith("+") -> added += line
            else -> {
                flush()
                // Context lines show on both sides; empty lines, such as the one after a trailing
                // newline, are dropped.
                if (line.isNotEmpty()) rows += line to line
            }
        }
    }
    // Emits any changes still pending when the diff ends in removals or additions.
    flush()
    return rows
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiffViewerScreen(onBack: () -> Unit, viewModel: DiffViewerViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(viewModel.title.ifBlank { stringResource(R.string.projects_diff_title) }) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(org.telvara.android.R.string.common_back))
                    }
                },
                actions = {
                    FilterChip(state.style == "unified", { viewModel.setStyle("unified") }, { Text(stringResource(R.string.projects_diff_unified)) })
                    FilterChip(state.style == "split", { viewModel.setStyle("split") }, { Text(stringResource(R.string.projects_diff_split)) })
                },
            )
        },
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding).padding(8.dp)
        // An error takes priority. The empty message only shows once loading is done, so while
        // loading an empty unified list is drawn.
        when {
            state.error != null -> Text(state.error!!.userMessage(), modifier, color = MaterialTheme.colorScheme.error)
            !state.isLoading && state.diff.isBlank() -> Text(stringResource(R.string.projects_diff_empty), modifier)
            // Each row splits the width equally, with the old line on the left and the new line on
            // the right.
            state.style == "split" -> LazyColumn(modifier) {
                items(splitDiff(state.diff).size) { index ->
                    val (left, right) = splitDiff(state.diff)[index]
                    Row(Modifier.fillMaxWidth()) {
                        DiffLine(left, Modifier.weight(1f))
                        DiffLine(right, Modifier.weight(1f))
                    }
                }
            }
            else -> LazyColumn(modifier.horizontalScroll(rememberScrollState())) {
                val lines = state.diff.lines()
                items(lines.size) { DiffLine(lines[it], Modifier) }
            }
        }
    }
}

@Composable
private fun DiffLine(line: String, modifier: Modifier) {
    // File headers starting with "+++" or "---" get no tint. Only added and removed lines are
    // shaded, each with its own colour.
    val background = when {
        line.startsWith("+") && !line.startsWith("+++") -> Color(0x3328A745)
        line.startsWith("-") && !line.startsWith("---") -> Color(0x33D73A49)
        else -> Color.Transparent
    }
    Column(modifier.background(background)) {
        Text(line, fontFamily = FontFamily.Monospace, fontSize = 12.sp)
    }
}
