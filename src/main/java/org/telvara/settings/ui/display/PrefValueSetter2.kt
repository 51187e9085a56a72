/*
 * Change callback that stores each edited string in the view model under the spec's key.
 */
package org.telvara.settings.ui.display

import org.telvara.settings.ui.preferences.PrefSpec

internal class PrefValueSetter2(
  private val viewModel: DisplayViewModel,
  private val spec: PrefSpec,
) : (String) -> Unit {
  override fun invoke(value: String) {
    viewModel.set(spec.key, value)
  }
}
