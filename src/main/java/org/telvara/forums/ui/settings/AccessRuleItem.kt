/*
 * Renders the access rule at one index of a lazy list as a card, with a label lookup and a revoke
 * action.
 */
package org.telvara.forums.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.telvara.android.model.AccessRule
import org.telvara.android.ui.components.AccessRuleCard

class AccessRuleItem(val items: List<Any?>, val viewModel: ForumSettingsViewModel) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be an AccessRule, because any other element makes this cast throw.
        val rule = this.items[index] as AccessRule
        val levelLabel = AccessLevelLabel(rule=rule)
        // Keyed on viewModel and rule, so the same action instance survives recomposition until
        // either of them changes.
        val revokeAction = remember(viewModel, rule) { RevokeAccessAction(viewModel=viewModel, rule=rule) }
        AccessRuleCard(rule, { op -> levelLabel(op) }, revokeAction)
    }

}
