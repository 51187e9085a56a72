package org.telvara.android.places

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import javax.inject.Inject

/** Place search on a Nominatim server, whose address is the system property [URL_PROPERTY]. */
class NominatimService @Inject constructor(@NominatimClient private val client: OkHttpClient) {
    suspend fun search(query: String): List<NominatimPlace> = withContext(Dispatchers.IO) {
        val url = (System.getProperty(URL_PROPERTY) ?: DEFAULT_URL).toHttpUrl().newBuilder()
            .addPathSegment("search")
            .addQueryParameter("q", query)
            .addQueryParameter("format", "jsonv2")
            .build()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code}" }
            Gson().fromJson(response.body.string(), PLACES)
        }
    }

    companion object {
        const val URL_PROPERTY = "telvara.nominatim.url"

        /** The stand-in's place search on this machine, as the start command runs it. */
        const val DEFAULT_URL = "http://127.0.0.1:8080/_/places"

        private val PLACES = object : TypeToken<List<NominatimPlace>>() {}.type
    }
}
