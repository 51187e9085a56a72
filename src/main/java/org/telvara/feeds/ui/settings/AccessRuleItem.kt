package org.telvara.feeds.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.telvara.android.model.AccessRule
import org.telvara.android.ui.components.AccessRuleCard

/**
 * One row in the access list: a card for the rule at the given index,
 * with a revoke action bound to that rule's subject.
 */
internal class AccessRuleItem(
    private val items: List<AccessRule>,
    private val viewModel: FeedSettingsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items, so items must be the list
        // the row count came from.
        val rule = items[index]
        // The revoke callback captures this rule's subject.
        AccessRuleCard(
            rule = rule,
            levelLabel = { op -> accessLevelLabel(op) },
            onRevoke = { viewModel.revokeAccess(rule.subject) },
        )
    }
}
