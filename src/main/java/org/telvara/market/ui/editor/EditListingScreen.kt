/*
 * Builds the listing editor screen from EditListingViewModel's state flow, and small form controls
 * it shares with the package. The collected state is kept both as a holder object, which is handed
 * to the section composables, and as a delegated snapshot that this screen reads to choose which
 * sections appear and whether publishing is allowed. User actions go back to the view model as
 * calls such as publish and appeal. One-off view-model events are collected once for the life of
 * the screen. The delete and appeal dialogs are driven by local flags that sit outside the view
 * model.
 */
package org.telvara.market.ui.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.google.gson.Gson
import org.telvara.android.model.PlaceData
import org.telvara.android.ui.components.Section
import org.telvara.market.R
import org.telvara.market.lib.formatPrice
import org.telvara.market.lib.toMinorUnits
import org.telvara.market.model.Category
import org.telvara.market.model.Condition
import org.telvara.market.model.Currency
import org.telvara.market.model.ListingType
import org.telvara.market.model.PricingModel

/**
 * Editor for creating or updating a listing, with publish, delete and
 * appeal actions for existing listings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditListingScreen(
  navController: NavController,
  model: EditListingViewModel = hiltViewModel(),
) {
  // The State object is kept as well as the delegate below, so the sections get the live holder
  // and read the fields they need themselves.
  val stateHolder = model.state.collectAsState()
  val state by stateHolder
  // Remembered so the same host, and any snackbar it is showing, survives recomposition.
  val snackbar = remember { SnackbarHostState() }
  val context = LocalContext.current

  // Drain view-model events into the snackbar host and navigation.
  LaunchedEffect(Unit) {
    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves, not restarted on each recomposition.
    model.events.collect { e -> handleEditListingEvent(e, snackbar, navController) }
  }

  // The MutableState object itself is kept because DeleteListingButton is given the object rather
  // than a Boolean copy.
  val showDeleteConfirmState = remember { mutableStateOf(false) }
  var showDeleteConfirm by showDeleteConfirmState
  var showAppealDialog by remember { mutableStateOf(false) }

  Scaffold(
    topBar = {
      TopAppBar(
        title = { EditListingTitle(state) },
        navigationIcon = { EditListingNavigationIcon(navController) },
        actions = { EditListingActions(model, state) },
      )
    },
    snackbarHost = { SnackbarHost(snackbar) },
  ) { padding ->
    if (state.isLoading) {
      // While loading, only a centred spinner is drawn inside the padded area, and the top bar
      // stays visible.
      Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
      }
      // The early return from the Scaffold content lambda skips the whole form until loading ends.
      return@Scaffold
    }
    Column(
      modifier = Modifier
        .fillMaxSize()
        .padding(padding)
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 16.dp, vertical = 12.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
      // The banner shows only when the flag equals false.
      if (state.stripeOnboarded == false) {
        StripeOnboardingBanner()
      }
      // Each section receives the model and the state holder rather than the snapshot, so it reads
      // its own fields.
      Section(stringResource(R.string.market_editor_section_basic)) { EditListingBasicsSection(model, stateHolder) }
      Section(stringResource(R.string.market_editor_section_pricing)) { PricingSection(model, stateHolder) }
      Section(stringResource(R.string.market_editor_section_photos)) { EditListingPhotosSection(model, context, stateHolder) }
      // The assets section exists only for DIGITAL listings, so switching the type to PHYSICAL
      // removes it from composition.
      if (state.type == ListingType.DIGITAL) {
        Section(stringResource(R.string.market_editor_section_assets)) { EditListingAssetsSection(model, context, stateHolder) }
      }
      Section(stringResource(R.string.market_editor_section_delivery)) { EditListingDeliverySection(model, stateHolder) }
      // Shipping zones need both a PHYSICAL type and shipping switched on; either one alone hides
      // the section.
      if (state.type == ListingType.PHYSICAL && state.shipping) {
        Section(stringResource(R.string.market_editor_section_shipping_zones)) {
          // ShippingZonesSection returns a function, which is called here with the Section
          // content's receiver scope.
          ShippingZonesSection(model, stateHolder)(this)
        }
      }
      Section(stringResource(R.string.market_editor_section_location)) { LocationPickerSection(model, stateHolder)(this) }
      Section(stringResource(R.string.market_editor_section_tags)) { TagsFieldSection(model, stateHolder)(this) }
      // The conversion is keyed on the amount's text and currency, so it reruns only when one of
      // them changes. An auction's fee is previewed on its reserve, as the minimum check does.
      val amountText = if (state.pricing == PricingModel.AUCTION) state.reserveText else state.priceText
      val priceMinor = remember(amountText, state.currency) {
        toMinorUnits(amountText, state.currency)
      }
      // A converted amount of zero or less hides the fee preview.
      if (priceMinor > 0) {
        Section(stringResource(R.string.market_editor_section_fee_preview)) {
          FeePreviewSection(priceMinor, stateHolder)(this)
        }
      }

      Spacer(Modifier.padding(top = 8.dp))
      // Publishing is blocked while a publish save is in progress, when the title is empty or
      // whitespace only (for example "   "), and when the amount is below the minimum.
      val publishEnabled =
        state.publishStatus != SaveStatus.SAVING &&
          state.title.isNotBlank() &&
          !priceBelowStripeMinimum(state)
      Button(
        onClick = { model.publish() },
        modifier = Modifier.fillMaxWidth(),
        enabled = publishEnabled,
      ) {
        // The label is given the holder so it can follow the publish status.
        PublishButtonContent(stateHolder)
      }
      // Delete and appeal apply only to an existing listing, so a new one shows the publish button
      // alone.
      if (!state.isNew) {
        OutlinedButton(
          onClick = { showDeleteConfirm = true },
          modifier = Modifier.fillMaxWidth(),
        ) { DeleteButtonLabel() }
        // Once an appeal has been sent, the button is disabled and the pending text appears under
        // it.
        OutlinedButton(
          onClick = { showAppealDialog = true },
          modifier = Modifier.fillMaxWidth(),
          enabled = !state.appealSent,
        ) { AppealButtonLabel() }
        if (state.appealSent) Text(stringResource(R.string.market_listing_detail_appeal_pending))
      }
      Spacer(Modifier.padding(top = 24.dp))
    }
  }

  // The dialogs are composed after the Scaffold in the same function and appear over it whenever
  // their flag is true.
  if (showDeleteConfirm) {
    AlertDialog(
      onDismissRequest = { showDeleteConfirm = false },
      confirmButton = { DeleteListingButton(model, showDeleteConfirmState)() },
      dismissButton = { TextButton(onClick = { showDeleteConfirm = false }) { DismissDeleteLabel() } },
      title = { DeleteDialogTitle() },
      text = { DeleteDialogText() },
    )
  }

  if (showAppealDialog) {
    // Because this remember sits inside the if, the text is forgotten when the dialog closes and
    // starts empty on the next opening.
    var reason by remember { mutableStateOf("") }
    AlertDialog(
      onDismissRequest = { showAppealDialog = false },
      confirmButton = {
        TextButton(
          onClick = { model.appeal(reason); showAppealDialog = false },
          enabled = reason.isNotBlank(),
        ) { AppealConfirmLabel() }
      },
      dismissButton = { TextButton(onClick = { showAppealDialog = false }) { AppealDismissLabel() } },
      title = { AppealDialogTitle() },
      text = {
        OutlinedTextField(
          value = reason,
          onValueChange = { reason = it },
          modifier = Modifier.fillMaxWidth(),
          label = { AppealReasonLabel() },
          minLines = 3,
        )
      },
    )
  }
}

/**
 * Shows one indicator per save status: a 16dp spinner while saving, a 20dp check in the primary
 * colour when saved, and a 20dp error icon in the error colour on failure. IDLE draws nothing.
 */
