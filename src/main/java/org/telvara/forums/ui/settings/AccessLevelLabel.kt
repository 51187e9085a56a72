/*
 * Wraps a rule so that a composable call maps an operation name to a label built from the rule's
 * grant.
 */
package org.telvara.forums.ui.settings

import androidx.compose.runtime.Composable
import org.telvara.android.model.AccessRule

internal class AccessLevelLabel(val rule: AccessRule) {
    @Composable
    operator fun invoke(op: String): String =
        accessLevelLabel(op, rule.grant)
}
