package org.telvara.words.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.telvara.android.ui.components.GameChatMessage
import org.telvara.words.R

@Composable
private fun WordsMoveRow(
    message: GameChatMessage,
    isOwnMove: Boolean,
) {
    // Own moves leave out the player name; other players' moves take it as the first format
    // argument and the body as the second.
    val text = if (isOwnMove) {
        stringResource(R.string.words_detail_chat_you_played, message.body)
    } else {
        stringResource(R.string.words_detail_chat_player_played, message.name, message.body)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp),
        )
    }
}

@Composable
private fun WordsSystemRow(message: GameChatMessage) {
    // Only the "resign" event is rendered from a localized template with the player's name; any
    // other event, including null, shows the raw body text.
    val text = when (message.event) {
        "resign" -> stringResource(org.telvara.android.R.string.game_system_resign, message.name)
        else -> message.body
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // The alpha is 0.6 here, so system rows look fainter than move rows, which use 0.7.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp),
        )
    }
}
