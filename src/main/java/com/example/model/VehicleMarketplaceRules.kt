/*
 * Holds the vehicle marketplace's business rules as one stateless object: listing visibility and
 * ranking, feed and home-row assembly, plan expiry dates, search filtering, form validation and
 * display formatting. Listings flow through rankPublicListings, which keeps only those
 * isPubliclyVisible accepts and sorts them with PUBLIC_RANKING_COMPARATOR. buildBuyTruckFeed,
 * buildHomePremiumRows and applySearchFilter each start from that ranked list. All calendar maths
 * uses YANGON_TIME_ZONE with Locale.US, so results do not depend on the device's zone or locale.
 * No call order is required between methods.
 */
package com.example.model

import com.example.localization.AppLanguage
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.min

object VehicleMarketplaceRules {
    const val MIN_MODEL_YEAR = 1990
    const val MAX_PHOTOS = 8
    /**
     * 30 minutes, which is 1,800,000 ms, counted from an upload attempt's anchor timestamp in
     * formatRemainingInactivityWindow.
     */
    const val UPLOAD_INACTIVITY_CLEANUP_MS = 30L * 60L * 1000L
    const val FREE_PLAN_CALENDAR_MONTHS = 3
    const val BUMP_POST_FREE_DAYS = 30
    /**
     * Bump time is sold in 10-day blocks, so the cap of 6 blocks gives 6 × 10 = 60 paid days,
     * matching BUMP_MAX_PAID_DAYS.
     */
    const val BUMP_BLOCK_DAYS = 10
    const val BUMP_MAX_PAID_DAYS = 60
    const val MONTHLY_TIER_POST_FREE_MONTHS = 1
    const val MONTHLY_TIER_MAX_PAID_MONTHS = 2
    const val BUMP_MAX_PAID_BLOCKS = 6
    const val BUY_TRUCK_PAGE_SIZE = 10
    /**
     * applySearchFilter lists the non-matching visible vehicles only when there are at most this
     * many matches.
     */
    const val FILTER_OTHER_THRESHOLD = 30
    const val HOME_ROW_DISPLAY_TARGET = 3
    const val HOME_CAROUSEL_TICK_MS = 3_000L
    const val HOME_CAROUSEL_MANUAL_PAUSE_MS = 5_000L

    /**
     * Every Calendar built in this object uses this zone, so year boundaries and month ends follow
     * Myanmar local time.
     */
    val YANGON_TIME_ZONE: TimeZone = TimeZone.getTimeZone("Asia/Yangon")

    /**
     * Asia/Yangon is UTC+06:30, so 18:00 UTC on 31 December already counts as the next year here.
     */
    fun currentYear(nowMillis: Long = System.currentTimeMillis()): Int {
        val cal = Calendar.getInstance(YANGON_TIME_ZONE, Locale.US)
        cal.timeInMillis = nowMillis
        return cal.get(Calendar.YEAR)
    }

    /**
     * Prefix plus the first 16 of the UUID's 32 hex digits with dashes removed; the same scheme
     * applies to ad and payment request IDs.
     */
    fun newSubmissionId(): String = "vsub_${UUID.randomUUID().toString().replace("-", "").take(16)}"

    fun newAdId(): String = "vad_${UUID.randomUUID().toString().replace("-", "").take(16)}"

    fun newPaymentRequestId(): String = "vpay_${UUID.randomUUID().toString().replace("-", "").take(16)}"

    /**
     * Only ACTIVE listings are shown, and paid tiers are shown without an expiry check. A FREE
     * listing with no expiry stays visible, and one with an expiry shows only while now is
     * strictly earlier, so now == expires already hides it.
     */
    fun isPubliclyVisible(listing: VehicleListing, nowMillis: Long = System.currentTimeMillis()): Boolean {
        if (listing.status != VehicleListingStatus.ACTIVE) return false
        if (listing.planTier != VehiclePlanTier.FREE) return true
        val expires = listing.freePeriodExpiresAtMillis ?: return true
        return nowMillis < expires
    }

    fun rankPublicListings(
        listings: List<VehicleListing>,
        nowMillis: Long = System.currentTimeMillis(),
    ): List<VehicleListing> {
        // Filtering runs before sorting, so hidden listings never take part in ranking.
        return listings
            .filter { isPubliclyVisible(it, nowMillis) }
            .sortedWith(PUBLIC_RANKING_COMPARATOR)
    }

