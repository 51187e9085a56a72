/*
 * Adapts the view model's photo removal into a plain String callback.
 */
package org.telvara.market.ui.editor

internal class DeletePhotoFunction(
    private val viewModel: EditListingViewModel,
) : (String) -> Unit {
    override fun invoke(photo: String) {
        viewModel.removePhoto(photo)
    }
}
