/*
 * Draws one discovery result as a clickable card with avatar, name and subscriber count, and a
 * subscribe button on the right. Tapping the card and tapping the button call separate callbacks.
 * isSubscribing, owned by the caller, disables the button and swaps its label for a spinner.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.R
import org.telvara.android.model.EntitySummary

/** A discovered entity: open it with a tap, or subscribe to it. */
@Composable
fun EntityCard(entity: EntitySummary, isSubscribing: Boolean, onSubscribe: () -> Unit, onNavigate: () -> Unit) {
    // The whole card opens the entity. The button inside takes its own taps, so subscribing does
    // not also navigate.
    Card(Modifier.fillMaxWidth().clickable(onClick = onNavigate)) {
        Row(
            Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EntityAvatar(name = entity.name, entityId = entity.id, size = 40.dp)
            Column(Modifier.weight(1f)) {
                Text(entity.name, style = MaterialTheme.typography.titleMedium)
                // The count is passed twice: once to pick the plural form and once to fill the
                // number into the text.
                Text(
                    pluralStringResource(R.plurals.discovery_subscriber_count, entity.subscribers, entity.subscribers),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Disabled while a subscription is in flight, so repeated taps do not send it again.
            FilledTonalButton(onClick = onSubscribe, enabled = !isSubscribing) {
                if (isSubscribing) {
                    CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.common_subscribe))
                }
            }
        }
    }
}
