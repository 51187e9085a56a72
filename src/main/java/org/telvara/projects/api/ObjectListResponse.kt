/*
 * Pairs the listed objects with a separate list of watched strings, both default empty.
 */
package org.telvara.projects.api

import org.telvara.projects.model.ProjectObject

data class ObjectListResponse(
  val objects: List<ProjectObject> = emptyList(),
  val watched: List<String> = emptyList(),
)
