package org.telvara.android.auth

import okhttp3.Cookie

/** Saves the value of the session cookie received in a response. */
internal suspend fun SessionManager.saveFromResponse(sessionCookie: Cookie) {
    // Only the cookie value is kept. Name, expiry and other attributes are dropped.
    saveSession(sessionCookie.value)
}
