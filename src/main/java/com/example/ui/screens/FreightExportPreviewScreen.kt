/*
 * Shows what a freight ad will send to the calculator and lets the user confirm or leave. While
 * `payload` is null it shows only the loading item. Once a payload is present it shows a card with
 * the route, the fixed 22-wheel truck, the ad price with its unit and the calculator mode. For
 * per-viss pricing the card adds a note with the per-ton equivalent. Below the card are Cancel and
 * Export buttons. Everything comes from the parameters. `onExport` receives the same payload
 * object that was rendered, and back and language toggling are handed to the shared branded
 * header.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import com.example.model.FreightExportPayload
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPricingMode
import com.example.model.FreightTruckType
import com.example.ui.theme.*
import java.math.BigDecimal

/**
 * What the calculator will receive from an ad that passed the export rules: route, the ad's price
 * and the calculator mode it maps to. Export hands the payload to the host; Cancel goes back.
 */
@Composable
fun FreightExportPreviewScreen(
    payload: FreightExportPayload?,
    language: AppLanguage,
    onExport: (FreightExportPayload) -> Unit,
    onPopBack: () -> Unit,
    onToggleLanguage: () -> Unit,
    bottomNavigationBar: @Composable () -> Unit = {},
    scrollState: ScrollState = rememberScrollState()
) {
    // Worked out once because the city `getDisplayName` takes a boolean, not the `AppLanguage`.
    val isBurmese = language == AppLanguage.BURMESE
    Scaffold(
        topBar = {
            FreightBrandedHeader(
                FreightStrings.exportPreviewTitle(language),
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
                .verticalScroll(scrollState)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // `widthIn(max = 580.dp)` comes before `fillMaxWidth`, so the column fills narrow
            // screens but stops at 580dp on wide ones. The outer column's `CenterHorizontally`
            // then centres it.
            Column(
                modifier = Modifier
                    .widthIn(max = 580.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // With no payload there is nothing to confirm. Showing only the loader keeps the
                // Export button, and with it `onExport`, out of reach until a payload exists.
                if (payload == null) {
                    MainListLoadingItem()
                } else {
                    val mode = payload.sourcePricingMode
                    // The calculator mode the price maps to: per ton as is, per viss directly, or per
                    // bag with its bag weight.
                    val calculatorMode = when (mode) {
                        FreightPricingMode.PER_VISS -> FreightStrings.directVissLabel(language)
                        // When `bagWeightOption` is null the label still has the mode name and
                        // separator, followed by an empty string.
                        FreightPricingMode.PER_BAG ->
                            "${mode.displayName(language)} · ${payload.bagWeightOption?.displayName(language) ?: ""}"
                        else -> mode.displayName(language)
                    }
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("freight_export_preview_card"),
                        shape = RoundedCornerShape(16.dp),
                        color = marketplaceLayeredCardSurface,
                        shadowElevation = 3.dp,
                        border = BorderStroke(1.1.dp, marketplaceBorderStrong.copy(alpha = 0.85f))
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(freightCardSurfaceBrush)
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(7.dp)
                        ) {
                            // Origin and destination names are joined with an arrow in the chosen
                            // language, and the tile carries a test tag for UI tests.
                            FreightCompactDetailTile(
                                icon = Icons.Default.LocationOn,
                                label = FreightStrings.sectionJourney(language),
                                value = "${payload.originCity.getDisplayName(isBurmese)} → ${payload.destinationCity.getDisplayName(isBurmese)}",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("freight_export_route")
                            )
                            // Only 22-wheel ads get this far, so the calculator's truck is always 22-wheel.
                            FreightCompactDetailTile(
                                icon = Icons.Default.LocalShipping,
                                label = FreightStrings.truckTypeLabel(language),
                                value = FreightTruckType.TWENTY_TWO_WHEEL.displayName(language),
                                modifier = Modifier.fillMaxWidth()
                            )
                            // The label repeats the source mode's name, so the number below is
                            // read in the ad's own unit. `formatFreightPriceWithUnit` gets the
                            // same mode and language to build the value text.
                            FreightCompactDetailTile(
                                icon = Icons.Default.Payments,
                                label = "${FreightStrings.freightPriceLabel(language)} (${mode.displayName(language)})",
                                value = formatFreightPriceWithUnit(payload.sourcePriceMmk, mode, language),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("freight_export_price")
                            )
                            FreightCompactDetailTile(
                                icon = Icons.Default.Calculate,
                                label = FreightStrings.calculatorModeLabel(language),
                                value = calculatorMode,
                                modifier = Modifier.fillMaxWidth()
                            )
                            // Only per-viss ads get the conversion note. Per-bag ads rely on the
                            // calculator-mode tile instead.
                            if (mode == FreightPricingMode.PER_VISS) {
                                // This is the ad's per-viss price times `VISS_PER_METRIC_TON`.
                                // `stripTrailingZeros` alone could give exponent form: a product
                                // of 1500.00 becomes 1.5E+3. `toPlainString` turns that back into
                                // "1500" for the note.
                                val perTon = BigDecimal.valueOf(payload.sourcePriceMmk)
                                    .multiply(BigDecimal.valueOf(FreightMarketplaceRules.VISS_PER_METRIC_TON))
                                    .stripTrailingZeros()
                                    .toPlainString()
                                Text(
                                    text = FreightStrings.exportVissFormulaNote(language, payload.sourcePriceMmk, perTon),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = marketplaceSlateText
                                )
                            }
                        }
                    }
                    // Cancel has weight 1 and Export has 1.25, so after the 10dp gap Export takes
                    // 1.25/2.25 of the row, about 56%.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Cancel reuses `onPopBack`, so it behaves exactly like the header's back
                        // action.
                        Surface(
                            onClick = onPopBack,
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 50.dp)
                                .testTag("freight_export_cancel_button"),
                            shape = RoundedCornerShape(12.dp),
                            color = Color.Transparent,
                            border = BorderStroke(1.2.dp, marketplaceBorderStrong)
                        ) {
                            // The Surface colour is transparent because the gradient is a Brush.
                            // The Box paints it, and its own `heightIn` makes the gradient cover
                            // the full 50dp minimum.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 50.dp)
                                    .background(marketplacePastelAquaDiagonalBrush),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(FreightStrings.cancelAction(language), fontWeight = FontWeight.Bold, color = marketplaceNavyText)
                            }
                        }
                        // `payload` is a non-null parameter inside this else branch, so the smart
                        // cast carries into the lambda and `onExport` gets a non-null value.
                        Surface(
                            onClick = { onExport(payload) },
                            modifier = Modifier
                                .weight(1.25f)
                                .heightIn(min = 50.dp)
                                .testTag("freight_export_confirm_button"),
                            shape = RoundedCornerShape(12.dp),
                            color = Color.Transparent,
                            contentColor = Color.White,
                            shadowElevation = 2.dp
                        ) {
                            // This is the same transparent-Surface-plus-gradient-Box pattern as
                            // Cancel, using the primary blue brush.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 50.dp)
                                    .background(marketplacePrimaryBlueDiagonalBrush),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(FreightStrings.exportShortAction(language), fontWeight = FontWeight.Bold, color = Color.White)
                            }
                        }
                    }
                }
            }
        }
    }
}
