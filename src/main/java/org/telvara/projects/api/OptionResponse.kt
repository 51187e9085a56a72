/*
 * Wraps a single FieldOption, defaulting to one built from FieldOption's own defaults.
 */
package org.telvara.projects.api

import org.telvara.projects.model.FieldOption

data class OptionResponse(val option: FieldOption = FieldOption())
