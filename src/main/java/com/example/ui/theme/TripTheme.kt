/*
 * Maps semantic roles such as card background, field label, profit and loss to concrete colors,
 * each getter choosing a harmonizedSapphire constant when isDark is true and a light constant
 * otherwise. Because isDark is the constant true, every getter currently returns the dark value.
 * The getters are marked @Composable, so they can only be read from composable code, though they
 * depend on nothing but the flag.
 */
package com.example.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object TripTheme {
    /**
     * A fixed value, not read from the system setting or from MyApplicationTheme's darkTheme
     * argument, so switching to the light palette means changing it here.
     */
    val isDark: Boolean = true

    val pageBackground: Color
        @Composable get() = if (isDark) harmonizedSapphireBackground else lightBackground

    val cardBackground: Color
        @Composable get() = if (isDark) harmonizedSapphireCard else lightCardBackground

    val cardBorder: Color
        @Composable get() = if (isDark) harmonizedSapphireCardBorder else lightCardBorder

    val inputBackground: Color
        @Composable get() = if (isDark) harmonizedSapphireInputBg else lightInputBackground

    val inputBorder: Color
        @Composable get() = if (isDark) harmonizedSapphireInputBorder else lightInputBorder

    val fieldLabel: Color
        @Composable get() = if (isDark) harmonizedSapphireFieldLabel else fieldLabelLight

    val inputValue: Color
        @Composable get() = if (isDark) harmonizedSapphireTextPrimary else inputValueLight

    val sectionHeadingBackground: Color
        @Composable get() = if (isDark) harmonizedSapphireHeader else lightSectionHeadingBackground

    val headingText: Color
        @Composable get() = if (isDark) harmonizedSapphireCyan else lightHeadingText

    val primaryText: Color
        @Composable get() = if (isDark) harmonizedSapphireTextPrimary else lightPrimaryText

    val secondaryText: Color
        @Composable get() = if (isDark) harmonizedSapphireTextSecondary else lightSecondaryText

    val profitColor: Color
        @Composable get() = if (isDark) harmonizedSapphireProfitGreen else profitGreenLight

    val profitContainer: Color
        @Composable get() = if (isDark) harmonizedSapphireProfitContainer else profitGreenContainerLight

    val lossColor: Color
        /**
         * In dark mode this is the same harmonizedSapphireLossRed that DarkColorScheme uses as its
         * error color, so loss figures and Material error states share one red.
         */
        @Composable get() = if (isDark) harmonizedSapphireLossRed else lossRedLight

    val lossContainer: Color
        @Composable get() = if (isDark) harmonizedSapphireLossContainer else lossRedContainerLight
}
