/*
 * Builds a light and a dark Material 3 color scheme from named palette constants, a text field
 * color helper, and the app's root theme composable. MyApplicationTheme passes DarkColorScheme and
 * FreightTypography (through the Typography getter) to MaterialTheme, so any composable inside it
 * sees those values via MaterialTheme.colorScheme and MaterialTheme.typography.
 * tripOutlinedTextFieldColors mixes that scheme's primary color with TripTheme's semantic colors,
 * so it belongs inside MyApplicationTheme for its focus accents to match the rest of the field.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Light theme
private val LightColorScheme = lightColorScheme(
    // Primary — Heavy Navy
    primary = heavyNavyPrimary,
    onPrimary = heavyNavyOnPrimary,
    primaryContainer = heavyNavyContainer,
    onPrimaryContainer = heavyNavyOnContainer,

    // Secondary — Highway Amber
    secondary = highwayAmberSecondary,
    onSecondary = highwayAmberOnSecondary,
    secondaryContainer = highwayAmberContainer,
    onSecondaryContainer = highwayAmberOnContainer,

    // Tertiary — Steel
    tertiary = steelTertiary,
    onTertiary = steelOnTertiary,

    // Backgrounds
    background = lightBackground,
    onBackground = lightOnBackground,
    surface = lightSurface,
    onSurface = lightOnSurface,
    surfaceVariant = lightSurfaceVariant,
    onSurfaceVariant = lightOnSurfaceVariant,

    // Outlines
    outline = lightOutline,
    outlineVariant = lightOutlineVariant
)

// Dark theme — "Harmonized Sapphire"
private val DarkColorScheme = darkColorScheme(
    // Primary — Sapphire Cyan
    primary = harmonizedSapphireCyan,
    onPrimary = Color(0xFF071B3B),
    primaryContainer = harmonizedSapphireHeader,
    onPrimaryContainer = harmonizedSapphireTextPrimary,

    // Secondary — Sapphire Orange
    secondary = harmonizedSapphireOrange,
    onSecondary = Color(0xFF071B3B),
    secondaryContainer = darkSecondaryContainer,
    onSecondaryContainer = darkOnSecondaryContainer,

    // Tertiary — Steel
    tertiary = steelTertiary,
    onTertiary = steelOnTertiary,

    // Backgrounds
    background = harmonizedSapphireBackground,
    onBackground = harmonizedSapphireTextPrimary,
    surface = harmonizedSapphireCard,
    onSurface = harmonizedSapphireTextPrimary,
    surfaceVariant = harmonizedSapphireInputBg,
    onSurfaceVariant = harmonizedSapphireTextSecondary,

    // Error — loss colors
    error = harmonizedSapphireLossRed,
    onError = Color(0xFF1F0A14),
    errorContainer = harmonizedSapphireLossContainer,
    onErrorContainer = harmonizedSapphireTextPrimary,

    // Outlines
    outline = harmonizedSapphireCardBorder,
    outlineVariant = harmonizedSapphireInputBorder
)

/** Outlined field colors: theme input border when unfocused, primary when focused. */
@Composable
fun tripOutlinedTextFieldColors(): TextFieldColors {
    // Focused border and cursor read whatever colorScheme the nearest enclosing MaterialTheme
    // provides; under MyApplicationTheme that is harmonizedSapphireCyan. The other slots come from
    // TripTheme, which currently returns its dark values. Placeholders use secondaryText at 70%
    // alpha, so they show dimmer than suffixes, which use the same color at full strength. The
    // disabled container is set to the same inputBackground as the enabled states, so the field
    // background does not change when disabled.
    return OutlinedTextFieldDefaults.colors(
        focusedBorderColor = MaterialTheme.colorScheme.primary,
        unfocusedBorderColor = TripTheme.inputBorder,
        focusedLabelColor = TripTheme.headingText,
        unfocusedLabelColor = TripTheme.fieldLabel,
        focusedTextColor = TripTheme.inputValue,
        unfocusedTextColor = TripTheme.inputValue,
        cursorColor = MaterialTheme.colorScheme.primary,
        focusedPlaceholderColor = TripTheme.secondaryText.copy(alpha = 0.7f),
        unfocusedPlaceholderColor = TripTheme.secondaryText.copy(alpha = 0.7f),
        focusedSuffixColor = TripTheme.secondaryText,
        unfocusedSuffixColor = TripTheme.secondaryText,
        focusedContainerColor = TripTheme.inputBackground,
        unfocusedContainerColor = TripTheme.inputBackground,
        disabledContainerColor = TripTheme.inputBackground
    )
}

// The app's typography: the nearest existing one (there is no separate type scale)
val Typography get() = FreightTypography

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The scheme is DarkColorScheme whatever darkTheme or dynamicColor is passed, which keeps it
    // in line with TripTheme.isDark being true.
    val colorScheme = DarkColorScheme

    // Typography is a getter, so each read returns FreightTypography as it stands at that moment.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
