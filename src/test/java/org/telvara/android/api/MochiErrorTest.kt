/*
 * Checks how an HTTP failure becomes a MochiError and its user message, given a status code and a
 * raw body.
 */
package org.telvara.android.api

import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class MochiErrorTest {
    /**
     * Builds a retrofit HttpException carrying the given status and body, as a failed call would
     * throw it.
     */
    private fun failed(code: Int, body: String) = HttpException(Response.error<Unit>(code, body.toResponseBody())).toMochiError()

    @Test
    fun httpFailureTakesTheServersWordsElseTheStatussKind() {
        failed(400, """{"error":"Your opponent still has time"}""").let {
            assertTrue(it is MochiError.RequestFailed)
            assertEquals("Your opponent still has time", it.userMessage())
        }
        failed(404, """{"error":"Wiki not found"}""").let {
            assertTrue(it is MochiError.NotFoundError)
            assertEquals("Wiki not found", it.userMessage())
        }
        // A body that is not in the JSON error shape falls back to the generic message for its
        // status.
        assertEquals("The request failed.", failed(400, "Bad Request").userMessage())
        assertTrue(failed(401, """{"error":"Not signed in"}""") is MochiError.AuthenticationRequired)
        // For 502 the server's own words are not shown, and the generic server message is expected
        // instead.
        assertEquals("The server had a problem. Try again later.", failed(502, """{"error":"Bad gateway"}""").userMessage())
    }
}
