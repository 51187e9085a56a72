/*
 * Looks up the item at an index and returns its content type, and an out-of-range index throws.
 */
package org.telvara.forums.ui.settings

class ItemContentTypeAt(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
): (Int) -> Any? {
    override operator fun invoke(index: Int) = this.contentType(this.items[index])
}
