package org.telvara.android.auth

/**
 * The outcome of one step-up verification step: an optional [token] and the
 * methods still [remaining], if any.
 */
data class StepUpResult(
    val token: String? = null,
    val remaining: List<String>? = null,
)
