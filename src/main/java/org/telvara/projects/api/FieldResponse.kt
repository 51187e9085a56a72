/*
 * Wraps one ProjectField; calling it without an argument uses ProjectField's no-argument
 * constructor.
 */
package org.telvara.projects.api

import org.telvara.projects.model.ProjectField

data class FieldResponse(val field: ProjectField = ProjectField())
