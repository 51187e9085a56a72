/*
 * Checks that LastViewedStore, reached through the application context, returns null for an unset
 * key, lets a later set replace an earlier one, and keeps separate keys apart.
 */
package org.telvara.android.ui.components

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LastViewedStoreTest {
    @Test
    fun keepsTheLastValuePerKey() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // This null relies on Robolectric giving each test a fresh application, since nothing here
        // clears the store.
        assertNull(LastViewedStore.get(context, "chat"))
        LastViewedStore.set(context, "chat", "c1")
        LastViewedStore.set(context, "chat", "c2")
        LastViewedStore.set(context, "wikis_page_w1", "home")
        assertEquals("c2", LastViewedStore.get(context, "chat"))
        assertEquals("home", LastViewedStore.get(context, "wikis_page_w1"))
    }
}
