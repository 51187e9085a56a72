/*
 * Turns a per-item content-type function into an index-based one by calling it on items[index].
 */
package org.telvara.settings.ui.display

import org.telvara.settings.ui.preferences.PrefSpec

private class DisplayScreenItemContentType7(
  private val contentType: (item: PrefSpec) -> Any?,
  private val items: List<PrefSpec>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
