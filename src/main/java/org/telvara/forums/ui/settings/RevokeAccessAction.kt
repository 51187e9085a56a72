/*
 * Revokes access by passing only the rule's subject to the view model.
 */
package org.telvara.forums.ui.settings

import org.telvara.android.model.AccessRule

internal class RevokeAccessAction(val viewModel: ForumSettingsViewModel, val rule: AccessRule): () -> Unit{
    override operator fun invoke() {
        viewModel.revokeAccess(rule.subject)
    }

}
