/*
 * Supplies a subscribe button's row content, showing either a small progress spinner or the
 * localized subscribe label, chosen by an isSubscribing flag fixed at construction.
 */
package org.telvara.crm.ui.find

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

internal class SubscribeButtonContent(private val isSubscribing: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The flag is a constructor val, so a new instance is needed to switch between spinner and
        // label.
        if (isSubscribing) {
            // A 16dp square spinner with a 2dp stroke.
            CircularProgressIndicator(
                modifier = Modifier
                    .height(16.dp)
                    .width(16.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text(stringResource(R.string.common_subscribe))
        }
    }
}
