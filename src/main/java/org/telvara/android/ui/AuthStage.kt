package org.telvara.android.ui

import org.telvara.android.account.MochiAccount

/**
 * App-level gate that drives which top-level UI Compose renders.
 */
sealed class AuthStage {
    /** Process boot. */
    data object Booting : AuthStage()

    /** No active account / no token. */
    data object NeedsLogin : AuthStage()

    /** Several accounts and none active. Show picker. */
    data class NeedsAccountChoice(val accounts: List<MochiAccount.Snapshot>) : AuthStage()

    /** Authenticated and ready to serve the app. */
    data class Ready(
        val epoch: Long,
        // Set when the UI has to be recreated for a locale change.
        val recreateForLocale: Boolean = false,
    ) : AuthStage()

    /** Purge is scheduled but not fired — surface a reactivation prompt. */
    data class NeedsReactivation(val purge: Long) : AuthStage()

    /** Bootstrapping in progress. */
    data object Bootstrapping : AuthStage()
}
