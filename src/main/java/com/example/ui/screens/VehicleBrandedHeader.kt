package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings

/**
 * The vehicle marketplace's top bar: the marketplace header with the vehicle brand and its own
 * test tags.
 */
@Composable
fun VehicleBrandedHeader(
    title: String,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
) = FreightBrandedHeader(
    title, language, onBack, onToggleLanguage,
    backButtonTag = "vehicle_back_button",
    titleTag = "vehicle_header_title",
    brandName = VehicleStrings.BRAND_NAME,
    brandSubtitle = VehicleStrings.BRAND_SUBTITLE,
    languageToggleTag = "vehicle_language_toggle",
)
