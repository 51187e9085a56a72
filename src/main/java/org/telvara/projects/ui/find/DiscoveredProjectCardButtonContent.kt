/*
 * Renders the inside of a project card's subscribe button, choosing between a busy spinner and the
 * localized subscribe label from a flag fixed at construction.
 */
package org.telvara.projects.ui.find

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.R

/** Button content: spinner while subscribing, otherwise the subscribe label. */
internal class DiscoveredProjectCardButtonContent(private val isSubscribing: Boolean) {
    @Composable operator fun invoke(scope: RowScope) {
        // The flag never changes within an instance, so showing the other state needs a new
        // instance.
        if (isSubscribing) {
            // A 16 dp square with a 2 dp stroke, so it fits the row in place of the label.
            CircularProgressIndicator(
                modifier = Modifier
                    .height(16.dp)
                    .width(16.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text(text = stringResource(R.string.common_subscribe))
        }
    }
}
