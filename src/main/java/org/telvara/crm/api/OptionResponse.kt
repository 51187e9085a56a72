/*
 * Wraps one FieldOption, defaulting to a FieldOption built without arguments.
 */
package org.telvara.crm.api

import org.telvara.crm.model.FieldOption

data class OptionResponse(
    val option: FieldOption = FieldOption()
)
