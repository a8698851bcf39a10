/*
 * Collects the freight marketplace's shared rules in one stateless object: Yangon calendar dates,
 * input filters for price, weight and phone, validation of a posting draft, subscription gates,
 * and the checks that turn a freight detail into an export payload. Dates travel as yyyy-MM-dd
 * strings, and most date helpers build on parseYangonDateStartMillis. validateFreightPostDraft
 * calls isValidLoadingDate, validatePublishableCity, areSameLocation and
 * normalizeAndValidateMyanmarPhone in a fixed order, so its first error field is predictable.
 * Export runs through buildFreightExportOutcome and resolveCityForExport, which prefers a matching
 * stored snapshot over the MyanmarCities catalog. Every date formatter is created inside the call
 * that uses it, so no formatter is shared between threads.
 */
package com.example.model

import com.example.data.MyanmarCities
import com.example.localization.AppLanguage
import com.example.localization.FreightStrings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.abs

object FreightMarketplaceRules {

    /**
     * These fixed-length units are used only by formatPostedAgeBadge, which treats a day as
     * exactly 24 hours rather than as a calendar day.
     */
    private const val MILLIS_PER_MINUTE = 60L * 1000L
    private const val MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE
    private const val MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR

    /** Time zone for Yangon calendar days used by loading dates and search. */
    val YANGON_TIME_ZONE: TimeZone = TimeZone.getTimeZone("Asia/Yangon")

    /** Metric ton from Viss quantity (1 MMT = 612.4 Viss). */
    const val VISS_PER_METRIC_TON: Double = 612.4

    /** 1 MMT in tenths of Viss. */
    private const val VISS_PER_METRIC_TON_TENTHS: Long = 6124

    /** Tolerance for posted timestamps that lie slightly in the future. */
    private const val CLOCK_SKEW_TOLERANCE_MILLIS: Long = 60_000L

    /** Maximum accepted cargo weight in metric tons. */
    const val MAX_CARGO_WEIGHT_TONS: Double = 500.0

    /** Maximum freight price in MMK. */
    const val MAX_FREIGHT_PRICE_MMK: Long = 1_000_000_000L

    /** Page size for the main freight feed. */
    const val MAIN_LIST_PAGE_SIZE = 20

    /** Page size for search results. */
    const val SEARCH_RESULTS_PAGE_SIZE = 20

    /**
     * Maps each of the ten Myanmar digit characters to its ASCII digit for normalizeAsciiDigits;
     * every other character passes through unchanged.
     */
    private val burmeseDigits: Map<Char, Char> = mapOf(
        '၀' to '0',
        '၁' to '1',
        '၂' to '2',
        '၃' to '3',
        '၄' to '4',
        '၅' to '5',
        '၆' to '6',
        '၇' to '7',
        '၈' to '8',
        '၉' to '9'
    )

    /**
     * Generates an ad submission identifier: "ad_" followed by the first
     * 20 hex characters of a random UUID.
     */
    fun newSubmissionId(): String {
        // Removing the dashes leaves 32 hex characters, so take(20) always yields 20 and the id is
        // always 23 characters long.
        val uuid = UUID.randomUUID().toString().replace("-", "")
        return "ad_${uuid.take(20)}"
    }

    /**
     * Pins the calendar to the Yangon zone, and Locale.US keeps its field rules independent of the
     * device locale.
     */
    private fun yangonCalendar(millis: Long): Calendar {
        return Calendar.getInstance(YANGON_TIME_ZONE, Locale.US).apply {
            timeInMillis = millis
        }
    }

