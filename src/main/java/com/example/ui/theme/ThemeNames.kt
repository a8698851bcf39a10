package com.example.ui.theme

// camelCase names that callers use for palette values declared in PascalCase (Color.kt,
// FreightMarketplaceTheme.kt). They stand in their own file: beside their originals they would
// compile to the same JVM getter names.
val harmonizedSapphireCyan get() = HarmonizedSapphireCyan
val heavyNavyContainer get() = HeavyNavyContainer
val highwayAmberSecondary get() = HighwayAmberSecondary
val highwayAmberContainer get() = HighwayAmberContainer
val highwayAmberOnContainer get() = HighwayAmberOnContainer
val lightCardBackground get() = LightCardBackground
val lightCardBorder get() = LightCardBorder
val lightSectionHeadingBackground get() = LightSectionHeadingBackground
val lightHeadingText get() = LightHeadingText
val lightPrimaryText get() = LightPrimaryText
val lightSecondaryText get() = LightSecondaryText
val lightOnSurface get() = LightOnSurface
val lightSurfaceVariant get() = LightSurfaceVariant
val lightOutline get() = LightOutline
val marketplacePrimaryBlue get() = MarketplacePrimaryBlue
val marketplaceBlueAccent get() = MarketplaceBlueAccent
val marketplaceNavyText get() = MarketplaceNavyText
val marketplaceSlateText get() = MarketplaceSlateText
val marketplaceMutedText get() = MarketplaceMutedText
val marketplaceErrorRed get() = MarketplaceErrorRed
val marketplaceLayeredCardSurface get() = MarketplaceLayeredCardSurface
val marketplaceBorderStrong get() = MarketplaceBorderStrong
val marketplaceHeroSecondaryBorder get() = MarketplaceHeroSecondaryBorder
val freightCardSurfaceBrush get() = FreightCardSurfaceBrush
val marketplaceDestructiveButtonDiagonalBrush get() = MarketplaceDestructiveButtonDiagonalBrush
