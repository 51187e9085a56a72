/*
 * Emits a floating action button that asks ProjectViewModel to show the create-object dialog;
 * invoking an instance inside composition renders the button from the stored details and view
 * model.
 */
package org.telvara.projects.ui.project

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.ui.res.stringResource
import org.telvara.projects.R
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import org.telvara.projects.model.ProjectDetails

/** Button for creating an object, shown once the project details are loaded. */
internal class ProjectCreateFab(
    private val details: ProjectDetails?,
    private val viewModel: ProjectViewModel
) {
    @Composable
    operator fun invoke() {
        // With null details nothing is emitted, leaving no click path to the view model.
        if (this.details != null) {
            FloatingActionButton(
                onClick = { viewModel.showCreateObjectDialog() },
                content = { Icon(Icons.Default.Add, stringResource(R.string.projects_create_object)) }
            )
        }
    }

}
