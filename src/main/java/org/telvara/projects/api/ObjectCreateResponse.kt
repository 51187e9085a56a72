/*
 * Carries id, number and readable for a created object, defaulting to empty strings and zero.
 */
package org.telvara.projects.api

data class ObjectCreateResponse(
  val id: String = "",
  val number: Int = 0,
  val readable: String = "",
)
