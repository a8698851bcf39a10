/*
 * Turns the view model's freight-ad draft into one scrolling form with four sections, and sends
 * every edit and the Continue tap back to the view model, which owns the draft and its validation.
 * Each field sits in a FormField, which writes its window position into a shared map and shows
 * that field's message from the errors map. When the view model bumps validationScrollTrigger, the
 * screen subtracts the form's own top from the first failing field's position and scrolls there.
 * Local boolean flags open the two city pickers, the date dialog and the cargo sheet, which are
 * drawn after the Scaffold.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.model.FreightBagWeightOption
import com.example.model.FreightCargoCategories
import com.example.model.FreightFormField
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPricingMode
import com.example.model.FreightTruckType
import com.example.model.UserAccount
import com.example.ui.components.CityPickerAppearance
import com.example.ui.components.CityPickerModal
import com.example.ui.theme.*
import com.example.viewmodel.FreightMarketplaceUiState
import com.example.viewmodel.FreightMarketplaceViewModel

/**
 * Form of a new freight ad. Every change goes through the view model's updateDraft* calls, which
 * filter the typed text; Continue runs the draft validation (proceedToReview) and, when it fails,
 * shows each field's message and scrolls to the first failing field.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun FreightPostFormScreen(
    uiState: FreightMarketplaceUiState,
    account: UserAccount?,
    viewModel: FreightMarketplaceViewModel,
    language: AppLanguage,
    onPopBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomNavigationBar: @Composable () -> Unit = {},
    scrollState: ScrollState = rememberScrollState()
) {
    // The draft is read again on each recomposition, and the view model replaces uiState after
    // each updateDraft* call, so a text field shows only what the view model stored for it.
    val draft = uiState.draft
    // City names are chosen with a Boolean, while the other labels take the language itself.
    val isBurmese = language == AppLanguage.BURMESE
    // Until the view model sets showValidationErrors, errors stays empty: no field turns red and
    // FormField shows no message, even while the draft is incomplete. Once the flag is set, the
    // map's keys decide both isError and the message under each field.
    val errors = if (uiState.showValidationErrors) uiState.validationResult.fieldErrors else emptyMap()
    // Each flag opens one overlay drawn after the Scaffold. remember keeps the flags across
    // recompositions, and the overlays' own callbacks set them back to false.
    var showOriginPicker by remember { mutableStateOf(false) }
    var showDestinationPicker by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showCargoPicker by remember { mutableStateOf(false) }
    // Window positions of the form's top and of each field; their difference is the field's
    // offset inside the scrolled column, so a failed Continue can scroll to it.
    val fieldOffsets = remember { mutableStateMapOf<FreightFormField, Float>() }
    // Stays 0 until the inner column is first placed. It is a root coordinate, so it moves with
    // the scroll exactly as the field positions do.
    var formTop by remember { mutableStateOf(0f) }

    // Shown messages follow the language toggle.
    LaunchedEffect(language) { viewModel.refreshValidationForLanguage(language) }
    // Keyed on the trigger counter, so each bump from the view model starts a new scroll, and the
    // first run at value 0 does nothing. Both positions are root coordinates taken at the same
    // scroll, so their difference is the field's offset inside the form: a field at y 900 with
    // formTop 200 scrolls to 700. A field with no recorded position sends the scroll to the top,
    // and a negative difference is clamped to 0.
    LaunchedEffect(uiState.validationScrollTrigger) {
        val first = uiState.validationResult.firstErrorField
        if (uiState.validationScrollTrigger > 0 && first != null) {
            val fieldTop = fieldOffsets[first]
            scrollState.animateScrollTo(if (fieldTop == null) 0 else (fieldTop - formTop).toInt().coerceAtLeast(0))
        }
    }

    // innerPadding keeps the form clear of the branded header and the optional bottom bar. The
    // transparent container lets whatever lies behind the screen show through.
    Scaffold(
        topBar = {
            FreightBrandedHeader(
                FreightStrings.postFreightTitle(language),
                language,
                onPopBack,
                onToggleLanguage
            )
        },
        bottomBar = bottomNavigationBar,
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .imePadding()
                .verticalScroll(scrollState)
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .testTag("freight_post_form_scroll"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Caps the form at 580dp and centres it on wide screens. This column's root y becomes
            // formTop, the origin the field offsets are measured against. imePadding on the outer
            // column shrinks the scroll area by the keyboard's height.
            Column(
                modifier = Modifier
                    .widthIn(max = 580.dp)
                    .fillMaxWidth()
                    .onGloballyPositioned { formTop = it.positionInRoot().y },
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Without an account, the line asks the user to sign in and is drawn in error red.
                // With an account, it joins the free badge and the free-posting line with a middle
                // dot, in green. In both cases the form below is still shown and editable.
                Text(
                    text = if (account == null) FreightStrings.viewerStatusSignInRequired(language)
                        else "${FreightStrings.compactFreeBadge(language)} · ${FreightStrings.viewerPolicyPostFreeLine(language)}",
                    style = MaterialTheme.typography.labelMedium,
                    color = if (account == null) marketplaceErrorRed else marketplaceCallGreen
                )

                FreightFormSection(FreightStrings.sectionJourney(language)) {
                    // Each FormField key must match the key the validation uses in fieldErrors and
                    // firstErrorField. Otherwise this field's message, its red outline and the
                    // error scroll all miss it.
                    FormField(FreightFormField.ORIGIN_CITY, errors, fieldOffsets) {
                        // The box only opens an overlay; the chosen city comes back through
                        // updateDraftOriginCity, not through this box.
                        FreightPickerFieldBox(
                            label = FreightStrings.originCityLabel(language),
                            selectedValue = draft.originCity?.getDisplayName(isBurmese),
                            placeholder = FreightStrings.selectOriginPlaceholder(language),
                            isRequired = true,
                            leadingIcon = Icons.Default.LocationOn,
                            onClick = { showOriginPicker = true },
                            testTag = "freight_post_origin_picker",
                            isError = FreightFormField.ORIGIN_CITY in errors
                        )
                    }
                    FormField(FreightFormField.DESTINATION_CITY, errors, fieldOffsets) {
                        FreightPickerFieldBox(
                            label = FreightStrings.destinationCityLabel(language),
                            selectedValue = draft.destinationCity?.getDisplayName(isBurmese),
                            placeholder = FreightStrings.selectDestinationPlaceholder(language),
                            isRequired = true,
                            leadingIcon = Icons.Default.LocationOn,
                            onClick = { showDestinationPicker = true },
                            testTag = "freight_post_destination_picker",
                            isError = FreightFormField.DESTINATION_CITY in errors
                        )
                    }
                    FormField(FreightFormField.LOADING_DATE, errors, fieldOffsets) {
                        // A blank loadingDate means no date has been chosen, so selectedValue is
                        // null and the placeholder shows. Otherwise the stored string is formatted
                        // for the current language.
                        FreightPickerFieldBox(
                            label = FreightStrings.loadingDateLabel(language),
                            selectedValue = draft.loadingDate.takeIf { it.isNotBlank() }
                                ?.let { FreightMarketplaceRules.formatLoadingDateDisplay(it, language) },
                            placeholder = FreightStrings.selectLoadingDatePlaceholder(language),
                            isRequired = true,
                            leadingIcon = Icons.Default.CalendarMonth,
                            onClick = { showDatePicker = true },
                            testTag = "freight_post_loading_date_picker",
                            isError = FreightFormField.LOADING_DATE in errors
                        )
                    }
                }

                FreightFormSection(FreightStrings.sectionCargoAndTruck(language)) {
                    FormField(FreightFormField.CARGO_CATEGORY, errors, fieldOffsets) {
                        // Shows the category's localised name; it stays null until a category is
                        // picked in the cargo sheet.
                        FreightPickerFieldBox(
                            label = FreightStrings.cargoCategoryLabel(language),
                            selectedValue = draft.cargoCategory?.displayName(language),
                            placeholder = FreightStrings.selectCargoCategoryPlaceholder(language),
                            isRequired = true,
                            leadingIcon = Icons.Default.Inventory2,
                            onClick = { showCargoPicker = true },
                            testTag = "freight_post_cargo_picker",
                            isError = FreightFormField.CARGO_CATEGORY in errors
                        )
                    }
                    FormField(FreightFormField.TRUCK_TYPE, errors, fieldOffsets) {
                        // The chip row has no isError flag, so a truck-type failure shows only as
                        // FormField's message below the chips.
                        FreightChoiceRow(
                            label = FreightStrings.truckTypeLabel(language),
                            options = FreightTruckType.entries,
                            selected = draft.truckType,
                            optionLabel = { it.displayName(language) },
                            optionTag = { "freight_post_truck_${it.wireValue}" },
                            onSelect = { viewModel.updateDraftTruckType(it, language) }
                        )
                    }
                    FormField(FreightFormField.CARGO_WEIGHT, errors, fieldOffsets) {
                        // Weight is optional, as its label says. The Decimal keyboard only
                        // suggests a layout, so pasted or hardware-typed text still reaches
                        // updateDraftCargoWeight and is handled there.
                        OutlinedTextField(
                            value = draft.cargoWeightInput,
                            onValueChange = { viewModel.updateDraftCargoWeight(it, language) },
                            label = { Text(FreightStrings.optionalCargoWeightLabel(language)) },
                            singleLine = true,
                            isError = FreightFormField.CARGO_WEIGHT in errors,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            colors = freightOutlinedTextFieldColors(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("freight_post_weight_input")
                        )
                    }
                }

                FreightFormSection(FreightStrings.sectionFreightPrice(language)) {
                    FormField(FreightFormField.PRICING_MODE, errors, fieldOffsets) {
                        // Changing the pricing mode also changes the price field's label and
                        // whether the bag-weight chips appear below.
                        FreightChoiceRow(
                            label = FreightStrings.pricingModeLabel(language),
                            options = FreightPricingMode.entries,
                            selected = draft.pricingMode,
                            optionLabel = { it.displayName(language) },
                            optionTag = { "freight_post_pricing_${it.wireValue}" },
                            onSelect = { viewModel.updateDraftPricingMode(it, language) }
                        )
                    }
                    // Bag weight exists only in per-bag pricing. In any other mode its FormField
                    // leaves composition, so it shows no message and records no new position.
                    if (draft.pricingMode == FreightPricingMode.PER_BAG) {
                        FormField(FreightFormField.BAG_WEIGHT, errors, fieldOffsets) {
                            FreightChoiceRow(
                                label = FreightStrings.bagWeightLabel(language),
                                options = FreightBagWeightOption.entries,
                                selected = draft.bagWeightOption,
                                optionLabel = { it.displayName(language) },
                                optionTag = { "freight_post_bag_${it.name}" },
                                onSelect = { viewModel.updateDraftBagWeight(it, language) }
                            )
                        }
                    }
                    FormField(FreightFormField.FREIGHT_PRICE, errors, fieldOffsets) {
                        // FreightStrings picks the label from the current pricing mode, so the
                        // same input reads differently as the chips above change.
                        OutlinedTextField(
                            value = draft.freightPriceInput,
                            onValueChange = { viewModel.updateDraftFreightPrice(it, language) },
                            label = { Text(FreightStrings.freightPriceFieldLabel(language, draft.pricingMode)) },
                            singleLine = true,
                            isError = FreightFormField.FREIGHT_PRICE in errors,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            colors = freightOutlinedTextFieldColors(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("freight_post_price_input")
                        )
                    }
                }

                FreightFormSection(FreightStrings.sectionContact(language)) {
                    FormField(FreightFormField.CONTACT_PHONE, errors, fieldOffsets) {
                        // A valid number is echoed in its +95 form, the form callers dial.
                        val normalizedPhone = FreightMarketplaceRules.normalizeAndValidateMyanmarPhone(draft.contactPhoneInput)
                        // supportingText is given only when the typed number validates; an invalid
                        // or partial number leaves that slot empty. The red state comes from the
                        // errors map alone.
                        OutlinedTextField(
                            value = draft.contactPhoneInput,
                            onValueChange = { viewModel.updateDraftContactPhone(it, language) },
                            label = { Text("${FreightStrings.contactPhoneLabel(language)} *") },
                            placeholder = { Text("09xxxxxxxxx") },
                            supportingText = normalizedPhone?.let { { Text(FreightMarketplaceRules.toInternationalPhone(it)) } },
                            singleLine = true,
                            isError = FreightFormField.CONTACT_PHONE in errors,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            colors = freightOutlinedTextFieldColors(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("freight_post_phone_input")
                        )
                    }
                }

                // Continue only asks the view model to validate; this onClick performs no
                // navigation. The Surface is transparent and clips to its rounded shape, while the
                // inner Row paints the diagonal gradient. Both therefore carry the same 52dp
                // minimum height, so the gradient fills the whole button.
                Surface(
                    onClick = { viewModel.proceedToReview(language) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp)
                        .testTag("freight_post_continue_button"),
                    shape = RoundedCornerShape(12.dp),
                    color = Color.Transparent,
                    contentColor = Color.White,
                    shadowElevation = 2.dp
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp)
                            .background(marketplacePrimaryBlueDiagonalBrush)
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = FreightStrings.continueToReviewAction(language),
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                        // The arrow is decorative: a null contentDescription leaves screen readers
                        // with the button text alone, and the auto-mirrored icon flips in
                        // right-to-left layouts.
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowForward,
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 6.dp)
                                .size(18.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }

    // Each city picker hides the city already chosen for the other end, so these pickers cannot
    // set origin and destination to the same city.
    if (showOriginPicker) {
        // onCitySelected leaves showOriginPicker unchanged; the flag is cleared only through
        // onDismissRequest.
        CityPickerModal(
            language = language,
            title = FreightStrings.originCityLabel(language),
            excludeCityId = draft.destinationCity?.id,
            appearance = CityPickerAppearance.FREIGHT_LIGHT,
            onDismissRequest = { showOriginPicker = false },
            onCitySelected = { city -> viewModel.updateDraftOriginCity(city, language) }
        )
    }
    if (showDestinationPicker) {
        CityPickerModal(
            language = language,
            title = FreightStrings.destinationCityLabel(language),
            excludeCityId = draft.originCity?.id,
            appearance = CityPickerAppearance.FREIGHT_LIGHT,
            onDismissRequest = { showDestinationPicker = false },
            onCitySelected = { city -> viewModel.updateDraftDestinationCity(city, language) }
        )
    }
    // The date state is remembered inside this branch, so it is rebuilt from draft.loadingDate
    // each time the dialog opens, and a cancelled pick leaves nothing behind.
    if (showDatePicker) {
        // The picker works in UTC-midnight millis; the draft keeps the Yangon yyyy-MM-dd string.
        val dateState = rememberDatePickerState(
            initialSelectedDateMillis = FreightMarketplaceRules.yangonDateStringToUtcPickerMillis(draft.loadingDate)
        )
        // Confirming with no date selected just closes the dialog and leaves the draft untouched.
        // Otherwise the selected millis are turned back into the date string before
        // updateDraftLoadingDate.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    modifier = Modifier.testTag("freight_post_date_confirm"),
                    onClick = {
                        dateState.selectedDateMillis?.let { millis ->
                            viewModel.updateDraftLoadingDate(
                                FreightMarketplaceRules.utcPickerMillisToYangonDateString(millis),
                                language
                            )
                        }
                        showDatePicker = false
                    }
                ) { Text("OK", color = marketplacePrimaryBlue) }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    Text(FreightStrings.cancelAction(language), color = marketplaceNavyText)
                }
            },
            colors = freightDatePickerColors()
        ) {
            // The dialog and the picker take the same colour set, so the dialog frame and the
            // calendar match.
            DatePicker(
                state = dateState,
                colors = freightDatePickerColors(),
                modifier = Modifier.testTag("freight_post_date_picker")
            )
        }
    }
    if (showCargoPicker) {
        // Unlike the city pickers, choosing a category both updates the draft and closes the
        // sheet. The sheet keeps its search text inside itself, so the text starts empty each time
        // the sheet opens.
        FreightCargoPickerSheet(
            language = language,
            onDismiss = { showCargoPicker = false },
            onSelect = { category ->
                viewModel.updateDraftCargoCategory(category, language)
                showCargoPicker = false
            }
        )
    }
}

/** Titled card that groups the fields of one form section. */
@Composable
private fun FreightFormSection(title: String, content: @Composable () -> Unit) {
    // The Surface supplies the rounded border at 85% alpha and the shadow; the inner Column paints
    // freightCardSurfaceBrush over the Surface colour.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = marketplaceLayeredCardSurface,
        shadowElevation = 2.dp,
        border = BorderStroke(1.1.dp, marketplaceBorderStrong.copy(alpha = 0.85f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(freightCardSurfaceBrush)
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = marketplaceNavyText
            )
            content()
        }
    }
}

