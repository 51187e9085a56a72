/*
 * Builds the top-level settings menu as one scrolling list of rows, where each row only forwards a
 * tap to a callback supplied by the caller. The screen keeps no state and does no navigation
 * itself. Rows form a personal group, then a "System" group under a heading, then three document
 * links and a final sign-out row.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Every parameter is a tap handler. Only onOpenDocument takes an argument: the fixed key of the
 * document to open.
 */
@Composable
fun SettingsHomeScreen(
    onOpenAccount: () -> Unit,
    onOpenLogin: () -> Unit,
    onOpenPreferences: () -> Unit,
    onOpenDisplay: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenNotificationPrefs: () -> Unit,
    onOpenSessions: () -> Unit,
    onOpenTokens: () -> Unit,
    onOpenReplication: () -> Unit,
    onOpenSystemReplication: () -> Unit,
    onOpenSystemSettings: () -> Unit,
    onOpenSystemStatus: () -> Unit,
    onOpenSystemUsers: () -> Unit,
    onOpenInterests: () -> Unit,
    onOpenAccounts: () -> Unit,
    onOpenDomains: () -> Unit,
    onOpenDocument: (String) -> Unit,
    onOpenSystemDocuments: () -> Unit,
    onLogout: () -> Unit,
) {
  // Used only to build hint text for rows and never passed to a callback, so changing it alters
  // what is shown but not where a tap goes. For example, the Account row shows "Web:
  // /settings.panel/settings/account".
  val webPath = "/settings.panel/settings"
  // The Scaffold padding is applied to the list so the rows start below the top bar.
  Scaffold(topBar = { HomeTopBar() }) { padding ->
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(vertical = 8.dp, horizontal = 0.dp),
    ) {
      // The optional third argument is hint text built from webPath. Rows such as Login & security
      // pass no such text.
      item { SettingsRow(MochIcon.Person, "Account", "Web: $webPath/account", onClick = onOpenAccount) }
      item { SettingsRow(MochIcon.Login, "Login & security", onClick = onOpenLogin) }
      item { SettingsRow(MochIcon.Tune, "Preferences", "Web: $webPath/preferences", onClick = onOpenPreferences) }
      item { SettingsRow(MochIcon.Palette, "Display", "Web: $webPath/display", onClick = onOpenDisplay) }
      item { SettingsRow(MochIcon.Person, "Accounts", onClick = onOpenAccounts) }
      // This path adds its own "/settings" segment, giving
      // "/settings.panel/settings/settings/notifications".
      item { SettingsRow(MochIcon.NotificationsNone, "Notifications", "Web: $webPath/settings/notifications", onClick = onOpenNotifications) }
      item { SettingsRow(MochIcon.NotificationsNone, "Notification preferences", "Web: $webPath/settings/notification-preferences", onClick = onOpenNotificationPrefs) }
      item { SettingsRow(MochIcon.Key, "Tokens", onClick = onOpenTokens) }
      item { SettingsRow(MochIcon.SystemUpdateAlt, "Sessions", onClick = onOpenSessions) }
      item { SettingsRow(MochIcon.Language, "Domains", onClick = onOpenDomains) }
      item { SettingsRow(MochIcon.Sync, "Replication", onClick = onOpenReplication) }
      item { SettingsRow(MochIcon.ChatBubble, "Interests", onClick = onOpenInterests) }

      // The heading is an ordinary list item, so it scrolls with the rows below it.
      item { SectionHeading("System") }
      item { SettingsRow(MochIcon.Dns, "System status", "Web: $webPath/system/status", onClick = onOpenSystemStatus) }
      item { SettingsRow(MochIcon.Person, "System users", onClick = onOpenSystemUsers) }
      item { SettingsRow(MochIcon.Tune, "System settings", "Web: $webPath/system/settings", onClick = onOpenSystemSettings) }
      item { SettingsRow(MochIcon.Sync, "System replication", "Web: $webPath/system/replication", onClick = onOpenSystemReplication) }
      item { SettingsRow(MochIcon.AttachFile, "System documents", "Web: $webPath/system/documents", onClick = onOpenSystemDocuments) }

      // Each document row wraps onOpenDocument with a fixed key ("terms", "privacy" or "rules").
      // That key is the only way the caller can tell these rows apart.
      item { SettingsRow(MochIcon.AttachFile, "Terms of use", "Open doc: terms", onClick = { onOpenDocument("terms") }) }
      item { SettingsRow(MochIcon.AttachFile, "Privacy policy", "Open doc: privacy", onClick = { onOpenDocument("privacy") }) }
      item { SettingsRow(MochIcon.AttachFile, "Community rules", "Open doc: rules", onClick = { onOpenDocument("rules") }) }

      // Sign-out is the last item and calls onLogout directly.
      item { SettingsRow(MochIcon.Logout, "Sign out", onClick = onLogout) }
    }
  }
}
