/*
 * Groups the gradient, stripe, border, badge and text colors with an icon and primary label into
 * one status display value.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Being a data class, equal field values give equal instances, and copy() can vary one field.
 */
internal data class ViewerStatusDisplay(
    val gradientStart: Color,
    val gradientEnd: Color,
    val accentStripeColor: Color,
    val borderColor: Color,
    val badgeBgColor: Color,
    val textColor: Color,
    val icon: ImageVector,
    val primary: String
)
