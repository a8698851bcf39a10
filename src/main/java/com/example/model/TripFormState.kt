/*
 * Holds the trip form's raw text inputs and selections and derives previews and totals from them
 * each time a getter is read, since nothing is cached. Text fields are parsed leniently and then
 * passed to TripCalculation helpers. Freight revenue feeds the total commission, which is then
 * split into driver and helper shares. Meals, tolls, loading and other costs are summed separately
 * and added to the commission to give the itemized total.
 */
package com.example.model

data class TripFormState(
    val selectedBrand: TruckBrand? = null,
    val selectedHorsepower: Horsepower? = null,
    val originCity: City? = null,
    val destinationCity: City? = null,
    val routeClassification: RouteClassification? = null,
    val isRouteClassVerified: Boolean = true,
    val manualRouteClassOverride: Boolean = false,
    val routeExplanationEn: String = "",
    val routeExplanationMy: String = "",
    val distanceState: DistanceState = DistanceState.Idle,
    val fuelPricePerLiterInput: String = "",
    val calculatorPricingMode: CalculatorPricingMode = CalculatorPricingMode.TON,
    val calculatorTruckType: CalculatorTruckType = CalculatorTruckType.TWENTY_TWO_WHEEL,
    val emptyVehicleWeightKgInput: String = "",
    val tonReductionPresetKg: Int? = 0,
    val tonOtherReductionInput: String = "",
    val freightRatePerTonInput: String = "",
    val bagWeightOption: CalculatorBagWeightOption? = null,
    val customBagWeightKgInput: String = "",
    val bagsToReduceInput: String = "",
    val freightRatePerBagInput: String = "",
    val vissSubmode: CalculatorVissSubmode = CalculatorVissSubmode.DIRECT_VISS,
    val vissPresetReductionInput: String = "0",
    val vissDirectReductionInput: String = "",
    val freightRatePerVissInput: String = "",
    val cargoWeightTonsInput: String = "",
    val tripDurationDaysInput: String = "1",
    val selectedDailyMealAllowanceMmk: Long = 40_000L,
    val selectedCommissionPercent: Int = TripCalculation.DEFAULT_COMMISSION_PERCENT,
    val roadTollsInput: String = "",
    val loadingExpenseInput: String = "",
    val otherExpenseInput: String = "",
    val calculation: TripCalculation? = null,
    val errorMessage: String? = null
) {
    // Blank or non-integer text, including a decimal such as "1.5", gives 0 instead of an error,
    // so revenue built on it quietly becomes 0.
    val freightRatePerTonParsed: Long get() = freightRatePerTonInput.toLongOrNull() ?: 0L
    val freightRatePerBagParsed: Long get() = freightRatePerBagInput.toLongOrNull() ?: 0L
    val freightRatePerVissParsed: Long get() = freightRatePerVissInput.toLongOrNull() ?: 0L
    // Unlike the rates, cargo weight accepts decimals, so "12.5" parses to 12.5 tons.
    val cargoWeightTonsParsed: Double get() = cargoWeightTonsInput.toDoubleOrNull() ?: 0.0
    // The nullable result is passed unchanged into the payload and bag previews below, so those
    // previews can be null too.
    val emptyVehicleWeightKgDecimal: java.math.BigDecimal? get() = TripCalculation.parseFinitePositiveBigDecimal(emptyVehicleWeightKgInput)
    val maxPayloadKgPreview: java.math.BigDecimal? get() = TripCalculation.calculateMaxPayloadKg(calculatorTruckType, emptyVehicleWeightKgDecimal)
    val maxPayloadTonPreview: java.math.BigDecimal? get() = TripCalculation.calculateMaxPayloadTon(calculatorTruckType, emptyVehicleWeightKgDecimal)
    val maxPayloadVissPreview: java.math.BigDecimal? get() = TripCalculation.calculateMaxPayloadViss(calculatorTruckType, emptyVehicleWeightKgDecimal)
    val customBagWeightKgDecimal: java.math.BigDecimal? get() = TripCalculation.parseFinitePositiveBigDecimal(customBagWeightKgInput)
    val maxBagsForBagModePreview: Long? get() = TripCalculation.calculateMaxBagsForBagMode(calculatorTruckType, emptyVehicleWeightKgDecimal, bagWeightOption, customBagWeightKgDecimal)
    val maxBagsEquivalentForVissModePreview: java.math.BigDecimal? get() = TripCalculation.calculateMaxBagsEquivalentForVissMode(calculatorTruckType, emptyVehicleWeightKgDecimal, vissSubmode)
    // Revenue is computed from the per-ton rate and the cargo tons only. The bag and viss rates
    // parsed above do not feed into it.
    val calculatedFreightRevenue: Long get() = TripCalculation.calculateFreightRevenue(freightRatePerTonParsed, cargoWeightTonsParsed)
    val totalCommissionCalculated: Long get() = TripCalculation.calculateTotalCommission(calculatedFreightRevenue, selectedCommissionPercent)
    val driverCommissionCalculated: Long get() = TripCalculation.calculateDriverShare(totalCommissionCalculated)
    // The helper share takes the driver share as an input, so each read of it first recomputes the
    // whole revenue, commission and driver chain.
    val assistantCommissionCalculated: Long get() = TripCalculation.calculateHelperShare(totalCommissionCalculated, driverCommissionCalculated)
    // This is the same value as totalCommissionCalculated, kept under a second name.
    val totalCommissionsCalculated: Long get() = totalCommissionCalculated
    // Text that is not a whole number, such as "abc" or "1.5", counts as 0 days.
    val tripDurationDaysParsed: Int get() = tripDurationDaysInput.toIntOrNull() ?: 0
    val totalMealsExpenseCalculated: Long get() = TripCalculation.calculateTotalMeals(tripDurationDaysParsed, selectedDailyMealAllowanceMmk)
    // Each optional field that fails to parse counts as 0. For example, tolls "5000", loading ""
    // and other "x" add just 5000 to the meals total.
    val otherExpensesTotalCalculated: Long get() {
        val meals = totalMealsExpenseCalculated
        val tolls = roadTollsInput.toLongOrNull() ?: 0L
        val loading = loadingExpenseInput.toLongOrNull() ?: 0L
        val other = otherExpenseInput.toLongOrNull() ?: 0L
        return meals + tolls + loading + other
    }
    // For example, other expenses of 100,000 plus a commission of 20,000 give 120,000.
    val totalItemizedExpensesCalculated: Long get() = otherExpensesTotalCalculated + totalCommissionsCalculated
}