    /**
     * Buy-truck ordering (paid tier → latest activation → posted time).
     * [pinnedLeadAdId], if it is publicly visible, is shown first.
     */
    fun buildBuyTruckFeed(
        allPublicListings: List<VehicleListing>,
        pinnedLeadAdId: String?,
        nowMillis: Long = System.currentTimeMillis(),
    ): List<VehicleListing> {
        val ranked = rankPublicListings(allPublicListings, nowMillis)
        if (pinnedLeadAdId.isNullOrBlank()) return ranked
        // The pin applies only when that ad survived the visibility filter; otherwise the plain
        // ranked order is returned.
        val lead = ranked.firstOrNull { it.adId == pinnedLeadAdId } ?: return ranked
        // Every entry with the pinned adId is dropped from the rest so the lead does not appear
        // twice.
        return listOf(lead) + ranked.filter { it.adId != pinnedLeadAdId }
    }

    /**
     * Home featured rows — one row per paid tier in [VehiclePlanTier.PREMIUM_HOME_ORDER],
     * each padded to [HOME_ROW_DISPLAY_TARGET] using free-tier listings (premium-first per row).
     */
    fun buildHomePremiumRows(
        allPublicListings: List<VehicleListing>,
        nowMillis: Long = System.currentTimeMillis(),
    ): Map<VehiclePlanTier, List<VehicleListing>> {
        val ranked = rankPublicListings(allPublicListings, nowMillis)
        // A linked map keeps the rows in PREMIUM_HOME_ORDER. Each row starts with its own tier's
        // listings in ranked order and is never truncated, so a row may hold more than
        // HOME_ROW_DISPLAY_TARGET entries.
        val rows = linkedMapOf<VehiclePlanTier, MutableList<VehicleListing>>()
        VehiclePlanTier.PREMIUM_HOME_ORDER.forEach { tier ->
            rows[tier] = ranked
                .filter { it.planTier == tier }
                .toMutableList()
        }

        // Free listings keep their ranked order, so the best-ranked free listings are handed out
        // first.
        val freePool = ranked.filter { it.planTier == VehiclePlanTier.FREE }
        if (freePool.isNotEmpty()) {
            // The cursor is shared across rows and passes, so free listings rotate between rows
            // instead of every row taking the same first free listing. Each pass gives at most one
            // free listing to each row still short of the target.
            var cursor = 0
            repeat(HOME_ROW_DISPLAY_TARGET) {
                rows.forEach { (_, row) ->
                    if (row.size >= HOME_ROW_DISPLAY_TARGET) return@forEach
                    // First free listing from the cursor onwards that the row doesn't already hold.
                    val offset = freePool.indices
                        .firstOrNull { idx -> row.none { it.adId == freePool[(cursor + idx) % freePool.size].adId } }
                    if (offset != null) {
                        row.add(freePool[(cursor + offset) % freePool.size])
                        // The next search starts just after the listing taken, so the following
                        // row first tries a different one.
                        cursor = (cursor + offset + 1) % freePool.size
                    }
                }
            }
        }

        // Copies each row into a read-only list so callers cannot change the working rows.
        return rows.mapValues { it.value.toList() }
    }

    fun calculateFreeExpiry(startMillis: Long): Long = addCalendarMonthsYangon(startMillis, FREE_PLAN_CALENDAR_MONTHS)

    /**
     * Bump schedules count days, not calendar months. For example, 2 blocks from 1 March end the
     * paid period on 21 March and the free tail 30 days later on 20 April, at the same time of
     * day. Values outside 1..6 throw IllegalArgumentException.
     */
    fun calculateBumpSchedule(startMillis: Long, paidBlocks: Int): PlanScheduleResult {
        require(paidBlocks in 1..BUMP_MAX_PAID_BLOCKS) { "Bump supports 1..6 paid blocks" }
        val cal = Calendar.getInstance(YANGON_TIME_ZONE, Locale.US).apply { timeInMillis = startMillis }
        cal.add(Calendar.DAY_OF_MONTH, paidBlocks * BUMP_BLOCK_DAYS)
        val paidExpires = cal.timeInMillis
        cal.add(Calendar.DAY_OF_MONTH, BUMP_POST_FREE_DAYS)
        val freeExpires = cal.timeInMillis
        return PlanScheduleResult(paidExpires, freeExpires, paidBlocks)
    }

