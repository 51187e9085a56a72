package org.telvara.chat.ui.router

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.telvara.chat.ui.chat.ChatScreen
import org.telvara.chat.ui.chatlist.ChatListScreen
import org.telvara.chat.ui.newchat.NewChatScreen
import org.telvara.chat.ui.settings.ChatSettingsScreen

/** The chat app: the last viewed chat (else the list), a chat, a new chat, a chat's settings. */
@Composable
fun ChatApp(onOpenNotifications: () -> Unit, onLogout: () -> Unit) {
    val nav = rememberNavController()
    val openChat: (String) -> Unit = { id -> nav.navigate("chat/$id") { popUpTo("chats") } }
    NavHost(nav, startDestination = "router") {
        composable("router") {
            ChatRouter(onResolve = { id ->
                nav.navigate("chats") { popUpTo("router") { inclusive = true } }
                if (id.isNotEmpty()) openChat(id)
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
    }
}
