/*
 * Supplies the app's Material 3 look: one typography set, one light color scheme, text selection
 * colors, gradient brushes, and a background container that paints the gradient and two glows
 * behind screen content. FreightMarketplaceTheme installs the scheme and typography through
 * MaterialTheme, then overrides content color and selection colors inside it, so the overrides
 * apply to everything below. Each text style and the field style share one line-height style, so
 * editing it changes all of them. Every color comes from the marketplace* values or from hex
 * literals in the brushes, and no dark scheme is defined.
 */
package com.example.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.sp

/**
 * Center alignment with Trim.None splits the extra line height evenly above and below the glyphs
 * and keeps it on the first and last lines too. For example, bodyMedium puts 14sp text in a 21sp
 * line, leaving 3.5sp on each side.
 */
val FreightBilingualLineHeightStyle = LineHeightStyle(
    alignment = LineHeightStyle.Alignment.Center,
    trim = LineHeightStyle.Trim.None
)

/**
 * Only twelve Material slots are set. displayLarge, displayMedium and headlineLarge keep the
 * Material defaults and do not get the shared line-height style. Line height stays between about
 * 1.2× and 1.5× the font size (30sp→36sp, 12sp→18sp), so styles swapped between slots keep similar
 * spacing.
 */
val FreightTypography = Typography(
    displaySmall = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        fontSize = 30.sp,
        lineHeight = 36.sp,
        letterSpacing = 0.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    headlineMedium = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        fontSize = 24.sp,
        lineHeight = 30.sp,
        letterSpacing = 0.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    headlineSmall = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Default,
        fontSize = 20.sp,
        lineHeight = 26.sp,
        letterSpacing = 0.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    titleLarge = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Default,
        fontSize = 18.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    titleMedium = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Default,
        fontSize = 15.sp,
        lineHeight = 22.sp,
        letterSpacing = 0.1.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    titleSmall = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Default,
        fontSize = 13.5.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.1.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    bodyLarge = TextStyle(
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        fontSize = 15.sp,
        lineHeight = 22.sp,
        letterSpacing = 0.15.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    bodyMedium = TextStyle(
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        fontSize = 14.sp,
        lineHeight = 21.sp,
        letterSpacing = 0.15.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    bodySmall = TextStyle(
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        fontSize = 12.sp,
        lineHeight = 18.sp,
        letterSpacing = 0.2.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    labelLarge = TextStyle(
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default,
        fontSize = 13.5.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.1.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    labelMedium = TextStyle(
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default,
        fontSize = 12.sp,
        lineHeight = 18.sp,
        letterSpacing = 0.2.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    ),
    labelSmall = TextStyle(
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default,
        fontSize = 11.sp,
        lineHeight = 16.sp,
        letterSpacing = 0.2.sp,
        lineHeightStyle = FreightBilingualLineHeightStyle
    )
)

/**
 * This style is separate from FreightTypography, so callers must pass it to fields themselves.
 * With isFilled=false it gives muted color and normal weight, for example for placeholder-like
 * text; the default of true gives navy SemiBold. Its 14sp/20sp sizing is tighter than bodyMedium's
 * 14sp/21sp.
 */
internal fun freightFieldTextStyle(isFilled: Boolean = true) = TextStyle(
    color = if (isFilled) marketplaceNavyText else marketplaceMutedText,
    fontSize = 14.sp,
    // Filled fields show their value in a heavier weight than empty ones
    fontWeight = if (isFilled) FontWeight.SemiBold else FontWeight.Normal,
    fontFamily = FontFamily.Default,
    lineHeight = 20.sp,
    lineHeightStyle = FreightBilingualLineHeightStyle
)

/**
 * Roles not listed here take the lightColorScheme defaults. The surface-container tiers climb from
 * white through card, soft card and header surfaces to aqua tint, so components that pick a higher
 * tier render more tinted. outlineVariant and scrim are derived from outline and navy text at 55%
 * and 42% alpha rather than given separate colors.
 */
val FreightMarketplaceLightColorScheme: ColorScheme = lightColorScheme(
    primary = marketplacePrimaryBlue,
    onPrimary = Color.White,
    primaryContainer = marketplaceAquaTint,
    onPrimaryContainer = marketplaceNavyText,
    inversePrimary = marketplaceAquaAccent,

    secondary = marketplaceBlueAccent,
    onSecondary = Color.White,
    secondaryContainer = marketplaceMintTint,
    onSecondaryContainer = marketplaceNavyText,

    tertiary = marketplaceAquaAccent,
    onTertiary = Color.White,
    tertiaryContainer = marketplaceSkyBackground,
    onTertiaryContainer = marketplaceNavyText,

    background = marketplaceSkyBackground,
    onBackground = marketplaceNavyText,
    surface = marketplaceCardSurface,
    onSurface = marketplaceNavyText,

    surfaceVariant = marketplaceSoftCardSurface,
    onSurfaceVariant = marketplaceSlateText,
    surfaceTint = marketplacePrimaryBlue,
    inverseSurface = marketplaceNavyText,
    inverseOnSurface = Color.White,

    surfaceBright = Color.White,
    surfaceDim = marketplaceSkyBackground,
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = marketplaceCardSurface,
    surfaceContainer = marketplaceSoftCardSurface,
    surfaceContainerHigh = marketplaceHeaderSurface,
    surfaceContainerHighest = marketplaceAquaTint,

    outline = marketplaceCyanBorder,
    outlineVariant = marketplaceCyanBorder.copy(alpha = 0.55f),

    error = marketplaceErrorRed,
    onError = Color.White,
    errorContainer = marketplaceErrorBg,
    onErrorContainer = marketplaceErrorRed,

    scrim = marketplaceNavyText.copy(alpha = 0.42f)
)

/**
 * Vertical page background gradient running from the top through the middle to the bottom sky color.
 */
val FreightPageGradientBrush = Brush.verticalGradient(
    colors = listOf(
        marketplaceSkyGradientTop,
        marketplaceSkyGradientMid,
        marketplaceSkyGradientBottom
    )
)

/**
 * Always applies the light scheme; it reads no system dark-mode setting, so the app looks the same
 * in both modes.
 */
@Composable
fun FreightMarketplaceTheme(
    content: @Composable () -> Unit
) {
    // The providers sit inside MaterialTheme's content lambda, so their values replace any that
    // MaterialTheme supplies for these locals. Material Surfaces inside content still set their
    // own content color, so the navy default reaches only text drawn outside a Surface.
    MaterialTheme(
        colorScheme = FreightMarketplaceLightColorScheme,
        typography = FreightTypography,
        content = {
            CompositionLocalProvider(
                LocalContentColor provides FreightMarketplaceLightColorScheme.onBackground,
                LocalTextSelectionColors provides FreightTextSelectionColors,
                content = content
            )
        }
    )
}
/**
 * The handle uses solid primary blue and the highlight uses the same blue at 22% alpha, so
 * selected text stays readable over the highlight. It is read only when the theme function runs,
 * after file initialization, so being declared below its use is harmless.
 */
private val FreightTextSelectionColors = TextSelectionColors(
    handleColor = marketplacePrimaryBlue,
    backgroundColor = marketplacePrimaryBlue.copy(alpha = 0.22f)
)

/**
 * Full-size screen container painted with the page gradient and two soft radial glows
 * (cyan at the top right, mint at the bottom left) behind the content.
 */
@Composable
fun FreightBackgroundContainer(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // The caller's modifier comes before fillMaxSize and background, so a caller's padding or size
    // shrinks the painted area as well as the content.
    androidx.compose.foundation.layout.Box(
        modifier = modifier
            .fillMaxSize()
            .background(FreightPageGradientBrush)
    ) {
        // The Canvas is the Box's first child, so it draws beneath the content added later.
        // fillMaxSize gives it the same bounds as the Box, which makes every size value below
        // relative to the whole container.
        androidx.compose.foundation.Canvas(modifier = Modifier.fillMaxSize()) {
            // Both the brush and the circle use the same center and radius, so the glow fades to
            // transparent exactly at the circle's edge. On a 400×800 canvas the center is (352,
            // 96) with radius 352, so much of the circle lies beyond the right and top edges.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        marketplacePageAuraCyan.copy(alpha = 0.56f),
                        Color.Transparent
                    ),
                    center = Offset(size.width * 0.88f, size.height * 0.12f),
                    radius = size.width * 0.88f
                ),
                radius = size.width * 0.88f,
                center = Offset(size.width * 0.88f, size.height * 0.12f)
            )
            // Same construction as the first glow, anchored near the bottom left at slightly lower
            // alpha. On a 400×800 canvas the center is (56, 656) with radius 328. It is drawn
            // second, so where the two glows overlap this one paints over the first.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        marketplacePageAuraMint.copy(alpha = 0.5f),
                        Color.Transparent
                    ),
                    center = Offset(size.width * 0.14f, size.height * 0.82f),
                    radius = size.width * 0.82f
                ),
                radius = size.width * 0.82f,
                center = Offset(size.width * 0.14f, size.height * 0.82f)
            )
        }
        // Runs after the Canvas so content sits above the glows. The BoxScope receiver lets
        // children use align within the full-size container.
        content()
    }
}

