/*
 * Retrofit calls for the signed-in user's preferences: the whole key/value map, setting one key,
 * resetting, and the language and theme, each with a read and a write. Every reply is wrapped in
 * DataResponse's data field. PreferencesManager treats the map that each map call returns as its
 * whole new state. The language and theme replies carry their own types.
 */
package org.telvara.android.i18n

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

data class DataResponse<T>(val data: T)

data class PreferenceRequest(val key: String, val value: String)

data class LanguageRequest(val language: String)

data class LanguageResponse(val language: String = "")

data class ThemeRequest(val theme: String)

/** The user's preferences on the server's root (`_/preferences`); errors throw HttpException. */
interface PreferencesApi {
    @GET("_/preferences")
    suspend fun preferences(): DataResponse<Map<String, String>>

    @POST("_/preferences/set")
    suspend fun setPreference(@Body body: PreferenceRequest): DataResponse<Map<String, String>>

    @POST("_/preferences/reset")
    suspend fun reset(): DataResponse<Map<String, String>>

    @GET("_/preferences/language")
    suspend fun language(): DataResponse<LanguageResponse>

    @POST("_/preferences/language")
    suspend fun setLanguage(@Body body: LanguageRequest): DataResponse<LanguageResponse>

    @GET("_/preferences/theme")
    suspend fun theme(): DataResponse<ThemeSettings>

    @POST("_/preferences/theme")
    suspend fun setTheme(@Body body: ThemeRequest): DataResponse<ThemeSettings>
}
