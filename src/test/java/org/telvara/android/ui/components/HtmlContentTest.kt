/*
 * Checks HTML handling. looksLikeHtml must accept markup with tags but reject Markdown that
 * contains a bare less-than sign. htmlWithAlt must turn an image into a clickable span whose click
 * passes the image's alt text to the callback.
 */
package org.telvara.android.ui.components

import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HtmlContentTest {
    @Test
    fun htmlImagesTapToTheirAltTextAndMarkdownIsNotHtml() {
        assertTrue(looksLikeHtml("<p>Hi <img src=\"x.png\" alt=\"A cat\"></p>"))
        assertFalse(looksLikeHtml("**bold** and 1 < 2"))
        var alt: String? = null
        val text = htmlWithAlt("<p>Hi <img src=\"x.png\" alt=\"A cat &amp; dog\"></p>") { alt = it }
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(1, spans.size)
        // Robolectric supplies a real TextView to click with. The expected value shows that the
        // &amp; entity reaches the callback decoded.
        spans[0].onClick(TextView(ApplicationProvider.getApplicationContext()))
        assertEquals("A cat & dog", alt)
    }
}
