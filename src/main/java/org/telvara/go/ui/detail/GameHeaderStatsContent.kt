/*
 * Fills a game header row with stat entries: the player's own stone colour and, only while the
 * game is active, the capture counts for black and white. Each entry is drawn through the shared
 * GameHeaderStat row extension, with GoDetailColorIcon supplying the stone icon.
 */
package org.telvara.go.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.android.ui.components.GameHeaderStat
import org.telvara.android.ui.components.StoneColor
import org.telvara.go.R
import org.telvara.go.engine.Stone
import org.telvara.go.model.Game

internal class GameHeaderStatsContent(
    private val myColor: Stone,
    private val isActive: Boolean,
    private val game: Game,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Any myColor other than Stone.BLACK is shown with both the white label and the white
        // icon, so the text and the icon always agree.
        rowScope.GameHeaderStat(
                        value = if (myColor == Stone.BLACK) {
                            stringResource(R.string.go_color_black)
                        } else {
                            stringResource(R.string.go_color_white)
                        },
                        icon = {
                            GoDetailColorIcon(
                                color = if (myColor == Stone.BLACK) {
                                    StoneColor.BLACK
                                } else {
                                    StoneColor.WHITE
                                },
                            )
                        },
                        mobileOnly = true,
                    )
                    // Finished games show no capture counts. The numbers come straight from the
                    // game model as integers turned into text, each with its own content
                    // description for accessibility services.
                    if (isActive) {
                        rowScope.GameHeaderStat(
                            value = game.capturesBlack.toString(),
                            icon = { GoDetailColorIcon(color = StoneColor.BLACK) },
                            contentDescription = stringResource(R.string.go_captures_black_sr),
                        )
                        // White's count follows black's, so an active game's row reads: own
                        // colour, black captures, white captures.
                        rowScope.GameHeaderStat(
                            value = game.capturesWhite.toString(),
                            icon = { GoDetailColorIcon(color = StoneColor.WHITE) },
                            contentDescription = stringResource(R.string.go_captures_white_sr),
                        )
                    }
    }
}
