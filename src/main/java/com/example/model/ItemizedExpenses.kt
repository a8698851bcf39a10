/*
 * Collects per-trip costs in MMK and derives commission, meal and operating subtotals from them.
 */
package com.example.model

/**
 * Meals default to days times daily allowance, so 3 days at 5000 MMK give 15000 unless a total is
 * passed explicitly.
 */
data class ItemizedExpenses(
    val selectedCommissionPercent: Int = TripCalculation.DEFAULT_COMMISSION_PERCENT,
    val driverCommissionMmk: Long,
    val assistantCommissionMmk: Long,
    val tripDurationDays: Int,
    val dailyMealAllowanceMmk: Long,
    val totalMealsExpenseMmk: Long = tripDurationDays * dailyMealAllowanceMmk,
    val roadTollsMmk: Long = 0L,
    val loadingUnloadingExpenseMmk: Long = 0L,
    val otherExpenseMmk: Long = 0L
) {
    val totalCommissionsMmk: Long
        get() = driverCommissionMmk + assistantCommissionMmk

    val otherExpensesTotalMmk: Long
        get() = totalMealsExpenseMmk + roadTollsMmk + loadingUnloadingExpenseMmk + otherExpenseMmk

    /**
     * Leaves out meals and commissions, whereas otherExpensesTotalMmk adds meals.
     */
    val otherOperatingExpensesMmk: Long
        get() = roadTollsMmk + loadingUnloadingExpenseMmk + otherExpenseMmk

    val totalTripExpensesMmk: Long
        get() = otherExpensesTotalMmk + totalCommissionsMmk

    /**
     * Returns the same value as otherExpensesTotalMmk.
     */
    val totalOtherExpensesMmk: Long
        get() = otherExpensesTotalMmk
}
