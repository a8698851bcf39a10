/*
 * Wraps a horsepower figure, sorts it into a tier and looks up fuel efficiency by tier and route
 * classification; the companion holds the allowed figures and finds one by value.
 */
package com.example.model

data class Horsepower(val value: Int) {
    val displayName: String = "$value HP"

    val tier: HorsepowerTier
        get() = when {
            // Upper bounds are inclusive: 420 is tier 1, 421 through 540 tier 2, 541 upward tier
            // 3.
            value <= 420 -> HorsepowerTier.TIER_1_UP_TO_420
            value <= 540 -> HorsepowerTier.TIER_2_421_TO_540
            else -> HorsepowerTier.TIER_3_ABOVE_540
        }

    /**
     * Within each tier uphill is lowest and normal highest, and higher tiers get fewer km per
     * liter: 480 HP uphill gives 2.3.
     */
    fun getEfficiencyKmPerLiter(classification: RouteClassification): Double = when (tier) {
        HorsepowerTier.TIER_1_UP_TO_420 -> when (classification) {
            RouteClassification.NORMAL -> 3.0
            RouteClassification.UPHILL -> 2.5
            RouteClassification.DOWNHILL -> 2.8
        }
        HorsepowerTier.TIER_2_421_TO_540 -> when (classification) {
            RouteClassification.NORMAL -> 2.8
            RouteClassification.UPHILL -> 2.3
            RouteClassification.DOWNHILL -> 2.6
        }
        HorsepowerTier.TIER_3_ABOVE_540 -> when (classification) {
            RouteClassification.NORMAL -> 2.5
            RouteClassification.UPHILL -> 2.0
            RouteClassification.DOWNHILL -> 2.2
        }
    }

    val normalRoadKmPerLiter: Double
        get() = getEfficiencyKmPerLiter(RouteClassification.NORMAL)

    companion object {
        val ALLOWED_VALUES = listOf(
            340, 350, 360, 371, 375, 380, 400, 420,
            430, 440, 450, 460, 465, 480, 490, 500,
            520, 540, 550, 560, 580, 600, 620,
            650, 680, 700
        )
        val ALL_HORSEPOWERS = ALLOWED_VALUES.map { Horsepower(it) }

        // Matches only the listed values, so 410 or null gives null even though 410 lies in range.
        fun find(value: Int?): Horsepower? {
            return ALL_HORSEPOWERS.find { it.value == value }
        }
    }
}
