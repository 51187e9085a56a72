/*
 * Item function that returns null for any item it is given.
 */
package org.telvara.market.ui.messages

private object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
