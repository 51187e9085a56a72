/*
 * Stores the OAuth verifier string, replacing any verifier already saved under that key.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveOAuthVerifier(verifier: String) {
    this[SessionManager.KEY_OAUTH_VERIFIER] = verifier
}