@Composable
internal fun SaveStatusBadge(status: SaveStatus) {
  when (status) {
    SaveStatus.SAVING -> CircularProgressIndicator(
      modifier = Modifier.padding(end = 4.dp).size(16.dp),
      strokeWidth = 2.dp,
    )
    SaveStatus.SAVED -> Icon(
      Icons.Default.Check,
      contentDescription = stringResource(R.string.market_editor_saved),
      modifier = Modifier.padding(end = 4.dp).size(20.dp),
      tint = MaterialTheme.colorScheme.primary,
    )
    SaveStatus.ERROR -> Icon(
      Icons.Default.Error,
      contentDescription = stringResource(R.string.market_editor_save_failed),
      modifier = Modifier.padding(end = 4.dp).size(20.dp),
      tint = MaterialTheme.colorScheme.error,
    )
    SaveStatus.IDLE -> Unit
  }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CategoryDropdown(
  categories: List<Category>,
  selectedId: Long,
  onSelect: (Long) -> Unit,
) {
  // Menu open state is local, so each dropdown instance opens and closes on its own.
  var expanded by remember { mutableStateOf(false) }
  // When selectedId matches no category, for example when nothing is chosen yet, the localized
  // "none" text is shown instead of a name.
  val current = categories.firstOrNull { it.id == selectedId }?.name
    ?: stringResource(R.string.market_editor_category_none)
  ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
    // The field is read-only with an empty change handler, so a selection can only come from the
    // menu, and menuAnchor ties the menu's position to this field.
    OutlinedTextField(
      value = current,
      onValueChange = {},
      readOnly = true,
      label = { CategoryLabel() },
      modifier = Modifier.fillMaxWidth().menuAnchor(),
      trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
    )
    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
      // The items get a setter for expanded so they can close the menu after a choice.
      CategoryMenuItems(categories, onSelect, { expanded = it })
    }
  }
}

