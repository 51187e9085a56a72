/*
 * Forwards each string it receives to the view model's updateTarget as a callback.
 */
package org.telvara.wikis.ui.join

internal class UpdateTargetFunction(private val viewModel: JoinWikiViewModel) :
    Function1<String, Unit> {
  override fun invoke(target: String) {
    viewModel.updateTarget(target)
  }
}
