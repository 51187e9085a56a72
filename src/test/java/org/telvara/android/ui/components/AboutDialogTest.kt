/*
 * Robolectric Compose tests of the about dialog's update check against the stub server from
 * ServerRule. Each test renders the dialog, confirms the shown version, presses the update button
 * and then waits for the outcome text. The newer-version case must post a release to the stub
 * before the check runs.
 */
package org.telvara.android.ui.components

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
class AboutDialogTest {
    @get:Rule val server = ServerRule()
    @get:Rule val compose = createAppComposeRule()

    private fun check() {
        compose.setContent { AboutDialog(onDismiss = {}) }
        compose.onNodeWithText("Version 1.0").assertExists()
        compose.onNodeWithText("Check for updates").performClick()
    }

    @Test
    fun saysUpToDateWhenTheServerHasThisVersion() {
        check()
        // With no release posted in this test, the dialog reports the current version. The wait
        // allows up to 30 seconds for the network round trip.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("You have the latest version.").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun offersANewerVersion() {
        val release = Request.Builder().url("${server.stub.url}/_/update")
            .post("""{"version":"1.10"}""".toRequestBody("application/json".toMediaType())).build()
        // execute() is synchronous and close() releases the response, so the stub holds the
        // release before check() presses the button.
        server.okHttp.newCall(release).execute().close()
        check()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Download version 1.10").fetchSemanticsNodes().isNotEmpty() }
    }
}
