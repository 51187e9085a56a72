/*
 * Turns a per-item key function into an index-based one, returning key(items[index]) as non-null.
 */
package org.telvara.settings.ui.display

import org.telvara.settings.ui.preferences.PrefSpec

private class DisplayScreenItemKey2(
  private val key: (item: PrefSpec) -> Any,
  private val items: List<PrefSpec>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
