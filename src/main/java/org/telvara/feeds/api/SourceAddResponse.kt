/*
 * Holds a required Source plus an optional integer that Gson's SerializedName maps to the JSON key
 * suggested_credibility.
 */
package org.telvara.feeds.api

import com.google.gson.annotations.SerializedName
import org.telvara.feeds.model.Source

data class SourceAddResponse(
    val source: Source,
    @SerializedName("suggested_credibility")
    val suggestedCredibility: Int? = null,
)
