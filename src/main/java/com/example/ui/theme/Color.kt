package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ── Deep Sapphire Dark Theme Colors ───────────────────────────────────────────────────

val DeepSapphireBackground  = Color(0xFF102D68)
val DeepSapphireHeader      = Color(0xFF091C47)
val DeepSapphireCard        = Color(0xFF2452A0)
val DeepSapphireCyan        = Color(0xFF3BE0F2)
/**
 * The literal is ARGB. 0xFFF4A623 is alpha FF (opaque), red F4 = 244, green A6 = 166, blue 23 =
 * 35. OceanBlueOrangeAccent and AmberAccent hold the same literal but are separate values, so they
 * must be edited by hand to stay matched.
 */
val DeepSapphireOrange      = Color(0xFFF4A623)
val DeepSapphireTextPrimary = Color(0xFFFFFFFF)
val DeepSapphireTextSecondary = Color(0xFFD1E0F5)
val DeepSapphireCardBorder  = Color(0xFF3869C2)
val DeepSapphireInputBg     = Color(0xFF0C2454)
val DeepSapphireInputBorder = Color(0xFF3B71D0)

// ── Harmonized Sapphire Dark Theme Colors ─────────────────────────────────────────────

val harmonizedSapphireBackground  = Color(0xFF1C3F80)
val harmonizedSapphireHeader      = Color(0xFF15326A)
val harmonizedSapphireCard        = Color(0xFF2B5AA6)
val harmonizedSapphireCardBorder  = Color(0xFF5689DB)
val harmonizedSapphireInputBg     = Color(0xFF173670)
val harmonizedSapphireInputBorder = Color(0xFF5B8FE0)
val HarmonizedSapphireCyan        = Color(0xFF6CE6F5)
/**
 * The button cyan sits apart from HarmonizedSapphireCyan, so buttons and text accents can be tuned
 * separately.
 */
val HarmonizedSapphireButtonCyan  = Color(0xFF4CC6D8)
val harmonizedSapphireOrange      = Color(0xFFF3B347)
val harmonizedSapphireTextPrimary   = Color(0xFFFFFFFF)
val harmonizedSapphireTextSecondary = Color(0xFFDEEAF9)
val harmonizedSapphireFieldLabel    = Color(0xFFCDE0F7)
val harmonizedSapphireActionBlue    = Color(0xFF1868BD)
val harmonizedSapphireProfitGreen     = Color(0xFF6BEBB8)
val harmonizedSapphireProfitContainer = Color(0xFF134848)
val harmonizedSapphireLossRed         = Color(0xFFFF9E9E)
val harmonizedSapphireLossContainer   = Color(0xFF4F243B)
val HarmonizedSapphireWarningAmber    = Color(0xFFFFD466)

// ── Ocean Blue Glass Morphism Theme Colors ────────────────────────────────────────────

val OceanBlueBackground   = Color(0xFF244D70)
val OceanBlueHeader       = Color(0xFF193E5C)
val OceanBlueCard         = Color(0xFF47738F)
val OceanBlueLightSurface = Color(0xFFE6EEF2)
val OceanBluePhotoSurface = Color(0xFFFFFFFF)
val OceanBlueCyanAccent   = Color(0xFF84D4ED)
val OceanBlueOrangeAccent = Color(0xFFF4A623)

// ── Heavy Navy / Deep Blue Gradient Theme Colors ──────────────────────────────────────

val PrimaryNavy     = Color(0xFF071A36)
/**
 * DeepBlue feeds HeavyNavyContainer, which feeds TealHeadingLight, which feeds LightHeadingText.
 * Changing this one literal recolours all four.
 */
val DeepBlue        = Color(0xFF102B59)
val CyanAccent      = Color(0xFF00C9E8)
val LightFormBackground = Color(0xFFF5F8FC)
val AmberAccent     = Color(0xFFF4A623)

val ElectricBluePrimary = Color(0xFF168BFF)
val ElectricBlueGradientEnd = Color(0xFF0056D8)
val ElectricBlueOnPrimary = Color(0xFFFFFFFF)

// ── Light Theme Mapped Roles ──────────────────────────────────────────────────────────

val heavyNavyPrimary     = PrimaryNavy
val heavyNavyOnPrimary   = Color(0xFFFFFFFF)
val HeavyNavyContainer   = DeepBlue
val heavyNavyOnContainer = Color(0xFFF0F6FC)

val HighwayAmberSecondary      = AmberAccent
/**
 * This black is drawn over HighwayAmberSecondary, which is AmberAccent. Any change to AmberAccent
 * should keep this pairing readable.
 */
val highwayAmberOnSecondary    = Color(0xFF000000)
val HighwayAmberContainer      = Color(0xFF452205)
val HighwayAmberOnContainer    = Color(0xFFFDE68A)

