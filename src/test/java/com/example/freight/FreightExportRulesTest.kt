/*
 * Checks FreightMarketplaceRules.buildFreightExportOutcome on one full ad detail and on copies of
 * it that each change a field or two. The allowed case must carry route, pricing mode and price
 * into the payload, and each blocked case must report its own FreightExportBlockReason.
 */
package com.example.freight

import com.example.model.FreightBagWeightOption
import com.example.model.FreightExportBlockReason
import com.example.model.FreightExportOutcome
import com.example.model.FreightFullDetail
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPricingMode
import com.example.model.FreightTruckType
import org.junit.Assert.assertEquals
import org.junit.Test

class FreightExportRulesTest {

    /**
     * A 22-wheel, per-ton ad at 45,000 MMK between two known cities. Every case below copies it
     * with one or two fields changed, so any block comes from those fields alone.
     */
    private val perTon22 = FreightFullDetail(
        adId = "ad_1", ownerId = "owner", originCityId = "yangon", destinationCityId = "mandalay",
        loadingDate = "2030-01-01", cargoCategoryId = "sesame", truckType = FreightTruckType.TWENTY_TWO_WHEEL,
        pricingMode = FreightPricingMode.PER_TON, freightPriceMmk = 45_000L, cargoWeightTons = 30.0,
        contactPhone = "0912345678", postedAtMillis = 1L, expiresAtMillis = Long.MAX_VALUE,
    )

    private fun outcome(detail: FreightFullDetail) = FreightMarketplaceRules.buildFreightExportOutcome(detail)

    @Test
    fun perTonAdExportsRouteAndRate() {
        // The cast throws ClassCastException if the outcome is Blocked, so the test fails here
        // rather than on a field.
        val payload = (outcome(perTon22) as FreightExportOutcome.Allowed).payload
        assertEquals("yangon", payload.originCity.id)
        assertEquals("mandalay", payload.destinationCity.id)
        assertEquals(FreightPricingMode.PER_TON, payload.sourcePricingMode)
        assertEquals(45_000L, payload.sourcePriceMmk)
        // For a per-ton ad, the rate per ton equals the source price: 45,000 in, 45,000 out.
        assertEquals(45_000L, payload.ratePerTonMmk)

        // A per-bag copy with unit KG and value 50.0 must map to FreightBagWeightOption.KG_50.
        val perBag = outcome(perTon22.copy(pricingMode = FreightPricingMode.PER_BAG, bagWeightUnit = "KG", bagWeightValue = 50.0))
        assertEquals(FreightBagWeightOption.KG_50, (perBag as FreightExportOutcome.Allowed).payload.bagWeightOption)
    }

    @Test
    fun eachBlockReason() {
        // Uses the same cast the other way round: an Allowed outcome fails the test with a
        // ClassCastException.
        fun blocked(detail: FreightFullDetail) = (outcome(detail) as FreightExportOutcome.Blocked).reason

        assertEquals(FreightExportBlockReason.NOT_22_WHEEL, blocked(perTon22.copy(truckType = FreightTruckType.TWELVE_WHEEL)))
        assertEquals(FreightExportBlockReason.WHOLE_TRIP_UNSUPPORTED, blocked(perTon22.copy(pricingMode = FreightPricingMode.WHOLE_TRIP)))
        // No price, the same city twice, an unknown city, per bag without a bag weight.
        assertEquals(FreightExportBlockReason.INVALID_DATA, blocked(perTon22.copy(freightPriceMmk = 0L)))
        assertEquals(FreightExportBlockReason.INVALID_DATA, blocked(perTon22.copy(destinationCityId = "yangon")))
        assertEquals(FreightExportBlockReason.INVALID_DATA, blocked(perTon22.copy(originCityId = "osm_unknown")))
        assertEquals(FreightExportBlockReason.INVALID_DATA, blocked(perTon22.copy(pricingMode = FreightPricingMode.PER_BAG)))
        // The truck type is checked first.
        assertEquals(
            FreightExportBlockReason.NOT_22_WHEEL,
            blocked(perTon22.copy(truckType = FreightTruckType.TWELVE_WHEEL, pricingMode = FreightPricingMode.WHOLE_TRIP))
        )
    }
}
