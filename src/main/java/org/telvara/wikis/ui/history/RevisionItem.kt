/*
 * Renders the revision at an index as a row plus divider, marking it current when its version
 * equals currentVersion; for example, version 7 with currentVersion 7 is current.
 */
package org.telvara.wikis.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.wikis.model.Revision

internal class RevisionItem(
    private val items: List<Revision>,
    private val currentVersion: Int,
    private val onView: (Int) -> Unit,
    private val onRevert: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val revision = items[index]
        val isCurrent = revision.version == currentVersion
        RevisionRow(
            revision,
            isCurrent,
            remember(onView, revision) { { onView(revision.version) } },
            remember(onRevert, revision) { { onRevert(revision.version) } },
        )
        HorizontalDivider()
    }
}
