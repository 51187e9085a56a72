package org.telvara.android.auth

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import org.telvara.android.api.MochiError
import javax.inject.Inject

/**
 * Stand-in for the platform credential service (Credential Manager), which this build lacks: it
 * reports that no passkey can be used on this device.
 */
class PasskeyManager @Inject constructor(@ApplicationContext context: Context) {
    /** Signs in with a passkey for the session's server. */
    suspend fun signIn(): Nothing = throw MochiError.Unexpected("Passkeys aren't available on this device.")

    /** Creates a passkey from the server's creation options. */
    suspend fun register(options: Map<String, Any>): Nothing = signIn()
}
