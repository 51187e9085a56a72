/*
 * Writes the session cookie string, overwriting any previously stored session value.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveSession(cookie: String) {
    this[SessionManager.KEY_SESSION_COOKIE] = cookie
}
