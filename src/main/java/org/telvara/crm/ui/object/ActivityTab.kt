/*
 * Renders a record's activity history as a scrollable list with one row per entry, or a centred
 * placeholder when there are none. ActivityTab hands each entry, the shared CrmDetails and an
 * optional avatar URL to ActivityItem. ActivityItem picks an icon and builds a one-sentence
 * headline from the action, the field and the old and new values. Field ids become names by
 * searching every field group, and values go through resolveValue, which searches every field's
 * options; both fall back to the raw string.
 */
package org.telvara.crm.ui.`object`

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.android.ui.components.EntityAvatar
import org.telvara.crm.R
import org.telvara.crm.model.Activity
import org.telvara.crm.model.CrmDetails

@Composable
fun ActivityTab(
    activity: List<Activity>,
    crmDetails: CrmDetails,
    avatarUrlBuilder: ((Activity) -> String?)? = null,
) {
    // The early return keeps the LazyColumn from being built at all for an empty list.
    if (activity.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                stringResource(R.string.crm_activity_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        return
    }
    LazyColumn(Modifier.fillMaxSize()) {
        // Lazy list keys must be unique, so two entries sharing an id would break the list.
        items(activity, key = { it.id }) { item ->
            ActivityItem(item, crmDetails, avatarUrlBuilder?.invoke(item))
            // A divider follows every row, including the last one.
            HorizontalDivider(Modifier.padding(horizontal = 16.dp))
        }
    }
}

@Composable
private fun ActivityItem(activity: Activity, details: CrmDetails, avatar: String?) {
    // Only the exact strings "created" and "deleted" get their own icons; any other action shows
    // the edit icon.
    val icon = when (activity.action) {
        "created" -> Icons.Filled.Add
        "deleted" -> Icons.Filled.Delete
        else      -> Icons.Filled.Edit
    }
    // A blank field yields "", which later selects the generic "made change" headline. Otherwise
    // the first matching field in any group wins, and an unknown id such as "f12" is shown as
    // "f12".
    val fieldName = if (activity.field.isBlank()) ""
        else (details.fields.values.flatten().firstOrNull { it.id == activity.field }?.name ?: activity.field)
    val oldResolved = resolveValue(details, activity.oldvalue)
    val newResolved = resolveValue(details, activity.newvalue)
    // Create and delete ignore the field and values. For other actions the order matters: old "a"
    // and new "b" gives "changed", old "" and new "b" gives "set", and old "a" and new "" gives
    // "cleared".
    val headline = when (activity.action) {
        "created" -> stringResource(R.string.crm_activity_created)
        "deleted" -> stringResource(R.string.crm_activity_deleted)
        else -> when {
            fieldName.isBlank() -> stringResource(R.string.crm_activity_made_change)
            oldResolved.isNotBlank() && newResolved.isNotBlank() -> stringResource(R.string.crm_activity_changed, fieldName, oldResolved, newResolved)
            newResolved.isNotBlank() -> stringResource(R.string.crm_activity_set, fieldName, newResolved)
            oldResolved.isNotBlank() -> stringResource(R.string.crm_activity_cleared, fieldName)
            else -> stringResource(R.string.crm_activity_updated, fieldName)
        }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        EntityAvatar(activity.name, avatar, activity.user, 20.dp)
        Spacer(Modifier.width(8.dp))
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text take the leftover width, so the timestamp stays pinned at the
        // row's end.
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(activity.name) }
                append(" ")
                withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurfaceVariant)) { append(headline) }
            },
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            formatTimestamp(LocalFormat.current, activity.created),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

// Maps an option id to its display name, or returns the raw value when no option matches.
private fun resolveValue(details: CrmDetails, raw: String): String {
    // Blank input is returned unchanged and never looked up as an option id.
    if (raw.isBlank()) return raw
    // Ids are matched across all fields' options, so an id that appears under two fields resolves
    // to whichever is reached first.
    for (perField in details.options.values) {
        for (opt in perField.values) {
            // This return exits resolveValue itself, not just the lambda, so the first match ends
            // the search.
            opt.firstOrNull { it.id == raw }?.let { return it.name }
        }
    }
    return raw
}
