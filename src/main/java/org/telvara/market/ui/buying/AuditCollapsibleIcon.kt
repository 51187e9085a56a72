package org.telvara.market.ui.buying

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Arrow points up while expanded and down while collapsed; the null description makes it
 * decorative for accessibility.
 */
private class AuditCollapsibleIcon(private val expanded: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            contentDescription = null
        )
    }
}
