/*
 * Renders a project's activity feed as a scrolling list, or as a centered message when the list is
 * empty. ActivityTab walks the list and passes each entry, the shared project details and an
 * optional avatar URL to ActivityItem. ActivityItem picks an icon and a sentence from the entry's
 * action. It resolves field ids and option ids to display names by searching the project details,
 * then lays out avatar, icon, text and timestamp in one row.
 */
package org.telvara.projects.ui.`object`

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.projects.R
import org.telvara.projects.model.Activity
import org.telvara.projects.model.ProjectDetails

/**
 * When avatarUrlBuilder is null, every row passes a null imageUrl to EntityAvatar.
 */
@Composable
fun ActivityTab(
    activity: List<Activity>,
    projectDetails: ProjectDetails,
    avatarUrlBuilder: ((Activity) -> String?)? = null,
) {
    if (activity.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                stringResource(R.string.projects_activity_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    } else {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by activity id, so ids in one list must be unique for the lazy list
            // to track items across recompositions.
            items(
                activity,
                key = { it.id },
            ) { item ->
                ActivityItem(
                    activity = item,
                    projectDetails = projectDetails,
                    avatarUrl = avatarUrlBuilder?.invoke(item),
                )
                // A divider follows every row, including the last one.
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
        }
    }
}

@Composable
private fun ActivityItem(
    activity: Activity,
    projectDetails: ProjectDetails,
    avatarUrl: String?,
) {
    // Any action other than "created" or "deleted", even an empty one, is shown as an edit.
    val icon = when (activity.action) {
        "created" -> Icons.Default.Add
        "deleted" -> Icons.Default.Delete
        else -> Icons.Default.Edit
    }
    val actionText = when (activity.action) {
        "created" -> stringResource(R.string.projects_activity_created)
        "deleted" -> stringResource(R.string.projects_activity_deleted)
        else -> {
            // A blank field leaves the name empty, which routes the sentence to the generic "made
            // change" string further down.
            val fieldName = if (activity.field.isNotBlank()) {
                var name = activity.field
                // Every group of fields is searched, and the first field whose id matches supplies
                // the name. If none matches, the raw id is kept, so a field id like "f12" is
                // displayed as "f12".
                for ((_, fields) in projectDetails.fields) {
                    val field = fields.find { it.id == activity.field }
                    if (field != null) {
                        name = field.name
                        break
                    }
                }
                name
            } else {
                ""
            }
            // Maps an option id to its display name; unknown values are shown as they are
            val resolveValue: (String) -> String = { value ->
                if (value.isBlank()) {
                    value
                } else {
                    var resolved: String = value
                    var found = false
                    // Option ids are looked up across every field's options, not only the options
                    // of the changed field, and the first match wins. The found flag lets the
                    // inner break also end the outer loop.
                    for ((_, fieldOptions) in projectDetails.options) {
                        for ((_, options) in fieldOptions) {
                            val option = options.find { it.id == value }
                            if (option != null) {
                                resolved = option.name
                                found = true
                                break
                            }
                        }
                        if (found) break
                    }
                    resolved
                }
            }
            val oldVal = resolveValue(activity.oldvalue)
            val newVal = resolveValue(activity.newvalue)
            // The wording depends on which values survive resolution. Old "Open" and new "Done"
            // gives changed; old blank and new "Done" gives set; old "Open" and new blank gives
            // cleared; both blank gives updated.
            if (fieldName.isNotBlank()) {
                if (oldVal.isNotBlank() && newVal.isNotBlank()) {
                    stringResource(R.string.projects_activity_changed, fieldName, oldVal, newVal)
                } else if (newVal.isNotBlank()) {
                    stringResource(R.string.projects_activity_set, fieldName, newVal)
                } else if (oldVal.isNotBlank()) {
                    stringResource(R.string.projects_activity_cleared, fieldName)
                } else {
                    stringResource(R.string.projects_activity_updated, fieldName)
                }
            } else {
                stringResource(R.string.projects_activity_made_change)
            }
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        EntityAvatar(
            name = activity.name,
            imageUrl = avatarUrl,
            entityId = activity.user,
            size = 20.dp,
        )
        Spacer(Modifier.width(8.dp))
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(12.dp))
        // The weighted text takes whatever width the avatar, icon, spacers and timestamp leave,
        // which keeps the timestamp pinned to the row's end.
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append(activity.name)
                }
                append(" ")
                withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurfaceVariant)) {
                    append(actionText)
                }
            },
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.width(8.dp))
        // The format settings come from the composition local and are used to render the
        // activity's created value.
        val format = LocalFormat.current
        Text(
            formatTimestamp(format, activity.created),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
