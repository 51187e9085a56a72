/*
 * Draws a swimlane row heading inside a lazy list. It shows the row option's name in the theme's
 * labelMedium style and onSurfaceVariant color, with 4 dp of padding on all four sides.
 */
package org.telvara.crm.ui.board

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.telvara.crm.model.FieldOption

class BoardColumnRowLabel(
    private val rowOption: FieldOption,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
    ) {
        Text(
            text = rowOption.name,
            style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
            color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
        )
    }
}
