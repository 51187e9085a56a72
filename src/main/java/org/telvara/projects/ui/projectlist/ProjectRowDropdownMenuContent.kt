/*
 * Builds the overflow-menu entries for one project row in Compose. The first entry is always shown
 * and pins a launcher shortcut for the project; the second appears only when unsubscribing is
 * allowed and hands off to a confirmation step. Both entries close the menu through the shared
 * showMenu state, and the unsubscribe entry also raises showUnsubscribeConfirm.
 */
package org.telvara.projects.ui.projectlist

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import org.telvara.projects.model.Project

/**
 * Items of a project row's overflow menu: pin a home screen shortcut and, when allowed, unsubscribe.
 */
internal class ProjectRowDropdownMenuContent(
    private val projectId: String,
    private val context: Context,
    private val project: Project,
    private val canUnsubscribe: Boolean,
    private val showMenu: MutableState<Boolean>,
    private val unsubscribeLabel: String,
    private val showUnsubscribeConfirm: MutableState<Boolean>,
) {
    @Composable
    fun invoke(dropdownScope: ColumnScope) {
        // The click lambda is remembered against projectId, context and project, so a row showing
        // a different project gets a fresh lambda.
        DropdownMenuItem(
            onClick = remember(projectId, context, project) {
                {
                    pinProjectShortcut(projectId, context, project, showMenu)
                }
            },
            text = { Text("Add to home screen") },
            leadingIcon = { Icon(Icons.Default.Home, contentDescription = null) },
        )
        if (canUnsubscribe) {
            DropdownMenuItem(
                onClick = remember {
                    {
                        // The menu closes first, and then the confirmation flag is set.
                        showMenu.value = false
                        showUnsubscribeConfirm.value = true
                    }
                },
                text = { Text(unsubscribeLabel) },
                leadingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
            )
        }
    }

    private fun pinProjectShortcut(
        projectId: String,
        context: Context,
        project: Project,
        showMenu: MutableState<Boolean>,
    ) {
        showMenu.value = false
        // For projectId "abc" the URI is "mochi:/abc", and setPackage limits the intent to this
        // app. CLEAR_TASK with NEW_TASK makes a launch from the home screen start a fresh task.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mochi:/$projectId")).apply {
            setPackage(context.packageName)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("app", "projects")
        }
        // The shortcut id is derived from the project, e.g. "project_abc", so pinning the same
        // project again reuses that id.
        val shortcut = ShortcutInfoCompat.Builder(context, "project_$projectId")
            .setShortLabel(project.name)
            .setLongLabel(project.name)
            .setIcon(IconCompat.createWithResource(context, org.telvara.projects.R.mipmap.ic_projects))
            .setIntent(intent)
            .build()
        // With no callback intent, the app gets no notice of whether the user accepted the pin
        // request.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)
    }
}
