package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

internal class TagsFieldSection(
    private val viewModel: EditListingViewModel, private val stateDelegate: State<EditUiState>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        if ((p3 and 0x11) == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                1682872908,
                p3,
                -1,
                "org.telvara.market.ui.editor.EditListingScreen.<anonymous>.<anonymous>.<anonymous> (EditListingScreen.kt:303)"
            )
            // Reuse the remembered callback while the view model instance is unchanged.
            p2.startReplaceGroup(2058317074)
            val changedInstance = p2.changedInstance(viewModel)
            var onValueChange = p2.rememberedValue()
            if (changedInstance || onValueChange === Composer.Empty) {
                // A new setter is built only when the view model instance changes, so the field
                // keeps the same callback from one keystroke to the next.
                onValueChange = TagsTextSetter(viewModel)
                p2.updateRememberedValue(onValueChange)
            }
            p2.endReplaceGroup()
            // The shown text always comes from the state, so typing shows nothing until the view
            // model updates tagsText; singleLine keeps the tags on one line.
            OutlinedTextField(
                value = stateDelegate.value.tagsText,
                onValueChange = onValueChange as (String) -> Unit,
                modifier = Modifier.fillMaxWidth(),
                label = `ComposableSingletons$EditListingScreenKt`.lambda_5,
                singleLine = true,
                p2,
                1573248,
                12582912,
                0,
                8257464
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }

}
