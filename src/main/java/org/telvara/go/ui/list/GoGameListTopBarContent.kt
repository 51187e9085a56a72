package org.telvara.go.ui.list

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.android.ui.components.NotificationBell

@OptIn(ExperimentalMaterial3Api::class)
private class GoGameListTopBarContent(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onOpenNotifications: () -> Unit,
) : @Composable Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When the low two bits equal 0b0010, nothing changed, and the composer may skip
        // rebuilding the bar.
        if (changed and 0b0011 == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-224370406, changed, -1, "org.telvara.go.ui.list.GoGameListScreen.<anonymous>.<anonymous> (GoGameListScreen.kt:128)")
            }

            // open() suspends, so the menu click launches it in drawerScope instead of calling it
            // from the click handler.
            TopAppBar(
                title = ComposableSingletonsGoGameListScreen.lambda1,
                navigationIcon = {
                    IconButton(
                        onClick = {
                            drawerScope.launch {
                                // Every click starts its own coroutine, which suspends until the
                                // drawer has opened.
                                drawerState.open()
                            }
                        },
                        content = ComposableSingletonsGoGameListScreen.lambda2,
                    )
                },
                actions = { NotificationBell(onOpenNotifications) },
            )

            // This closes the trace section opened above, and only while tracing is active.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