/**
 * Offers the three Condition values as one radio row; an item is marked when it equals value, and
 * a tap reports that constant to onChange.
 */
@Composable
internal fun ConditionRadioRow(value: Condition, onChange: (Condition) -> Unit) {
  Column(
    modifier = Modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      stringResource(R.string.market_editor_condition),
      style = MaterialTheme.typography.titleSmall,
      modifier = Modifier.padding(bottom = 4.dp),
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
      RadioRowItem(value == Condition.NEW, { onChange(Condition.NEW) }, stringResource(R.string.market_editor_condition_new))
      RadioRowItem(value == Condition.USED, { onChange(Condition.USED) }, stringResource(R.string.market_editor_condition_used))
      RadioRowItem(value == Condition.REFURBISHED, { onChange(Condition.REFURBISHED) }, stringResource(R.string.market_editor_condition_refurbished))
    }
  }
}

/**
 * Offers PHYSICAL and DIGITAL as radios; the chosen type is reported to onTypeSelected, and the
 * screen uses the type to show or hide the assets and shipping sections.
 */
@Composable
internal fun DeliveryTypeRadioRow(type: ListingType, onTypeSelected: (ListingType) -> Unit) {
  Column(
    modifier = Modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      stringResource(R.string.market_editor_type),
      style = MaterialTheme.typography.titleSmall,
      modifier = Modifier.padding(bottom = 4.dp),
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
      RadioRowItem(type == ListingType.PHYSICAL, { onTypeSelected(ListingType.PHYSICAL) }, stringResource(R.string.market_editor_type_physical))
      RadioRowItem(type == ListingType.DIGITAL, { onTypeSelected(ListingType.DIGITAL) }, stringResource(R.string.market_editor_type_digital))
    }
  }
}

/**
 * Makes the whole row selectable, so tapping the label acts like tapping the radio.
 */
@Composable
private fun RadioRowItem(selected: Boolean, onClick: () -> Unit, label: String) {
  Row(
    verticalAlignment = Alignment.CenterVertically,
    modifier = Modifier
      .selectable(selected = selected, onClick = onClick)
      .padding(start = 0.dp, top = 4.dp, end = 16.dp, bottom = 4.dp),
  ) {
    // The RadioButton gets the same onClick, so a tap on it and a tap elsewhere on the row have
    // the same effect.
    RadioButton(selected = selected, onClick = onClick)
    Spacer(Modifier.width(4.dp))
    Text(label, style = MaterialTheme.typography.bodyMedium)
  }
}

/**
 * Places the label at the start of a full-width row and the switch at the end, with SpaceBetween
 * between them.
 */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.SpaceBetween,
  ) {
    Text(label, style = MaterialTheme.typography.bodyMedium)
    Switch(checked = checked, onCheckedChange = onCheckedChange)
  }
}

@Composable
private fun StripeOnboardingBanner() {
  // The tertiary container colour sets the banner apart from the form sections below it.
  Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.tertiaryContainer) {
    StripeOnboardingContent()
  }
}

/**
 * Shows the formatted amount, then the pricing model's enum name in lower case, for example
 * AUCTION as "auction".
 */
@Composable
internal fun FeePreview(priceMinor: Long, currency: Currency, pricing: PricingModel) {
  Text(formatPrice(priceMinor, currency), style = MaterialTheme.typography.bodyMedium)
  Text(
    pricing.name.lowercase(),
    style = MaterialTheme.typography.bodySmall,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
  )
}

/**
 * Turns stored location text into PlaceData and accepts either a JSON object or plain text.
 */
internal fun parseLocationToPlace(json: String): PlaceData? {
  // Blank or whitespace-only input returns null here, before any parsing, rather than producing a
  // PlaceData with empty text.
  if (json.isBlank()) return null
  // When Gson throws or returns null, the trimmed raw text becomes PlaceData's single argument, so
  // " Oslo " that cannot be read as an object becomes PlaceData("Oslo").
  return runCatching {
    Gson().fromJson(json, PlaceData::class.java)
  }.getOrNull() ?: PlaceData(json.trim())
}
