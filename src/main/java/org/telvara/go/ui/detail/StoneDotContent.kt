package org.telvara.go.ui.detail

import androidx.compose.runtime.Composable
import org.telvara.android.ui.components.GameHeaderStoneDot
import org.telvara.android.ui.components.StoneColor

/**
 * Draws only the header dot for storeColor.
 */
private class StoneDotContent(private val storeColor: StoneColor) {
                    @Composable
                    operator fun invoke() { GameHeaderStoneDot(storeColor) }
                }
