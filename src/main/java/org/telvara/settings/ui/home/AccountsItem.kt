/*
 * Draws one settings-home row inside a lazy list: a clickable ListItem with a localized headline,
 * a 20 dp leading icon and a divider beneath it. Tapping anywhere on the row calls the callback
 * given to the constructor.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * The instance holds only the click callback and is called like a function through the operator
 * invoke.
 */
internal class AccountsItem(private val onOpenAccounts: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The scope is the only argument, so a caller must supply a LazyItemScope; the body uses
        // none of its members.
        with(scope) {
            // The icon's content description reuses the headline string, so screen readers
            // announce the same label. The transparent container lets the parent's background show
            // through.
            ListItem(
                headlineContent = { Text(stringResource(Res.string.home_accounts)) },
                leadingContent = {
                    Icon(
                        painter = painterResource(MochRes.drawable.users),
                        contentDescription = stringResource(Res.string.home_accounts),
                        modifier = Modifier.size(20.dp),
                    )
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                modifier = Modifier.clickable(onClick = onOpenAccounts),
            )
            // The divider is inside the same item, so every row, including the last, ends with its
            // own line.
            HorizontalDivider()
        }
    }
}
