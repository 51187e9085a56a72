/*
 * Records the OAuth return code and error, each stored when present and removed when null.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setOAuthReturn(code: String?, error: String?) {
    // Removing on null keeps a code or error from an earlier return from being read as the new
    // result.
    if (code != null) this[SessionManager.KEY_OAUTH_RETURN_CODE] = code else remove(SessionManager.KEY_OAUTH_RETURN_CODE)
    if (error != null) this[SessionManager.KEY_OAUTH_RETURN_ERROR] = error else remove(SessionManager.KEY_OAUTH_RETURN_ERROR)
}
