package org.telvara.testing

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * createComposeRule for this app: its manifest declares no ComponentActivity, so the activity is
 * registered with Robolectric's package manager before the rule launches it.
 */
fun createAppComposeRule(): ComposeContentTestRule = AppComposeRule(createComposeRule())

private class AppComposeRule(private val inner: ComposeContentTestRule) : ComposeContentTestRule by inner {
    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            shadowOf(context.packageManager)
                .addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            inner.apply(base, description).evaluate()
        }
    }
}

/** Waits up to 30 s for [condition], running the main looper's work (server answers) between checks. */
fun ComposeTestRule.until(condition: () -> Boolean) = waitUntil(30_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}
