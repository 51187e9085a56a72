package org.telvara.market.lib

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import org.telvara.android.auth.SessionManager

/** For photo addresses outside a view model (cards, thumbnails): the server the user is on. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface PhotoUrlEntryPoint {
    fun sessionManager(): SessionManager
}

/** A market photo's thumbnail on [serverUrl]. */
fun photoUrl(serverUrl: String, photoId: String): String = "$serverUrl/market/-/photo/$photoId/thumbnail"
