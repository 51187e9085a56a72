/*
 * Drives the place picker against stub search results. A system property redirects the Nominatim
 * base URL to the stub's places path. Typing runs a query, picking a result reports a PlaceData
 * and puts its name in the field, and later edits either search again or do not. searches() counts
 * the stub's recorded search requests, which shows which edits triggered a query.
 */
package org.telvara.android.ui.components

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telvara.android.model.PlaceData
import org.telvara.android.places.NominatimService
import org.telvara.testing.ServerRule
import org.telvara.testing.createAppComposeRule
import org.telvara.testing.until

@RunWith(RobolectricTestRunner::class)
class PlacePickerTest {
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val compose = createAppComposeRule()


    /**
     * Counts only requests to the search path, across the whole test.
     */
    private fun searches() = server.stub.requests.count { it.url.encodedPath == "/_/places/search" }

    @Test
    fun searchByNameAndPickAPlace() {
        // The property is process-wide and is not cleared afterwards. Each test sets it before
        // rendering the picker.
        System.setProperty(NominatimService.URL_PROPERTY, "${server.stub.url}/_/places")
        var picked: PlaceData? = null
        compose.setContent { PlacePicker(value = null, onPlaceSelected = { picked = it }) }

        compose.onNodeWithText("Place").performTextInput("paris")
        compose.until { compose.onAllNodesWithText("Paris, Texas, United States").fetchSemanticsNodes().isNotEmpty() }
        // The matches stay: the search is not run again, nor its cancellation shown as no places.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Paris, Texas, United States").assertExists()
        compose.onNodeWithText("No places found").assertDoesNotExist()
        // Picking the France entry reports the short name Paris with its coordinates rather than
        // the full label. The list then closes and the field shows that name.
        compose.onNodeWithText("Paris, Île-de-France, France").performClick()
        compose.until { picked != null }
        assertEquals(PlaceData("Paris", 48.8566, 2.3522), picked)
        compose.onNodeWithText("Paris, Texas, United States").assertDoesNotExist()
        compose.onNodeWithText("Paris").assertExists()

        // The picked name and an emptied field are not searched.
        compose.onNodeWithText("Paris").performTextClearance()
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
        // Exactly one request, from typing "paris". Neither the picked name nor the cleared field
        // searched, even with 1 second of test clock allowed for any delay before a search.
        assertEquals(1, searches())
    }

    @Test
    fun pickingAPlaceNamedAsTypedLeavesTheNextSearch() {
        System.setProperty(NominatimService.URL_PROPERTY, "${server.stub.url}/_/places")
        compose.setContent { PlacePicker(value = null, onPlaceSelected = {}) }
        compose.onNodeWithText("Place").performTextInput("Paris")
        compose.until { compose.onAllNodesWithText("Paris, Texas, United States").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Paris, Texas, United States").performClick()
        // Replacing the field's text with London must start a fresh search whose results then
        // appear.
        compose.onNodeWithText("Paris").performTextReplacement("London")
        compose.until { compose.onAllNodesWithText("London, England, United Kingdom").fetchSemanticsNodes().isNotEmpty() }
    }
}
