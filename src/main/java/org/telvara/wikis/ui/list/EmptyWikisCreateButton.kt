/*
 * Renders a full-width outlined button whose label comes from the wikis_create_button string
 * resource. Tapping it calls the supplied callback. Because it is a LazyItemScope extension, it
 * can only be called from inside a lazy list item.
 */
package org.telvara.wikis.ui.list

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.telvara.wikis.R

@Composable
internal fun LazyItemScope.EmptyWikisCreateButton(
    onCreate: () -> Unit,
) {
    val startCreation = onCreate
    val buttonModifier = Modifier.fillMaxWidth()
    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.wikis_create_button))
    }
    // onCreate is passed straight through as onClick, so each tap invokes it directly and this
    // composable holds no state of its own.
    OutlinedButton(
        onClick = startCreation,
        modifier = buttonModifier,
        content = buttonContent,
    )
}
