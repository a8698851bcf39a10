/*
 * Renders one finished TripCalculation as a scrolling, read-only report inside a Scaffold whose
 * top bar only opens the drawer. Every label comes from Strings for the given language, and every
 * whole-MMK amount goes through the local money helper, so amounts share one format and unit
 * suffix. The sections read fields from the calculation and its expenses in a fixed order: the net
 * result card, route, revenue by pricing mode, fuel, commissions, other expenses, then a
 * reconciliation that restates the subtractions. Edit calls back at once. Start Over only raises
 * local dialog state, and onStartOver runs only from the dialog's confirm button.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.MyanmarCities
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.model.CalculatorPricingMode
import com.example.model.TripCalculation
import com.example.ui.theme.TripTheme
import kotlin.math.abs

/**
 * The trip result: freight revenue, fuel, itemized expenses, net profit or loss and the
 * reconciliation. Edit returns to the filled form; Start Over asks first, then empties it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripResultScreen(
    calculation: TripCalculation,
    language: AppLanguage,
    onEdit: () -> Unit,
    onStartOver: () -> Unit,
    onOpenDrawer: () -> Unit,
    routeVia: List<String> = emptyList(),
) {
    // Chooses which of each city's two display names is shown, both for the origin and destination
    // and for the corridor stops.
    val isBurmese = language == AppLanguage.BURMESE
    // The unit suffixes are looked up once and reused by every line below, including the km/L fuel
    // rate.
    val mmk = Strings.mmkUnit(language)
    val km = Strings.kmUnit(language)
    val expenses = calculation.expenses
    // The selected commission percent feeds both the effective driver and helper rate labels and
    // the two total-commission labels.
    val percent = expenses.selectedCommissionPercent
    val scrollState = rememberScrollState()
    // Controls the reset confirmation and starts false, so the dialog opens only from the Start
    // Over button. It is remembered so it survives recomposition, but it belongs to this screen
    // instance only.
    var confirmReset by remember { mutableStateOf(false) }
    // Every whole-MMK figure passes through here: TripCalculation.formatMmk formats the amount,
    // then a space and the localized unit are appended.
    fun money(amount: Long) = "${TripCalculation.formatMmk(amount)} $mmk"

    // Each new result starts at its top.
    LaunchedEffect(calculation) { scrollToTop(scrollState) }

    // Inside the content, the Scaffold padding is applied before verticalScroll, so the scroll
    // viewport starts below the top bar. The 16/8 dp padding comes after verticalScroll, so it
    // scrolls along with the sections.
    Scaffold(
        containerColor = TripTheme.pageBackground,
        topBar = {
            TopAppBar(
                title = { Text(Strings.resultsTitle(language)) },
                actions = {
                    IconButton(onClick = onOpenDrawer) { Icon(Icons.Default.Menu, contentDescription = null) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = TripTheme.pageBackground,
                    titleContentColor = TripTheme.primaryText,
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
                .testTag("trip_result"),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Net profit or loss first.
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = if (calculation.isProfit) TripTheme.profitContainer else TripTheme.lossContainer
                ),
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                // Centers the heading and the large amount in the card, whose profit or loss
                // colour comes from the same isProfit flag.
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The heading and the amount's colour both follow isProfit, so the card never
                    // pairs a profit heading with loss colouring.
                    Text(
                        if (calculation.isProfit) Strings.netProfit(language) else Strings.netLoss(language),
                        color = TripTheme.primaryText,
                        fontWeight = FontWeight.Medium
                    )
                    // abs drops the sign because the heading already says profit or loss. For
                    // example, a net of -250000 is shown as 250000 under the loss heading.
                    Text(
                        money(abs(calculation.netProfitLossMmk)),
                        color = if (calculation.isProfit) TripTheme.profitColor else TripTheme.lossColor,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.testTag("trip_result_net")
                    )
                }
            }

            TripSection(Strings.routeLabel(language)) {
                PreviewLine(
                    Strings.routeLabel(language),
                    "${calculation.originCity.getDisplayName(isBurmese)} → ${calculation.destinationCity.getDisplayName(isBurmese)}"
                )
                // Joins the truck brand, horsepower and truck type short label into one line with
                // middle dots between them.
                PreviewLine(
                    Strings.truckLabel(language),
                    "${calculation.truckBrand.displayName} · ${calculation.horsepower.displayName} · ${calculation.truckType.shortLabel}"
                )
                PreviewLine(Strings.routeClassification(language), routeClassLabel(calculation.routeClassification, language))
                // The corridor line appears only when routeVia holds three or more ids. With the
                // default empty list, or with two or fewer ids, it is skipped.
                if (routeVia.size > 2) {
                    // An id that MyanmarCities cannot resolve is shown as the raw id instead of
                    // being dropped, so the arrow chain still lists every stop.
                    val names = routeVia.map { id -> MyanmarCities.getCityById(id)?.getDisplayName(isBurmese) ?: id }
                    PreviewLine(Strings.routeCorridor(language), names.joinToString(" → "))
                }
                PreviewLine(Strings.distanceLabel(language), "${TripCalculation.formatDecimal(calculation.actualDistanceKm)} $km")
                // The added detour is always prefixed with a plus sign. The adjusted distance on
                // the next line is read from the calculation, not summed here.
                PreviewLine(Strings.addedDetourLabel(language), "+${TripCalculation.formatDecimal(calculation.addedDistanceKm)} $km")
                PreviewLine(Strings.adjustedDistanceLabel(language), "${TripCalculation.formatDecimal(calculation.adjustedDistanceKm)} $km")
                // The distance source attribution is shown as small secondary text under the
                // distances.
                Text(calculation.distanceSourceAttribution, color = TripTheme.secondaryText, fontSize = 12.sp)
            }

            // The quantity and rate lines depend on the pricing mode, but the freight revenue line
            // after the when is shared by all three modes.
            TripSection(Strings.section4Revenue(language)) {
                when (calculation.pricingMode) {
                    CalculatorPricingMode.TON -> {
                        PreviewLine(Strings.resultTonnesToTransport(language), TripCalculation.formatTons(calculation.cargoWeightTons))
                        PreviewLine(Strings.resultRatePerTon(language), money(calculation.unitRateMmk))
                    }
                    CalculatorPricingMode.VISS -> {
                        // Viss quantities use up to four decimals. The bag count is added only
                        // when transportedBagsDecimal is non-null.
                        PreviewLine(Strings.resultVissToTransport(language), TripCalculation.formatMaxFourDecimals(calculation.transportedViss))
                        calculation.transportedBagsDecimal?.let {
                            PreviewLine(Strings.resultBagsToTransport(language), TripCalculation.formatMaxFourDecimals(it))
                        }
                        PreviewLine(Strings.resultRatePerViss(language), money(calculation.unitRateMmk))
                    }
                    CalculatorPricingMode.BAG -> {
                        // In bag mode the whole bag count goes through formatMmk for grouping
                        // only, with no unit. The weight is still shown in tons on the next line.
                        PreviewLine(Strings.resultBagsToTransport(language), TripCalculation.formatMmk(calculation.transportedBagsWhole))
                        PreviewLine(
                            Strings.resultCargoWeightToTransport(language),
                            "${TripCalculation.formatTons(calculation.cargoWeightTons)} ${Strings.tonsUnit(language)}"
                        )
                        PreviewLine(Strings.resultRatePerBag(language), money(calculation.unitRateMmk))
                    }
                }
                PreviewLine(Strings.resultFreightRevenue(language), money(calculation.freightRevenueMmk), Modifier.testTag("trip_result_revenue"))
            }

            TripSection(Strings.section3Fuel(language)) {
                // The fuel price keeps up to four decimals, so it bypasses money, which takes a
                // whole Long amount.
                PreviewLine(Strings.fuelPricePerLiter(language), "${TripCalculation.formatMaxFourDecimals(calculation.fuelPricePerLiterMmk)} $mmk")
                PreviewLine(Strings.fuelConsumptionRate(language), "${TripCalculation.formatDecimal(calculation.fuelRateKmPerLiter)} $km/L")
                // Liters are shown to two decimals, while the fuel rate above uses formatDecimal's
                // default precision.
                PreviewLine(
                    Strings.fuelRequiredLiters(language),
                    "${TripCalculation.formatDecimal(calculation.fuelLitersRequired, 2)} ${Strings.literUnit(language)}"
                )
                // The rounded fuel cost appears here and again in the reconciliation, so both
                // sections show the same number.
                PreviewLine(Strings.totalFuelCost(language), money(calculation.fuelCostMmkRounded), Modifier.testTag("trip_result_fuel"))
            }

            TripSection(Strings.sectionCommissionsTitle(language)) {
                // The rate in the label is derived from percent through getEffectiveDriverRate.
                // The amount comes from expenses and is not recomputed from that rate.
                PreviewLine(
                    Strings.driverCommissionLabelWithRate(language, TripCalculation.formatRatePercentage(TripCalculation.getEffectiveDriverRate(percent))),
                    money(expenses.driverCommissionMmk)
                )
                PreviewLine(
                    Strings.helperCommissionLabelWithRate(language, TripCalculation.formatRatePercentage(TripCalculation.getEffectiveHelperRate(percent))),
                    money(expenses.assistantCommissionMmk)
                )
                PreviewLine(Strings.totalCommissionPayable(language, percent), money(expenses.totalCommissionsMmk))
            }

            TripSection(Strings.sectionOtherExpensesTitle(language)) {
                // The label shows how the meals total is built, days × daily allowance. For
                // example, 3 days at 20000 reads "(3 × 20000)" after formatting. The total itself
                // is read from expenses.
                PreviewLine(
                    "${Strings.totalMealsExpense(language)} (${expenses.tripDurationDays} × ${TripCalculation.formatMmk(expenses.dailyMealAllowanceMmk)})",
                    money(expenses.totalMealsExpenseMmk)
                )
                PreviewLine(Strings.tollFees(language), money(expenses.roadTollsMmk))
                PreviewLine(Strings.loadingExpense(language), money(expenses.loadingUnloadingExpenseMmk))
                PreviewLine(Strings.otherExpenses(language), money(expenses.otherExpenseMmk))
                HorizontalDivider(color = TripTheme.cardBorder)
                // This subtotal, which excludes fuel, is the same figure that is subtracted in the
                // reconciliation below.
                PreviewLine(Strings.totalOtherExpensesExcludingFuel(language), money(expenses.otherExpensesTotalMmk))
            }

            TripSection(Strings.financialReconciliation(language)) {
                // Restates revenue and then each deduction with a leading minus sign. The amounts
                // are the same fields shown in the sections above, so the two views cannot
                // disagree.
                PreviewLine(Strings.reconciliationRevenue(language), money(calculation.freightRevenueMmk))
                PreviewLine(Strings.reconciliationFuel(language), "− ${money(calculation.fuelCostMmkRounded)}")
                PreviewLine(Strings.reconciliationOtherExpenses(language), "− ${money(expenses.otherExpensesTotalMmk)}")
                PreviewLine(Strings.reconciliationTotalCommission(language, percent), "− ${money(expenses.totalCommissionsMmk)}")
                HorizontalDivider(color = TripTheme.cardBorder)
                // The total trip cost is taken from the calculation, not summed from the lines
                // above.
                PreviewLine(Strings.totalTripCost(language), money(calculation.totalTripCostMmk), Modifier.testTag("trip_result_total_cost"))
                // Unlike the top card, this line passes the signed net value rather than its
                // absolute value.
                PreviewLine(
                    if (calculation.isProfit) Strings.netProfit(language) else Strings.netLoss(language),
                    money(calculation.netProfitLossMmk)
                )
            }

            Text(Strings.disclaimerNotice(language), color = TripTheme.secondaryText, fontSize = 12.sp)

            // The two buttons split the row equally through weight(1f).
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onEdit, modifier = Modifier.weight(1f).testTag("trip_result_edit")) {
                    Text(Strings.editTrip(language))
                }
                // Start Over only opens the confirmation; nothing is cleared until the dialog is
                // confirmed.
                Button(onClick = { confirmReset = true }, modifier = Modifier.weight(1f).testTag("trip_result_start_over")) {
                    Text(Strings.resetForm(language))
                }
            }
        }
    }

    // The dialog sits outside the Scaffold and is drawn over it while the flag is set. Dismissing
    // it or tapping Cancel clears the flag without calling back. Confirm clears the flag first and
    // then calls onStartOver.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text(Strings.confirmResetTitle(language)) },
            text = { Text(Strings.confirmResetMessage(language)) },
            confirmButton = {
                TextButton(onClick = { confirmReset = false; onStartOver() }, modifier = Modifier.testTag("trip_confirm_reset")) {
                    Text(Strings.confirmAction(language))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmReset = false }) { Text(Strings.cancelAction(language)) }
            }
        )
    }
}
