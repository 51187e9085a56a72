package org.telvara.market.ui.buying

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.telvara.market.model.Asset

private class DigitalAssetsCardContent(private val asset: Asset) :
    @Composable (RowScope.() -> Unit) {
    @Composable
    override fun RowScope.invoke() {
        Icon(Icons.Default.Download, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        // A blank filename falls back to the id, so asset 42 shows "Asset #42". weight(1f) takes
        // the row's remaining width, letting long names ellipsize on one line.
        Text(
            asset.filename.ifBlank { "Asset #${asset.id}" },
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
