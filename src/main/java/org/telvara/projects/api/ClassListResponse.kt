/*
 * Wraps ProjectClass items in a list that defaults to empty when not given.
 */
package org.telvara.projects.api

import org.telvara.projects.model.ProjectClass

data class ClassListResponse(val classes: List<ProjectClass> = emptyList())
