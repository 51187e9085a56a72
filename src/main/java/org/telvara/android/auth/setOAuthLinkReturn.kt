/*
 * Stores the OAuth link result, with the provider and the error handled independently of each
 * other.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setOAuthLinkReturn(provider: String?, error: String?) {
    // A null argument removes its key, so a value left from an earlier return is not read again;
    // both null matches clearOAuthLinkReturn.
    if (provider != null) this[SessionManager.KEY_OAUTH_LINK_PROVIDER] = provider else remove(SessionManager.KEY_OAUTH_LINK_PROVIDER)
    if (error != null) this[SessionManager.KEY_OAUTH_LINK_ERROR] = error else remove(SessionManager.KEY_OAUTH_LINK_ERROR)
}
