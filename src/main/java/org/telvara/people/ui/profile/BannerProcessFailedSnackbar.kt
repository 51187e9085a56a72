/*
 * Shows the image-processing failure snackbar for the banner when invoked; the scope argument is
 * not used.
 */
package org.telvara.people.ui.profile

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import org.telvara.people.R

internal class BannerProcessFailedSnackbar(
    private val snackbar: SnackbarHostState,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar(
            context.getString(R.string.people_profile_image_process_failed, "banner"),
        )
    }
}
