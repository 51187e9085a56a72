/*
 * Shows a centered spinner while the last viewed people section is read from LastViewedStore, then
 * hands that section to onResolve.
 */
package org.telvara.people.ui.router

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import org.telvara.android.ui.components.LastViewedStore

const val PEOPLE_FEATURE = "people"

@Composable
fun PeopleRouter(onResolve: (section: String) -> Unit) {
  val context = LocalContext.current
  // Keyed on Unit, so the lookup and callback run once each time this router enters composition,
  // not on every recomposition.
  LaunchedEffect(Unit) {
    // empty string if nothing saved
    val saved = LastViewedStore.get(context, PEOPLE_FEATURE)
    onResolve(saved ?: "")
  }
  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    CircularProgressIndicator()
  }
}
