package org.telvara.android.auth

/** The app token that `_/token` grants the session: a JWT sent as `Authorization: Bearer`. */
data class TokenResponse(val token: String)