    fun calculateMonthlyTierSchedule(startMillis: Long, paidCalendarMonths: Int): PlanScheduleResult {
        require(paidCalendarMonths in 1..MONTHLY_TIER_MAX_PAID_MONTHS) {
            "Monthly paid tiers support 1..2 paid calendar months"
        }
        // Both ends are measured from the start, not chained. From 31 January, one paid month ends
        // on the last day of February and the free end is 31 March; chaining from 28 February
        // would give 28 March.
        val paidExpires = addCalendarMonthsYangon(startMillis, paidCalendarMonths)
        val freeExpires = addCalendarMonthsYangon(startMillis, paidCalendarMonths + MONTHLY_TIER_POST_FREE_MONTHS)
        return PlanScheduleResult(paidExpires, freeExpires, paidCalendarMonths)
    }

    /**
     * Adds whole calendar months while keeping the day of month, clamped to the target month's
     * length. The day is first set to 1 so adding months cannot spill into a further month. Then
     * it is set to the original day or the month's last day, whichever is smaller, so 31 January
     * 2024 plus 1 gives 29 February 2024. Time of day is kept.
     */
    fun addCalendarMonthsYangon(startMillis: Long, monthsToAdd: Int): Long {
        val calendar = Calendar.getInstance(YANGON_TIME_ZONE, Locale.US).apply { timeInMillis = startMillis }
        val desiredDay = calendar.get(Calendar.DAY_OF_MONTH)
        val target = Calendar.getInstance(YANGON_TIME_ZONE, Locale.US).apply {
            timeInMillis = startMillis
            set(Calendar.DAY_OF_MONTH, 1)
            add(Calendar.MONTH, monthsToAdd)
            val maxDay = getActualMaximum(Calendar.DAY_OF_MONTH)
            set(Calendar.DAY_OF_MONTH, min(desiredDay, maxDay))
        }
        return target.timeInMillis
    }

    /**
     * Renewal is allowed only while the current count is below the tier's cap. For example, a Bump
     * listing at 5 blocks may renew and one at 6 may not; FREE listings never renew.
     */
    fun canRenewSameTier(tier: VehiclePlanTier, currentPaidBlocksOrMonths: Int): Boolean = when (tier) {
        VehiclePlanTier.FREE -> false
        VehiclePlanTier.BUMP -> currentPaidBlocksOrMonths < BUMP_MAX_PAID_BLOCKS
        VehiclePlanTier.FEATURED, VehiclePlanTier.TOP_SPOT -> currentPaidBlocksOrMonths < MONTHLY_TIER_MAX_PAID_MONTHS
    }

    /**
     * Counts by status alone, so an ACTIVE free listing whose free period has expired still passes
     * the status check but adds to no counter.
     */
    fun countActivePaidAdsByTier(listings: List<VehicleListing>): VehiclePaidTierCounts {
        var featured = 0
        var bump = 0
        var topSpot = 0
        listings.forEach { listing ->
            if (listing.status != VehicleListingStatus.ACTIVE) return@forEach
            when (listing.planTier) {
                VehiclePlanTier.FREE -> Unit
                VehiclePlanTier.BUMP -> bump += 1
                VehiclePlanTier.FEATURED -> featured += 1
                VehiclePlanTier.TOP_SPOT -> topSpot += 1
            }
        }
        return VehiclePaidTierCounts(
            bumpCount = bump,
            featuredCount = featured,
            topSpotCount = topSpot,
        )
    }

    /**
     * Returns the first error message in a fixed order, price before year, or null when the filter
     * is acceptable. Blank fields mean no bound. Other input must parse as a whole number after
     * trimming, so " 50 " is accepted and "5.5" is rejected.
     */
    fun validateSearchFilter(filter: VehicleSearchFilter, language: AppLanguage): String? {
        val isBurmese = language == AppLanguage.BURMESE
        val minPrice = filter.minPriceLakhInput.trim().toLongOrNull()
        val maxPrice = filter.maxPriceLakhInput.trim().toLongOrNull()
        if (filter.minPriceLakhInput.isNotBlank() && minPrice == null) {
            return if (isBurmese) "အနည်းဆုံးဈေးနှုန်း (သိန်း) ကို ဂဏန်းမှန်ကန်စွာ ထည့်ပါ" else "Enter a valid minimum price in lakh"
        }
        if (filter.maxPriceLakhInput.isNotBlank() && maxPrice == null) {
            return if (isBurmese) "အများဆုံးဈေးနှုန်း (သိန်း) ကို ဂဏန်းမှန်ကန်စွာ ထည့်ပါ" else "Enter a valid maximum price in lakh"
        }
        if (minPrice != null && maxPrice != null && minPrice > maxPrice) {
            return if (isBurmese) "အနည်းဆုံးဈေးနှုန်းသည် အများဆုံးဈေးနှုန်းထက် မကြီးရပါ" else "Minimum price cannot exceed maximum price"
        }
        val minYear = filter.minYearInput.trim().toIntOrNull()
        val maxYear = filter.maxYearInput.trim().toIntOrNull()
        if (filter.minYearInput.isNotBlank() && minYear == null) {
            return if (isBurmese) "အနည်းဆုံး မော်ဒယ်ခုနှစ် မှန်ကန်စွာ ထည့်ပါ" else "Enter a valid minimum year"
        }
        if (filter.maxYearInput.isNotBlank() && maxYear == null) {
            return if (isBurmese) "အများဆုံး မော်ဒယ်ခုနှစ် မှန်ကန်စွာ ထည့်ပါ" else "Enter a valid maximum year"
        }
        if (minYear != null && maxYear != null && minYear > maxYear) {
            return if (isBurmese) "အနည်းဆုံးခုနှစ်သည် အများဆုံးခုနှစ်ထက် မကြီးရပါ" else "Minimum year cannot exceed maximum year"
        }
        return null
    }