/**
 * Vertical gradient brush for card surfaces.
 */
val FreightCardSurfaceBrush = Brush.verticalGradient(
    colors = listOf(
        marketplaceCardTopTint,
        marketplaceCardBottomTint
    )
)

// ─── Diagonal Brush Gradients ──────────────────────────
val marketplacePastelGreenDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFFECFCF3),
        Color(0xFFBDF0D4)
    )
)

/**
 * Brush.linearGradient with no start or end runs from the top-left corner to the bottom-right of
 * whatever area it is drawn in, which makes these brushes diagonal. The angle therefore depends on
 * the shape of that area.
 */
val MarketplacePastelPinkDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFFFFEDF0),
        Color(0xFFF7C3CE)
    )
)

/**
 * Two stops, light at the top-left corner and deeper at the bottom-right, like the other two-stop
 * pastel brushes here.
 */
val marketplacePastelAmberDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFFFFF8DF),
        Color(0xFFFBE79C)
    )
)

/**
 * Follows the same two-stop, light-to-deeper pattern as the other pastel brushes.
 */
val marketplacePastelAquaDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFFEAF8FF),
        Color(0xFFCDEEFD)
    )
)

/**
 * Another two-stop pastel brush built the same way.
 */
val marketplacePastelBlueDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFFDDF1FF),
        Color(0xFFA9DBFC)
    )
)

