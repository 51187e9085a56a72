/*
 * Click callback that takes no arguments and passes the stored theme's id to onPick.
 */
package org.telvara.settings.ui.display

import org.telvara.android.i18n.ThemeInfo

internal class ThemePickAction(
  private val onPick: (String) -> Unit,
  private val theme: ThemeInfo,
) : () -> Unit {
  override fun invoke() {
    onPick(theme.id)
  }
}
