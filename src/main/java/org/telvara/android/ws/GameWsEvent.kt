package org.telvara.android.ws

import com.google.gson.JsonElement

/** One frame of a game's socket as sent: the chat-message fields, plus those of its typed events. */
data class GameWsFrame(
    val type: String = "",
    val body: String = "",
    val member: String = "",
    val name: String = "",
    val event: String = "",
    val created: Long = 0,
    val move: JsonElement? = null,
    val made: JsonElement? = null,
    val top: JsonElement? = null,
    val finished: Boolean = false,
    val skip: Boolean = false,
    val note: String = "",
    val rematchKey: String = "",
    val userId: String = "",
)

/** An event of a game's socket; the game's own payloads (move, made, top) stay JSON for the game to read. */
sealed class GameWsEvent {
    abstract val frame: GameWsFrame
    val type get() = frame.type
    val body get() = frame.body
    val member get() = frame.member
    val name get() = frame.name
    val event get() = frame.event
    val created get() = frame.created

    data class MoveForwarded(override val frame: GameWsFrame) : GameWsEvent() {
        val move get() = frame.move
        val made get() = frame.made
        val top get() = frame.top
        val finished get() = frame.finished
        val skip get() = frame.skip
    }

    data class GameEnded(override val frame: GameWsFrame) : GameWsEvent() {
        val note get() = frame.note
        val top get() = frame.top
    }

    data class RematchCreated(override val frame: GameWsFrame) : GameWsEvent() {
        val note get() = frame.note
        val rematchKey get() = frame.rematchKey
        val userId get() = frame.userId
    }

    data class GameDeleted(override val frame: GameWsFrame) : GameWsEvent()

    /** Any other frame, e.g. a chat message. */
    data class Message(override val frame: GameWsFrame) : GameWsEvent()

    companion object {
        fun of(frame: GameWsFrame): GameWsEvent = when (frame.type) {
            MOVE -> MoveForwarded(frame)
            ENDED -> GameEnded(frame)
            REMATCH -> RematchCreated(frame)
            DELETED -> GameDeleted(frame)
            else -> Message(frame)
        }

        const val MOVE = "move"
        const val ENDED = "ended"
        const val REMATCH = "rematch"
        const val DELETED = "deleted"
    }
}
