/*
 * Renders the trip calculator as a scrolling column of seven card sections. Each input reads its
 * value from the immutable formState and sends every edit or chip tap straight to a
 * TripCalculatorViewModel method, so the screen keeps no form data of its own. Remembered local
 * flags only decide which picker dialog is open and whether a calculation is in flight. The
 * revenue section swaps between TonPricing, BagPricing and VissPricing according to the stored
 * pricing mode. The Calculate button launches a coroutine that hands a counting lambda to the view
 * model, then maps the consumption outcome onto the navigation callbacks the caller supplied.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.consumeTripCalculation
import com.example.data.AuthAndLicensingRepository
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.CalculationConsumptionResult
import com.example.model.CalculatorBagWeightOption
import com.example.model.CalculatorPricingMode
import com.example.model.CalculatorTruckType
import com.example.model.CalculatorVissSubmode
import com.example.model.DistanceState
import com.example.model.Horsepower
import com.example.model.RouteClassification
import com.example.model.TripCalculation
import com.example.model.TripFormState
import com.example.model.TruckBrand
import com.example.model.UserAccount
import com.example.ui.components.CityPickerAppearance
import com.example.ui.components.CityPickerModal
import com.example.ui.components.FloatingOutlinedPickerField
import com.example.ui.theme.TripTheme
import com.example.ui.theme.tripOutlinedTextFieldColors
import com.example.viewmodel.TripCalculatorViewModel
import kotlinx.coroutines.launch

/**
 * The trip calculator form. Calculate validates the form, counts the calculation against the
 * account through [repository] and only then lets the result appear (formState.calculation).
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun TripFormScreen(
    viewModel: TripCalculatorViewModel,
    formState: TripFormState,
    language: AppLanguage,
    currentUser: UserAccount?,
    repository: AuthAndLicensingRepository,
    onTrialExhausted: () -> Unit,
    onEmailNotVerified: () -> Unit,
    onSignIn: () -> Unit,
    onOpenDrawer: () -> Unit,
    onBack: () -> Unit,
) {
    // Computed once per recomposition and passed down, so city names, route explanations, bag
    // options and viss submodes all pick the same language.
    val isBurmese = language == AppLanguage.BURMESE
    // The scope belongs to this composition, so the focus-scroll and calculation coroutines
    // launched from it are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // A State that is refreshed with the newest formState on every recomposition. The Calculate
    // coroutine reads latestForm.value after suspending, so it sees the current form instead of
    // the formState captured when the button was tapped.
    val latestForm = rememberUpdatedState(formState)
    // True while a calculation coroutine runs. It disables the button and shows the spinner, so
    // repeated taps cannot launch a second counted calculation on top of the first.
    var isCounting by remember { mutableStateOf(false) }
    // Each of these four flags controls one dialog at the end of this function. A field tap sets
    // it to true, and both dismissal and a selection set it back to false.
    var showBrandPicker by remember { mutableStateOf(false) }
    var showHpPicker by remember { mutableStateOf(false) }
    var showOriginPicker by remember { mutableStateOf(false) }
    var showDestinationPicker by remember { mutableStateOf(false) }
    // One requester per expense field, each attached through bringIntoViewRequester. That lets the
    // focus handler of that field scroll it into view.
    val tollsRequester = remember { BringIntoViewRequester() }
    val loadingRequester = remember { BringIntoViewRequester() }
    val otherExpenseRequester = remember { BringIntoViewRequester() }

    Scaffold(
        containerColor = TripTheme.pageBackground,
        topBar = {
            TopAppBar(
                title = { Text(Strings.appTitle(language), fontSize = 17.sp, maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
                },
                actions = {
                    if (currentUser != null) {
                        // Only signed-in users see a badge. Developers and active subscribers
                        // share one label, and everyone else sees their remaining trial
                        // calculation count.
                        val badge = if (currentUser.isDeveloper || currentUser.isSubscriptionActive()) {
                            Strings.activeSubscriberBadge(language)
                        } else {
                            Strings.trialBadge(language, currentUser.trialCalculationsRemaining)
                        }
                        Text(badge, fontSize = 12.sp, color = TripTheme.headingText, modifier = Modifier.testTag("trip_form_badge"))
                    }
                    IconButton(onClick = onOpenDrawer) { Icon(Icons.Default.Menu, contentDescription = null) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = TripTheme.pageBackground,
                    titleContentColor = TripTheme.primaryText,
                    navigationIconContentColor = TripTheme.primaryText,
                    actionIconContentColor = TripTheme.primaryText
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .testTag("trip_form"),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // ---- 1. Truck specifications ----
            TripSection(Strings.section1TruckSpecs(language)) {
                // The picker fields are tap targets only. A null brand or horsepower shows the
                // placeholder, and the value changes only through the matching dialog.
                FloatingOutlinedPickerField(
                    label = Strings.truckBrand(language),
                    value = formState.selectedBrand?.displayName,
                    placeholder = Strings.selectBrandPlaceholder(language),
                    onClick = { showBrandPicker = true },
                    testTag = "trip_brand_field"
                )
                FloatingOutlinedPickerField(
                    label = Strings.horsepower(language),
                    value = formState.selectedHorsepower?.displayName,
                    placeholder = Strings.selectHpPlaceholder(language),
                    onClick = { showHpPicker = true },
                    testTag = "trip_hp_field"
                )
                // One chip per CalculatorTruckType entry, highlighted when it equals the stored
                // type. A tap hands the choice to the view model instead of changing local state.
                ChipRow {
                    CalculatorTruckType.entries.forEach { type ->
                        FilterChip(
                            selected = formState.calculatorTruckType == type,
                            onClick = { viewModel.selectTruckType(type) },
                            label = { Text(type.shortLabel) },
                            modifier = Modifier.testTag("trip_truck_type_${type.name}")
                        )
                    }
                }
                // decimal = true asks for the decimal keyboard. The form state keeps the raw input
                // string, and the text is passed on exactly as typed.
                TripTextField(
                    label = Strings.emptyVehicleWeightLabel(language),
                    value = formState.emptyVehicleWeightKgInput,
                    onValueChange = viewModel::updateEmptyVehicleWeightKg,
                    placeholder = Strings.emptyVehicleWeightPlaceholder(language),
                    tag = "trip_empty_weight",
                    decimal = true
                )
            }

            // ---- 2. Route ----
            TripSection(Strings.section2Route(language)) {
                // The city name is shown in the chosen language through getDisplayName(isBurmese).
                // A null origin falls back to the placeholder.
                FloatingOutlinedPickerField(
                    label = Strings.originCity(language),
                    value = formState.originCity?.getDisplayName(isBurmese),
                    placeholder = Strings.selectCityPlaceholder(language),
                    onClick = { showOriginPicker = true },
                    testTag = "trip_origin_field"
                )
                // The swap button sits centred between the two city fields and leaves the exchange
                // of origin and destination to the view model.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    IconButton(onClick = viewModel::swapOriginDestination, modifier = Modifier.testTag("trip_swap")) {
                        Icon(Icons.Default.SwapVert, contentDescription = null, tint = TripTheme.headingText)
                    }
                }
                FloatingOutlinedPickerField(
                    label = Strings.destinationCity(language),
                    value = formState.destinationCity?.getDisplayName(isBurmese),
                    placeholder = Strings.selectCityPlaceholder(language),
                    onClick = { showDestinationPicker = true },
                    testTag = "trip_destination_field"
                )
                // Shows the state of the distance lookup: nothing, a spinner, the computed
                // distances, or an error message.
                DistanceInfo(formState.distanceState, language)
                // The whole classification block, including chips, badge and explanation, is
                // composed only once a classification exists. The chip equal to that value is
                // shown as selected.
                formState.routeClassification?.let { selected ->
                    FieldLabel(Strings.routeClassification(language))
                    ChipRow {
                        RouteClassification.entries.forEach { rc ->
                            FilterChip(
                                selected = selected == rc,
                                onClick = { viewModel.setRouteClassification(rc) },
                                label = { Text(routeClassLabel(rc, language)) },
                                modifier = Modifier.testTag("trip_route_class_${rc.name}")
                            )
                        }
                    }
                    // A verified classification gets a badge in the profit colour. An unverified
                    // one gets a warning in the loss colour, so the user can tell whether to check
                    // the chosen class.
                    Text(
                        if (formState.isRouteClassVerified) Strings.routeVerifiedBadge(language) else Strings.routeUnverifiedWarning(language),
                        fontSize = 12.sp,
                        color = if (formState.isRouteClassVerified) TripTheme.profitColor else TripTheme.lossColor
                    )
                    // The explanation is chosen by language. A blank one in that language hides
                    // the hint entirely rather than leaving an empty line.
                    val explanation = if (isBurmese) formState.routeExplanationMy else formState.routeExplanationEn
                    if (explanation.isNotBlank()) Hint(explanation)
                }
            }

            // ---- 3. Fuel ----
            TripSection(Strings.section3Fuel(language)) {
                TripTextField(
                    label = Strings.fuelPricePerLiter(language),
                    value = formState.fuelPricePerLiterInput,
                    onValueChange = viewModel::updateFuelPrice,
                    placeholder = Strings.fuelPricePlaceholder(language),
                    tag = "trip_fuel_price"
                )
            }

            // ---- 4. Freight revenue ----
            TripSection(Strings.section4Revenue(language)) {
                // The chip taps only go to selectPricingMode. The when block below then recomposes
                // with the inputs of the newly chosen mode.
                ChipRow {
                    CalculatorPricingMode.entries.forEach { mode ->
                        FilterChip(
                            selected = formState.calculatorPricingMode == mode,
                            onClick = { viewModel.selectPricingMode(mode) },
                            label = { Text(mode.label) },
                            modifier = Modifier.testTag("trip_pricing_${mode.name}")
                        )
                    }
                }
                // Only the inputs of the current pricing mode are composed, so switching modes
                // removes the other modes' fields from the screen.
                when (formState.calculatorPricingMode) {
                    CalculatorPricingMode.TON -> TonPricing(viewModel, formState, language)
                    CalculatorPricingMode.BAG -> BagPricing(viewModel, formState, language, isBurmese)
                    CalculatorPricingMode.VISS -> VissPricing(viewModel, formState, language, isBurmese)
                }
            }

            // ---- 5. Duration and meals ----
            TripSection(Strings.section5DurationMeals(language)) {
                // The trip length in days as typed. The meal total below is read from the form
                // state and is not computed in this screen.
                TripTextField(
                    label = Strings.tripDurationDays(language),
                    value = formState.tripDurationDaysInput,
                    onValueChange = viewModel::updateTripDuration,
                    placeholder = Strings.tripDurationPlaceholder(language),
                    tag = "trip_days"
                )
                // The allowance chips come from TripCalculation.DAILY_MEAL_ALLOWANCES. Each chip
                // is labelled with formatMmk and highlighted when it equals the selected amount.
                FieldLabel(Strings.dailyMealAllowance(language))
                ChipRow {
                    TripCalculation.DAILY_MEAL_ALLOWANCES.forEach { allowance ->
                        FilterChip(
                            selected = formState.selectedDailyMealAllowanceMmk == allowance,
                            onClick = { viewModel.selectDailyMealAllowance(allowance) },
                            label = { Text(TripCalculation.formatMmk(allowance)) },
                            modifier = Modifier.testTag("trip_meal_$allowance")
                        )
                    }
                }
                // Shows totalMealsExpenseCalculated, already computed in the form state, formatted
                // as MMK with the localized unit.
                PreviewLine(Strings.totalMealsExpense(language), "${TripCalculation.formatMmk(formState.totalMealsExpenseCalculated)} ${Strings.mmkUnit(language)}")
            }

            // ---- 6. Expenses and commission ----
            TripSection(Strings.section6Expenses(language)) {
                // The three optional expense fields share one pattern. When a field gains focus,
                // onFocusEvent starts a coroutine that scrolls through that field's own requester,
                // so the lower fields are brought into view when they are focused.
                TripTextField(
                    label = Strings.tollFees(language),
                    value = formState.roadTollsInput,
                    onValueChange = viewModel::updateRoadTolls,
                    placeholder = Strings.optionalFieldHint(language),
                    tag = "trip_tolls",
                    modifier = Modifier
                        .bringIntoViewRequester(tollsRequester)
                        .onFocusEvent { if (it.isFocused) scope.launch { scrollToTolls(tollsRequester) } }
                )
                TripTextField(
                    label = Strings.loadingExpense(language),
                    value = formState.loadingExpenseInput,
                    onValueChange = viewModel::updateLoadingExpense,
                    placeholder = Strings.optionalFieldHint(language),
                    tag = "trip_loading",
                    modifier = Modifier
                        .bringIntoViewRequester(loadingRequester)
                        .onFocusEvent { if (it.isFocused) scope.launch { scrollToLoading(loadingRequester) } }
                )
                TripTextField(
                    label = Strings.otherExpenses(language),
                    value = formState.otherExpenseInput,
                    onValueChange = viewModel::updateOtherExpense,
                    placeholder = Strings.optionalFieldHint(language),
                    tag = "trip_other_expense",
                    modifier = Modifier
                        .bringIntoViewRequester(otherExpenseRequester)
                        .onFocusEvent { if (it.isFocused) scope.launch { scrollToOtherExpense(otherExpenseRequester) } }
                )
                // The commission chips come from TripCalculation.COMMISSION_PERCENTAGES and are
                // labelled with a trailing percent sign.
                FieldLabel(Strings.commissionRateSelector(language))
                ChipRow {
                    TripCalculation.COMMISSION_PERCENTAGES.forEach { percent ->
                        FilterChip(
                            selected = formState.selectedCommissionPercent == percent,
                            onClick = { viewModel.selectCommissionPercent(percent) },
                            label = { Text("$percent%") },
                            modifier = Modifier.testTag("trip_commission_$percent")
                        )
                    }
                }
                // The driver and helper hints are derived from the selected percentage through
                // getEffectiveDriverRate and getEffectiveHelperRate, then formatted with
                // formatRatePercentage. They change as soon as another chip is chosen.
                val percent = formState.selectedCommissionPercent
                Hint(Strings.driverCommissionLabelWithRate(language, TripCalculation.formatRatePercentage(TripCalculation.getEffectiveDriverRate(percent))))
                Hint(Strings.helperCommissionLabelWithRate(language, TripCalculation.formatRatePercentage(TripCalculation.getEffectiveHelperRate(percent))))
                Hint(Strings.autoCalculatedNote(language))
            }

            // ---- 7. Calculate ----
            TripSection(Strings.section7Calculate(language)) {
                // Any error message held in the form state appears directly above the button. This
                // screen never sets or clears it.
                formState.errorMessage?.let {
                    Text(it, color = TripTheme.lossColor, fontSize = 13.sp, modifier = Modifier.testTag("trip_form_error"))
                }
                Button(
                    onClick = {
                        isCounting = true
                        scope.launch {
                            try {
                                // The lambda passed to calculateTripCounted is what counts the
                                // calculation. It calls consumeTripCalculation with the repository
                                // and the live latestForm state, not a snapshot.
                                val outcome = viewModel.calculateTripCounted { consumeTripCalculation(repository, latestForm) }
                                // Trial exhaustion, unverified email and missing sign-in each go
                                // to their own callback. Any other outcome takes the empty else
                                // branch and causes no navigation. A null outcome scrolls to the
                                // top only when brand or origin is still unset in the latest form.
                                when (outcome) {
                                    // Missing top fields: bring the first sections back into view.
                                    null -> if (latestForm.value.selectedBrand == null || latestForm.value.originCity == null) scrollToTop(scrollState)
                                    CalculationConsumptionResult.TrialExhausted -> onTrialExhausted()
                                    CalculationConsumptionResult.EmailNotVerified -> onEmailNotVerified()
                                    CalculationConsumptionResult.NotAuthenticated -> onSignIn()
                                    else -> {}
                                }
                            } finally {
                                // Runs even when the call throws or the coroutine is cancelled, so
                                // the button cannot stay disabled after a failed calculation.
                                isCounting = false
                            }
                        }
                    },
                    enabled = !isCounting,
                    modifier = Modifier.fillMaxWidth().testTag("trip_calculate_button")
                ) {
                    // While counting, a small spinner is shown in front of the label inside the
                    // button, alongside the disabled state.
                    if (isCounting) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                    }
                    Text(Strings.calculateTripAction(language), fontWeight = FontWeight.SemiBold)
                }
                // The disclaimer always follows the button, whatever the outcome.
                Hint(Strings.calculationDisclaimer(language))
            }
        }
    }

    // Choosing a brand first updates the view model and then closes the dialog. Cancelling or
    // dismissing only closes it.
    if (showBrandPicker) {
        SimplePickerDialog(
            title = Strings.truckBrand(language),
            items = TruckBrand.ALL_BRANDS,
            label = { it.displayName },
            tag = { "brand_item_${it.id}" },
            cancelText = Strings.cancelAction(language),
            onDismiss = { showBrandPicker = false },
            onSelect = { viewModel.selectBrand(it); showBrandPicker = false }
        )
    }
    // Works the same way as the brand dialog, but lists every Horsepower entry and tags each item
    // by its value.
    if (showHpPicker) {
        SimplePickerDialog(
            title = Strings.horsepower(language),
            items = Horsepower.ALL_HORSEPOWERS,
            label = { it.displayName },
            tag = { "hp_item_${it.value}" },
            cancelText = Strings.cancelAction(language),
            onDismiss = { showHpPicker = false },
            onSelect = { viewModel.selectHorsepower(it); showHpPicker = false }
        )
    }
    // Passes the current destination's id as excludeCityId, so the picker can keep the destination
    // city out of the origin choices.
    if (showOriginPicker) {
        CityPickerModal(
            language = language,
            title = Strings.originCity(language),
            excludeCityId = formState.destinationCity?.id,
            appearance = CityPickerAppearance.CALCULATOR_LOCKED,
            onDismissRequest = { showOriginPicker = false },
            onCitySelected = { viewModel.selectOrigin(it); showOriginPicker = false }
        )
    }
    // The mirror of the origin picker: the current origin's id is passed as the city to exclude.
    if (showDestinationPicker) {
        CityPickerModal(
            language = language,
            title = Strings.destinationCity(language),
            excludeCityId = formState.originCity?.id,
            appearance = CityPickerAppearance.CALCULATOR_LOCKED,
            onDismissRequest = { showDestinationPicker = false },
            onCitySelected = { viewModel.selectDestination(it); showDestinationPicker = false }
        )
    }
}

/**
 * Shows the inputs for per-ton pricing: an optional maximum-payload preview, a row of kilogram
 * reduction presets plus an Other chip, a custom reduction field that appears only for Other, and
 * the freight rate per ton.
 */
