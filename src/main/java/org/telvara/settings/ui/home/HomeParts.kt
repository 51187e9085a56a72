/*
 * Provides shared building blocks for the settings pages: a set of outlined Material icons, a
 * clickable list row, the hub's top bar and a section heading. SectionHeading is also used by the
 * domains page to split its lists.
 */
package org.telvara.settings.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Login
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.ChatBubble
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material.icons.outlined.SystemUpdateAlt
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.settings.R

/** The hub's row icons. */
object MochIcon {
    /**
     * Each member is an alias of a Material outlined icon. Login and Logout use the auto-mirrored
     * versions, which flip in right-to-left layouts.
     */
    val Person = Icons.Outlined.Person
    val Login = Icons.AutoMirrored.Outlined.Login
    val Tune = Icons.Outlined.Tune
    val Palette = Icons.Outlined.Palette
    val NotificationsNone = Icons.Outlined.NotificationsNone
    val Key = Icons.Outlined.Key
    val SystemUpdateAlt = Icons.Outlined.SystemUpdateAlt
    val Language = Icons.Outlined.Language
    val Sync = Icons.Outlined.Sync
    val ChatBubble = Icons.Outlined.ChatBubble
    val Dns = Icons.Outlined.Dns
    val AttachFile = Icons.Outlined.AttachFile
    val Logout = Icons.AutoMirrored.Outlined.Logout
}

@Composable
fun SettingsRow(icon: ImageVector, title: String, subtitle: String? = null, onClick: () -> Unit) {
    // A tap anywhere on the row calls onClick.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = { Icon(icon, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeTopBar() {
    TopAppBar(title = { Text(stringResource(R.string.settings_home_title)) })
}

@Composable
fun SectionHeading(title: String) {
    // Uses titleSmall in the primary colour, with more space above than below, which visually
    // joins the heading to the rows under it.
    Text(
        title,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}
