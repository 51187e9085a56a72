package org.telvara.market.ui.editor

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class DeleteListingButton(
    private val viewModel: EditListingViewModel, private val showDeleteConfirm: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {

    override fun invoke(p1: Composer, p2: Int) {
        // With no parameter the mask is 0x3; flags equal to 0x2 and a skipping composer keep the
        // previous button.
        if ((p2 and 0x3) == 0x2 && p1.skipping) {
            p1.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                800821169,
                p2,
                -1,
                "org.telvara.market.ui.editor.EditListingScreen.<anonymous> (EditListingScreen.kt:376)"
            )
            // Reuse the remembered click handler while the view model instance is unchanged.
            p1.startReplaceGroup(-2027226355)
            // Compared by identity, so a new view model instance gets a handler that deletes
            // through that instance.
            val changedInstance = p1.changedInstance(viewModel)
            var onClick = p1.rememberedValue()
            if (changedInstance || onClick === Composer.Empty) {
                onClick = {
                    confirmDelete(viewModel, showDeleteConfirm)
                }
                p1.updateRememberedValue(onClick)
            }
            p1.endReplaceGroup()
            TextButton(
                onClick = onClick as () -> Unit,
                content = `ComposableSingletons$EditListingScreenKt`.lambda_8,
                p1,
                805306368,
                510
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }

    /** Hides the delete confirmation and deletes the listing. */
    private fun confirmDelete(model: EditListingViewModel, state: MutableState<Boolean>) {
        // The confirmation flag is cleared before deleting, so it is already false even if
        // deleteListing throws.
        state.value = false
        model.deleteListing()
    }

}