/**
 * With three colors and no explicit stops, they are spaced evenly at 0, 0.5 and 1 along the
 * diagonal.
 */
val MarketplacePriceHighlightDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFF9DD9FC),
        Color(0xFFADE7FA),
        Color(0xFFB3F2DF)
    )
)

/**
 * Built from the named palette values rather than hex literals, so it changes whenever those
 * values change.
 */
val marketplacePrimaryBlueDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        marketplaceHeroPrimaryStart,
        marketplacePrimaryGradientEnd
    )
)

/**
 * Two fixed hex stops, so it does not follow changes to the color scheme.
 */
val marketplaceCallGreenDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFF10B981),
        Color(0xFF047857)
    )
)

/**
 * Uses two light stops, unlike the destructive button brush's strong ones, which makes it suited
 * to a background rather than a filled control.
 */
val marketplaceAlertRedDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFFFFF1F2),
        Color(0xFFFEE2E2)
    )
)

/**
 * Two strong stops, so text on it needs a light content color such as white.
 */
val MarketplaceDestructiveButtonDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFFEF4444),
        Color(0xFFB91C1C)
    )
)

/**
 * Fixed two-stop brush, independent of the color scheme like the other hex-based brushes.
 */
val MarketplaceViberPurpleDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFF8B7BF7),
        Color(0xFF5B47D6)
    )
)

/**
 * Both stops are dark, so content drawn over this brush needs light colors to stay legible.
 */
val MarketplaceVipDarkDiagonalBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFF163A5F),
        Color(0xFF091B2E)
    )
)

/**
 * Outlined text field colors in the marketplace palette.
 */
@Composable
fun freightOutlinedTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = marketplaceNavyText,
    unfocusedTextColor = marketplaceNavyText,
    disabledTextColor = marketplaceMutedText,
    errorTextColor = marketplaceNavyText,

    focusedContainerColor = marketplaceInputBg,
    unfocusedContainerColor = marketplaceInputBg,
    disabledContainerColor = marketplaceSoftCardSurface,
    errorContainerColor = marketplaceErrorBg,

    cursorColor = marketplacePrimaryBlue,

    focusedBorderColor = marketplacePrimaryBlue,
    unfocusedBorderColor = marketplaceCyanBorder,
    disabledBorderColor = marketplaceCyanBorder.copy(alpha = 0.5f),
    errorBorderColor = marketplaceErrorRed,

    focusedLabelColor = marketplacePrimaryBlue,
    unfocusedLabelColor = marketplaceSlateText,

    focusedLeadingIconColor = marketplacePrimaryBlue,
    unfocusedLeadingIconColor = marketplacePrimaryBlue,
    errorLeadingIconColor = marketplaceErrorRed,

    focusedPlaceholderColor = marketplaceMutedText,
    unfocusedPlaceholderColor = marketplaceMutedText,
    focusedTrailingIconColor = marketplacePrimaryBlue,
    unfocusedTrailingIconColor = marketplaceMutedText,
    errorTrailingIconColor = marketplaceErrorRed,

    errorSupportingTextColor = marketplaceErrorRed
)

/**
 * Date picker colors in the marketplace palette.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun freightDatePickerColors(): DatePickerColors = DatePickerDefaults.colors(
    containerColor = marketplaceCardSurface,
    titleContentColor = marketplaceNavyText,
    headlineContentColor = marketplaceNavyText,
    weekdayContentColor = marketplaceSlateText,
    subheadContentColor = marketplaceSlateText,
    navigationContentColor = marketplacePrimaryBlue,
    yearContentColor = marketplaceNavyText,
    currentYearContentColor = marketplacePrimaryBlue,
    selectedYearContentColor = Color.White,
    selectedYearContainerColor = marketplacePrimaryBlue,
    dayContentColor = marketplaceNavyText,
    disabledDayContentColor = marketplaceMutedText.copy(alpha = 0.4f),

    // Day selections
    selectedDayContentColor = Color.White,
    selectedDayContainerColor = marketplacePrimaryBlue,
    todayContentColor = marketplacePrimaryBlue,
    todayDateBorderColor = marketplaceBlueAccent,

    dividerColor = marketplaceCyanBorder.copy(alpha = 0.5f)
)
