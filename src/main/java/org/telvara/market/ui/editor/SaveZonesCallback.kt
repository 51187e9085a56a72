/*
 * A function object that passes the chosen shipping options to the view model as its zones.
 */
package org.telvara.market.ui.editor

import org.telvara.market.model.ShippingOption

class SaveZonesCallback(
    private val viewModel: EditListingViewModel
) : (List<ShippingOption>) -> Unit {
    override fun invoke(zones: List<ShippingOption>) {
        viewModel.setZones(zones)
    }
}