@Composable
private fun TonPricing(viewModel: TripCalculatorViewModel, formState: TripFormState, language: AppLanguage) {
    formState.maxPayloadTonPreview?.let { PreviewLine(Strings.maxTonCompactLabel(), TripCalculation.formatMaxFourDecimals(it)) }
    FieldLabel(Strings.reduceLoadLabel(language))
    ChipRow {
        TripCalculation.TON_REDUCTION_PRESETS_KG.forEach { kg ->
            FilterChip(
                selected = formState.tonReductionPresetKg == kg,
                onClick = { viewModel.selectTonReductionPreset(kg) },
                label = { Text("$kg kg") },
                modifier = Modifier.testTag("trip_ton_reduce_$kg")
            )
        }
        // The Other chip counts as selected whenever tonReductionPresetKg is null. A tap re-sends
        // the existing custom text through updateTonOtherReduction, so any earlier custom value is
        // reused instead of being cleared.
        FilterChip(
            selected = formState.tonReductionPresetKg == null,
            onClick = { viewModel.updateTonOtherReduction(formState.tonOtherReductionInput) },
            label = { Text(Strings.otherOptionLabel(language)) },
            modifier = Modifier.testTag("trip_ton_reduce_other")
        )
    }
    // The free-form reduction field exists only while no preset is selected. Picking a preset
    // removes it from the layout.
    if (formState.tonReductionPresetKg == null) {
        TripTextField(
            label = Strings.tonsToReduceLabel(language),
            value = formState.tonOtherReductionInput,
            onValueChange = viewModel::updateTonOtherReduction,
            placeholder = Strings.tonsToReducePlaceholder(language),
            tag = "trip_tons_to_reduce",
            decimal = true
        )
    }
    // The per-ton rate field uses the whole-number keyboard, because decimal is left at false.
    TripTextField(
        label = Strings.calcRatePerTonLabel(language),
        value = formState.freightRatePerTonInput,
        onValueChange = viewModel::updateFreightRatePerTon,
        placeholder = Strings.calcTonRatePlaceholder(language),
        tag = "trip_rate_per_ton"
    )
}

