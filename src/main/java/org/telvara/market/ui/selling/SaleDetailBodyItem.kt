package org.telvara.market.ui.selling

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.telvara.android.i18n.Format
import org.telvara.market.model.Listing
import org.telvara.market.model.Order

/** List item showing the sale summary in an outlined card. */
private class SaleDetailBodyItem(
    private val listing: Listing,
    private val serverUrl: String,
    private val order: Order,
    private val format: Format,
) {

  @Composable
  fun LazyItemScope.Content() {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.outlinedCardColors()) {
      // Card's content lambda supplies the ColumnScope that Content needs as its receiver, and run
      // brings that member extension into reach.
      SaleDetailBodyCardContent(listing, serverUrl, order, format).run { Content() }
    }
  }
}
