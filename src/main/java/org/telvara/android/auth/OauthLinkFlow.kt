package org.telvara.android.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps stored preferences to the pending OAuth link (provider, error) pair. */
class OauthLinkFlow(private val upstream: Flow<Preferences>) : Flow<Pair<String?, String?>> {
    /**
     * Cold flow: each collect re-collects upstream and maps every Preferences snapshot to one
     * pair.
     */
    override suspend fun collect(collector: FlowCollector<Pair<String?, String?>>) {
        upstream.collect(OauthLinkFlowCollector(collector))
    }
}
