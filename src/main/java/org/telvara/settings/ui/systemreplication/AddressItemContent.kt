/*
 * Renders one address row in a lazy list by pairing the address at the given index with a copy
 * action that reports its result to the view model.
 */
package org.telvara.settings.ui.systemreplication

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class AddressItemContent(
    private val items: List<String>,
    private val context: Context,
    private val viewModel: SystemReplicationViewModel,
) {

    @Composable
    operator fun LazyItemScope.invoke(it: Int) {
        val address = items[it]
        // Keyed on context, address and view model, so each row keeps the same action until one of
        // these changes.
        val onCopy = remember(context, address, viewModel) {
            CopyAddressAction(context, address, viewModel)
        }
        AddressRow(address = address, onCopy = onCopy)
    }
}
