/*
 * Removes both stored OAuth link results, the provider and the error, together.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearOAuthLinkReturn() {
    remove(SessionManager.KEY_OAUTH_LINK_PROVIDER)
    remove(SessionManager.KEY_OAUTH_LINK_ERROR)
}