/**
 * Shows the inputs for per-bag pricing: a bag-weight chip row, a custom weight field for OTHER, a
 * maximum-bags preview, the bags to reduce and the rate per bag.
 */
@Composable
private fun BagPricing(viewModel: TripCalculatorViewModel, formState: TripFormState, language: AppLanguage, isBurmese: Boolean) {
    FieldLabel(Strings.weightPerBagLabel(language))
    ChipRow {
        CalculatorBagWeightOption.entries.forEach { option ->
            FilterChip(
                selected = formState.bagWeightOption == option,
                onClick = { viewModel.selectBagWeightOption(option) },
                label = { Text(option.displayName(isBurmese)) },
                modifier = Modifier.testTag("trip_bag_${option.name}")
            )
        }
    }
    // While no bag weight has been chosen, a hint asks for one. No chip is highlighted, since none
    // equals null.
    if (formState.bagWeightOption == null) Hint(Strings.selectBagWeightPlaceholder(language))
    // The custom weight field is composed only for the OTHER option. Its placeholder shows the
    // maximum-weight hint.
    if (formState.bagWeightOption == CalculatorBagWeightOption.OTHER) {
        TripTextField(
            label = Strings.customBagWeightLabel(language),
            value = formState.customBagWeightKgInput,
            onValueChange = viewModel::updateCustomBagWeightKg,
            placeholder = Strings.customBagWeightMaxHint(language),
            tag = "trip_custom_bag_weight",
            decimal = true
        )
    }
    // The maximum bag count is formatted with formatMmk, the same formatter used for amounts, and
    // is hidden while the preview is null.
    formState.maxBagsForBagModePreview?.let { PreviewLine(Strings.maxBagsCompactLabel(), TripCalculation.formatMmk(it)) }
    // The placeholder "0" suggests that leaving the field empty means no reduction.
    TripTextField(
        label = Strings.bagsToReduceLabel(language),
        value = formState.bagsToReduceInput,
        onValueChange = viewModel::updateBagsToReduce,
        placeholder = "0",
        tag = "trip_bags_to_reduce"
    )
    TripTextField(
        label = Strings.calcRatePerBagLabel(language),
        value = formState.freightRatePerBagInput,
        onValueChange = viewModel::updateFreightRatePerBag,
        placeholder = Strings.calcBagRatePlaceholder(language),
        tag = "trip_rate_per_bag"
    )
}