/** One field with its validation message under it; records where it sits for the error scroll. */
@Composable
private fun FormField(
    field: FreightFormField,
    errors: Map<FreightFormField, String>,
    offsets: MutableMap<FreightFormField, Float>,
    content: @Composable () -> Unit
) {
    // onGloballyPositioned writes the field's root y whenever its position changes, including
    // after each scroll, so the map holds the latest position of every field laid out so far. An
    // entry is not removed when its field leaves composition.
    Column(
        modifier = Modifier.onGloballyPositioned { offsets[field] = it.positionInRoot().y },
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        content()
        // A field absent from errors gets no message line, so the 3dp gap below it goes too. The
        // tag uses the enum name, for example freight_post_error_CONTACT_PHONE.
        errors[field]?.let { message ->
            Text(
                text = message,
                modifier = Modifier.testTag("freight_post_error_${field.name}"),
                color = marketplaceErrorRed,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** Single-choice chips (truck type, pricing mode, bag weight). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> FreightChoiceRow(
    label: String,
    options: List<T>,
    selected: T?,
    optionLabel: (T) -> String,
    optionTag: (T) -> String,
    onSelect: (T) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Every choice row marks its label as required with an asterisk, whatever the caller
        // passes.
        Text(
            text = "$label *",
            color = marketplaceSlateText,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Selection is plain equality with selected, so a null selected highlights no chip.
            // Tapping the chip already chosen calls onSelect again with the same value.
            options.forEach { option ->
                val isSelected = option == selected
                Surface(
                    onClick = { onSelect(option) },
                    modifier = Modifier
                        .heightIn(min = 40.dp)
                        .testTag(optionTag(option)),
                    shape = RoundedCornerShape(10.dp),
                    color = if (isSelected) marketplacePrimaryBlue else marketplaceLayeredCardSurface,
                    border = BorderStroke(1.dp, if (isSelected) marketplacePrimaryBlue else marketplaceBorderStrong)
                ) {
                    Text(
                        text = optionLabel(option),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                        color = if (isSelected) Color.White else marketplaceNavyText,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                    )
                }
            }
        }
    }
}

/** Cargo categories grouped under their group headings, filtered by the search text. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FreightCargoPickerSheet(
    language: AppLanguage,
    onDismiss: () -> Unit,
    onSelect: (com.example.model.FreightCargoCategory) -> Unit
) {
    // skipPartiallyExpanded opens the sheet straight to full height, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var query by remember { mutableStateOf("") }
    // Recomputed only when query or language changes. The trimmed query matches nameEn ignoring
    // case, or nameMy exactly as typed, and blank text keeps every category. groupBy keeps the
    // order in which groups first appear in ALL, and each group becomes its heading followed by
    // its matches. Groups without matches drop out, so a search that matches nothing leaves an
    // empty list.
    val rows = remember(query, language) {
        val q = query.trim()
        FreightCargoCategories.ALL
            .filter { q.isEmpty() || it.nameEn.contains(q, ignoreCase = true) || it.nameMy.contains(q) }
            .groupBy { it.group }
            .flatMap { (group, categories) ->
                listOf<CargoPickerListRow>(CargoPickerListRow.GroupHeading(group)) +
                    categories.map { CargoPickerListRow.CategoryItem(it) }
            }
    }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = marketplaceLayeredCardSurface
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text(FreightStrings.searchCargoCategoryPlaceholder(language)) },
                singleLine = true,
                colors = freightOutlinedTextFieldColors(),
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("freight_cargo_search_input")
            )
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // LazyColumn requires each key to be unique across headings and items, and it uses
                // the keys to keep rows stable as filtering reshapes the list.
                items(rows, key = { it.key }) { row ->
                    when (row) {
                        is CargoPickerListRow.GroupHeading -> Text(
                            text = row.group.displayName(language),
                            modifier = Modifier.padding(top = 10.dp, bottom = 2.dp),
                            color = marketplacePrimaryBlue,
                            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                        )
                        is CargoPickerListRow.CategoryItem -> Surface(
                            onClick = { onSelect(row.category) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 44.dp)
                                .testTag("freight_cargo_option_${row.category.id}"),
                            shape = RoundedCornerShape(8.dp),
                            color = Color.Transparent
                        ) {
                            Text(
                                text = row.category.displayName(language),
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 11.dp),
                                color = marketplaceNavyText
                            )
                        }
                    }
                }
            }
        }
    }
}
