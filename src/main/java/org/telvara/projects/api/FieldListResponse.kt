/*
 * Holds ProjectField items and defaults to an empty list when none are supplied.
 */
package org.telvara.projects.api

import org.telvara.projects.model.ProjectField

data class FieldListResponse(val fields: List<ProjectField> = emptyList())