/**
 * Shows the inputs for per-viss pricing: submode chips, payload and bag-equivalent previews, a
 * reduction input whose form depends on the submode, and the rate per viss.
 */
@Composable
private fun VissPricing(viewModel: TripCalculatorViewModel, formState: TripFormState, language: AppLanguage, isBurmese: Boolean) {
    ChipRow {
        CalculatorVissSubmode.entries.forEach { submode ->
            FilterChip(
                selected = formState.vissSubmode == submode,
                onClick = { viewModel.selectVissSubmode(submode) },
                label = { Text(submode.displayName(isBurmese)) },
                modifier = Modifier.testTag("trip_viss_${submode.name}")
            )
        }
    }
    // Each preview line appears only when the form state has computed its value, and both use
    // formatMaxFourDecimals.
    formState.maxPayloadVissPreview?.let { PreviewLine(Strings.maxVissPreviewLabel(language), TripCalculation.formatMaxFourDecimals(it)) }
    formState.maxBagsEquivalentForVissModePreview?.let { PreviewLine(Strings.maxBagsPreviewLabel(language), TripCalculation.formatMaxFourDecimals(it)) }
    FieldLabel(Strings.vissToReduceLabel(language))
    // DIRECT_VISS takes a free decimal reduction. The two preset submodes offer chips from their
    // own preset lists instead, and store the choice in a separate input string.
    when (formState.vissSubmode) {
        CalculatorVissSubmode.DIRECT_VISS -> TripTextField(
            label = Strings.vissToReduceLabel(language),
            value = formState.vissDirectReductionInput,
            onValueChange = viewModel::updateVissDirectReduction,
            placeholder = "0",
            tag = "trip_viss_to_reduce",
            decimal = true
        )
        CalculatorVissSubmode.VISS_30, CalculatorVissSubmode.VISS_30_75 -> ChipRow {
            // VISS_30 uses its own preset list. The only other case that reaches this branch,
            // VISS_30_75, uses the second list.
            val presets = if (formState.vissSubmode == CalculatorVissSubmode.VISS_30) {
                TripCalculation.VISS_30_REDUCTION_PRESETS
            } else {
                TripCalculation.VISS_30_75_REDUCTION_PRESETS
            }
            presets.forEach { preset ->
                val plain = TripCalculation.formatPlainPreset(preset)
                // Selection is checked by numeric comparison, not string equality. Stored text
                // "2.0" parses to a BigDecimal whose compareTo with a preset of 2 returns 0, so
                // that chip is highlighted despite the different scale. Text that does not parse
                // gives null and highlights no chip. A tap sends the plain formatted string.
                FilterChip(
                    selected = formState.vissPresetReductionInput.toBigDecimalOrNull()?.compareTo(preset) == 0,
                    onClick = { viewModel.selectVissPresetReduction(plain) },
                    label = { Text(plain) },
                    modifier = Modifier.testTag("trip_viss_reduce_$plain")
                )
            }
        }
    }
    // The per-viss rate field uses the whole-number keyboard.
    TripTextField(
        label = Strings.calcRatePerVissLabel(language),
        value = formState.freightRatePerVissInput,
        onValueChange = viewModel::updateFreightRatePerViss,
        placeholder = Strings.calcVissRatePlaceholder(language),
        tag = "trip_rate_per_viss"
    )
}

