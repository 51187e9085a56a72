/*
 * Builds the chat app's navigation graph. It starts at a router screen that resolves which chat to
 * show and is then removed from the back stack. Every chat is opened through openChat, which keeps
 * the chat list as the single entry beneath it. The with route creates a direct chat with one
 * friend, then leaves as soon as the chat exists or the creation fails.
 */
package org.telvara.chat.ui.router

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.telvara.chat.ui.chat.ChatScreen
import org.telvara.chat.ui.chatlist.ChatListScreen
import org.telvara.chat.ui.newchat.NewChatScreen
import org.telvara.chat.ui.newchat.NewChatViewModel
import org.telvara.chat.ui.settings.ChatSettingsScreen

/**
 * The chat app: the last viewed chat (else the list), a chat, a new chat, a chat's settings;
 * given a [friend] (the `mochi://chat/with` link), the direct chat with them.
 */
@Composable
fun ChatApp(onOpenNotifications: () -> Unit, onLogout: () -> Unit, friend: String? = null) {
    val nav = rememberNavController()
    // popUpTo("chats") keeps the list but drops whatever sits above it: from the stack chats,
    // chat/a, opening b gives chats, chat/b.
    val openChat: (String) -> Unit = { id -> nav.navigate("chat/$id") { popUpTo("chats") } }
    NavHost(nav, startDestination = "router") {
        composable("router") {
            // The chat list first replaces the router. After that, a friend link wins over the
            // resolved id, and an empty id leaves the user on the list.
            ChatRouter(onResolve = { id ->
                nav.navigate("chats") { popUpTo("router") { inclusive = true } }
                if (friend != null) nav.navigate("with/$friend") else if (id.isNotEmpty()) openChat(id)
            })
        }
        composable("chats") {
            ChatListScreen(onChatClick = openChat, onNewChat = { nav.navigate("new") }, onLogout = onLogout)
        }
        composable("chat/{chatId}") { entry ->
            ChatScreen(
                chatId = entry.arguments?.getString("chatId").orEmpty(),
                onSelectChat = openChat,
                onNewChat = { nav.navigate("new") },
                onSettings = { nav.navigate("settings/$it") },
                onOpenNotifications = onOpenNotifications,
                onLogout = onLogout,
            )
        }
        composable("new") {
            NewChatScreen(onCreated = openChat, onBack = { nav.popBackStack() })
        }
        composable("settings/{chatId}") {
            ChatSettingsScreen(onBack = { nav.popBackStack() }, onDeleted = { nav.popBackStack("chats", inclusive = false) })
        }
        composable("with/{friend}") { entry ->
            val viewModel: NewChatViewModel = hiltViewModel()
            val state by viewModel.uiState.collectAsState()
            // A blank name with one member asks for a direct chat; a missing argument becomes an
            // empty id.
            LaunchedEffect(Unit) { viewModel.create("", listOf(entry.arguments?.getString("friend").orEmpty())) }
            // Keyed on both fields, so it reacts to success or failure; on failure the user lands
            // on the new-chat screen above the list.
            LaunchedEffect(state.created, state.error) {
                state.created?.let { openChat(it.fingerprint.ifEmpty { it.id }) }
                if (state.error != null) nav.navigate("new") { popUpTo("chats") }
            }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }
    }
}
