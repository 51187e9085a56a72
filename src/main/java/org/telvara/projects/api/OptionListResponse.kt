/*
 * Wraps a list of field options under options, defaulting to an empty list.
 */
package org.telvara.projects.api

import org.telvara.projects.model.FieldOption

data class OptionListResponse(
  val options: List<FieldOption> = emptyList(),
)
