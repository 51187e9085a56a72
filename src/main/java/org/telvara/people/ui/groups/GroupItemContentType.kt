package org.telvara.people.ui.groups

@Suppress("KotlinLambda")
private class GroupItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  /**
   * Looks up the item the same way as the key; p1 outside items throws.
   */
  override fun invoke(p1: Int): Any? = contentType(items[p1])
}
