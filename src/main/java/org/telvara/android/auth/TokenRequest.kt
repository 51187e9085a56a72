/*
 * Request body for the token call, carrying only the app value.
 */
package org.telvara.android.auth

data class TokenRequest(val app: String)
