/*
 * Copies WebView load progress, reported from 0 to 100, into a Compose int state that the UI
 * observes.
 */
package org.telvara.feeds.ui.post

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState

class PostSourceWebChromeClient(
    private val loadProgress: MutableIntState,
) : WebChromeClient() {
    override fun onProgressChanged(
        view: WebView?,
        newProgress: Int,
    ) {
        loadProgress.intValue = newProgress
    }
}
