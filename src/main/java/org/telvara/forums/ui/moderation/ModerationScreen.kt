/*
 * Shows a forum's moderation tools in five tabs: queue, reports, log, restrictions and a settings
 * form. A local index picks one LazyListScope builder for the current tab. Each builder reads the
 * same ModerationUiState snapshot and sends actions such as approve, remove, resolve, restrict or
 * save straight to ModerationViewModel, and the results come back through uiState. One error line
 * above the list is shared by every tab. The settings tab edits a local copy of the saved settings
 * and writes it back only when Save is pressed.
 */
package org.telvara.forums.ui.moderation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import org.telvara.android.api.userMessage
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.i18n.formatRelativeTime
import org.telvara.forums.R
import org.telvara.forums.api.ModerationSettings

/** A forum's moderation: queue, reports, log, restrictions, and pre-moderation with rate limits. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModerationScreen(onBack: () -> Unit, viewModel: ModerationViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    // Index 0 to 4, in the same order as the title list and the when below; reordering one without
    // the other shows the wrong content under a tab.
    val tab = remember { mutableStateOf(0) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.forums_moderation_title)) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            ScrollableTabRow(selectedTabIndex = tab.value) {
                listOf(
                    R.string.forums_moderation_tab_queue, R.string.forums_moderation_tab_reports, R.string.forums_moderation_tab_log,
                    R.string.forums_moderation_tab_restrictions, R.string.forums_moderation_settings,
                ).forEachIndexed { i, title -> Tab(selected = tab.value == i, onClick = { tab.value = i }, text = { Text(stringResource(title)) }) }
            }
            // The error is drawn above whichever tab is selected, so a failure in one tab stays
            // visible after switching.
            uiState.value.error?.let { Text(it.userMessage(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                when (tab.value) {
                    0 -> queue(viewModel, uiState.value)
                    1 -> reports(viewModel, uiState.value)
                    2 -> log(uiState.value)
                    3 -> restrictions(viewModel, uiState.value)
                    else -> item { SettingsTab(viewModel, uiState.value.settings) }
                }
            }
        }
    }
}

/**
 * text is a string resource id, not literal text.
 */
private fun LazyListScope.empty(text: Int) = item { Text(stringResource(text), Modifier.padding(vertical = 16.dp)) }

private fun LazyListScope.queue(viewModel: ModerationViewModel, s: ModerationUiState) {
    val q = s.queue
    // The empty message shows only when both lists are empty. Each header shows only for a
    // non-empty list, so 2 posts and 0 comments give the posts header and 2 rows with no comment
    // header.
    if (q.posts.isEmpty() && q.comments.isEmpty()) empty(R.string.forums_moderation_queue_empty)
    if (q.posts.isNotEmpty()) item { Text(stringResource(R.string.forums_moderation_pending_posts), style = MaterialTheme.typography.titleSmall) }
    // Keys are prefixed "p" and "c" so a post and a comment with the same id do not collide in one
    // LazyColumn.
    items(q.posts, key = { "p" + it.id }) { post ->
        ListItem(
            headlineContent = { Text(post.title) },
            supportingContent = { Text(post.name) },
            trailingContent = {
                Row {
                    // Posts are moderated by id alone, while comments below pass the whole comment
                    // with an action string.
                    TextButton(onClick = { viewModel.approve(post.id) }) { Text(stringResource(R.string.forums_post_approve)) }
                    TextButton(onClick = { viewModel.remove(post.id) }) { Text(stringResource(R.string.forums_post_remove)) }
                }
            },
        )
    }
    if (q.comments.isNotEmpty()) item { Text(stringResource(R.string.forums_moderation_pending_comments), style = MaterialTheme.typography.titleSmall) }
    items(q.comments, key = { "c" + it.id }) { comment ->
        ListItem(
            headlineContent = { Text(comment.body) },
            supportingContent = { Text(comment.name) },
            trailingContent = {
                Row {
                    // The same call serves both buttons, which differ only in the action string
                    // "approve" or "remove".
                    TextButton(onClick = { viewModel.moderateComment(comment, "approve") }) { Text(stringResource(R.string.forums_comment_approve)) }
                    TextButton(onClick = { viewModel.moderateComment(comment, "remove") }) { Text(stringResource(R.string.forums_comment_remove)) }
                }
            },
        )
    }
}

private fun LazyListScope.reports(viewModel: ModerationViewModel, s: ModerationUiState) {
    item {
        Row {
            // Each chip is selected when reportStatus equals its status string, and tapping it
            // asks the view model for reports in that status.
            listOf("pending" to R.string.forums_moderation_reports_pending, "resolved" to R.string.forums_moderation_reports_resolved, "all" to R.string.forums_moderation_reports_all)
                .forEach { (status, text) ->
                    FilterChip(s.reportStatus == status, { viewModel.showReports(status) }, { Text(stringResource(text)) }, Modifier.padding(end = 8.dp))
                }
        }
    }
    if (s.reports.isEmpty()) empty(R.string.forums_moderation_reports_empty)
    items(s.reports, key = { it.id }) { report ->
        ListItem(
            headlineContent = { Text(stringResource(R.string.forums_moderation_report_meta, report.reason, report.target)) },
            supportingContent = { Text(report.details.ifBlank { report.status }) },
            trailingContent = {
                if (report.status == "pending") {
                    Row {
                        TextButton(onClick = { viewModel.resolveReport(report.id, "removed") }) { Text(stringResource(R.string.forums_moderation_report_acted)) }
                        TextButton(onClick = { viewModel.resolveReport(report.id, "dismissed") }) { Text(stringResource(R.string.forums_moderation_report_dismiss)) }
                    }
                }
            },
        )
    }
}

