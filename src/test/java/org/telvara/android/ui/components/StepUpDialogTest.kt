/*
 * Exercises the step-up dialog with a fake client. One test enters a wrong e-mail code and then
 * the right one. Another signs in through a provider that hands a remaining authenticator step
 * back to the dialog. A third enters an authenticator code directly. open() renders the dialog and
 * returns a reader for the token passed to onVerified.
 */
package org.telvara.android.ui.components

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.android.auth.StepUpClient
import org.telvara.android.auth.StepUpResult
import org.telvara.testing.createAppComposeRule

@RunWith(RobolectricTestRunner::class)
class StepUpDialogTest {
    @get:Rule val compose = createAppComposeRule()

    /** Test double: mails "123456" on send; the authenticator shows "654321". */
    private class FakeClient : StepUpClient {
        var mailed: String? = null
        override suspend fun methods() = listOf("email", "totp")
        override suspend fun send() { mailed = "123456" }
        // A token comes back only when the code equals the last mailed one. Before send() runs,
        // mailed is null, so no code matches.
        override suspend fun verifyEmail(code: String) = StepUpResult(token = "t-mail".takeIf { code == mailed })
        override suspend fun verifyTotp(code: String) = StepUpResult(token = "t-totp".takeIf { code == "654321" })
        override suspend fun passkey() = StepUpResult()
        override suspend fun oauthBegin(provider: String) = ""
        override suspend fun oauthPoll() = StepUpResult()
        override suspend fun oauthProviders() = emptyList<String>()
    }

    /**
     * token is a captured local that onVerified writes. The returned lambda reads its current
     * value, so tests call it again after each action instead of keeping the first result.
     */
    private fun open(client: StepUpClient): () -> String? {
        var token: String? = null
        compose.setContent { StepUpDialog(client, onVerified = { token = it }, onDismiss = {}) }
        return { token }
    }

    @Test
    fun wrongEmailCodeShowsTheErrorAndTheRightOneVerifies() {
        val client = FakeClient()
        val token = open(client)
        // Choosing e-mail has the fake's send() store the code. The test reads that code back from
        // client.mailed below.
        compose.onNodeWithText("Send a code by e-mail").performClick()
        compose.onNodeWithTag("stepup_email_code").performTextInput("000000")
        compose.onNodeWithText("Verify").performClick()
        compose.onNodeWithText("That code is not right. Check it and try again.").assertExists()
        assertNull(token())
        // mailed!! holds what send() stored, which is the only code the fake accepts.
        compose.onNodeWithTag("stepup_email_code").performTextReplacement(client.mailed!!)
        compose.onNodeWithText("Verify").performClick()
        compose.waitForIdle()
        assertEquals("t-mail", token())
    }

    /** A provider step that leaves the authenticator to do offers it, and its code then verifies. */
    @Test
    fun providerStepLeavingMethodsOffersThem() {
        // Delegation keeps FakeClient's code checks and overrides only the provider flow. That
        // flow offers one method and one provider, and its poll returns a remaining totp step
        // instead of a token.
        val token = open(object : StepUpClient by FakeClient() {
            override suspend fun methods() = listOf("oauth")
            override suspend fun oauthProviders() = listOf("github")
            override suspend fun oauthPoll() = StepUpResult(remaining = listOf("totp"))
        })
        compose.onNodeWithText("Continue with Github").performClick()
        // Advances the test clock past any delays in the provider flow. The test then waits up to
        // 5 seconds of real time for the authenticator field.
        compose.mainClock.advanceTimeBy(2_000)
        compose.waitUntil(5_000) { compose.onAllNodesWithTag("stepup_totp_code").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("stepup_totp_code").performTextInput("654321")
        compose.onNodeWithText("Verify").performClick()
        compose.waitForIdle()
        assertEquals("t-totp", token())
    }

    @Test
    fun authenticatorCodeVerifies() {
        val token = open(FakeClient())
        // With both methods offered, the authenticator field is present without any earlier
        // choice.
        compose.onNodeWithTag("stepup_totp_code").performTextInput("654321")
        compose.onNodeWithText("Verify").performClick()
        compose.waitForIdle()
        assertEquals("t-totp", token())
    }
}