    fun applySearchFilter(
        allListings: List<VehicleListing>,
        filter: VehicleSearchFilter,
        nowMillis: Long = System.currentTimeMillis(),
    ): VehicleSearchResults {
        val publicRanked = rankPublicListings(allListings, nowMillis)
        // With no filter set, every visible listing is returned in the matches list.
        if (!filter.hasAnyFilter) {
            return VehicleSearchResults(
                matches = publicRanked,
                otherAvailableVehicles = emptyList(),
                matchCount = publicRanked.size,
            )
        }
        // Inputs that do not parse become null and then act as no bound, so results match
        // validateSearchFilter only when that check passed first.
        val minPrice = filter.minPriceLakhInput.trim().toLongOrNull()
        val maxPrice = filter.maxPriceLakhInput.trim().toLongOrNull()
        val minYear = filter.minYearInput.trim().toIntOrNull()
        val maxYear = filter.maxYearInput.trim().toIntOrNull()

        // An empty category or region selection accepts every value, and the price and year bounds
        // are inclusive.
        val matched = publicRanked.filter { listing ->
            val categoryOk = filter.selectedCategories.isEmpty() || listing.category in filter.selectedCategories
            val regionOk = filter.selectedRegions.isEmpty() || listing.sellingRegion in filter.selectedRegions
            val priceOk = (minPrice == null || listing.priceLakh >= minPrice) &&
                (maxPrice == null || listing.priceLakh <= maxPrice)
            val yearOk = (minYear == null || listing.modelYear >= minYear) &&
                (maxYear == null || listing.modelYear <= maxYear)
            categoryOk && regionOk && priceOk && yearOk
        }
        // The threshold is inclusive and includes zero matches. With 12 matches out of 50 visible
        // listings, the other 38 are returned in ranked order; with 31 or more matches, none are.
        val other = if (matched.size <= FILTER_OTHER_THRESHOLD) {
            val matchedIds = matched.map { it.adId }.toHashSet()
            publicRanked.filter { it.adId !in matchedIds }
        } else {
            emptyList()
        }
        // matchCount counts only the matches, not the entries in other.
        return VehicleSearchResults(
            matches = matched,
            otherAvailableVehicles = other,
            matchCount = matched.size,
        )
    }

