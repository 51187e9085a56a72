package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

// Stores the token under a per-app key and records the app name in the token index.
internal fun MutablePreferences.saveToken(app: String, jwt: String) {
    // One key per app, e.g. app "chat" gives "token_chat"; saving again overwrites it.
    val tokenKey = stringPreferencesKey("token_$app")
    this[tokenKey] = jwt
    // The stored set is copied before adding, and a missing index starts empty. Re-saving an app
    // adds no duplicate.
    val names = this[SessionManager.KEY_TOKEN_NAMES]?.toMutableSet() ?: mutableSetOf<String>()
    names.add(app)
    this[SessionManager.KEY_TOKEN_NAMES] = names
}
