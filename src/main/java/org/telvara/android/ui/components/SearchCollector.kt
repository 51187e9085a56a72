package org.telvara.android.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.android.places.NominatimPlace
import org.telvara.android.places.NominatimService

private class SearchCollector(
    private val scope: CoroutineScope,
    private val suppressSearch: MutableState<Boolean>,
    private val suggestions: MutableState<List<NominatimPlace>>,
    private val searching: MutableState<Boolean>,
    private val noResults: MutableState<Boolean>,
    private val service: NominatimService,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // One query change is skipped right after a place was picked
        if (suppressSearch.value) {
            // Cleared at once so only the single next change is skipped.
            suppressSearch.value = false
            return
        }
        val trimmed = value.trim()
        // Under two trimmed characters, e.g. "a ", suggestions clear without searching.
        if (trimmed.length < 2) {
            suggestions.value = emptyList()
            searching.value = false
            noResults.value = false
            return
        }
        searching.value = true
        noResults.value = false
        // Any failure from the search becomes an empty list, so it shows as no results.
        val result = runCatching { service.search(trimmed) }.getOrDefault(emptyList())
        suggestions.value = result
        searching.value = false
        noResults.value = result.isEmpty()
    }
}