/**
 * Shows the distance lookup state. Idle shows nothing and Loading shows a spinner with text.
 * Success lists the raw distance, the added detour and their sum, followed by the source
 * attribution. Unavailable shows the message in the current language, in the loss colour.
 */
@Composable
private fun DistanceInfo(distanceState: DistanceState, language: AppLanguage) {
    when (distanceState) {
        DistanceState.Idle -> {}
        DistanceState.Loading -> Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
            Hint(Strings.calculatingDistance(language))
        }
        is DistanceState.Success -> Column(Modifier.testTag("trip_distance")) {
            // The detour comes from calculateAddedDistance, and the adjusted line is the raw
            // distance plus that amount. For example, if 100 km yields an addition of 5, the lines
            // read 100, +5 and 105.
            val added = TripCalculation.calculateAddedDistance(distanceState.distanceKm)
            val km = Strings.kmUnit(language)
            PreviewLine(Strings.distanceLabel(language), "${TripCalculation.formatDecimal(distanceState.distanceKm)} $km")
            PreviewLine(Strings.addedDetourLabel(language), "+${TripCalculation.formatDecimal(added)} $km")
            PreviewLine(Strings.adjustedDistanceLabel(language), "${TripCalculation.formatDecimal(distanceState.distanceKm + added)} $km")
            // The attribution text comes from the distance result itself and is shown under the
            // three lines.
            Hint(distanceState.sourceAttribution)
        }
        is DistanceState.Unavailable -> Text(
            if (language == AppLanguage.BURMESE) distanceState.burmeseMessage else distanceState.englishMessage,
            color = TripTheme.lossColor,
            fontSize = 12.sp,
            modifier = Modifier.testTag("trip_distance_unavailable")
        )
    }
}

