/*
 * Renders one access rule as a list row with its holder, the level text formatted by the caller,
 * and a revoke button that only calls onRevoke.
 */
package org.telvara.android.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.android.R
import org.telvara.android.model.AccessRule

/** Who the rule is for and what it lets them do, with a button that revokes it. */
@Composable
fun AccessRuleCard(rule: AccessRule, levelLabel: @Composable (op: String) -> String, onRevoke: () -> Unit) {
    // With no name the raw subject shows. The avatar colour is seeded by subject, so it matches
    // whether or not a name is known.
    ListItem(
        headlineContent = { Text(rule.name ?: rule.subject) },
        supportingContent = { Text(levelLabel(rule.operation)) },
        leadingContent = { EntityAvatar(name = rule.name ?: rule.subject, entityId = rule.subject) },
        trailingContent = {
            IconButton(onClick = onRevoke) { Icon(Icons.Default.Delete, stringResource(R.string.access_revoke)) }
        },
    )
}
