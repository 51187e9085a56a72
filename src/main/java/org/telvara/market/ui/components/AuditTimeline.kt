/*
 * Renders audit events as a vertical Compose timeline, one row per event in list order. Each row
 * pairs a rail column (dot plus connector line) with a text column holding the action, passed
 * through formatAction, and a meta line built from the actor name and a locale-formatted
 * timestamp.
 */
package org.telvara.market.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatTimestamp
import org.telvara.market.model.AuditEvent

/** Vertical timeline of audit events: a small dot plus a connector rail, with the event action,
 * actor and timestamp beside each entry. */
@Composable
fun AuditTimeline(events: List<AuditEvent>, modifier: Modifier = Modifier, formatAction: (String) -> String = { it }) {
    // An empty list emits nothing at all, not even the outer Column, so the modifier has no effect
    // in that case.
    if (events.isEmpty()) return
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        events.forEach { e ->
            val ts = if (e.timestamp > 0L) formatTimestamp(LocalFormat.current, e.timestamp) else ""
            Row(Modifier.padding(vertical = 4.dp)) {
                // Rail: dot, with a line extending below it.
                Column(Modifier.padding(end = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(Modifier.size(10.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary))
                    Spacer(Modifier.padding(top = 2.dp))
                    // fillMaxHeight lets the connector take the height available to the row, so it
                    // can extend below the dot.
                    Box(Modifier.width(2.dp).fillMaxHeight().background(MaterialTheme.colorScheme.outlineVariant))
                }
                // weight(1f) gives the text column all the row width left over after the rail.
                Column(verticalArrangement = Arrangement.Top, modifier = Modifier.weight(1f)) {
                    Text(formatAction(e.action), style = MaterialTheme.typography.bodyMedium)
                    val meta = buildString {
                        if (e.actorName.isNotBlank()) append(e.actorName)
                        if (ts.isNotEmpty()) {
                            // The separator is added only when an actor name is already there; for
                            // example, actor "A" with a timestamp gives "A · <time>", while a
                            // blank actor gives just the time.
                            if (isNotEmpty()) append(" \u00b7 ")
                            append(ts)
                        }
                    }
                    // With a blank actor and no timestamp the meta text is skipped entirely.
                    if (meta.isNotEmpty()) {
                        Text(meta, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}
