/*
 * Function object that returns null for every item it receives.
 */
package org.telvara.settings.ui.display

private object DisplayScreenDefaultKey5 : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
