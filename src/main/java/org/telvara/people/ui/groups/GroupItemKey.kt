package org.telvara.people.ui.groups

@Suppress("KotlinLambda")
private class GroupItemKey(
  private val key: (Any?) -> Any,
  private val items: List<*>,
) : (Int) -> Any {
  /**
   * Maps a list index to its item's key; an index outside items throws.
   */
  override fun invoke(index: Int) = key(items[index])
}
