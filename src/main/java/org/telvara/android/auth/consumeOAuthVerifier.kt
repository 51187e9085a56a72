/*
 * Drops the stored OAuth verifier, so later reads of that key find nothing.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.consumeOAuthVerifier() {
    remove(SessionManager.KEY_OAUTH_VERIFIER)
}
