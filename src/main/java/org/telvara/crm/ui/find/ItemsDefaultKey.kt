/*
 * A key function that returns null for every item it is given.
 */
package org.telvara.crm.ui.find

class ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
