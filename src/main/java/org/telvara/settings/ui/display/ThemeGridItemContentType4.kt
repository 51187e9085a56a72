/*
 * Turns a per-item content-type function into an index-based one by calling it on items[index].
 */
package org.telvara.settings.ui.display

import org.telvara.android.i18n.ThemeInfo

private class ThemeGridItemContentType4(
  private val contentType: (item: ThemeInfo) -> Any?,
  private val items: List<ThemeInfo>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
