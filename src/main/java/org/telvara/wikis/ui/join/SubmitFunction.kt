/*
 * Wraps the view model's submit action as a plain no-argument callback.
 */
package org.telvara.wikis.ui.join

internal class SubmitFunction(private val viewModel: JoinWikiViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.submit()
  }
}