val steelTertiary              = Color(0xFF087F83)
val steelOnTertiary            = Color(0xFFFFFFFF)
val SteelTertiaryContainer     = Color(0xFF0C383B)
val SteelOnTertiaryContainer   = Color(0xFF99F6E4)

val TealHeadingLight          = HeavyNavyContainer
val TealHeadingDark           = CyanAccent

val TealSectionBackgroundLight = Color(0xFFE8EEF8)
val TealSectionBackgroundDark  = Color(0xFF0A2242)

val fieldLabelLight           = Color(0xFF426A9A)
val FieldLabelDark            = Color(0xFF8DA4C4)

/**
 * This is the same literal as LightPrimaryText, kept as a separate value, so input text and body
 * text can drift apart if only one is changed.
 */
val inputValueLight           = Color(0xFF1F2937)
val InputValueDark            = Color(0xFFF8FAFC)

// ── Other App-Specific/Semantic Colors ────────────────────────────────────────────────

val lightBackground           = LightFormBackground
val LightCardBackground       = Color(0xFFFFFFFF)
val LightCardBorder           = Color(0xFFD5DFE9)
val lightInputBackground      = Color(0xFFEAF2F8)
val lightInputBorder          = Color(0xFFB8CADA)
val LightSectionHeadingBackground = TealSectionBackgroundLight
val LightHeadingText          = TealHeadingLight
val LightPrimaryText          = Color(0xFF1F2937)
/**
 * This is the same literal as MarketplaceMutedText, and the two are independent values.
 */
val LightSecondaryText        = Color(0xFF475569)

val lightSurface              = LightCardBackground
val LightOnSurface            = LightPrimaryText
val LightSurfaceVariant       = LightSectionHeadingBackground
val lightOnSurfaceVariant     = LightSecondaryText
val LightOutline              = LightCardBorder
/**
 * The alias chain makes the outline variant identical to LightOutline and LightCardBorder. A
 * distinct variant needs its own literal here.
 */
val lightOutlineVariant       = LightOutline
/**
 * This resolves through LightOnSurface and LightPrimaryText to 0xFF1F2937. Background text and
 * surface text therefore always match unless one link is replaced.
 */
val lightOnBackground         = LightOnSurface

/**
 * Dark roles are aliases resolved once, when the file loads. Top-level vals are initialised from
 * top to bottom, so each alias must stay below the value it names. Retuning the DeepSapphire block
 * above also recolours every Dark role built on it.
 */
val DarkBackground            = DeepSapphireBackground
val DarkCardBackground        = DeepSapphireCard
val DarkCardBorder            = DeepSapphireCardBorder
val DarkInputBackground       = DeepSapphireInputBg
val DarkInputBorder           = DeepSapphireInputBorder
val DarkSectionHeadingBackground = DeepSapphireHeader
val DarkHeadingText           = DeepSapphireCyan
val DarkPrimaryText           = DeepSapphireTextPrimary
val DarkSecondaryText         = DeepSapphireTextSecondary

val DarkSurface               = DarkCardBackground
val DarkOnSurface             = DarkPrimaryText
/**
 * The dark surface variant follows the input background, while LightSurfaceVariant follows the
 * section heading background. Retuning either source changes a different set of components in each
 * scheme.
 */
val DarkSurfaceVariant        = DarkInputBackground
val DarkOnSurfaceVariant      = DarkSecondaryText
val DarkOutline               = DarkCardBorder
/**
 * The outline variant follows the input border, so changing input borders also changes every place
 * drawn with the outline variant.
 */
val DarkOutlineVariant        = DarkInputBorder
val DarkOnBackground          = DarkOnSurface

/**
 * DarkPrimary resolves to DeepSapphireCyan through DarkHeadingText. DarkOnPrimary, the black
 * below, is drawn over it, so a darker cyan needs a lighter on-colour to stay readable.
 */
val DarkPrimary               = DarkHeadingText
val DarkOnPrimary             = Color(0xFF000000)
val DarkPrimaryContainer      = DarkSectionHeadingBackground
val DarkOnPrimaryContainer    = Color(0xFFFFFFFF)
/**
 * This orange is paired with the black DarkOnSecondary, which must stay readable on whatever value
 * this takes.
 */
val DarkSecondary             = DeepSapphireOrange
val DarkOnSecondary           = Color(0xFF000000)
/**
 * The dark secondary container pair reuses the HighwayAmber light-role values. Editing
 * HighwayAmberContainer or HighwayAmberOnContainer therefore changes the dark scheme as well.
 */
val darkSecondaryContainer    = HighwayAmberContainer
val darkOnSecondaryContainer  = HighwayAmberOnContainer


