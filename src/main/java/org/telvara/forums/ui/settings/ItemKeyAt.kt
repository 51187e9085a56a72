/*
 * Looks up the item at an index and returns the key computed for it, and an out-of-range index
 * throws.
 */
package org.telvara.forums.ui.settings

class ItemKeyAt(val key: (Any?) -> Any?, val items: List<Any?>): (Int) -> Any? {
    override operator fun invoke(index: Int) = this.key(this.items[index])
}