    fun validateVehicleInfoStep(
        form: VehiclePostFormState,
        language: AppLanguage,
        nowMillis: Long = System.currentTimeMillis(),
    ): VehicleFormValidationResult {
        val isBurmese = language == AppLanguage.BURMESE
        // Insertion order follows the order of the checks, so firstErrorField is the earliest
        // failing field in form order.
        val errors = linkedMapOf<VehicleFormField, String>()
        // The year range is evaluated in Yangon time at nowMillis, so the upper limit moves with
        // the calendar.
        val currentYear = currentYear(nowMillis)

        // The title needs at least 2 characters after trimming.
        if (form.title.trim().length < 2) {
            errors[VehicleFormField.TITLE] = if (isBurmese) "ယာဉ်အမည် / ခေါင်းစဉ် ထည့်သွင်းပါ" else "Enter vehicle title / model name"
        }
        val year = form.modelYearInput.trim().toIntOrNull()
        // The range is inclusive at both ends: 1990 through the current year.
        if (year == null || year !in MIN_MODEL_YEAR..currentYear) {
            errors[VehicleFormField.MODEL_YEAR] =
                if (isBurmese) "ခုနှစ် (1990–$currentYear) အတွင်း ဖြည့်သွင်းပါ" else "Enter year between $MIN_MODEL_YEAR and $currentYear"
        }
        val price = form.priceLakhInput.trim().toLongOrNull()
        if (price == null || price <= 0L) {
            errors[VehicleFormField.PRICE_LAKH] =
                if (isBurmese) "ဈေးနှုန်း (သိန်း) မှန်ကန်စွာ ထည့်သွင်းပါ" else "Enter valid price in lakh"
        }
        if (form.sellingRegion == null) {
            errors[VehicleFormField.SELLING_REGION] =
                if (isBurmese) "လက်ရှိရောင်းချမည့် တိုင်း/ပြည်နယ် ရွေးချယ်ပါ" else "Select current selling State/Region"
        }

        // Trailer-only categories need a trailer type and axles instead of engine, horsepower and
        // wheel configuration, so only one of the two field groups is checked.
        if (form.category.isTrailerOnly) {
            if (form.trailerType == null) {
                errors[VehicleFormField.TRAILER_TYPE] =
                    if (isBurmese) "နောက်တွဲအမျိုးအစား ရွေးချယ်ပါ" else "Select trailer type"
            }
            // When no axle value was picked directly, it falls back to the axle count of the
            // catalog entry matching the wheel/axle label.
            val trailerAxles = form.trailerAxles ?: VehicleWheelAxleCatalog.fromLabel(form.axleOrWheelConfig)?.trailerAxleCount
            if (trailerAxles == null) {
                errors[VehicleFormField.TRAILER_AXLES] =
                    if (isBurmese) "ဝင်ရိုးအရေအတွက် (2/3/4) ရွေးချယ်ပါ" else "Select axle count (2, 3, or 4)"
            }
        } else {
            if (form.engineModel.trim().isEmpty()) {
                errors[VehicleFormField.ENGINE_MODEL] =
                    if (isBurmese) "အင်ဂျင်အမျိုးအမည် ထည့်သွင်းပါ" else "Enter engine type"
            }
            val hp = form.horsepowerInput.trim().toIntOrNull()
            if (hp == null || hp <= 0) {
                errors[VehicleFormField.HORSEPOWER] =
                    if (isBurmese) "မြင်းကောင်ရေ (HP) ထည့်သွင်းပါ" else "Enter valid horsepower (HP)"
            }
            if (form.axleOrWheelConfig.trim().isEmpty()) {
                errors[VehicleFormField.AXLE_WHEEL_CONFIG] =
                    if (isBurmese) "ဘီး/ဝင်ရိုး ဖွဲ့စည်းပုံ ရွေးချယ်ပါ" else "Select wheel / axle configuration"
            }
        }

        // A null result from the shared phone normaliser means the number is rejected.
        if (FreightMarketplaceRules.normalizeAndValidateMyanmarPhone(form.contactPhoneInput) == null) {
            errors[VehicleFormField.CONTACT_PHONE] =
                if (isBurmese) "မှန်ကန်သော မြန်မာဖုန်းနံပါတ် ထည့်ပါ (09...)" else "Enter a valid Myanmar phone number (e.g. 09...)"
        }

        val firstField = errors.keys.firstOrNull()
        return VehicleFormValidationResult(fieldErrors = errors, firstErrorField = firstField)
    }

    fun validatePaidEvidenceStep(
        form: VehiclePostFormState,
        language: AppLanguage,
    ): VehicleFormValidationResult {
        // Free plans need no payment evidence, so an empty default result is returned.
        if (!form.selectedPlan.isPaid) return VehicleFormValidationResult()
        val isBurmese = language == AppLanguage.BURMESE
        val errors = linkedMapOf<VehicleFormField, String>()
        // The value is not trimmed, so surrounding spaces fail the length or digit check.
        // Char.isDigit also accepts non-ASCII digits such as Myanmar numerals.
        if (form.transactionLast4.length != 4 || form.transactionLast4.any { !it.isDigit() }) {
            errors[VehicleFormField.TRANSACTION_LAST_4] =
                if (isBurmese) "ငွေလွှဲနံပါတ် နောက်ဆုံးဂဏန်း ၄ လုံး ထည့်ပါ" else "Enter exactly 4 transaction digits"
        }
        if (form.receiptPhotoUri.isNullOrBlank()) {
            errors[VehicleFormField.RECEIPT_IMAGE] =
                if (isBurmese) "ငွေလွှဲပြေစာ ဓာတ်ပုံ ရွေးချယ်ပါ" else "Select payment receipt screenshot"
        }
        val firstField = errors.keys.firstOrNull()
        return VehicleFormValidationResult(fieldErrors = errors, firstErrorField = firstField)
    }

