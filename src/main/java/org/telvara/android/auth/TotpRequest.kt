/*
 * Request body with two fields, an email and a code.
 */
package org.telvara.android.auth

data class TotpRequest(val email: String, val code: String)
