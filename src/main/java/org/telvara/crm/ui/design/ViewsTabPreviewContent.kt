/*
 * Wraps the design preview as a lazy-list item, passing the details and the chosen view straight
 * through.
 */
package org.telvara.crm.ui.design

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.telvara.crm.model.CrmDetails
import org.telvara.crm.model.CrmView

/** List item showing the preview of the selected view. */
@Composable
internal fun LazyItemScope.ViewsTabPreviewContent(crmDetails: CrmDetails, previewView: CrmView) {
    // Adds 16dp of padding on the left and right and 12dp on the top and bottom, insetting the
    // preview from the list edges.
    DesignPreview(
        crmDetails,
        previewView,
        modifier = Modifier.padding(
            horizontal = 16.dp,
            vertical = 12.dp
        )
    )
}