    fun formatLakhPrice(priceLakh: Long, language: AppLanguage): String {
        // Locale.US grouping makes 12500 show as "12,500" in both languages.
        val amount = NumberFormat.getNumberInstance(Locale.US).format(priceLakh)
        return if (language == AppLanguage.BURMESE) "$amount သိန်း" else "$amount Lakh"
    }

    fun formatMmk(amountMmk: Long, language: AppLanguage): String {
        val amount = NumberFormat.getNumberInstance(Locale.US).format(amountMmk)
        return if (language == AppLanguage.BURMESE) "$amount ကျပ်" else "$amount MMK"
    }

    /**
     * Trailer-only listings show the trailer type, or the category name if no type is set, and the
     * axle count. Other listings show engine and horsepower. Blank parts are dropped before
     * joining with a bullet.
     */
    fun formatCompactSpecLine(listing: VehicleListing, language: AppLanguage): String {
        if (listing.category.isTrailerOnly) {
            val trailer = listing.trailerType?.displayName(language)
                ?: listing.category.displayName(language)
            val axles = listing.trailerAxles?.let { "${it.count}${if (language == AppLanguage.BURMESE) " ဝင်ရိုး" else " Axles"}" } ?: ""
            return listOf(trailer, axles).filter { it.isNotBlank() }.joinToString(" • ")
        }
        val engine = listing.engineModel.orEmpty().trim()
        val hp = listing.horsepowerHp?.let { "$it HP" }.orEmpty()
        val line = listOf(engine, hp).filter { it.isNotBlank() }.joinToString(" • ")
        // When both engine and horsepower are blank, the category name is shown instead.
        return line.ifBlank { listing.category.displayName(language) }
    }

    /**
     * Uses the shared posted-age badge and shows "New" when that badge comes back blank.
     */
    fun formatRelativeTimeBadge(
        postedAtMillis: Long,
        nowMillis: Long = System.currentTimeMillis(),
    ): String = FreightMarketplaceRules.formatPostedAgeBadge(postedAtMillis, nowMillis).ifBlank { "New" }

    fun formatRemainingInactivityWindow(
        attempt: VehicleUploadAttempt,
        nowMillis: Long = System.currentTimeMillis(),
        language: AppLanguage,
    ): String {
        // Clamped at zero so an expired window shows 0 rather than a negative value.
        val remainingMs = (attempt.anchorTimestampMillis + UPLOAD_INACTIVITY_CLEANUP_MS - nowMillis).coerceAtLeast(0L)
        // Integer division rounds down, so 125,000 ms remaining shows as 2 minutes.
        val minutes = (remainingMs / 60_000L).toInt()
        return if (language == AppLanguage.BURMESE) "ကျန်ရှိချိန် ~$minutes မိနစ်" else "~${minutes}m left before cleanup"
    }

    /**
     * True for counts 0 through 7, so at most 8 photos can be added.
     */
    fun canAddPhoto(currentCount: Int): Boolean = currentCount < MAX_PHOTOS

    /**
     * Both schedule calculators here always set paidExpiresAtMillis.
     */
    data class PlanScheduleResult(
        val paidExpiresAtMillis: Long?,
        val freeExpiresAtMillis: Long,
        val paidBlocksOrMonths: Int,
    )

    /**
     * Higher rankWeight sorts first because the arguments are swapped.
     */
    private val rankDescending = Comparator<VehicleListing> { a, b ->
        compareValues(b.planTier.rankWeight, a.planTier.rankWeight)
    }

    private val tierThenActivated = Comparator<VehicleListing> { a, b ->
        val tierCmp = rankDescending.compare(a, b)
        if (tierCmp != 0) return@Comparator tierCmp
        compareValues(b.tierActivatedAtMillis, a.tierActivatedAtMillis)
    }

    /**
     * Ties on tier are broken by the newer tier activation, then by the newer creation time, both
     * newest first.
     */
    val PUBLIC_RANKING_COMPARATOR: Comparator<VehicleListing> = Comparator { a, b ->
        val base = tierThenActivated.compare(a, b)
        if (base != 0) base else compareValues(b.createdAtMillis, a.createdAtMillis)
    }
}
