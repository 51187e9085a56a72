/*
 * Passes each tags text change straight to the view model's setter.
 */
package org.telvara.market.ui.editor

internal class TagsTextSetter(private val model: EditListingViewModel) : Function1<String, Unit> {

    override fun invoke(
        it: String
    ) {
        model.setTagsText(it)
    }

}
