/*
 * Shows the installed version and, on request, asks the stored server's _/update endpoint for the
 * latest build, offering a download link only when that build's version compares higher.
 * UpdateCheckState decides which control and message show. The check button sets CHECKING, and its
 * coroutine then sets newer and a result state. A failed attempt to open the download sets
 * DOWNLOAD_FAILED. fetchUpdate does the blocking request on the IO dispatcher and throws on any
 * problem, and compareVersions decides what counts as newer.
 */
package org.telvara.android.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.telvara.android.R
import org.telvara.android.auth.SessionManager

/** The app's version, and a check against the server's `_/update` for a newer build to download. */
@Composable
fun AboutDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val version = remember { appVersion(context) }
    var state by remember { mutableStateOf(UpdateCheckState.IDLE) }
    var newer by remember { mutableStateOf<UpdateInfo?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.about_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.about_version, version))
                // Copied to a local because a delegated var cannot be smart-cast to non-null.
                val update = newer
                // Spinner while checking, else a download button once a newer build is known, else
                // the check button.
                when {
                    state == UpdateCheckState.CHECKING -> CircularProgressIndicator(Modifier.size(24.dp))
                    update != null -> TextButton(onClick = {
                        try {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(update.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            )
                        } catch (e: ActivityNotFoundException) {
                            // No app can open the URL, so the error text appears and the download
                            // button stays.
                            state = UpdateCheckState.DOWNLOAD_FAILED
                        }
                    }) { Text(stringResource(R.string.about_new_version, update.version)) }
                    else -> OutlinedButton(onClick = {
                        state = UpdateCheckState.CHECKING
                        scope.launch {
                            val info = try {
                                // A fresh SessionManager on the application context supplies the
                                // stored server. Any exception, including a missing server or a
                                // non-2xx reply, becomes null.
                                fetchUpdate(SessionManager(context.applicationContext))
                            } catch (e: Exception) {
                                null
                            }
                            // Only a strictly higher version counts: server 1.10 against installed
                            // 1.9 is newer, but 1.2 against 1.2.0 is not.
                            newer = info?.takeIf { compareVersions(it.version, version) > 0 }
                            // NETWORK_ERROR whenever no info came back, whatever the cause. IDLE
                            // here leaves the download button as the only feedback.
                            state = when {
                                info == null -> UpdateCheckState.NETWORK_ERROR
                                newer == null -> UpdateCheckState.UP_TO_DATE
                                else -> UpdateCheckState.IDLE
                            }
                        }
                    }) { Text(stringResource(R.string.about_check_updates)) }
                }
                when (state) {
                    UpdateCheckState.UP_TO_DATE -> Text(stringResource(R.string.about_up_to_date))
                    UpdateCheckState.NETWORK_ERROR ->
                        Text(stringResource(R.string.about_check_network_error), color = MaterialTheme.colorScheme.error)
                    UpdateCheckState.DOWNLOAD_FAILED ->
                        Text(stringResource(R.string.about_check_download_failed), color = MaterialTheme.colorScheme.error)
                    else -> Unit
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.about_close)) } },
    )
}

/**
 * Defaults give the class a no-argument constructor for Gson, so fields absent from the reply keep
 * their defaults instead of becoming null.
 */
private data class UpdateInfo(val version: String = "", val url: String = "")

/**
 * versionName can be null in the package info; it then falls back to 0, which compares lower than
 * any version with a nonzero part.
 */
private fun appVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"

private suspend fun fetchUpdate(session: SessionManager): UpdateInfo = withContext(Dispatchers.IO) {
    // Both a missing server and a non-2xx status throw here, and the dialog reports either as a
    // network error.
    val server = session.serverUrl() ?: error("No server")
    OkHttpClient().newCall(Request.Builder().url("$server/_/update").build()).execute().use { response ->
        check(response.isSuccessful) { "HTTP ${response.code}" }
        Gson().fromJson(response.body.string(), UpdateInfo::class.java)
    }
}

/** Compares dotted versions part by part as numbers: "1.10" is newer than "1.9". */
internal fun compareVersions(a: String, b: String): Int {
    // Parts that are not plain integers count as 0, so 1.2-beta reads as 1.0.
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    // The shorter list is padded with zeros, so 1.2 and 1.2.0 compare equal, and the loop returns
    // at the first part that differs.
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

/**
 * Private, so only code in this file can refer to these states.
 */
private enum class UpdateCheckState { IDLE, CHECKING, UP_TO_DATE, NETWORK_ERROR, DOWNLOAD_FAILED }