    /**
     * The formatter is strict, so an impossible day such as the 31st of a 30-day month fails to
     * parse instead of rolling into the next month. A new instance is made per call because
     * SimpleDateFormat is not thread-safe.
     */
    private fun dateFormatYangon(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = YANGON_TIME_ZONE
            isLenient = false
        }
    }

    /**
     * Zero-padded output is what lets isValidLoadingDate compare dates as plain strings.
     */
    fun todayYangonDateString(nowMillis: Long = System.currentTimeMillis()): String {
        return dateFormatYangon().format(Date(nowMillis))
    }

    fun millisToYangonDateString(millis: Long): String {
        return dateFormatYangon().format(Date(millis))
    }

    /** Formats picker millis (UTC midnight) as a yyyy-MM-dd date string. */
    fun utcPickerMillisToYangonDateString(utcPickerMillis: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
            isLenient = false
        }
        return format.format(Date(utcPickerMillis))
    }

    /**
     * Inverse of utcPickerMillisToYangonDateString: returns UTC midnight of the given day for
     * seeding a picker, or null when strict parsing throws.
     */
    fun yangonDateStringToUtcPickerMillis(dateStr: String): Long? {
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }.parse(dateStr)?.time
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns the instant that begins the given day in Yangon, or null. The regex demands exactly
     * 4-2-2 digits first, because SimpleDateFormat.parse accepts single-digit fields and ignores
     * trailing text even when strict.
     */
    fun parseYangonDateStartMillis(dateStr: String): Long? {
        val trimmed = dateStr.trim()
        if (!trimmed.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$"))) return null
        return try {
            val date = dateFormatYangon().parse(trimmed) ?: return null
            // Zeroes every time field in the Yangon calendar, so the result is the start of that
            // local day.
            yangonCalendar(date.time).apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        } catch (_: Exception) {
            null
        }
    }

    fun formatLoadingDateDisplay(dateStr: String, language: AppLanguage): String {
        // Text that cannot be parsed is shown as given rather than dropped.
        val millis = parseYangonDateStartMillis(dateStr) ?: return dateStr
        // Locale.ENGLISH gives English month abbreviations, for example 05 Mar 2025.
        val format = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).apply {
            timeZone = YANGON_TIME_ZONE
        }
        return format.format(Date(millis))
    }

    fun formatPostedAtDisplay(postedAtMillis: Long): String {
        // A zero or negative timestamp means there is no posting time, so the display is empty.
        if (postedAtMillis <= 0L) return ""
        val format = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).apply {
            timeZone = YANGON_TIME_ZONE
        }
        return format.format(Date(postedAtMillis))
    }

    fun formatPostedAgeBadge(postedAtMillis: Long, nowMillis: Long = System.currentTimeMillis()): String {
        // The badge is empty for a missing time or for one more than a minute ahead of now. Up to
        // one minute of skew is accepted, and the coerceAtLeast below turns that skew into zero
        // age.
        if (postedAtMillis <= 0L || postedAtMillis > nowMillis + CLOCK_SKEW_TOLERANCE_MILLIS) return ""
        val deltaMillis = (nowMillis - postedAtMillis).coerceAtLeast(0L)
        // Buckets use floor division. For example, 59 minutes 59 seconds gives 59min, 90 minutes
        // gives 1h, 25 hours gives 1d, and 29.9 days gives 29d. From 30 days on, the badge
        // switches to a Yangon month-and-day date such as Mar 5.
        return when {
            deltaMillis < MILLIS_PER_HOUR -> "${deltaMillis / MILLIS_PER_MINUTE}min"
            deltaMillis < MILLIS_PER_DAY -> "${deltaMillis / MILLIS_PER_HOUR}h"
            deltaMillis < 30L * MILLIS_PER_DAY -> "${deltaMillis / MILLIS_PER_DAY}d"
            else -> {
                SimpleDateFormat("MMM d", Locale.ENGLISH).apply {
                    timeZone = YANGON_TIME_ZONE
                }.format(Date(postedAtMillis))
            }
        }
    }

    fun isValidLoadingDate(dateStr: String, nowMillis: Long = System.currentTimeMillis()): Boolean {
        // Malformed text fails here, and only well-formed text reaches the string comparison.
        parseYangonDateStartMillis(dateStr) ?: return false
        // Both sides are zero-padded yyyy-MM-dd, so string order matches date order. The trim
        // mirrors the parser's trim, and today itself passes.
        return dateStr.trim() >= todayYangonDateString(nowMillis)
    }

    /** Last seven calendar days including today (Yangon). */
    fun sevenCalendarDaysStartMillis(nowMillis: Long = System.currentTimeMillis()): Long {
        val nowCalendar = yangonCalendar(nowMillis)
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0)
        nowCalendar.set(Calendar.MINUTE, 0)
        nowCalendar.set(Calendar.SECOND, 0)
        nowCalendar.set(Calendar.MILLISECOND, 0)
        // Stepping back six days from today's midnight gives today plus six earlier days, seven in
        // all.
        nowCalendar.add(Calendar.DAY_OF_MONTH, -6)
        return nowCalendar.timeInMillis
    }

    /** Retention cutoff: three calendar months before now (Yangon). */
    fun threeMonthsRetentionCutoffMillis(nowMillis: Long = System.currentTimeMillis()): Long {
        // Time of day is kept, not reset to midnight. Month arithmetic clamps the day of month, so
        // three months back from a 31st lands on the last day of a shorter month.
        val calendar = yangonCalendar(nowMillis)
        calendar.add(Calendar.MONTH, -3)
        return calendar.timeInMillis
    }

    /**
     * Uses the same Yangon month arithmetic as threeMonthsRetentionCutoffMillis, but forward from
     * the posting time.
     */
    fun threeMonthsExpiryMillis(postedAtMillis: Long): Long {
        val calendar = yangonCalendar(postedAtMillis)
        calendar.add(Calendar.MONTH, 3)
        return calendar.timeInMillis
    }

    fun isWithinRetentionWindow(
        postedAtMillis: Long,
        expiresAtMillis: Long,
        nowMillis: Long = System.currentTimeMillis()
    ): Boolean {
        val retentionCutoff = threeMonthsRetentionCutoffMillis(nowMillis)
        // Both conditions must hold: the post is no older than the cutoff, and its stored expiry
        // is strictly after now.
        return postedAtMillis >= retentionCutoff && expiresAtMillis > nowMillis
    }

    fun normalizeAsciiDigits(input: String): String {
        // Works per character, so text that mixes Myanmar and ASCII digits normalizes in one pass.
        return input.map { ch -> burmeseDigits[ch] ?: ch }.joinToString("")
    }

    fun filterFreightPriceInput(input: String): String {
        // Keeps only ASCII digits, up to ten of them, so a pasted 1,500 becomes 1500. Ten digits
        // can exceed MAX_FREIGHT_PRICE_MMK; that limit is enforced in validateFreightPostDraft.
        return normalizeAsciiDigits(input)
            .filter { it in '0'..'9' }
            .take(10)
    }

    /**
     * Builds a decimal with at most one dot and two fraction digits and drops every other
     * character. For example, 12.345t becomes 12.34, 1.2.3 becomes 1.23, and a leading dot as in
     * .5 is kept.
     */
    fun filterCargoWeightInput(input: String): String {
        val normalized = normalizeAsciiDigits(input)
        val sb = StringBuilder()
        var seenDot = false
        var fractionDigits = 0
        for (ch in normalized) {
            when {
                ch in '0'..'9' -> {
                    if (!seenDot) {
                        sb.append(ch)
                    } else if (fractionDigits < 2) {
                        sb.append(ch)
                        fractionDigits++
                    }
                }
                ch == '.' && !seenDot -> {
                    sb.append(ch)
                    seenDot = true
                }
            }
        }
        return sb.toString()
    }

    /**
     * Normalizes Myanmar local mobile input (09…) or +959…/959 international form
     * to a canonical local digit string; returns null when invalid.
     */
    fun normalizeAndValidateMyanmarPhone(raw: String): String? {
        // Myanmar digits become ASCII first, so the same rules cover either script.
        val normalized = normalizeAsciiDigits(raw).trim()
        if (normalized.isEmpty()) return null
        // Removes spaces, dashes and parentheses, so 09-123 456 789 and (09)123456789 both compact
        // to 09123456789.
        val compact = normalized.replace(Regex("[\\s\\-()]"), "")
        // Both international forms are rewritten to the local 09 prefix; for example,
        // +959123456789 becomes 09123456789. Any other start is rejected outright.
        val localDigits = when {
            compact.startsWith("+959") -> "09" + compact.removePrefix("+959")
            compact.startsWith("959") -> "09" + compact.removePrefix("959")
            compact.startsWith("09") -> compact
            else -> return null
        }
        // After the 09 prefix, 7 to 9 more digits are required, so an accepted local number has 9
        // to 11 digits. A leftover plus sign or letter fails here.
        if (!localDigits.matches(Regex("^09\\d{7,9}$"))) return null
        return localDigits
    }

    fun toInternationalPhone(localOrRawPhone: String): String {
        // Invalid input comes back trimmed rather than null, so callers always get a string. Valid
        // input such as 09123456789 becomes +959123456789.
        val local = normalizeAndValidateMyanmarPhone(localOrRawPhone) ?: return localOrRawPhone.trim()
        return "+95" + local.removePrefix("0")
    }

    fun validateFreightPostDraft(
        draft: FreightPostDraft,
        language: AppLanguage,
        nowMillis: Long = System.currentTimeMillis()
    ): FreightFormValidationResult {
        // Every check runs rather than stopping at the first failure, so the form can mark all bad
        // fields at once. Messages are Burmese when the language is BURMESE and English otherwise.
        val isMy = language == AppLanguage.BURMESE
        val errors = mutableMapOf<FreightFormField, String>()

        validatePublishableCity(draft.originCity, language, isOrigin = true)?.let {
            errors[FreightFormField.ORIGIN_CITY] = it
        }
        // The same-location check runs only when the destination itself is valid, so that field
        // never gets two messages. An origin error does not suppress the check.
        val destinationError = validatePublishableCity(draft.destinationCity, language, isOrigin = false)
        if (destinationError != null) {
            errors[FreightFormField.DESTINATION_CITY] = destinationError
        } else if (draft.originCity != null && draft.destinationCity != null &&
            areSameLocation(draft.originCity, draft.destinationCity)
        ) {
            errors[FreightFormField.DESTINATION_CITY] = if (isMy) {
                "စတင်မြို့နှင့် ဆိုက်ရောက်မြို့ တူညီ၍မရပါ"
            } else {
                "End city must differ from start city"
            }
        }
        when {
            // A blank date and an invalid date get different messages. A past date and malformed
            // text share the second message.
            draft.loadingDate.isBlank() -> {
                errors[FreightFormField.LOADING_DATE] = if (isMy) {
                    "ကုန်တင်မည့်ရက်စွဲ ရွေးချယ်ပါ"
                } else {
                    "Please select a loading date"
                }
            }
            !isValidLoadingDate(draft.loadingDate, nowMillis) -> {
                errors[FreightFormField.LOADING_DATE] = if (isMy) {
                    "ယနေ့ သို့မဟုတ် အနာဂတ်ရက်စွဲသာ ရွေးချယ်နိုင်ပါသည်"
                } else {
                    "Loading date must be today or a future date"
                }
            }
        }
        // The category must also still exist in FreightCargoCategories, so a selection no longer
        // in the list counts as missing.
        if (draft.cargoCategory == null || FreightCargoCategories.getById(draft.cargoCategory.id) == null) {
            errors[FreightFormField.CARGO_CATEGORY] = if (isMy) {
                "ကုန်စည်အမျိုးအစား ရွေးချယ်ပါ"
            } else {
                "Please select a cargo category"
            }
        }
        if (draft.truckType == null) {
            errors[FreightFormField.TRUCK_TYPE] = if (isMy) {
                "လိုအပ်သော ကားအမျိုးအစား ရွေးချယ်ပါ"
            } else {
                "Please select required truck type"
            }
        }
        if (draft.pricingMode == null) {
            errors[FreightFormField.PRICING_MODE] = if (isMy) {
                "ကုန်တင်ခ သတ်မှတ်ပုံ ရွေးချယ်ပါ"
            } else {
                "Please select freight pricing mode"
            }
        }
        // Bag weight is required only for per-bag pricing; in any other mode a leftover option is
        // ignored.
        if (draft.pricingMode == FreightPricingMode.PER_BAG && draft.bagWeightOption == null) {
            errors[FreightFormField.BAG_WEIGHT] = FreightStrings.selectBagWeightError(language)
        }
        val normalizedPrice = draft.freightPriceInput.trim().toLongOrNull()
        // Zero, negative, non-numeric and above-limit prices all get the same message.
        if (normalizedPrice == null || normalizedPrice <= 0L || normalizedPrice > MAX_FREIGHT_PRICE_MMK) {
            errors[FreightFormField.FREIGHT_PRICE] = if (isMy) {
                "မှန်ကန်သော ကုန်တင်ခ (MMK) ပမာဏ ထည့်သွင်းပါ"
            } else {
                "Please enter a valid freight price greater than 0 MMK"
            }
        }
        if (normalizeAndValidateMyanmarPhone(draft.contactPhoneInput) == null) {
            errors[FreightFormField.CONTACT_PHONE] = if (isMy) {
                "မှန်ကန်သော မြန်မာဖုန်းနံပါတ် ထည့်သွင်းပါ (ဥပမာ 09xxxxxxxxx)"
            } else {
                "Enter a valid Myanmar phone number (e.g. 09xxxxxxxxx)"
            }
        }

        val weightText = draft.cargoWeightInput.trim()
        if (weightText.isNotEmpty()) {
            val weight = weightText.toDoubleOrNull()
            if (weight == null || !weight.isFinite() || weight <= 0.0 || weight > MAX_CARGO_WEIGHT_TONS) {
                errors[FreightFormField.CARGO_WEIGHT] = if (isMy) {
                    "ကုန်ချိန်တန်ချိန်သည် ၀ ထက်ကြီးသော မှန်ကန်သည့်ဂဏန်း ဖြစ်ရပါမည်"
                } else {
                    "Cargo weight must be a positive decimal in metric tons"
                }
            }
        }

        // errors is insertion-ordered, so firstErrorField is the first failing field in check order,
        // starting with the origin city.
        return FreightFormValidationResult(
            fieldErrors = errors,
            firstErrorField = errors.keys.firstOrNull()
        )
    }

    /** Full detail is available to the owner or to a user with an active subscription. */
    fun canUserAccessFullDetail(
        userAccount: UserAccount?,
        detailOwnerId: String?,
        nowMillis: Long = System.currentTimeMillis()
    ): Boolean {
        // A missing user, or one with a blank id, never gets access, even as owner.
        val user = userAccount ?: return false
        if (user.userId.isBlank()) return false

        // Ownership is checked before the subscription, so an owner always sees their own post. A
        // blank owner id never matches.
        if (!detailOwnerId.isNullOrBlank() && user.userId == detailOwnerId) {
            return true
        }

        val expiresAt = user.subscriptionExpiresAtMillis
        // Requires both the account's active flag and a known expiry strictly after now; either
        // one alone denies access.
        return user.isSubscriptionActive() && expiresAt != null && expiresAt > nowMillis
    }

    /** Same subscription gate for the freight truck calculator. */
    fun hasActiveCalculatorSubscription(
        userAccount: UserAccount?,
        nowMillis: Long = System.currentTimeMillis()
    ): Boolean {
        // Applies the same test as the subscription branch of canUserAccessFullDetail, without the
        // owner shortcut.
        val user = userAccount ?: return false
        if (user.userId.isBlank()) return false
        val expiresAt = user.subscriptionExpiresAtMillis
        return user.isSubscriptionActive() && expiresAt != null && expiresAt > nowMillis
    }

    fun buildFreightExportOutcome(detail: FreightFullDetail): FreightExportOutcome {
        // Each failed check returns at once, so the first failing rule decides the block reason.
        // Only 22-wheel trucks can be exported.
        if (detail.truckType != FreightTruckType.TWENTY_TWO_WHEEL) {
            return FreightExportOutcome.Blocked(FreightExportBlockReason.NOT_22_WHEEL)
        }
        if (detail.freightPriceMmk <= 0L) {
            return FreightExportOutcome.Blocked(FreightExportBlockReason.INVALID_DATA)
        }

        val origin = resolveCityForExport(detail.originCityId, detail.originCity)
            ?: return FreightExportOutcome.Blocked(FreightExportBlockReason.INVALID_DATA)
        val destination = resolveCityForExport(detail.destinationCityId, detail.destinationCity)
            ?: return FreightExportOutcome.Blocked(FreightExportBlockReason.INVALID_DATA)
        // Here a route is rejected only when both ends resolve to the identical id; nearby cities
        // with the same name are not compared, unlike in the draft check.
        if (origin.id == destination.id) {
            return FreightExportOutcome.Blocked(FreightExportBlockReason.INVALID_DATA)
        }

        // Only PER_TON fills ratePerTonMmk directly. PER_VISS and PER_BAG leave it at 0 and carry
        // the source price and mode instead. PER_BAG without a bag weight is invalid data.
        return when (detail.pricingMode) {
            FreightPricingMode.WHOLE_TRIP ->
                FreightExportOutcome.Blocked(FreightExportBlockReason.WHOLE_TRIP_UNSUPPORTED)
            FreightPricingMode.PER_TON ->
                FreightExportOutcome.Allowed(
                    FreightExportPayload(
                        originCity = origin,
                        destinationCity = destination,
                        sourcePricingMode = FreightPricingMode.PER_TON,
                        sourcePriceMmk = detail.freightPriceMmk,
                        ratePerTonMmk = detail.freightPriceMmk
                    )
                )
            FreightPricingMode.PER_VISS ->
                FreightExportOutcome.Allowed(
                    FreightExportPayload(
                        originCity = origin,
                        destinationCity = destination,
                        sourcePricingMode = FreightPricingMode.PER_VISS,
                        sourcePriceMmk = detail.freightPriceMmk,
                        ratePerTonMmk = 0L
                    )
                )
            FreightPricingMode.PER_BAG -> {
                val bagWeight = detail.bagWeightOption
                    ?: return FreightExportOutcome.Blocked(FreightExportBlockReason.INVALID_DATA)
                FreightExportOutcome.Allowed(
                    FreightExportPayload(
                        originCity = origin,
                        destinationCity = destination,
                        sourcePricingMode = FreightPricingMode.PER_BAG,
                        sourcePriceMmk = detail.freightPriceMmk,
                        ratePerTonMmk = 0L,
                        bagWeightOption = bagWeight
                    )
                )
            }
        }
    }

    /** Convenience for callers that only need an allowed payload (null when blocked). */
    fun buildFreightExportPayload(detail: FreightFullDetail): FreightExportPayload? {
        // Discards the block reason; call buildFreightExportOutcome when the caller needs to say
        // why export was refused.
        return when (val outcome = buildFreightExportOutcome(detail)) {
            is FreightExportOutcome.Allowed -> outcome.payload
            else -> null
        }
    }

    fun isSupportedOfflineCatalogCity(cityId: String?): Boolean {
        return MyanmarCities.getCityById(cityId) != null
    }

    fun areSameLocation(first: City, second: City): Boolean {
        // Equal ids always count as the same place. Otherwise both coordinates must be within
        // 0.002 degrees and a name must match, English ignoring case or Burmese exactly, with
        // blank names never matching. For example, two ids 0.001 degrees apart named Bago and BAGO
        // count as the same, while the same name 1 degree away does not.
        if (first.id == second.id) return true

        val nearCoordinates =
            abs(first.latitude - second.latitude) < 0.002 && abs(first.longitude - second.longitude) < 0.002
        val sameName = (first.nameEn.isNotBlank() && first.nameEn.equals(second.nameEn, ignoreCase = true)) ||
            (first.nameMy.isNotBlank() && first.nameMy == second.nameMy)

        return nearCoordinates && sameName
    }

    /** Returns an error or warning message when the city cannot be published as is, else null. */
    fun validatePublishableCity(
        city: City?,
        language: AppLanguage,
        isOrigin: Boolean = true
    ): String? {
        val isMy = language == AppLanguage.BURMESE
        if (city == null) {
            return when {
                isOrigin -> if (isMy) "စတင်မြို့ ရွေးချယ်ပါ" else "Please select a start city"
                else -> if (isMy) "ဆိုက်ရောက်မြို့ ရွေးချယ်ပါ" else "Please select an end city"
            }
        }

        // Any of these fails the metadata check: a blank id, an id containing a space, invalid
        // coordinates, or a name that isTechnicalIdString flags. That failure returns an error;
        // only cities that pass go on to the bilingual-name check, which returns a warning naming
        // the city.
        val hasValidMetadata = city.id.isNotBlank() && city.hasValidCoordinates() &&
            !CityNameValidator.isTechnicalIdString(city.nameEn) &&
            !CityNameValidator.isTechnicalIdString(city.nameMy) &&
            !city.id.contains(' ')

        if (!hasValidMetadata) {
            return FreightStrings.cityInvalidMetadataError(language)
        }

        if (!city.hasVerifiedBilingualNames()) {
            // Falls back to the unavailable label when the city has no name in the chosen
            // language.
            val displayName = city.getDisplayName(isMy).takeIf { it.isNotBlank() }
                ?: FreightStrings.unavailableCityLabel(language)
            return FreightStrings.cityMissingBilingualWarning(language, displayName)
        }

        return null
    }

    /** Display name from the snapshot, then the catalog, else the unavailable-city label. */
    fun resolveCityDisplayName(
        cityId: String,
        snapshot: FreightCitySnapshot?,
        language: AppLanguage
    ): String {
        val isMy = language == AppLanguage.BURMESE
        val catalogCity = MyanmarCities.getCityById(cityId)
        // A snapshot with a blank id is accepted for any city id, and one with a different id is
        // ignored.
        val validSnapshot = snapshot?.takeIf { it.cityId == cityId || it.cityId.isBlank() }

        // Tries, in order, the snapshot's name in the chosen language, the catalog's localized
        // name, the snapshot's displayName, and finally the unavailable label. Every candidate
        // must pass isAuthenticDisplayName.
        val snapshotName = validSnapshot
            ?.let { if (isMy) it.nameMy else it.nameEn }
            ?.takeIf { CityNameValidator.isAuthenticDisplayName(it) }

        if (!snapshotName.isNullOrBlank()) {
            // Only this snapshot name is trimmed; the catalog and displayName candidates are
            // returned as they are.
            return snapshotName.trim()
        }

        catalogCity?.let { city ->
            val localName = city.getDisplayName(isMy)
            if (CityNameValidator.isAuthenticDisplayName(localName)) {
                return localName
            }
        }

        validSnapshot?.displayName(isMy)
            ?.takeIf { it.isNotBlank() && CityNameValidator.isAuthenticDisplayName(it) }
            ?.let { return it }

        return FreightStrings.unavailableCityLabel(language)
    }

    /** Resolves the export city from a matching, valid snapshot, else from the catalog. */
    fun resolveCityForExport(cityId: String, snapshot: FreightCitySnapshot?): City? {
        // Stricter than resolveCityDisplayName: the snapshot id must match exactly and the
        // coordinates must be valid, though one authentic name in either language is enough.
        // Otherwise the catalog entry is used, and an unknown id yields null, which blocks export.
        val validSnapshot = snapshot
            ?.takeIf { it.cityId == cityId && it.hasValidCoordinates() }
            ?.takeIf {
                CityNameValidator.isAuthenticDisplayName(it.nameEn) ||
                    CityNameValidator.isAuthenticDisplayName(it.nameMy)
            }

        if (validSnapshot != null) {
            return validSnapshot.toCity()
        }

        return MyanmarCities.getCityById(cityId)
    }

    /** True when the posted time lies within the inclusive search range. */
    fun isWithinSearchWindow(
        postedAtMillis: Long,
        searchStartMillis: Long,
        searchEndMillis: Long
    ): Boolean {
        // If the start is later than the end, the range is empty and nothing matches.
        return postedAtMillis in searchStartMillis..searchEndMillis
    }
}
