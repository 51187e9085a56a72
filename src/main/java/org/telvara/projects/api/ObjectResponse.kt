/*
 * Wraps one ProjectObject; backticks let the Kotlin keyword object serve as the property name.
 */
package org.telvara.projects.api

import org.telvara.projects.model.ProjectObject

data class ObjectResponse(val `object`: ProjectObject = ProjectObject())
