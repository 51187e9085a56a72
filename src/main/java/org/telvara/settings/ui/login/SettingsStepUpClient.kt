/*
 * Implements StepUpClient on top of AccountApi. Each server-backed step goes through call(), which
 * rethrows any Exception as the result of toMochiError(), so callers of those steps see one error
 * type.
 */
package org.telvara.settings.ui.login

import org.telvara.android.api.toMochiError
import org.telvara.android.auth.PasskeyManager
import org.telvara.android.auth.StepUpClient
import org.telvara.android.auth.StepUpResult
import org.telvara.settings.api.AccountApi
import javax.inject.Inject

/** Step-up for the settings' sensitive actions, run by the core's StepUpDialog against the account API. */
class SettingsStepUpClient @Inject constructor(
    private val api: AccountApi,
    private val passkeyManager: PasskeyManager,
) : StepUpClient {
    /**
     * methods() and oauthProviders() each make their own stepUpMethods request and keep one field
     * of its answer.
     */
    override suspend fun methods(): List<String> = call { api.stepUpMethods().methods }

    override suspend fun send() {
        call { api.stepUpSend() }
    }

    override suspend fun verifyEmail(code: String): StepUpResult = call { api.stepUpEmail(mapOf("code" to code)).result() }

    override suspend fun verifyTotp(code: String): StepUpResult = call { api.stepUpTotp(mapOf("code" to code)).result() }

    /**
     * Not wrapped in call(), so failures from PasskeyManager pass through unchanged.
     */
    override suspend fun passkey(): StepUpResult = passkeyManager.signIn()

    override suspend fun oauthBegin(provider: String): String = call { api.stepUpOauth(mapOf("provider" to provider)).url }

    override suspend fun oauthPoll(): StepUpResult = call { api.stepUpPoll().result() }

    override suspend fun oauthProviders(): List<String> = call { api.stepUpMethods().providers }

    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw e.toMochiError()
    }
}
