/*
 * Turns any failure into one of seven MochiError kinds, each carrying a message the UI can show.
 * toMochiError sorts by exception type: an HttpException by its status code and the body's error
 * text, an I/O failure as a network error, and anything else by an "HTTP nnn" prefix in its
 * message.
 */
package org.telvara.android.api

import com.google.gson.JsonParser
import retrofit2.HttpException
import java.io.IOException

/** An error the app can show: what kind of failure, with the server's words where it gave any. */
sealed class MochiError(message: String) : Exception(message) {
    class NetworkError(message: String = "Can't reach the server. Check your connection.") : MochiError(message)
    class AuthenticationRequired(message: String = "Please sign in again.") : MochiError(message)
    class AccessDenied(message: String = "You don't have access to this.") : MochiError(message)
    class NotFoundError(message: String = "Not found.") : MochiError(message)
    class RequestFailed(message: String = "The request failed.") : MochiError(message)
    class ServerError(message: String = "The server had a problem. Try again later.") : MochiError(message)
    class Unexpected(message: String = "Something went wrong.") : MochiError(message)
}

/**
 * Matches a three-digit status at the start of a message; "HTTP 404 Not Found" gives 404.
 */
private val httpStatus = Regex("""^HTTP (\d{3})\b""")

/**
 * The server's words replace the default text only for 403, 404 and the else branch; 401 and 5xx
 * always use fixed text. For example, 409 with "Name taken" gives RequestFailed("Name taken").
 */
private fun fromStatus(code: Int, words: String? = null): MochiError = when {
    code == 401 -> MochiError.AuthenticationRequired()
    code == 403 -> words?.let { MochiError.AccessDenied(it) } ?: MochiError.AccessDenied()
    code == 404 -> words?.let { MochiError.NotFoundError(it) } ?: MochiError.NotFoundError()
    code >= 500 -> MochiError.ServerError()
    else -> words?.let { MochiError.RequestFailed(it) } ?: MochiError.RequestFailed()
}

/** The server's own words, `{"error": ...}`, in a failed reply's body. */
private fun HttpException.words(): String? =
    runCatching { JsonParser.parseString(response()?.errorBody()?.string()).asJsonObject["error"].asString }.getOrNull()

/** Maps any failure (Retrofit's HttpException, an "HTTP nnn" exception, I/O) to a [MochiError]. */
fun Exception.toMochiError(): MochiError = when (this) {
    is MochiError -> this
    is HttpException -> fromStatus(code(), words())
    is IOException -> MochiError.NetworkError()
    else -> httpStatus.find(message.orEmpty())?.let { fromStatus(it.groupValues[1].toInt()) }
        ?: MochiError.Unexpected()
}

/**
 * Falls back to fixed text when the exception's message is null.
 */
fun MochiError.userMessage(): String = message ?: "Something went wrong."

/**
 * The JVM name keeps this apart from the extension above, which would compile to the same
 * signature.
 */
@JvmName("userMessageOf")
fun userMessage(e: MochiError): String = e.userMessage()
