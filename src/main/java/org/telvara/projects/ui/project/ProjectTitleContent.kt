package org.telvara.projects.ui.project

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import org.telvara.projects.R
import org.telvara.projects.model.ProjectDetails

/** Top bar title: the project's name, or a loading text while it is unknown. */
internal class ProjectTitleContent(private val details: ProjectDetails?) {
    @Composable
    operator fun invoke() {
        // Null details, or details without a project, show the loading text; long names stay on
        // one line and end in an ellipsis.
        Text(
            details?.project?.name ?: stringResource(R.string.projects_loading),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }

}
