/*
 * Declares the token call. Returning Response lets callers check the HTTP status themselves.
 */
package org.telvara.android.auth

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Token endpoint at `_/token`. */
interface TokenApi {
    @POST("_/token")
    suspend fun fetchToken(@Body body: TokenRequest): Response<TokenResponse>
}
