/*
 * Checks the marketplace's listing rules: search filtering, filter validation, the home screen's
 * tier rows and the buy feed. Every listing comes from one helper, with a fixed now passed into
 * each rule. Visibility therefore depends only on a listing's status and on whether its free
 * period has ended. Listings that are hidden, sold, pending approval or past their free period are
 * left out of every result these tests read.
 */
package com.example.vehicle

import com.example.localization.AppLanguage
import com.example.model.MyanmarStateRegion
import com.example.model.VehicleCategory
import com.example.model.VehicleCondition
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePlanTier
import com.example.model.VehicleSearchFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class VehicleMarketplaceRulesTest {
    /**
     * A fixed clock keeps the expiry comparisons repeatable.
     */
    private val now = 1_700_000_000_000L

    /**
     * The defaults are a free tier, active status, a free period ending one day (86,400,000 ms)
     * after now, and creation 1 s before now.
     */
    private fun listing(
        id: String,
        tier: VehiclePlanTier = VehiclePlanTier.FREE,
        category: VehicleCategory = VehicleCategory.HEAVY_TRUCK,
        region: MyanmarStateRegion = MyanmarStateRegion.YANGON,
        priceLakh: Long = 500,
        status: VehicleListingStatus = VehicleListingStatus.ACTIVE,
        freeExpiresAt: Long? = now + 86_400_000L,
        createdAt: Long = now - 1_000L,
    ) = VehicleListing(
        adId = id, submissionId = "s_$id", ownerUid = "o", sellerAccountName = "Seller", sellerPhone = "",
        category = category, planTier = tier, status = status, title = "Truck $id", modelYear = 2020,
        priceLakh = priceLakh, sellingRegion = region, condition = VehicleCondition.USED,
        createdAtMillis = createdAt, tierActivatedAtMillis = createdAt, freePeriodExpiresAtMillis = freeExpiresAt,
    )

    @Test
    fun searchReturnsMatchesAndOtherVisibleListings() {
        // "expired" ended 1 ms before now, so it is dropped even though it is a trailer.
        val all = listOf(
            listing("a", category = VehicleCategory.TRAILER, region = MyanmarStateRegion.MANDALAY, priceLakh = 300),
            listing("b", category = VehicleCategory.TRAILER, region = MyanmarStateRegion.MANDALAY, priceLakh = 900),
            listing("c", category = VehicleCategory.HEAVY_TRUCK, region = MyanmarStateRegion.MANDALAY, priceLakh = 300),
            listing("hidden", category = VehicleCategory.TRAILER, region = MyanmarStateRegion.MANDALAY,
                status = VehicleListingStatus.HIDDEN),
            listing("expired", category = VehicleCategory.TRAILER, freeExpiresAt = now - 1),
        )
        // The filter asks for trailers in Mandalay priced 100–500 lakh.
        val filter = VehicleSearchFilter(
            selectedCategories = setOf(VehicleCategory.TRAILER),
            selectedRegions = setOf(MyanmarStateRegion.MANDALAY),
            minPriceLakhInput = "100",
            maxPriceLakhInput = "500",
        )
        val results = VehicleMarketplaceRules.applySearchFilter(all, filter, now)

        // a meets every criterion; b fails on price (900) and c fails on category.
        assertEquals(listOf("a"), results.matches.map { it.adId })
        assertEquals(1, results.matchCount)
        // 30 or fewer matches: the other visible listings follow; hidden and expired ones never show.
        assertEquals(setOf("b", "c"), results.otherAvailableVehicles.map { it.adId }.toSet())
    }

    @Test
    fun searchWithoutFilterListsEveryVisibleListingAsMatch() {
        val all = listOf(listing("a"), listing("b", status = VehicleListingStatus.SOLD))
        // An empty filter matches every visible listing, which leaves nothing for the others list;
        // the SOLD listing is dropped.
        val results = VehicleMarketplaceRules.applySearchFilter(all, VehicleSearchFilter(), now)
        assertEquals(listOf("a"), results.matches.map { it.adId })
        assertTrue(results.otherAvailableVehicles.isEmpty())
    }

    @Test
    fun searchFilterValidationRefusesInvertedRanges() {
        // validateSearchFilter returns null when the filter is valid and the message otherwise.
        val inverted = VehicleSearchFilter(minPriceLakhInput = "900", maxPriceLakhInput = "100")
        assertEquals(
            "Minimum price cannot exceed maximum price",
            VehicleMarketplaceRules.validateSearchFilter(inverted, AppLanguage.ENGLISH),
        )
        val years = VehicleSearchFilter(minYearInput = "2024", maxYearInput = "2010")
        // Inverted years are refused in the same way.
        assertNotNull(VehicleMarketplaceRules.validateSearchFilter(years, AppLanguage.ENGLISH))
        // A single bound is valid.
        assertNull(VehicleMarketplaceRules.validateSearchFilter(VehicleSearchFilter(minPriceLakhInput = "1"), AppLanguage.ENGLISH))
    }

    @Test
    fun homeRowsArePaidTiersPaddedWithFreeListings() {
        // free1 is 10 ms newer than free2.
        val all = listOf(
            listing("top", tier = VehiclePlanTier.TOP_SPOT),
            listing("feat1", tier = VehiclePlanTier.FEATURED),
            listing("feat2", tier = VehiclePlanTier.FEATURED),
            listing("free1", createdAt = now - 10),
            listing("free2", createdAt = now - 20),
            listing("pending", tier = VehiclePlanTier.BUMP, status = VehicleListingStatus.PENDING_APPROVAL),
        )
        val rows = VehicleMarketplaceRules.buildHomePremiumRows(all, now)

        // Rows come in the order TOP_SPOT, FEATURED, BUMP, and BUMP gets a row even though its
        // only listing is pending.
        assertEquals(listOf(VehiclePlanTier.TOP_SPOT, VehiclePlanTier.FEATURED, VehiclePlanTier.BUMP), rows.keys.toList())
        val top = rows.getValue(VehiclePlanTier.TOP_SPOT).map { it.adId }
        assertEquals("top", top.first())
        // The top row is filled to three, with its paid listing first.
        assertEquals(3, top.size)
        // The two featured ads lead their row in either order, hence the sort; the third place is
        // filled from other listings.
        assertEquals(listOf("feat1", "feat2"), rows.getValue(VehiclePlanTier.FEATURED).take(2).map { it.adId }.sorted())
        assertEquals(3, rows.getValue(VehiclePlanTier.FEATURED).size)
        // The pending bump is not public; its row holds only free listings, each once.
        val bump = rows.getValue(VehiclePlanTier.BUMP).map { it.adId }
        assertEquals(setOf("free1", "free2"), bump.toSet())
        assertEquals(bump.size, bump.distinct().size)
    }

    @Test
    fun buyFeedPutsThePinnedListingFirst() {
        val all = listOf(listing("paid", tier = VehiclePlanTier.TOP_SPOT), listing("free"))
        // With no pinned id the paid listing leads; pinning "free" moves it to the front.
        assertEquals(listOf("paid", "free"), VehicleMarketplaceRules.buildBuyTruckFeed(all, null, now).map { it.adId })
        assertEquals(listOf("free", "paid"), VehicleMarketplaceRules.buildBuyTruckFeed(all, "free", now).map { it.adId })
    }
}
