/*
 * Removes the stored OAuth return code and error, leaving other keys untouched.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearOAuthReturn() {
    remove(SessionManager.KEY_OAUTH_RETURN_CODE)
    remove(SessionManager.KEY_OAUTH_RETURN_ERROR)
}
