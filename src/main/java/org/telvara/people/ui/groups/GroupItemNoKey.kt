package org.telvara.people.ui.groups

// Default content type: every item gets the same (null) type.
@Suppress("KotlinLambda")
private object GroupItemNoKey : (Any?) -> Any? {
  /**
   * Because every item has the same null type, any row can reuse another row's composition.
   */
  override fun invoke(p1: Any?) = null
}
