package org.telvara.android.auth

/**
 * Client for the step-up (MFA) verification steps of a login.
 */
interface StepUpClient {
    /** Available step-up method tokens. */
    suspend fun methods(): List<String>

    /** Sends an e-mail verification code. */
    suspend fun send()

    /** Verifies an e-mailed code. */
    suspend fun verifyEmail(code: String): StepUpResult

    /** Verifies a TOTP code. */
    suspend fun verifyTotp(code: String): StepUpResult

    /** Runs a passkey assertion. */
    suspend fun passkey(): StepUpResult

    /** Starts an OAuth step with the given provider and returns the provider auth URL. */
    suspend fun oauthBegin(provider: String): String

    /** Polls the result of a started OAuth step. */
    suspend fun oauthPoll(): StepUpResult

    /** Available OAuth provider ids. */
    suspend fun oauthProviders(): List<String>
}