val profitGreenLight          = Color(0xFF15803D)
val profitGreenContainerLight = Color(0xFFDCFCE7)
val ProfitGreenOnContainerLight = Color(0xFF166534)
val ProfitGreenDark           = Color(0xFF10B981)
val ProfitGreenContainerDark  = Color(0xFF063324)
val ProfitGreenOnContainerDark = Color(0xFFA7F3D0)
val lossRedLight           = Color(0xFFB91C1C)
val lossRedContainerLight      = Color(0xFFFEE2E2)
val LossRedOnContainerLight    = Color(0xFF991B1B)
val LossRedDark            = Color(0xFFEF4444)
val LossRedContainerDark       = Color(0xFF3F1316)
val LossRedOnContainerDark     = Color(0xFFFECACA)

// ── Marketplace App-Specific Palette ──────────────────────────────────────────────────

val marketplaceSkyBackground   = Color(0xFFE3F6FF)   // blue-white page background
val marketplaceHeaderSurface   = Color(0xFFE6F6FF)   // soft sky header
val marketplaceCardSurface     = Color(0xFFF8FCFF)   // near-white card
val marketplaceSoftCardSurface = Color(0xFFEEF7FF)   // sky-tinted card
val marketplaceAquaTint        = Color(0xFFD8F3FF)   // light aqua tint
val marketplaceMintTint        = Color(0xFFE4FFF2)   // mint tint
val marketplaceMintBorder      = Color(0xFF34D399)   // mint border
val marketplaceCyanBorder      = Color(0xFF7DD3FC)   // cyan border
val marketplaceAquaAccent      = Color(0xFF06B6D4)   // buttons/accents
val MarketplacePrimaryBlue     = Color(0xFF0369A1)   // primary CTA blue
val MarketplaceBlueAccent      = Color(0xFF0284C7)   // deeper blue accent
val MarketplaceNavyText        = Color(0xFF0F2942)   // readable dark navy text
val MarketplaceSlateText       = Color(0xFF1E3A5F)   // secondary slate text
val MarketplaceMutedText       = Color(0xFF475569)   // muted/subtitle blue-slate
val marketplaceInputBg         = Color(0xFFF8FCFF)   // soft input background
val marketplacePendingYellowBg     = Color(0xFFFEF3C7)
val marketplacePendingYellowBorder = Color(0xFFF59E0B)
val marketplacePendingYellowText   = Color(0xFF78350F)
val MarketplaceErrorRed        = Color(0xFFDC2626)
val marketplaceErrorBg         = Color(0xFFFEF2F2)
val marketplaceCallGreen       = Color(0xFF059669)   // success/call green
val MarketplaceViberPurple     = Color(0xFF7360F2)   // viber accent
val MarketplaceButtonTileBg    = Color(0xFFD7EEFF)   // button tile background

// ── Marketplace Global Gradients / Layered Surfaces ──────────────────────────
// Used by the soft-3D header, page background, cards and inner tiles.
val marketplaceSkyGradientTop      = Color(0xFFABD6F3)  // top of page gradient
val marketplaceSkyGradientMid      = Color(0xFFC4E4F8)  // mid of page gradient
val marketplaceSkyGradientBottom   = Color(0xFFB5DEF4)  // bottom of page gradient
val marketplaceHeaderTop           = Color(0xFFA4D4F6)  // header gradient top
val marketplaceHeaderMid           = Color(0xFFBBE1F8)  // header gradient mid
val marketplaceHeaderBottom        = Color(0xFFC8E7FA)  // header gradient bottom
val MarketplaceLayeredCardSurface  = Color(0xFFD6ECFC)  // card top base (lighter)
val MarketplaceInnerTileSurface    = Color(0xFFBCDEF7)  // inner tile base
val MarketplaceBorderStrong        = Color(0xFF2B8FC9)   // strong blue border
/**
 * This is a copy of the MarketplaceBlueAccent literal, not a reference to it, so changing that
 * accent leaves this gradient start behind. MarketplaceSelectedCardBorder holds the same literal
 * too.
 */
val MarketplacePrimaryGradientStart= Color(0xFF0284C7)  // aligned with MarketplaceBlueAccent
val marketplacePrimaryGradientEnd  = Color(0xFF074978)
val MarketplaceSecondaryButtonBg   = Color(0xFFDCEBF7)
val marketplaceSecondaryButtonBorder = Color(0xFF7FA6C9)

// ── Marketplace Page Atmosphere ──────────────────────────────────────────────
// Cyan + mint aura that sits on top of the sky gradient background.
val marketplacePageAuraCyan        = Color(0xFF7CC6F4)  // light cyan glow
val marketplacePageAuraMint        = Color(0xFF91E3D5)  // gentle mint glow

// ── Marketplace Card Soft Tint ────────────────────────────────────────────────
// Starting fill colour for layered white cards (drives the top-left tint gradient).
val marketplaceCardTopTint         = Color(0xFFE2F1FC)
val marketplaceCardBottomTint      = Color(0xFFC5E3F9)

