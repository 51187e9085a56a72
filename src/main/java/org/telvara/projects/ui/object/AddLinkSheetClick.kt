package org.telvara.projects.ui.`object`

import androidx.compose.runtime.MutableState
import org.telvara.projects.model.ProjectObject

/** Links the open object to [target] with the chosen link type, then closes the sheet. */
class AddLinkSheetClick(
    private val viewModel: ObjectDetailViewModel,
    private val target: ProjectObject,
    private val onDismiss: () -> Unit,
    private val selectedType: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        viewModel.createLink(target.id, selectedType.value)
        onDismiss()
    }
}
