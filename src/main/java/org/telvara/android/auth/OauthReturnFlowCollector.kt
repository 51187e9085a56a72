/*
 * Turns each stored Preferences snapshot into a (code, error) pair for the downstream collector.
 * Absent keys read as null, so a snapshot without them emits (null, null).
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class OauthReturnFlowCollector(private val downstream: FlowCollector<Pair<String?, String?>>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            Pair(
                value[SessionManager.KEY_OAUTH_RETURN_CODE],
                value[SessionManager.KEY_OAUTH_RETURN_ERROR],
            )
        )
    }
}