// ── MarketplaceSelectedRowOnCard ──────────────────────────────────────────────────────
// Selected row tile on marketplace cards.
val MarketplaceSelectedCardBg      = Color(0xFFB5DCF9)
val MarketplaceSelectedCardBorder  = Color(0xFF0284C7)


// ── Marketplace Delete Action Colors ─────────────────────────────────────────────────
// Red delete/warning surfaces.
// Mirrors the danger role of MarketplaceErrorRed.
val MarketplaceDeleteRed        = MarketplaceErrorRed   // solid red
val MarketplaceDeleteBg         = Color(0xFFFEE2E2)     // soft red — delete button idle fill
val MarketplaceDeleteBorder     = Color(0xFFFCA5A5)     // red border at idle state

// ── Marketplace subscription status palette ───────────────────────────────────────────
// Named by status family (Active / Trial / Expired / Warning)
// and by role (Start = radial hot-spot, End = linear trailing edge).
val MarketplaceSubActiveStart  = Color(0xFF9FEAD0)  // Active gradient hot-spot
val MarketplaceSubActiveEnd    = Color(0xFFBEE7FA)  // Active gradient trailing edge
val MarketplaceSubTrialStart   = Color(0xFF9CD7F7)  // Trial gradient hot-spot
val MarketplaceSubTrialEnd     = Color(0xFFBDF0E1)  // Trial gradient trailing edge
val MarketplaceSubExpiredStart = Color(0xFFF5BFC2)  // Expired gradient hot-spot (pink)
val MarketplaceSubExpiredEnd   = Color(0xFFFADFE1)  // Expired gradient trailing edge (light pink)
val MarketplaceSubWarningStart = Color(0xFFF6D974)  // Warning gradient hot-spot
val MarketplaceSubWarningEnd   = Color(0xFFF8EEA9)  // Warning gradient trailing edge

// ── Marketplace bottom-nav shared palette ─────────────────────────────────────────────
val marketplaceNavSurface        = Color(0xFFF3FAFF)  // bottom nav bar background
val marketplaceNavDivider        = Color(0xFFBFDCF2)  // top divider on nav bar
val marketplaceNavSelectedTint   = Color(0xFF0A66C2)  // selected icon/label tint
val marketplaceNavInactiveTint   = Color(0xFF536B84)  // inactive icon/label tint
val marketplaceNavSelectedBg     = Color(0xFFDCF0FF)  // selected dialog/nav pill background

// ── Marketplace SellButton palette ────────────────────────────────────────────────────
val MarketplaceSellPillBg        = Color(0xFFE0F1FF)
/**
 * This is the same literal as MarketplaceHeroSecondaryBorder. The two are independent, so editing
 * one does not move the other.
 */
val MarketplaceSellPillBorder    = Color(0xFF7CC0EC)

// ── 3D Hero palette ───────────────────────────────────────────────────────────────────
val marketplaceHeroPrimaryStart   = Color(0xFF3E9BE6)  // primary hero gradient top
val MarketplaceHeroPrimaryEnd     = Color(0xFF1F7AD1)  // primary hero gradient bottom
val MarketplaceHeroSecondaryBg    = Color(0xFFE4F4FF)  // light blue secondary fill
val MarketplaceHeroSecondaryBorder = Color(0xFF7CC0EC) // faint blue border around white

// ── Pastel accent palette ─────────────────────────────────────────────────────────────
// Pink / green / yellow pastel variants.
val MarketplacePastelPinkStart    = Color(0xFFFDE4E8)
val MarketplacePastelPinkEnd      = Color(0xFFF9CDD4)
val MarketplacePastelPinkBorder   = Color(0xFFE5A5B0)
val MarketplacePastelPinkText     = Color(0xFF8C2135)

val MarketplacePastelGreenStart   = Color(0xFFE2F9EC)
val MarketplacePastelGreenEnd     = Color(0xFFC8F0DA)
val marketplacePastelGreenBorder  = Color(0xFF8CD3AC)
val marketplacePastelGreenText    = Color(0xFF125B38)

val MarketplacePastelYellowStart  = Color(0xFFFEF6D8)
val MarketplacePastelYellowEnd    = Color(0xFFFAEBAC)
val MarketplacePastelYellowBorder = Color(0xFFE5C467)
val MarketplacePastelYellowText   = Color(0xFF6E4B0A)

// ── Selectable row tile palette ────────────────────────────────────────────────────
// Selected / unselected fills and borders for tile rows.
val marketplaceRowSelectedTint    = Color(0xFFE3F3FF)
val marketplaceRowSelectedBorder  = MarketplaceBorderStrong   // alias to MarketplaceBorderStrong
val marketplaceRowUnselectedTint  = Color(0xFFF9FCFF)
val MarketplaceRowUnselectedBorder = Color(0xFFC8E2F4)
