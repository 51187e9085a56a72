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
 * The instance holds only the callback; callers place the row by invoking the instance with an
 * item scope.
 */
internal class TokensItem(private val onOpenTokens: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The scope only fixes where the row can be emitted, since the body uses none of its
        // members.
        with(scope) {
            // Sharing the headline string as the icon's content description keeps the visible text
            // and the spoken label the same.
            ListItem(
                headlineContent = { Text(stringResource(Res.string.home_api_keys)) },
                leadingContent = {
                    Icon(
                        painter = painterResource(MochRes.drawable.key_round),
                        contentDescription = stringResource(Res.string.home_api_keys),
                        modifier = Modifier.size(20.dp),
                    )
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                modifier = Modifier.clickable(onClick = onOpenTokens),
            )
            // The divider is part of this item, so it appears below the row whenever the row is
            // shown.
            HorizontalDivider()
        }
    }
}
