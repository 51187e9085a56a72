package org.telvara.go.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import org.telvara.android.ui.components.NotificationBell

private class TopBarActions(
                private val onOpenNotifications: () -> Unit,
            ) {
                @Composable
                operator fun RowScope.invoke() {
                    NotificationBell(onClick = onOpenNotifications)
                }
            }
