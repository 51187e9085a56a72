/*
 * Lays out a vertical column with a labelled origin picker above a labelled destination picker.
 * The caller holds both values: each picker gets its current place, which may be null, and its own
 * callback, so a choice is shown only once the caller stores it and passes it back.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.android.R
import org.telvara.android.model.PlaceData

@Composable
fun TravellingPicker(
  origin: PlaceData?,
  destination: PlaceData?,
  onOriginSelected: (PlaceData) -> Unit,
  onDestinationSelected: (PlaceData) -> Unit,
  modifier: Modifier = Modifier,
) {
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      text = stringResource(R.string.place_origin),
      style = MaterialTheme.typography.labelLarge,
    )
    Spacer(Modifier.height(4.dp))
    PlacePicker(origin, onOriginSelected)
    // The 24 dp gap sets the origin group apart from the destination group, while each 4 dp gap
    // keeps a label close to its picker.
    Spacer(Modifier.height(24.dp))
    Text(
      text = stringResource(R.string.place_destination),
      style = MaterialTheme.typography.labelLarge,
    )
    Spacer(Modifier.height(4.dp))
    PlacePicker(destination, onDestinationSelected)
  }
}
