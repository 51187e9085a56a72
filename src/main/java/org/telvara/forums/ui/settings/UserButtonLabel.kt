/*
 * Shows the user's name as text filling the row's width, and serves as the content of each
 * search-result button.
 */
package org.telvara.forums.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.telvara.forums.model.User

internal class UserButtonLabel(val user: User) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Text(user.name, Modifier.fillMaxWidth())
    }

}
