/*
 * Builds the contents of a dropdown menu for choosing a parent object. It shows a search field, a
 * clear item, and one item for each option whose display title contains the search text. The query
 * and expanded states belong to the caller: typing writes into query, while the clear item and
 * each option item call onSelect, set expanded to false and empty query. The class is run as
 * composable content taking a ColumnScope, a Composer and change flags. Click callbacks are cached
 * in replace groups and rebuilt only when onSelect or the option instance changes.
 */
package org.telvara.projects.ui.`object`

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.util.Locale

import kotlin.jvm.functions.Function3

import org.telvara.projects.model.ProjectDetails
import org.telvara.projects.model.ProjectObject

/**
 * The MutableState fields are shared with the caller, so any write made here recomposes whatever
 * reads them outside this class.
 */
internal class ParentPickerMenuContent(
    private val onSelect: (String) -> Unit,
    private val parentOptions: List<ProjectObject>,
    private val query: MutableState<String>,
    private val expanded: MutableState<Boolean>,
    private val projectDetails: ProjectDetails,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skip when the inputs are unchanged and the composer allows skipping.
        if (changed and 0x11 xor 0x10 != 0 || !composer.skipping) {
            // Trace start and end are both gated on the same check, so each start here is matched
            // by the end at the bottom of the composed branch.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1728164199,
                    changed,
                    -1,
                    "org.telvara.projects.ui.object.ParentPicker.<anonymous>.<anonymous> (PropertiesTab.kt:256)",
                )
            }
            // Reading query.value during composition makes this content recompose whenever the
            // query changes.
            val text = query.value
            val modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp)
            composer.startReplaceGroup(1787110491)
            val queryState = query
            // This group has no keys, so the setter lambda is created on the first composition
            // only and the cached instance is reused after that.
            var rememberedValue = composer.rememberedValue()
            if (rememberedValue == Composer.Companion.Empty) {
                rememberedValue = { value: String -> queryState.value = value }
                composer.updateRememberedValue(rememberedValue)
            }
            val onValueChange = rememberedValue as (String) -> Unit
            composer.endReplaceGroup()
            OutlinedTextField(
                text,
                onValueChange,
                modifier,
                false,
                false,
                null,
                null,
                `ComposableSingletons$PropertiesTabKt`.`lambda-3`,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                true,
                0,
                0,
                null,
                null,
                null,
                composer,
                0xC001B0,
                0xC00000,
                0,
                0x7DFF78,
            )
            val clearItemText = `ComposableSingletons$PropertiesTabKt`.`lambda-4`
            composer.startReplaceGroup(1787131013)
            // Only a change of onSelect invalidates the clear callback; the expanded and query
            // states are captured when the lambda is built.
            val selectChanged = composer.changed(onSelect)
            val select = onSelect
            val expandedState = expanded
            val queryState2 = query
            var rememberedValue2 = composer.rememberedValue()
            if (selectChanged || rememberedValue2 == Composer.Companion.Empty) {
                // Clearing sends an empty string to onSelect, then closes the menu, then resets
                // the search text.
                rememberedValue2 = {
                    select("")
                    expandedState.value = false
                    queryState2.value = ""
                } as Function0<Unit>
                composer.updateRememberedValue(rememberedValue2)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(
                clearItemText,
                (rememberedValue2 as Function0<Unit>),
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                composer,
                0x6,
                0x1FC,
            )
            // For example, a query of "  Roof " becomes "roof" and keeps the title "Main Roof
            // Beam" but drops "Wall". A query of only spaces trims to empty and keeps every
            // option.
            val lowerCase = query.value.trim().lowercase(Locale.ROOT)
            // Titles come from objectDisplayTitle with projectDetails and are recomputed for every
            // option on each composition, before any filtering.
            val titledOptions = mutableListOf<Pair<ProjectObject, String>>()
            val optionIterator = parentOptions.iterator()
            while (optionIterator.hasNext()) {
                val option = optionIterator.next()
                titledOptions.add(
                    option to objectDisplayTitle(option, projectDetails),
                )
            }
            // Keep the options whose title contains the trimmed query; an empty query keeps all.
            val matchingOptions = mutableListOf<Pair<ProjectObject, String>>()
            val titledIterator = titledOptions.iterator()
            while (titledIterator.hasNext()) {
                val entry = titledIterator.next()
                val title = entry.component2() as String
                // Skipping the contains check when the query is empty keeps every titled option
                // without comparing text.
                if (lowerCase.length != 0) {
                    if (!title.lowercase(Locale.ROOT).contains(lowerCase, false)) {
                        continue
                    }
                }
                matchingOptions.add(entry)
            }
            val matchingIterator = matchingOptions.iterator()
            while (matchingIterator.hasNext()) {
                val pair = matchingIterator.next() as Pair<ProjectObject, String>
                val option = pair.component1() as ProjectObject
                val title = pair.component2() as String
                // The item label is remembered with the composer and built from this option's
                // title.
                val itemText = rememberComposableLambda(
                    -1937207888,
                    true,
                    ParentPickerItemContent(title),
                    composer,
                    54,
                ) as Function2<Composer, Int, Unit>
                // Each loop pass opens its own replace group, so the callback cached for one
                // option is never reused for another.
                composer.startReplaceGroup(-351457874)
                val onSelect2 = onSelect
                val expanded2 = expanded
                val query3 = query
                // Using `or` instead of `||` means both change checks always run, so the composer
                // sees the same sequence of calls on every pass.
                val itemChanged = composer.changed(onSelect2) or composer.changedInstance(option)
                var rememberedValue3 = composer.rememberedValue()
                if (itemChanged || rememberedValue3 == Composer.Companion.Empty) {
                    // The callback captures this iteration's option, so clicking an item selects
                    // that option's id.
                    rememberedValue3 = { onParentChosen(onSelect2, option, expanded2, query3) } as Function0<Unit>
                    composer.updateRememberedValue(rememberedValue3)
                }
                composer.endReplaceGroup()
                DropdownMenuItem(
                    itemText,
                    (rememberedValue3 as Function0<Unit>),
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    composer,
                    0x6,
                    0x1FC,
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When composition is skipped, the whole group is left as previously composed and no
            // options are refiltered.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Selecting an option reports its id to onSelect, then closes the menu and clears the query,
     * in the same order as the clear item.
     */
    private fun onParentChosen(
        onSelect: (String) -> Unit,
        option: ProjectObject,
        expanded: MutableState<Boolean>,
        query: MutableState<String>,
    ) {
        onSelect.invoke((option.id))
        expanded.value = false
        query.value = ""
    }
}
