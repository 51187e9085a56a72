/*
 * Lifecycle states that GameWebSocketController reports through its status flow.
 */
package org.telvara.android.ws

enum class GameWsStatus { CONNECTING, CONNECTED, DISCONNECTED }
