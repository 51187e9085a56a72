/*
 * Shows the project's design preview as one lazy-list item, with 16dp of horizontal padding and
 * 12dp of vertical padding.
 */
package org.telvara.projects.ui.design

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.telvara.projects.model.ProjectDetails
import org.telvara.projects.model.ProjectView

internal class ViewsTabPreviewItem(
    private val projectDetails: ProjectDetails,
    private val previewView: ProjectView?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // previewView may be null and is passed to DesignPreview unchanged, so this item adds
        // nothing beyond the padding.
        DesignPreview(
            details = projectDetails,
            previewView = previewView,
            modifier = Modifier.padding(
                    horizontal = 16.dp,
                    vertical = 12.dp,
                ),
        )
    }
}
