/*
 * A key function that returns null for every item.
 */
package org.telvara.forums.ui.settings

object DefaultItemKey: (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
