/*
 * Turns a per-item span function, which runs with a LazyGridItemSpanScope receiver, into a
 * function that takes the scope and an index and calls span on items[index].
 */
package org.telvara.settings.ui.display

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import org.telvara.android.i18n.ThemeInfo

private class ThemeGridItemSpan3(
  private val span: LazyGridItemSpanScope.(item: ThemeInfo) -> GridItemSpan,
  private val items: List<ThemeInfo>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
