/*
 * Keeps the trip calculator's whole input form as one immutable TripFormState in a StateFlow, and
 * the display language in a second StateFlow. The UI calls small mutators that copy the state with
 * filtered input, and most of them also clear errorMessage. Choosing, swapping or importing cities
 * runs checkAndResolveRoute. That method classifies the route at once, then starts one cancellable
 * coroutine that looks up a road distance, first from the online routing service and then from the
 * offline database. calculateTrip reads one snapshot of the form and validates it in a fixed
 * order. It turns truck capacity into tons, viss or bags for the pricing mode, prices the trip and
 * stores a TripCalculation, or it stores an error message. calculateTripCounted wraps
 * calculateTrip so that the result appears only after an external counting step succeeds.
 */
package com.example.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.MyanmarRoadDatabase
import com.example.data.OsmRoutingService
import com.example.data.RemoteConfigManager
import com.example.localization.AppLanguage
import com.example.localization.LanguageManager
import com.example.localization.Strings
import com.example.model.CalculationConsumptionResult
import com.example.model.CalculatorBagWeightOption
import com.example.model.CalculatorPricingMode
import com.example.model.CalculatorTruckType
import com.example.model.CalculatorVissSubmode
import com.example.model.City
import com.example.model.DistanceState
import com.example.model.FreightExportPayload
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPricingMode
import com.example.model.Horsepower
import com.example.model.ItemizedExpenses
import com.example.model.RouteClassification
import com.example.model.TripCalculation
import com.example.model.TripFormState
import com.example.model.TruckBrand
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TripCalculatorViewModel : ViewModel() {
    /**
     * Starts as ENGLISH until initializeLanguage loads the saved choice, so anything rendered
     * before that call uses English strings.
     */
    private val _language = MutableStateFlow(AppLanguage.ENGLISH)
    val language: StateFlow<AppLanguage> = _language.asStateFlow()

    /**
     * Single source of truth for the form; every change is a copy through update or a whole-value
     * assignment, so collectors always receive a new immutable state.
     */
    private val _formState = MutableStateFlow(TripFormState())
    val formState: StateFlow<TripFormState> = _formState.asStateFlow()

    /**
     * Holds the in-flight distance lookup; it is cancelled before a new lookup starts, and on
     * same-city selection and reset, so a slow older lookup cannot overwrite the distance of a
     * newer route.
     */
    private var distanceJob: Job? = null

    /**
     * Only reads the persisted language; it does not write it back, unlike toggleLanguage and
     * setLanguage when they are given a context.
     */
    fun initializeLanguage(context: Context) {
        _language.value = LanguageManager.getSavedLanguage(context)
    }

    /**
     * Any current value other than BURMESE switches to BURMESE; the choice is persisted only when
     * a context is passed, otherwise it lasts for this ViewModel only.
     */
    fun toggleLanguage(context: Context? = null) {
        val newLang = if (_language.value == AppLanguage.BURMESE) AppLanguage.ENGLISH else AppLanguage.BURMESE
        _language.value = newLang
        context?.let { LanguageManager.saveLanguage(it, newLang) }
    }

    fun setLanguage(lang: AppLanguage, context: Context? = null) {
        _language.value = lang
        context?.let { LanguageManager.saveLanguage(it, lang) }
    }

    /**
     * Brand and horsepower changes do not clear an existing calculation or touch the route; they
     * take effect on the next calculateTrip.
     */
    fun selectBrand(brand: TruckBrand) {
        _formState.update { it.copy(selectedBrand = brand, errorMessage = null) }
    }

    fun selectHorsepower(hp: Horsepower) {
        _formState.update { it.copy(selectedHorsepower = hp, errorMessage = null) }
    }

    /**
     * The state must be updated before checkAndResolveRoute, because that method reads the cities
     * from _formState.value rather than from its arguments.
     */
    fun selectOrigin(city: City) {
        _formState.update { it.copy(originCity = city, errorMessage = null) }
        checkAndResolveRoute()
    }

    fun selectDestination(city: City) {
        _formState.update { it.copy(destinationCity = city, errorMessage = null) }
        checkAndResolveRoute()
    }

    /**
     * Pre-fills calculator route and pricing from a Freight Marketplace selection.
     */
    fun applyFreightMarketplaceExport(payload: FreightExportPayload) {
        // A price of zero or less becomes an empty rate input, so calculateTrip reports a missing
        // freight rate instead of accepting 0; for example, sourcePriceMmk 0 gives "".
        val rateStr = if (payload.sourcePriceMmk > 0) payload.sourcePriceMmk.toString() else ""
        // Each priced branch sets both cities, clears the manual route-class override so the new
        // route is classified automatically, forces the TWENTY_TWO_WHEEL truck type and drops any
        // earlier calculation.
        when (payload.sourcePricingMode) {
            FreightPricingMode.PER_TON ->
                _formState.update { state ->
                    state.copy(
                        originCity = payload.originCity,
                        destinationCity = payload.destinationCity,
                        manualRouteClassOverride = false,
                        calculatorPricingMode = CalculatorPricingMode.TON,
                        calculatorTruckType = CalculatorTruckType.TWENTY_TWO_WHEEL,
                        freightRatePerTonInput = rateStr,
                        calculation = null,
                        errorMessage = null,
                    )
                }
            // Viss imports always use the direct-viss submode with the preset reduction reset to
            // "0", so a preset from an earlier submode is not carried over.
            FreightPricingMode.PER_VISS ->
                _formState.update { state ->
                    state.copy(
                        originCity = payload.originCity,
                        destinationCity = payload.destinationCity,
                        manualRouteClassOverride = false,
                        calculatorPricingMode = CalculatorPricingMode.VISS,
                        calculatorTruckType = CalculatorTruckType.TWENTY_TWO_WHEEL,
                        vissSubmode = CalculatorVissSubmode.DIRECT_VISS,
                        vissPresetReductionInput = "0",
                        freightRatePerVissInput = rateStr,
                        calculation = null,
                        errorMessage = null,
                    )
                }
            // The bag weight becomes null when the payload has none, and calculateTrip then stops
            // with the select-bag-weight error; the custom kg input is cleared so a stale custom
            // weight is not reused.
            FreightPricingMode.PER_BAG ->
                _formState.update { state ->
                    state.copy(
                        originCity = payload.originCity,
                        destinationCity = payload.destinationCity,
                        manualRouteClassOverride = false,
                        calculatorPricingMode = CalculatorPricingMode.BAG,
                        calculatorTruckType = CalculatorTruckType.TWENTY_TWO_WHEEL,
                        bagWeightOption = payload.bagWeightOption?.toCalculatorBagWeightOption(),
                        customBagWeightKgInput = "",
                        freightRatePerBagInput = rateStr,
                        calculation = null,
                        errorMessage = null,
                    )
                }
            // Whole-trip prices leave the form unchanged; only the route is resolved again
            FreightPricingMode.WHOLE_TRIP -> {}
        }
        // Runs after the when block, so it reads the newly set cities, and for WHOLE_TRIP it reads
        // the cities already in the form.
        checkAndResolveRoute()
    }

    /**
     * Convenience overload for per-ton exports; the same price is passed as both sourcePriceMmk
     * and ratePerTonMmk, and a value of 0 or less leaves the rate field empty.
     */
    fun applyFreightMarketplaceExport(
        originCity: City,
        destinationCity: City,
        freightRatePerTonMmk: Long,
    ) {
        applyFreightMarketplaceExport(
            FreightExportPayload(
                originCity = originCity,
                destinationCity = destinationCity,
                sourcePricingMode = FreightPricingMode.PER_TON,
                sourcePriceMmk = freightRatePerTonMmk,
                ratePerTonMmk = freightRatePerTonMmk,
            )
        )
    }

    /**
     * Reads one snapshot so both cities come from the same state.
     */
    fun swapOriginDestination() {
        val state = _formState.value
        val originCity = state.originCity
        val destinationCity = state.destinationCity
        // Nothing to swap when both are empty; when only one is set, the swap moves it to the
        // other side and the route check then sets the distance to Idle.
        if (originCity == null && destinationCity == null) return
        _formState.update {
            it.copy(
                originCity = destinationCity,
                destinationCity = originCity,
                manualRouteClassOverride = false,
                errorMessage = null,
            )
        }
        // Called after the swap so that classification and distance are computed in the new
        // direction.
        checkAndResolveRoute()
    }

    /**
     * Setting the override flag makes later route checks keep this choice; swapping cities or
     * importing a marketplace selection clears the flag again.
     */
    fun setRouteClassification(classification: RouteClassification) {
        _formState.update {
            it.copy(routeClassification = classification, manualRouteClassOverride = true)
        }
    }

    /**
     * Requires both cities. A same-city pair is rejected with a bilingual Unavailable state.
     * Otherwise the classification is applied synchronously, then one coroutine sets Loading,
     * tries the online distance, falls back to the verified offline distance, and ends in Success
     * or Unavailable.
     */
    private fun checkAndResolveRoute() {
        val state = _formState.value
        val originCity = state.originCity
        val destCity = state.destinationCity
        if (originCity != null && destCity != null) {
            // Cities are compared by id; the pending job is cancelled first so it cannot later
            // write a Success over this Unavailable state.
            if (originCity.id == destCity.id) {
                distanceJob?.cancel()
                _formState.update {
                    it.copy(
                        distanceState = DistanceState.Unavailable(
                            "Start city and end city cannot be the same.",
                            "စတင်မြို့နှင့် ဆိုက်ရောက်မြို့ တူညီ၍မရပါ။"
                        ),
                        calculation = null
                    )
                }
                return
            }

            // 1. Classify the route between the selected cities
            val matrix = MyanmarRoadDatabase.classifyRoute(originCity, destCity)
            _formState.update {
                it.copy(
                    // Keep a manually chosen classification while the override flag is set
                    routeClassification = if (it.manualRouteClassOverride && it.routeClassification != null) {
                        // If the override flag is set but no classification has been stored yet,
                        // the matrix value is used instead.
                        it.routeClassification
                    } else {
                        matrix.classification
                    },
                    isRouteClassVerified = matrix.isVerified,
                    routeExplanationEn = matrix.explanationEn,
                    routeExplanationMy = matrix.explanationMy
                )
            }

            // 2. Fetch Real-time Road Distance or verified offline database matrix routes
            distanceJob?.cancel()
            distanceJob = viewModelScope.launch {
                // The previous calculation is cleared because it was based on the old distance;
                // calculateTrip also refuses to run while the state is Loading.
                _formState.update { it.copy(distanceState = DistanceState.Loading, calculation = null) }

                // First try dynamic road fetch from the OSRM routing service
                val osmDist = OsmRoutingService.fetchRoadDistanceKm(
                    originCity.longitude, originCity.latitude,
                    destCity.longitude, destCity.latitude
                )

                // A null or non-positive online result counts as a failure; for example, a 0 km
                // response falls through to the offline lookup.
                if (osmDist != null && osmDist > 0) {
                    _formState.update {
                        it.copy(
                            distanceState = DistanceState.Success(
                                distanceKm = osmDist,
                                sourceAttribution = "OpenStreetMap / OSRM (© OpenStreetMap contributors)",
                                isDynamic = true
                            )
                        )
                    }
                } else {
                    // Fallback to verified offline highway distance
                    val verifiedDist = MyanmarRoadDatabase.getVerifiedDistance(originCity.id, destCity.id)
                    if (verifiedDist != null) {
                        _formState.update {
                            it.copy(
                                distanceState = DistanceState.Success(
                                    distanceKm = verifiedDist.distanceKm,
                                    sourceAttribution = verifiedDist.sourceDescription,
                                    isDynamic = false,
                                    routeVia = verifiedDist.routeVia
                                )
                            )
                        }
                    } else {
                        // No distance source is available for this pair of cities
                        _formState.update {
                            // The message names both cities in each language, so the user can see
                            // which pair has no offline corridor.
                            it.copy(
                                distanceState = DistanceState.Unavailable(
                                    englishMessage = "No verified road corridor available offline for ${originCity.nameEn} to ${destCity.nameEn}. Please check internet connection for live routing.",
                                    burmeseMessage = "${originCity.nameMy} မှ ${destCity.nameMy} သို့ အတည်ပြုထားသော လမ်းအကွာအဝေး အချက်အလက်မရှိသေးပါ။ အင်တာနက်ချိတ်ဆက်၍ ပြန်လည်စစ်ဆေးပါ။"
                                )
                            )
                        }
                    }
                }
            }
        } else {
            // With either city missing, the distance goes back to Idle and any result is dropped,
            // so calculateTrip fails its city check.
            _formState.update {
                it.copy(distanceState = DistanceState.Idle, calculation = null)
            }
        }
    }

    // Input changes
    fun selectPricingMode(mode: CalculatorPricingMode) {
        _formState.update {
            it.copy(calculatorPricingMode = mode, errorMessage = null)
        }
    }

    fun selectTruckType(truckType: CalculatorTruckType) {
        _formState.update {
            it.copy(calculatorTruckType = truckType, errorMessage = null)
        }
    }

    fun updateEmptyVehicleWeightKg(input: String) {
        _formState.update {
            it.copy(emptyVehicleWeightKgInput = filterDecimal(input), errorMessage = null)
        }
    }

    /**
     * A non-null preset (in kg) takes priority over the typed reduction in calculateTrip's TON
     * branch.
     */
    fun selectTonReductionPreset(presetKg: Int?) {
        _formState.update {
            it.copy(tonReductionPresetKg = presetKg, errorMessage = null)
        }
    }

    /**
     * Typing a custom reduction clears the preset, so the two ton-reduction inputs are mutually
     * exclusive; the typed value is read as tons, not kg.
     */
    fun updateTonOtherReduction(input: String) {
        _formState.update {
            it.copy(
                tonReductionPresetKg = null,
                tonOtherReductionInput = filterDecimal(input),
                errorMessage = null,
            )
        }
    }

    /**
     * Money fields keep digits only, so they always parse as whole MMK or fail as too large.
     */
    fun updateFreightRatePerTon(input: String) {
        _formState.update {
            it.copy(freightRatePerTonInput = filterDigits(input), errorMessage = null)
        }
    }

    fun selectBagWeightOption(option: CalculatorBagWeightOption) {
        _formState.update {
            it.copy(bagWeightOption = option, errorMessage = null)
        }
    }

    fun updateCustomBagWeightKg(input: String) {
        _formState.update {
            it.copy(customBagWeightKgInput = filterDecimal(input), errorMessage = null)
        }
    }

    fun updateBagsToReduce(input: String) {
        _formState.update {
            it.copy(bagsToReduceInput = filterDecimal(input), errorMessage = null)
        }
    }

    fun updateFreightRatePerBag(input: String) {
        _formState.update {
            it.copy(freightRatePerBagInput = filterDigits(input), errorMessage = null)
        }
    }

    /**
     * The preset is reset to "0" because the preset lists differ between submodes and an old
     * preset would be checked against the wrong list.
     */
    fun selectVissSubmode(submode: CalculatorVissSubmode) {
        _formState.update {
            it.copy(
                vissSubmode = submode,
                vissPresetReductionInput = "0",
                errorMessage = null,
            )
        }
    }

    /**
     * Stored without filtering; calculateTrip checks it numerically against the allowed preset
     * list of the current submode.
     */
    fun selectVissPresetReduction(presetPlain: String) {
        _formState.update {
            it.copy(vissPresetReductionInput = presetPlain, errorMessage = null)
        }
    }

    fun updateVissDirectReduction(input: String) {
        _formState.update {
            it.copy(vissDirectReductionInput = filterDecimal(input), errorMessage = null)
        }
    }

    fun updateFreightRatePerViss(input: String) {
        _formState.update {
            it.copy(freightRatePerVissInput = filterDigits(input), errorMessage = null)
        }
    }

    fun updateFuelPrice(input: String) {
        _formState.update {
            it.copy(fuelPricePerLiterInput = filterDigits(input), errorMessage = null)
        }
    }

    fun updateCargoWeightTons(input: String) {
        _formState.update {
            it.copy(cargoWeightTonsInput = filterDecimal(input), errorMessage = null)
        }
    }

    fun updateTripDuration(input: String) {
        _formState.update {
            it.copy(tripDurationDaysInput = filterDigits(input), errorMessage = null)
        }
    }

    /**
     * Unlike the route and cargo inputs, these expense selectors and the fields below leave
     * errorMessage unchanged.
     */
    fun selectDailyMealAllowance(allowanceMmk: Long) {
        _formState.update {
            it.copy(selectedDailyMealAllowanceMmk = allowanceMmk)
        }
    }

    fun selectCommissionPercent(percent: Int) {
        _formState.update {
            it.copy(selectedCommissionPercent = percent)
        }
    }

    /**
     * A blank toll, loading or other expense is read as 0 in calculateTrip.
     */
    fun updateRoadTolls(input: String) {
        _formState.update {
            it.copy(roadTollsInput = filterDigits(input))
        }
    }

    fun updateLoadingExpense(input: String) {
        _formState.update {
            it.copy(loadingExpenseInput = filterDigits(input))
        }
    }

    fun updateOtherExpense(input: String) {
        _formState.update {
            it.copy(otherExpenseInput = filterDigits(input))
        }
    }

    /**
     * Normalizes digits with FreightMarketplaceRules and then keeps only 0-9; for ASCII input,
     * "1,200 Ks" becomes "1200" and "-5" becomes "5", so negative amounts cannot be entered.
     */
    private fun filterDigits(input: String): String {
        return FreightMarketplaceRules.normalizeAsciiDigits(input).filter { it in '0'..'9' }
    }

    /**
     * Keeps digits and only the first dot, and drops minus signs; for example, "1.2.3" becomes
     * "1.23" and "-0.5" becomes "0.5".
     */
    private fun filterDecimal(input: String): String {
        val normalized = FreightMarketplaceRules.normalizeAsciiDigits(input)
        val sb = StringBuilder()
        var hasDecimal = false
        for (char in normalized) {
            if (char in '0'..'9') {
                sb.append(char)
            } else if (char == '.' && !hasDecimal) {
                sb.append(char)
                hasDecimal = true
            }
        }
        return sb.toString()
    }

    /**
     * Reads one state snapshot and one language, then runs the checks in order: the first failing
     * check sets errorMessage and returns false. On success it replaces calculation, clears the
     * error and returns true. All quantity math uses BigDecimal at scale 12 until the final income
     * rounding.
     */
    fun calculateTrip(): Boolean {
        val state = _formState.value
        val currentLang = _language.value

        // 1. Validation Checks
        if (state.selectedBrand == null ||
            state.selectedHorsepower == null ||
            state.originCity == null ||
            state.destinationCity == null ||
            state.fuelPricePerLiterInput.isBlank() ||
            state.tripDurationDaysInput.isBlank()
        ) {
            _formState.update {
                it.copy(errorMessage = Strings.requiredFieldsError(currentLang))
            }
            return false
        }

        // Digits-only input that is too large for Int parses as null and falls to 0, which gives
        // the invalid-days error.
        val durationDays = state.tripDurationDaysInput.toIntOrNull() ?: 0
        if (durationDays <= 0) {
            _formState.update {
                it.copy(errorMessage = Strings.invalidDaysError(currentLang))
            }
            return false
        }

        // Idle, Loading and Unavailable all fail here; only a resolved distance allows the
        // calculation.
        val distSuccess = state.distanceState as? DistanceState.Success
        if (distSuccess == null) {
            // A resolved route distance is required before calculating
            val msg = if (currentLang == AppLanguage.BURMESE)
                "ကားလမ်းအကွာအဝေး အတည်ပြုမရသေးသဖြင့် တွက်ချက်၍ မရနိုင်ပါ။"
            else
                "Route distance is unknown. A verified distance is required before calculation."
            _formState.update { it.copy(errorMessage = msg) }
            return false
        }

        // Fuel price is digits-only, so values of 0 or less come only from "0", or from null on
        // overflow.
        val fuelPrice = state.fuelPricePerLiterInput.toDoubleOrNull() ?: 0.0
        if (fuelPrice <= 0) {
            val msg = if (currentLang == AppLanguage.BURMESE)
                "ဒီဇယ်ဆီဈေးနှုန်း မှန်ကန်စွာ ထည့်သွင်းပေးပါ။"
            else
                "Please enter a valid fuel price greater than 0 MMK."
            _formState.update { it.copy(errorMessage = msg) }
            return false
        }

        val emptyWeightStr = state.emptyVehicleWeightKgInput.trim()
        if (emptyWeightStr.isBlank()) {
            _formState.update { it.copy(errorMessage = Strings.enterEmptyVehicleWeightError(currentLang)) }
            return false
        }
        // An input of just "." passes the blank check but fails to parse and gets the
        // invalid-weight error.
        val emptyWeightDec = emptyWeightStr.toBigDecimalOrNull()
        if (emptyWeightDec == null || emptyWeightDec <= BigDecimal.ZERO) {
            _formState.update { it.copy(errorMessage = Strings.invalidVehicleWeightError(currentLang)) }
            return false
        }

        // Usable cargo is the truck type's gross reference minus the empty weight; for example, a
        // gross reference of 40000 kg with an empty weight of 15000 kg leaves 25000 kg, and an
        // empty weight at or above the reference is rejected.
        val cargoCapacityDecimal = BigDecimal.valueOf(state.calculatorTruckType.grossReferenceKg).subtract(emptyWeightDec)
        if (cargoCapacityDecimal <= BigDecimal.ZERO) {
            _formState.update { it.copy(errorMessage = Strings.exceedsWeightLimitError(currentLang)) }
            return false
        }

        // Dividing 25000 kg by KG_PER_METRIC_TON_DECIMAL at scale 12 gives the capacity in tons;
        // the viss capacity is those tons times VISS_PER_METRIC_TON_DECIMAL.
        val cargoWeightTonsDecimal =
            cargoCapacityDecimal.divide(TripCalculation.KG_PER_METRIC_TON_DECIMAL, 12, RoundingMode.HALF_UP)
        val cargoVissDecimal = cargoWeightTonsDecimal.multiply(TripCalculation.VISS_PER_METRIC_TON_DECIMAL)

        // Defaults of zero or null are passed to TripCalculation for the fields a pricing mode
        // does not fill, such as the bag count in TON mode.
        var reducedVissForCalc = BigDecimal.ZERO
        var finalVissDecimal = BigDecimal.ZERO
        var reducedTonsForCalc = BigDecimal.ZERO
        var reducedBagsForCalc = 0L
        // Quantity the freight rate is charged on: tons, bags or viss depending on the pricing mode
        var chargeableQuantityDecimal = BigDecimal.ZERO
        var freightRateInputValue = 0L
        var bagEquivalentViss: Double? = null
        var resolvedVissSubmode: CalculatorVissSubmode? = null

        when (state.calculatorPricingMode) {
            CalculatorPricingMode.TON -> {
                // A preset is in kg and is turned into tons, so a 500 kg preset becomes 0.5 t; the
                // typed value is parsed as tons, and unparseable or negative text is rejected.
                val reduceTonsDecimal = when (val preset = state.tonReductionPresetKg) {
                    null -> {
                        val parsed = TripCalculation.parseFiniteNonNegativeBigDecimal(state.tonOtherReductionInput)
                        if (parsed == null) {
                            _formState.update { it.copy(errorMessage = Strings.invalidReductionAmountError(currentLang)) }
                            return false
                        }
                        parsed
                    }
                    else -> {
                        if (preset < 0) {
                            _formState.update { it.copy(errorMessage = Strings.invalidReductionAmountError(currentLang)) }
                            return false
                        }
                        BigDecimal(preset).divide(TripCalculation.KG_PER_METRIC_TON_DECIMAL, 12, RoundingMode.HALF_UP)
                    }
                }
                // A reduction equal to the capacity is allowed and leaves 0 tons, which gives 0
                // income once a positive rate is entered.
                if (reduceTonsDecimal > cargoWeightTonsDecimal) {
                    _formState.update { it.copy(errorMessage = Strings.reductionExceedsMaxError(currentLang)) }
                    return false
                }
                reducedTonsForCalc = cargoWeightTonsDecimal.subtract(reduceTonsDecimal)
                if (reducedTonsForCalc < BigDecimal.ZERO) {
                    _formState.update { it.copy(errorMessage = Strings.reductionExceedsMaxError(currentLang)) }
                    return false
                }
                if (state.freightRatePerTonInput.isBlank()) {
                    _formState.update { it.copy(errorMessage = Strings.enterFreightRateError(currentLang)) }
                    return false
                }
                // A rate too large for Long parses as null, becomes 0, and gets the invalid-rate
                // error.
                freightRateInputValue = state.freightRatePerTonInput.toLongOrNull() ?: 0L
                if (freightRateInputValue <= 0) {
                    _formState.update { it.copy(errorMessage = Strings.invalidFreightRateError(currentLang)) }
                    return false
                }
                finalVissDecimal = reducedTonsForCalc.multiply(TripCalculation.VISS_PER_METRIC_TON_DECIMAL)
                // TON mode charges on the net tons after the reduction.
                chargeableQuantityDecimal = reducedTonsForCalc
            }
            CalculatorPricingMode.BAG -> {
                val bagOption = state.bagWeightOption ?: run {
                    _formState.update { it.copy(errorMessage = Strings.selectBagWeightError(currentLang)) }
                    return false
                }
                // The custom kg value is needed only for OTHER; it must be positive and no larger
                // than MAX_CUSTOM_BAG_WEIGHT_KG.
                val customKg = if (bagOption == CalculatorBagWeightOption.OTHER) {
                    val raw = state.customBagWeightKgInput.trim()
                    if (raw.isBlank()) {
                        _formState.update { it.copy(errorMessage = Strings.enterCustomBagWeightError(currentLang)) }
                        return false
                    }
                    val kg = raw.toBigDecimalOrNull()
                    if (kg == null || kg <= BigDecimal.ZERO) {
                        _formState.update { it.copy(errorMessage = Strings.invalidVehicleWeightError(currentLang)) }
                        return false
                    }
                    if (kg > BigDecimal.valueOf(TripCalculation.MAX_CUSTOM_BAG_WEIGHT_KG)) {
                        _formState.update { it.copy(errorMessage = Strings.bagWeightExceeds100KgError(currentLang)) }
                        return false
                    }
                    kg
                } else null

                // Bag capacity comes from TripCalculation for this truck, empty weight and bag
                // size; null is reported with the vehicle-weight error.
                val maxBags = TripCalculation.calculateMaxBagsForBagMode(
                    truckType = state.calculatorTruckType,
                    emptyVehicleWeightKg = emptyWeightDec,
                    bagWeightOption = bagOption,
                    customBagWeightKg = customKg,
                )
                if (maxBags == null) {
                    _formState.update { it.copy(errorMessage = Strings.invalidVehicleWeightError(currentLang)) }
                    return false
                }

                // A blank reduction means no bags are removed.
                var reduction = 0L
                val bagsInput = state.bagsToReduceInput.trim()
                if (bagsInput.isNotEmpty()) {
                    // filterDecimal lets one '.' through, so fractional bag counts are refused
                    // here with the whole-number error.
                    if (bagsInput.contains('.')) {
                        _formState.update { it.copy(errorMessage = Strings.enterWholeNumberBagsError(currentLang)) }
                        return false
                    }
                    val parsed = bagsInput.toLongOrNull()
                    if (parsed == null) {
                        _formState.update { it.copy(errorMessage = Strings.enterWholeNumberBagsError(currentLang)) }
                        return false
                    }
                    if (parsed < 0L) {
                        _formState.update { it.copy(errorMessage = Strings.invalidReductionAmountError(currentLang)) }
                        return false
                    }
                    reduction = parsed
                }

                // Removing every bag is allowed and leaves a zero count.
                if (reduction > maxBags) {
                    _formState.update { it.copy(errorMessage = Strings.reductionExceedsMaxError(currentLang)) }
                    return false
                }
                reducedBagsForCalc = maxBags - reduction
                if (reducedBagsForCalc < 0L) {
                    _formState.update { it.copy(errorMessage = Strings.reductionExceedsMaxError(currentLang)) }
                    return false
                }

                if (state.freightRatePerBagInput.isBlank()) {
                    _formState.update { it.copy(errorMessage = Strings.enterFreightRateError(currentLang)) }
                    return false
                }
                freightRateInputValue = state.freightRatePerBagInput.toLongOrNull() ?: 0L
                if (freightRateInputValue <= 0) {
                    _formState.update { it.copy(errorMessage = Strings.invalidFreightRateError(currentLang)) }
                    return false
                }

                // Bag count times bag size gives the tons: 400 bags of 50 kg is 20000 kg, which is
                // 20 t. Viss-sized bags are divided by VISS_PER_METRIC_TON_DECIMAL instead of the
                // kg constant.
                val bagTons = when (bagOption) {
                    CalculatorBagWeightOption.KG_25,
                    CalculatorBagWeightOption.KG_50,
                    CalculatorBagWeightOption.OTHER,
                    -> {
                        val bagKg = if (bagOption == CalculatorBagWeightOption.OTHER) {
                            // customKg was set above whenever the option is OTHER.
                            customKg!!
                        } else {
                            BigDecimal.valueOf(bagOption.weightValue!!)
                        }
                        BigDecimal.valueOf(reducedBagsForCalc)
                            .multiply(bagKg)
                            .divide(TripCalculation.KG_PER_METRIC_TON_DECIMAL, 12, RoundingMode.HALF_UP)
                    }
                    CalculatorBagWeightOption.VISS_30,
                    CalculatorBagWeightOption.VISS_30_75,
                    -> {
                        val bagViss = BigDecimal.valueOf(bagOption.weightValue!!)
                        BigDecimal.valueOf(reducedBagsForCalc)
                            .multiply(bagViss)
                            .divide(TripCalculation.VISS_PER_METRIC_TON_DECIMAL, 12, RoundingMode.HALF_UP)
                    }
                }
                reducedTonsForCalc = bagTons
                finalVissDecimal = bagTons.multiply(TripCalculation.VISS_PER_METRIC_TON_DECIMAL)
                // BAG mode charges per bag, so income is the net bag count times the per-bag rate.
                chargeableQuantityDecimal = BigDecimal.valueOf(reducedBagsForCalc)
            }
            CalculatorPricingMode.VISS -> {
                val sub = state.vissSubmode
                resolvedVissSubmode = sub
                // The reduction is in viss; a blank direct reduction means 0, while the preset
                // submodes accept only values from their list.
                reducedVissForCalc = when (sub) {
                    CalculatorVissSubmode.DIRECT_VISS -> {
                        val raw = state.vissDirectReductionInput.trim()
                        if (raw.isEmpty()) {
                            BigDecimal.ZERO
                        } else {
                            val parsed = TripCalculation.parseFiniteNonNegativeBigDecimal(raw)
                            if (parsed == null) {
                                _formState.update { it.copy(errorMessage = Strings.invalidReductionAmountError(currentLang)) }
                                return false
                            }
                            parsed
                        }
                    }
                    CalculatorVissSubmode.VISS_30, CalculatorVissSubmode.VISS_30_75 -> {
                        val preset = state.vissPresetReductionInput.trim()
                        val presetValue = when {
                            preset.isEmpty() -> BigDecimal.ZERO
                            else -> {
                                val d = TripCalculation.parseFiniteNonNegativeBigDecimal(preset)
                                if (d == null) {
                                    _formState.update { it.copy(errorMessage = Strings.invalidReductionAmountError(currentLang)) }
                                    return false
                                }
                                d
                            }
                        }
                        val allowedPresets = if (sub == CalculatorVissSubmode.VISS_30) {
                            TripCalculation.VISS_30_REDUCTION_PRESETS
                        } else {
                            TripCalculation.VISS_30_75_REDUCTION_PRESETS
                        }
                        // compareTo is used so scale does not matter: "5.0" matches a preset of 5.
                        // An empty preset is read as 0 and must also be in the list.
                        if (allowedPresets.none { allowed -> allowed.compareTo(presetValue) == 0 }) {
                            _formState.update { it.copy(errorMessage = Strings.invalidReductionAmountError(currentLang)) }
                            return false
                        }
                        presetValue
                    }
                }
                // The reduction is checked against the viss capacity, so a reduction equal to the
                // capacity leaves 0 viss.
                if (reducedVissForCalc > cargoVissDecimal) {
                    _formState.update { it.copy(errorMessage = Strings.reductionExceedsMaxError(currentLang)) }
                    return false
                }
                finalVissDecimal = cargoVissDecimal.subtract(reducedVissForCalc)
                if (finalVissDecimal < BigDecimal.ZERO) {
                    _formState.update { it.copy(errorMessage = Strings.reductionExceedsMaxError(currentLang)) }
                    return false
                }
                // Net tons are derived back from viss for the tons-based fields of the result.
                reducedTonsForCalc = finalVissDecimal.divide(TripCalculation.VISS_PER_METRIC_TON_DECIMAL, 12, RoundingMode.HALF_UP)
                // Gives how many bags of the submode's viss size the net viss fills, for example
                // 3000 viss / 30 = 100.0; it is null when the submode has no bagViss.
                bagEquivalentViss = sub.bagViss?.let { finalVissDecimal.divide(BigDecimal.valueOf(it), 12, RoundingMode.HALF_UP).toDouble() }
                if (state.freightRatePerVissInput.isBlank()) {
                    _formState.update { it.copy(errorMessage = Strings.enterFreightRateError(currentLang)) }
                    return false
                }
                freightRateInputValue = state.freightRatePerVissInput.toLongOrNull() ?: 0L
                if (freightRateInputValue <= 0) {
                    _formState.update { it.copy(errorMessage = Strings.invalidFreightRateError(currentLang)) }
                    return false
                }
                // VISS mode charges per viss on the net quantity.
                chargeableQuantityDecimal = finalVissDecimal
            }
        }

        // Quantity times unit rate is rounded half-up to whole MMK; for example, 12.3456 t at
        // 100000 MMK per ton gives 1234560.
        val totalIncomeLong = chargeableQuantityDecimal
            .multiply(BigDecimal.valueOf(freightRateInputValue))
            .setScale(0, RoundingMode.HALF_UP)
            .toLong()
        if (totalIncomeLong < 0L) {
            _formState.update { it.copy(errorMessage = Strings.reductionExceedsMaxError(currentLang)) }
            return false
        }
        // The driver share is derived from the total commission, and the helper share from the
        // total commission and the driver share, so the three must stay in this order.
        val commissionAmt = TripCalculation.calculateTotalCommission(totalIncomeLong, state.selectedCommissionPercent)
        val driverShareAmt = TripCalculation.calculateDriverShare(commissionAmt)
        val helperShareAmt = TripCalculation.calculateHelperShare(commissionAmt, driverShareAmt)
        // Meals use the validated day count, which is at least 1 at this point.
        val mealAmt = TripCalculation.calculateTotalMeals(durationDays, state.selectedDailyMealAllowanceMmk)

        // Blank or too-large expense inputs become 0 instead of failing validation.
        val expenses = ItemizedExpenses(
            selectedCommissionPercent = state.selectedCommissionPercent,
            driverCommissionMmk = driverShareAmt,
            assistantCommissionMmk = helperShareAmt,
            tripDurationDays = durationDays,
            dailyMealAllowanceMmk = state.selectedDailyMealAllowanceMmk,
            totalMealsExpenseMmk = mealAmt,
            roadTollsMmk = state.roadTollsInput.toLongOrNull() ?: 0L,
            loadingUnloadingExpenseMmk = state.loadingExpenseInput.toLongOrNull() ?: 0L,
            otherExpenseMmk = state.otherExpenseInput.toLongOrNull() ?: 0L
        )

        // selectedBrand, selectedHorsepower and both cities were checked for null at the start, so
        // they are used directly here.
        val finalCalc = TripCalculation(
            truckBrand = state.selectedBrand,
            horsepower = state.selectedHorsepower,
            originCity = state.originCity,
            destinationCity = state.destinationCity,
            routeClassification = state.routeClassification ?: RouteClassification.NORMAL,
            isRouteClassVerified = state.isRouteClassVerified,
            actualDistanceKm = distSuccess.distanceKm,
            distanceSourceAttribution = distSuccess.sourceAttribution,
            fuelPricePerLiterMmk = fuelPrice,
            freightRatePerTonMmk = if (state.calculatorPricingMode == CalculatorPricingMode.TON) {
                // Only TON mode fills the per-ton field; unitRateMmk holds the rate for every
                // mode, and explicitFreightRevenueMmk holds the rounded income.
                freightRateInputValue
            } else {
                0L
            },
            cargoWeightTons = reducedTonsForCalc.toDouble(),
            expenses = expenses,
            pricingMode = state.calculatorPricingMode,
            truckType = state.calculatorTruckType,
            emptyVehicleWeightKg = emptyWeightDec.toDouble(),
            unitRateMmk = freightRateInputValue,
            transportedViss = finalVissDecimal.toDouble(),
            transportedBagsWhole = reducedBagsForCalc,
            transportedBagsDecimal = bagEquivalentViss,
            vissSubmode = resolvedVissSubmode,
            explicitFreightRevenueMmk = totalIncomeLong,
        )

        // The error is cleared together with storing the result, so the UI never shows both at
        // once.
        _formState.update {
            it.copy(
                calculation = finalCalc,
                errorMessage = null
            )
        }
        return true
    }

    /**
     * Runs calculateTrip and shows its result only after [count] has counted it against the
     * account; any other outcome leaves no result. Returns null when the form did not validate.
     */
    suspend fun calculateTripCounted(
        count: suspend () -> CalculationConsumptionResult
    ): CalculationConsumptionResult? {
        // A validation failure returns null before count runs; count is never called for an
        // invalid form.
        if (!calculateTrip()) return null
        val calculated = _formState.value
        // Hides the result while counting; the snapshot keeps the full state for a later restore.
        _formState.update { it.copy(calculation = null) }
        // CancellationException is rethrown so coroutine cancellation still propagates; any other
        // exception becomes an Error with its message, or an empty one.
        val outcome = try {
            count()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CalculationConsumptionResult.Error(e.message ?: "")
        }
        when {
            // The result is restored only while the form still holds the inputs it was built from.
            outcome == CalculationConsumptionResult.Success ->
                if (_formState.value == calculated.copy(calculation = null)) _formState.value = calculated
            // Any outcome other than Success or Error leaves the form without a result and without
            // an error message.
            outcome is CalculationConsumptionResult.Error ->
                _formState.update { it.copy(errorMessage = Strings.calculationNotCountedError(_language.value)) }
            else -> {}
        }
        return outcome
    }

    /** Shares the app's official download link (remote config) through the system share sheet. */
    fun shareApp(context: Context) {
        val lang = _language.value
        // Uses the current remote-config value at share time, without waiting for a fresh fetch.
        val downloadUrl = RemoteConfigManager.configState.value.resolvedDownloadTargetUrl
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, Strings.shareAppMessage(lang, downloadUrl))
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run when the given context is not an Activity.
        context.startActivity(
            Intent.createChooser(send, Strings.shareAppTitle(lang)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Hides the result but keeps every input, so calculateTrip can rebuild it unchanged.
     */
    fun dismissResult() {
        _formState.update { it.copy(calculation = null) }
    }

    fun resetForm() {
        // The pending distance job is cancelled before the reset so it cannot write a distance
        // into the fresh form; the language is left as it is.
        distanceJob?.cancel()
        _formState.value = TripFormState()
    }
}
