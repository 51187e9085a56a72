/*
 * A content-type function that returns null for every item of any type.
 */
package org.telvara.wikis.ui.find

public object DefaultItemContentType : (Any?) -> Nothing? {
    public override fun invoke(entry: Any?): Nothing? = null
}