private fun LazyListScope.log(s: ModerationUiState) {
    if (s.log.isEmpty()) empty(R.string.forums_moderation_log_empty)
    items(s.log, key = { it.id }) { entry ->
        ListItem(
            headlineContent = { Text(stringResource(R.string.forums_moderation_log_meta, entry.moderator, entry.action, entry.target)) },
            supportingContent = { Text(LocalFormat.current.formatRelativeTime(entry.created)) },
        )
    }
}

private fun LazyListScope.restrictions(viewModel: ModerationViewModel, s: ModerationUiState) {
    if (s.restrictions.isEmpty()) empty(R.string.forums_moderation_restrictions_empty)
    // Rows are keyed by user, so each user must appear at most once in restrictions.
    items(s.restrictions, key = { it.user }) { r ->
        ListItem(
            headlineContent = { Text(r.name.ifBlank { r.user }) },
            supportingContent = {
                Text(
                    r.type + " · " + if (r.expires == 0L) stringResource(R.string.forums_moderation_restriction_permanent)
                    else stringResource(R.string.forums_moderation_restriction_expires, LocalFormat.current.formatRelativeTime(r.expires)),
                )
            },
            trailingContent = { TextButton(onClick = { viewModel.removeRestriction(r.user) }) { Text(stringResource(R.string.forums_moderation_restriction_remove)) } },
        )
    }
    // The add form is the last item of the tab, after the restriction rows or the empty message.
    item {
        val user = rememberTextFieldState()
        val seconds = rememberTextFieldState()
        // New restrictions default to "muted" until another chip is chosen.
        val type = remember { mutableStateOf("muted") }
        Column {
            OutlinedTextField(state = user, label = { Text(stringResource(R.string.forums_moderation_restriction_user)) }, modifier = Modifier.fillMaxWidth())
            Row {
                listOf("muted" to R.string.forums_moderation_restriction_type_muted, "banned" to R.string.forums_moderation_restriction_type_banned, "shadowban" to R.string.forums_moderation_restriction_type_shadowban)
                    .forEach { (t, text) -> FilterChip(type.value == t, { type.value = t }, { Text(stringResource(text)) }, Modifier.padding(end = 8.dp)) }
            }
            OutlinedTextField(state = seconds, label = { Text(stringResource(R.string.forums_moderation_restriction_duration_seconds)) }, modifier = Modifier.fillMaxWidth())
            // The duration goes over as raw text and the view model parses it. The button is
            // enabled only when the user field is not blank; the duration may still be empty.
            TextButton(onClick = { viewModel.addRestriction(user.text.toString(), type.value, seconds.text.toString()) }, enabled = user.text.isNotBlank()) {
                Text(stringResource(R.string.forums_moderation_restriction_add))
            }
        }
    }
}

@Composable
private fun SettingsTab(viewModel: ModerationViewModel, saved: ModerationSettings) {
    // edit starts as the saved settings, and LaunchedEffect replaces it whenever saved changes, so
    // a reload discards unsaved edits.
    val edit = remember { mutableStateOf(saved) }
    LaunchedEffect(saved) { edit.value = saved }
    val s = edit.value
    @Composable
    fun check(text: Int, value: Boolean, set: (Boolean) -> ModerationSettings) = Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(value, { edit.value = set(it) })
        Text(stringResource(text))
    }
    @Composable
    fun number(text: Int, value: Int, set: (Int) -> ModerationSettings) = OutlinedTextField(
        value = value.toString(),
        onValueChange = { v -> edit.value = set(v.filter(Char::isDigit).take(6).toIntOrNull() ?: 0) },
        label = { Text(stringResource(text)) },
        modifier = Modifier.fillMaxWidth(),
    )
    Column {
        Text(stringResource(R.string.forums_moderation_section_premoderation), style = MaterialTheme.typography.titleSmall)
        check(R.string.forums_moderation_require_posts, s.requirePosts) { s.copy(requirePosts = it) }
        check(R.string.forums_moderation_require_comments, s.requireComments) { s.copy(requireComments = it) }
        check(R.string.forums_moderation_require_new_users, s.requireNewUsers) { s.copy(requireNewUsers = it) }
        number(R.string.forums_moderation_new_user_days, s.newUserDays) { s.copy(newUserDays = it) }
        Text(stringResource(R.string.forums_moderation_section_ratelimiting), style = MaterialTheme.typography.titleSmall)
        number(R.string.forums_moderation_post_limit, s.postLimit) { s.copy(postLimit = it) }
        number(R.string.forums_moderation_comment_limit, s.commentLimit) { s.copy(commentLimit = it) }
        number(R.string.forums_moderation_limit_window, s.limitWindow) { s.copy(limitWindow = it) }
        // Only this button sends edit.value; leaving the tab without saving keeps the server
        // settings unchanged.
        TextButton(onClick = { viewModel.saveSettings(edit.value) }) { Text(stringResource(R.string.forums_settings_save)) }
    }
}
