/*
 * Models one truck trip's profitability in MMK and provides the unit conversions, payload limits,
 * commission splits and display formatting the calculator uses. Revenue comes from an explicit
 * amount or from the per-ton rate times the cargo weight. The route distance is padded by a buffer
 * and turned into fuel litres and cost using the horsepower's efficiency for the route class. That
 * fuel cost is combined with the itemized expenses and commissions to give the net result. The
 * companion helpers use BigDecimal and return null, rather than throwing, when inputs are missing
 * or out of range.
 */
package com.example.model

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Represents a complete trip profitability calculation snapshot.
 * Contains all user choices, target values, and generated line-item calculations in MMK.
 */
data class TripCalculation(
    val truckBrand: TruckBrand,
    val horsepower: Horsepower,
    val originCity: City,
    val destinationCity: City,
    val routeClassification: RouteClassification,
    val isRouteClassVerified: Boolean,
    val actualDistanceKm: Double,
    val distanceSourceAttribution: String,
    val fuelPricePerLiterMmk: Double,
    val freightRatePerTonMmk: Long,
    val cargoWeightTons: Double,
    val expenses: ItemizedExpenses,
    val pricingMode: CalculatorPricingMode = CalculatorPricingMode.TON,
    val truckType: CalculatorTruckType = CalculatorTruckType.TWENTY_TWO_WHEEL,
    val emptyVehicleWeightKg: Double = 0.0,
    /** Unit rate for the active pricing mode. */
    val unitRateMmk: Long = freightRatePerTonMmk,
    val transportedViss: Double = cargoWeightTons * VISS_PER_METRIC_TON,
    val transportedBagsWhole: Long = 0L,
    val transportedBagsDecimal: Double? = null,
    val vissSubmode: CalculatorVissSubmode? = null,
    /** Precomputed revenue; when null, revenue is derived from the per-ton rate and cargo weight. */
    val explicitFreightRevenueMmk: Long? = null,
) {
    /**
     * An explicit revenue always wins, even zero. Otherwise, for example, 50,000 per ton × 12.5 t
     * gives 625,000.
     */
    val freightRevenueMmk: Long = explicitFreightRevenueMmk ?: calculateFreightRevenue(freightRatePerTonMmk, cargoWeightTons)

    // 1. Add route buffer distance: +100 km if base distance is < 500 km, otherwise +150 km
    val addedDistanceKm: Double = calculateAddedDistance(actualDistanceKm)
    /**
     * For example, 450 km is under 500, so 100 km is added and the adjusted distance is 550 km.
     */
    val adjustedDistanceKm: Double = actualDistanceKm + addedDistanceKm

    // 2. Calculate total required fuel (Liters = Km / average fuel efficiency)
    val fuelRateKmPerLiter: Double = horsepower.getEfficiencyKmPerLiter(routeClassification)
    /**
     * Continuing the example, an efficiency of 2.5 km/L gives 220 L.
     */
    val fuelLitersRequired: Double = adjustedDistanceKm / fuelRateKmPerLiter
    /**
     * At 2,000 per litre, 220 L costs 440,000. The value stays unrounded here, and only the
     * rounded copy below feeds the totals.
     */
    val fuelCostMmk: Double = fuelLitersRequired * fuelPricePerLiterMmk

    // 3. Calculate total itemized and commission expenses
    val fuelCostMmkRounded: Long = Math.round(fuelCostMmk)
    /**
     * The rounded fuel cost is used so that this total and the net result below subtract the same
     * whole-kyat figure.
     */
    val totalTripCostMmk: Long = expenses.otherExpensesTotalMmk + fuelCostMmkRounded + expenses.totalCommissionsMmk

    // 4. Net Profit/Loss = Freight Revenue - (Fuel Cost + Itemized Expenses + Commissions)
    val netProfitLossMmk: Long = freightRevenueMmk - fuelCostMmkRounded - expenses.otherExpensesTotalMmk - expenses.totalCommissionsMmk

    /**
     * A net result of exactly zero counts as a profit.
     */
    val isProfit: Boolean
        get() = netProfitLossMmk >= 0

    companion object {
        val DAILY_MEAL_ALLOWANCES = listOf(30000L, 40000L, 45000L, 50000L)

        // Selectable commission percentages.
        val COMMISSION_PERCENTAGES = listOf(8, 9, 10, 11, 12)

        /**
         * The driver and helper percents split the total 5:3. 5/8 = 0.625 and 3/8 = 0.375, which
         * are the multipliers used by the effective-rate helpers.
         */
        const val DEFAULT_COMMISSION_PERCENT = 8
        const val DRIVER_COMMISSION_PERCENT = 5
        const val HELPER_COMMISSION_PERCENT = 3
        const val TOTAL_COMMISSION_PERCENT = 8

        // Viss per metric ton.
        const val VISS_PER_METRIC_TON = 612.4
        /**
         * Built from a string so the conversion factor is exact, unlike the Double constant above.
         */
        val VISS_PER_METRIC_TON_DECIMAL: BigDecimal = BigDecimal("612.4")
        val KG_PER_METRIC_TON_DECIMAL: BigDecimal = BigDecimal("1000")

        // Maximum custom bag weight in kg.
        const val MAX_CUSTOM_BAG_WEIGHT_KG = 100.0

        // Weight-reduction presets.
        val TON_REDUCTION_PRESETS_KG = (0..1000 step 50).toList()       // 0, 50, …, 1000 (kg)
        /**
         * Multiples of 30 and 30.75 viss. Their scales differ, which formatPlainPreset later
         * normalises.
         */
        val VISS_30_REDUCTION_PRESETS = (0..10).map { BigDecimal(it).multiply(BigDecimal("30")) }          // 0,30,…,300 viss
        val VISS_30_75_REDUCTION_PRESETS = (0..10).map { BigDecimal(it).multiply(BigDecimal("30.75")) }    // 0,30.75,…,307.5 viss

        fun formatMaxFourDecimals(value: BigDecimal): String {
            // Rounding first caps the value at four places. stripTrailingZeros can leave a
            // negative scale, for example 1000 becomes 1E+3, so that scale is reset to 0 before
            // formatting.
            val rounded = value.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros()
            val toFormat = if (rounded.scale() < 0) rounded.setScale(0) else rounded
            val sym = java.text.DecimalFormatSymbols(Locale.US)
            val fmt = java.text.DecimalFormat("#,##0.####", sym)
            fmt.roundingMode = RoundingMode.HALF_UP
            return fmt.format(toFormat)
        }

        /**
         * NaN and infinities display as "0". BigDecimal.valueOf uses the Double's shortest decimal
         * form, so 0.1 stays 0.1 rather than its binary expansion.
         */
        fun formatMaxFourDecimals(value: Double): String {
            if (!value.isFinite()) return "0"
            return formatMaxFourDecimals(BigDecimal.valueOf(value))
        }

        fun formatPlainPreset(value: BigDecimal): String {
            // 307.50 becomes 307.5 and 300 becomes 3E+2, which is reset to scale 0. The result is
            // then printed plainly, without grouping separators.
            val stripped = value.stripTrailingZeros()
            val toPrint = if (stripped.scale() < 0) stripped.setScale(0) else stripped
            return toPrint.toPlainString()
        }

        /** Parses trimmed input; returns null unless it is a strictly positive number. */
        fun parseFinitePositiveBigDecimal(raw: String): BigDecimal? {
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) return null
            // Text with grouping commas, such as "1,000", does not parse, so it yields null.
            val bd = trimmed.toBigDecimalOrNull() ?: return null
            return if (bd > BigDecimal.ZERO) bd else null
        }

        fun parseFiniteNonNegativeBigDecimal(raw: String): BigDecimal? {
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) return null
            val bd = trimmed.toBigDecimalOrNull() ?: return null
            // Unlike the positive-only parser, this one accepts zero.
            return if (bd >= BigDecimal.ZERO) bd else null
        }

        fun calculateMaxPayloadKg(truckType: CalculatorTruckType, emptyVehicleWeightKg: BigDecimal?): BigDecimal? {
            if (emptyVehicleWeightKg == null) return null
            val gross = BigDecimal.valueOf(truckType.grossReferenceKg)
            // The empty weight must be strictly between 0 and the truck type's gross reference
            // weight. With a 48,000 kg reference and 18,000 kg empty, the payload is 30,000 kg.
            return if (emptyVehicleWeightKg > BigDecimal.ZERO && emptyVehicleWeightKg < gross) {
                gross - emptyVehicleWeightKg
            } else {
                null
            }
        }

        fun calculateMaxPayloadTon(truckType: CalculatorTruckType, emptyVehicleWeightKg: BigDecimal?): BigDecimal? {
            val kg = calculateMaxPayloadKg(truckType, emptyVehicleWeightKg) ?: return null
            // Twelve decimal places keep precision for the viss and bag conversions that follow.
            // For example, 30,000 kg gives 30 t.
            return kg.divide(KG_PER_METRIC_TON_DECIMAL, 12, RoundingMode.HALF_UP)
        }

        fun calculateMaxPayloadViss(truckType: CalculatorTruckType, emptyVehicleWeightKg: BigDecimal?): BigDecimal? {
            val ton = calculateMaxPayloadTon(truckType, emptyVehicleWeightKg) ?: return null
            // For example, 30 t × 612.4 gives 18,372 viss.
            return ton.multiply(VISS_PER_METRIC_TON_DECIMAL)
        }

        fun calculateMaxBagsForBagMode(
            truckType: CalculatorTruckType,
            emptyVehicleWeightKg: BigDecimal?,
            bagWeightOption: CalculatorBagWeightOption?,
            customBagWeightKg: BigDecimal?,
        ): Long? {
            val payloadKg = calculateMaxPayloadKg(truckType, emptyVehicleWeightKg) ?: return null
            val option = bagWeightOption ?: return null
            // Every option floors to whole bags. For example, 30,000 kg at 50 kg gives 600 bags,
            // and 18,372 viss at 30 viss gives 612.4, which floors to 612. A missing payload or
            // option yields null.
            return when (option) {
                CalculatorBagWeightOption.KG_25 ->
                    payloadKg.divide(BigDecimal("25"), 0, RoundingMode.FLOOR).toLong()
                CalculatorBagWeightOption.KG_50 ->
                    payloadKg.divide(BigDecimal("50"), 0, RoundingMode.FLOOR).toLong()
                CalculatorBagWeightOption.VISS_30 -> {
                    val payloadViss = calculateMaxPayloadViss(truckType, emptyVehicleWeightKg) ?: return null
                    payloadViss.divide(BigDecimal("30"), 0, RoundingMode.FLOOR).toLong()
                }
                CalculatorBagWeightOption.VISS_30_75 -> {
                    val payloadViss = calculateMaxPayloadViss(truckType, emptyVehicleWeightKg) ?: return null
                    payloadViss.divide(BigDecimal("30.75"), 0, RoundingMode.FLOOR).toLong()
                }
                CalculatorBagWeightOption.OTHER -> {
                    val customKg = customBagWeightKg ?: return null
                    // Custom bag weights must lie in the range (0, 100] kg. Anything else yields
                    // null instead of dividing.
                    if (customKg <= BigDecimal.ZERO || customKg > BigDecimal.valueOf(MAX_CUSTOM_BAG_WEIGHT_KG)) return null
                    payloadKg.divide(customKg, 0, RoundingMode.FLOOR).toLong()
                }
            }
        }

        fun calculateMaxBagsEquivalentForVissMode(
            truckType: CalculatorTruckType,
            emptyVehicleWeightKg: BigDecimal?,
            vissSubmode: CalculatorVissSubmode,
        ): BigDecimal? {
            val bagViss = vissSubmode.bagViss ?: return null
            val payloadViss = calculateMaxPayloadViss(truckType, emptyVehicleWeightKg) ?: return null
            // Unlike bag mode, the result is not floored, so a fractional bag count such as 612.4
            // is kept. A submode without a bag size yields null.
            return payloadViss.divide(BigDecimal.valueOf(bagViss), 12, RoundingMode.HALF_UP)
        }

        fun calculateFreightRevenue(ratePerTonMmk: Long, weightTons: Double): Long {
            // A non-positive rate or weight gives zero revenue rather than a negative amount.
            if (ratePerTonMmk <= 0 || weightTons <= 0.0) return 0L
            return Math.round(ratePerTonMmk.toDouble() * weightTons)
        }

        fun getEffectiveDriverRate(selectedPercent: Int): Double = selectedPercent * 0.625

        fun getEffectiveHelperRate(selectedPercent: Int): Double = selectedPercent * 0.375

        fun calculateTotalCommission(revenueMmk: Long, selectedPercent: Int): Long {
            if (revenueMmk <= 0L || selectedPercent <= 0) return 0L
            // For example, 625,000 at 8% gives 50,000.
            return Math.round(revenueMmk * (selectedPercent / 100.0))
        }

        fun calculateDriverShare(totalCommissionMmk: Long): Long {
            if (totalCommissionMmk <= 0L) return 0L
            // Multiplies by 5/8, so a total of 50,000 gives a driver share of 31,250.
            return Math.round(totalCommissionMmk * (DRIVER_COMMISSION_PERCENT.toDouble() / TOTAL_COMMISSION_PERCENT.toDouble()))
        }

        fun calculateHelperShare(totalCommissionMmk: Long, driverShareMmk: Long): Long {
            if (totalCommissionMmk <= 0L) return 0L
            // The helper receives the remainder instead of a separately rounded 3/8, so the two
            // shares always add up exactly to the total. Continuing the example, the helper gets
            // 18,750.
            return totalCommissionMmk - driverShareMmk
        }

        fun calculateDriverCommission(revenueMmk: Long): Long {
            // Always uses the default percent, whatever percent a caller has selected elsewhere.
            return calculateDriverShare(calculateTotalCommission(revenueMmk, DEFAULT_COMMISSION_PERCENT))
        }

        fun calculateHelperCommission(revenueMmk: Long): Long {
            val totalComm = calculateTotalCommission(revenueMmk, DEFAULT_COMMISSION_PERCENT)
            val driverShare = calculateDriverShare(totalComm)
            return calculateHelperShare(totalComm, driverShare)
        }

        fun calculateTotalMeals(days: Int, dailyRateMmk: Long): Long {
            if (days <= 0) return 0L
            // The Int is widened to Long before multiplying. For example, 3 days × 45,000 gives
            // 135,000.
            return days * dailyRateMmk
        }

        fun calculateTotalCommissions(revenueMmk: Long): Long {
            return calculateTotalCommission(revenueMmk, DEFAULT_COMMISSION_PERCENT)
        }

        fun formatRatePercentage(rate: Double): String {
            // Shows up to three decimals, so an effective rate of 5.625 prints as "5.625" and 5.0
            // prints as "5".
            val formatter = DecimalFormat("0.###", DecimalFormatSymbols(Locale.US))
            return formatter.format(rate)
        }

        fun formatMmk(amount: Long): String {
            val formatter = DecimalFormat("#,###", DecimalFormatSymbols(Locale.US))
            // Whole kyat with comma grouping, so 1234567 prints as "1,234,567".
            return formatter.format(amount)
        }

        fun formatDecimal(value: Double, decimals: Int = 1): String {
            // Any value other than 1 selects two decimal places. DecimalFormat rounds with its
            // default half-even mode here.
            val pattern = if (decimals == 1) "#,##0.0" else "#,##0.00"
            val formatter = DecimalFormat(pattern, DecimalFormatSymbols(Locale.US))
            return formatter.format(value)
        }

        /**
         * Displays tons without artificial trailing zero padding (up to 4 dp, HALF_UP rounding).
         */
        fun formatTons(weight: Double): String {
            // The format matches formatMaxFourDecimals but is applied to the Double directly, with
            // no finiteness check or BigDecimal conversion.
            val sym = java.text.DecimalFormatSymbols(Locale.US)
            val fmt = java.text.DecimalFormat("#,##0.####", sym)
            fmt.roundingMode = RoundingMode.HALF_UP
            return fmt.format(weight)
        }

        fun calculateAddedDistance(actualKm: Double): Double {
            // Exactly 500 km falls into the 150 km bracket.
            return if (actualKm < 500.0) 100.0 else 150.0
        }
    }
}
