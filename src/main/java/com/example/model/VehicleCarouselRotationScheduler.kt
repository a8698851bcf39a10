package com.example.model

/**
 * Auto-rotates listing order inside the tiers of [VehiclePlanTier.PREMIUM_HOME_ORDER];
 * at most one tier advances per tick, and manual swipes pause that tier's auto-advance
 * for 5 seconds before cycling resumes for that tier.
 */
class VehicleCarouselRotationScheduler(
    private val rowsProvider: () -> Map<VehiclePlanTier, List<VehicleListing>>,
) {
    private val indices = mutableMapOf<VehiclePlanTier, Int>().apply {
        this[VehiclePlanTier.TOP_SPOT] = 0
        this[VehiclePlanTier.FEATURED] = 0
        this[VehiclePlanTier.BUMP] = 0
    }

    private val pausedUntil = mutableMapOf<VehiclePlanTier, Long>()

    private var nextTurnCursor = 0

    fun currentIndex(tier: VehiclePlanTier): Int = indices[tier] ?: 0

    fun isPaused(tier: VehiclePlanTier, nowMillis: Long): Boolean = (pausedUntil[tier] ?: 0L) > nowMillis

    fun onManualSwipe(tier: VehiclePlanTier, currentVisibleIndex: Int, nowMillis: Long) {
        // Rotation resumes from the position the user swiped to; negative indices clamp to 0.
        indices[tier] = currentVisibleIndex.coerceAtLeast(0)
        pausedUntil[tier] = nowMillis + VehicleMarketplaceRules.HOME_CAROUSEL_MANUAL_PAUSE_MS
    }

    /**
     * Advances the next eligible tier by one step.
     * Returns the tier that moved, or null if nothing could move (no rotatable rows / all paused).
     */
    fun stepTick(nowMillis: Long): VehiclePlanTier? {
        val rows = rowsProvider()
        val order = VehiclePlanTier.PREMIUM_HOME_ORDER
        // Tries each tier at most once, starting at the cursor, so tiers take turns. With 3 tiers
        // and cursor 2, the order is slots 2, 0, 1.
        repeat(order.size) { attempt ->
            val slot = (nextTurnCursor + attempt) % order.size
            val tier = order[slot]
            val list = rows[tier].orEmpty()
            // A row with 0 or 1 listings has nothing to rotate and is skipped.
            val rotatable = list.size > 1
            if (rotatable && !isPaused(tier, nowMillis)) {
                val cur = indices[tier] ?: 0
                // Wraps at the end, so with 3 listings index 2 goes back to 0.
                val nextIdx = (cur + 1) % list.size
                indices[tier] = nextIdx
                // The next tick starts after the tier that moved, not after the old cursor.
                nextTurnCursor = (slot + 1) % order.size
                return tier
            }
        }
        // When nothing moved, the cursor still shifts so the next tick starts one tier later.
        nextTurnCursor = (nextTurnCursor + 1) % order.size
        return null
    }
}
