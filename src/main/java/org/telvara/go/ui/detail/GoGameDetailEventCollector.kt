package org.telvara.go.ui.detail

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector
import org.telvara.go.navigation.GoApp

private class GoGameDetailEventCollector(
        private val snackbarHostState: SnackbarHostState,
        private val navController: NavController,
    ) : FlowCollector<GoGameDetailEvent> {
        override suspend fun emit(value: GoGameDetailEvent) {
            // showSnackbar suspends until the toast is dismissed, so later events wait behind it.
            when (value) {
                is GoGameDetailEvent.Toast -> snackbarHostState.showSnackbar(value.message)
                is GoGameDetailEvent.OpenGame -> {
                    // popUpTo("go") drops screens above "go", so opened games don't pile up.
                    navController.navigate(GoApp.gameDetail(value.gameId)) { popUpTo("go") }
                }
                is GoGameDetailEvent.NavigateBack -> navController.popBackStack()
            }
        }
    }
