/*
 * Click callback that copies one address to the clipboard under the label "address", then passes
 * the copy result to the view model.
 */
package org.telvara.settings.ui.systemreplication

import android.content.Context
import org.telvara.settings.ui.copyToClipboard

internal class CopyAddressAction(
    private val context: Context,
    private val address: String,
    private val viewModel: SystemReplicationViewModel,
) : () -> Unit {
    override fun invoke() {
        val ok = copyToClipboard(context, "address", address)
        viewModel.reportAddressCopied(ok)
    }
}
