package org.telvara.go.ui.list

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.go.navigation.GoApp

private class GoGameListEventCollector<T>(
    private val snackbarHostState: SnackbarHostState,
    private val navController: NavController,
) : FlowCollector<GoGameListEvent> {
    /**
     * Events are handled one at a time. showSnackbar suspends until the snackbar is dismissed, so
     * later events wait behind it.
     */
    override suspend fun emit(event: GoGameListEvent) {
        when (event) {
            is GoGameListEvent.Toast -> snackbarHostState.showSnackbar(event.message)
            is GoGameListEvent.OpenGame -> navController.navigate(
                GoApp.gameDetail(event.gameId)
            )
        }
    }
}
