/*
 * Holds one ProjectClass; the backticks let the reserved word class serve as the property name.
 */
package org.telvara.projects.api

import org.telvara.projects.model.ProjectClass

data class ClassResponse(val `class`: ProjectClass = ProjectClass())
