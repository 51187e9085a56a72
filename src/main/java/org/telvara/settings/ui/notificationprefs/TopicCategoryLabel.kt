/*
 * Shows a topic's category label by looking up its category id in the given list.
 */
package org.telvara.settings.ui.notificationprefs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.settings.R
import org.telvara.settings.api.NotifCategory
import org.telvara.settings.api.NotifTopic

@Composable
internal fun RowScope.TopicCategoryLabel(
        categories: List<NotifCategory>,
        topic: NotifTopic
) {
    // If no category id matches topic.category, the unassigned string is shown instead.
    val name = categories.firstOrNull { it.id == topic.category }?.label
            ?: stringResource(R.string.notifprefs_unassigned)
    Text(name)
}
