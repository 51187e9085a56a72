/*
 * Carries one success flag whose default value is false.
 */
package org.telvara.crm.api

data class SuccessResponse(
    val success: Boolean = false
)