/**
 * A when expression over the enum must be exhaustive, so adding a RouteClassification entry will
 * not compile until it gets a label here.
 */
internal fun routeClassLabel(rc: RouteClassification, language: AppLanguage): String = when (rc) {
    RouteClassification.NORMAL -> Strings.classNormal(language)
    RouteClassification.UPHILL -> Strings.classUphill(language)
    RouteClassification.DOWNHILL -> Strings.classDownhill(language)
}

/**
 * A full-width card with a bordered, rounded outline. Its title band fills the width with the
 * heading background, and the content sits below it, spaced 10 dp apart.
 */
@Composable
internal fun TripSection(title: String, content: @Composable () -> Unit) {
    Card(
        colors = CardDefaults.cardColors(containerColor = TripTheme.cardBackground),
        border = BorderStroke(1.dp, TripTheme.cardBorder),
        shape = RoundedCornerShape(14.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(
            title,
            color = TripTheme.headingText,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .fillMaxWidth()
                .background(TripTheme.sectionHeadingBackground)
                .padding(horizontal = 14.dp, vertical = 10.dp)
        )
        // The padding and spacing apply only to the content, so the title band reaches the card
        // edges.
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { content() }
    }
}

/**
 * Each chip row remembers its own horizontal scroll state. Chips that do not fit scroll sideways
 * instead of wrapping onto a new line.
 */
@Composable
private fun ChipRow(content: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) { content() }
}

