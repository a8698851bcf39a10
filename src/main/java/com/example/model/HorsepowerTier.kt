/*
 * Three horsepower bands that select fuel efficiency figures.
 */
package com.example.model

enum class HorsepowerTier {
    TIER_1_UP_TO_420,
    TIER_2_421_TO_540,
    TIER_3_ABOVE_540
}
