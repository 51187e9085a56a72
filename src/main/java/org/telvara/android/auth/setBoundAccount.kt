/*
 * Records the bound account's identity and server as two string entries, overwriting any earlier
 * pair.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setBoundAccount(identity: String, server: String) {
    this[SessionManager.KEY_BOUND_IDENTITY] = identity
    this[SessionManager.KEY_BOUND_SERVER] = server
}