/**
 * The label style used above chip rows, which lack a built-in label.
 */
@Composable
private fun FieldLabel(text: String) {
    Text(text, color = TripTheme.fieldLabel, fontSize = 13.sp, fontWeight = FontWeight.Medium)
}

/**
 * Secondary small text used for notes, explanations and attributions throughout the form.
 */
@Composable
private fun Hint(text: String) {
    Text(text, color = TripTheme.secondaryText, fontSize = 12.sp)
}

/**
 * The label takes weight 1f, so it fills the remaining width and wraps when it is long, while the
 * value stays right-aligned at its natural width.
 */
@Composable
internal fun PreviewLine(label: String, value: String, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = TripTheme.secondaryText, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = TripTheme.primaryText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A single-line outlined field with the number keyboard, or the decimal keyboard when decimal is
 * true. The keyboard type is only a hint, and no character filtering happens here. The caller's
 * modifier comes first, so the bring-into-view and focus handlers sit outside the width and test
 * tag.
 */
@Composable
private fun TripTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    tag: String,
    decimal: Boolean = false,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Number),
        colors = tripOutlinedTextFieldColors(),
        modifier = modifier.fillMaxWidth().testTag(tag)
    )
}

/** A list dialog for the brand and horsepower choices. */
@Composable
private fun <T> SimplePickerDialog(
    title: String,
    items: List<T>,
    label: (T) -> String,
    tag: (T) -> String,
    cancelText: String,
    onDismiss: () -> Unit,
    onSelect: (T) -> Unit,
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same as the cancel button.
    // Selecting an item leaves closing the dialog to onSelect.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp), color = TripTheme.cardBackground) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, color = TripTheme.headingText, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                // The item list is capped at 380 dp with its own scroll, so a long list keeps the
                // title and cancel button visible.
                Column(Modifier.heightIn(max = 380.dp).verticalScroll(rememberScrollState())) {
                    items.forEach { item ->
                        Text(
                            label(item),
                            color = TripTheme.primaryText,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onSelect(item) }
                                .padding(vertical = 12.dp, horizontal = 4.dp)
                                .testTag(tag(item))
                        )
                    }
                }
                // Aligned to the end of the column, this is the only explicit way to close the
                // dialog without making a selection.
                TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text(cancelText) }
            }
        }
    }
}
