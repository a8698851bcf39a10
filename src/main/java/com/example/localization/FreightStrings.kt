/*
 * Supplies the display text for the freight marketplace screens in Burmese and English, with a few
 * fixed labels that are the same in both. Most functions take an AppLanguage and pick one literal
 * through a when expression. Some also insert a count, price, city name or pricing mode that the
 * caller passes in. The object holds only compile-time constants, so calls need no setup and can
 * come in any order. Each when(lang) lists BURMESE and ENGLISH with no else branch, so adding a
 * language constant makes the compiler require a new branch in every one of them, except
 * freightPriceFieldLabel, which branches on pricing mode.
 */
package com.example.localization

import com.example.model.FreightPricingMode
import com.example.model.FreightTruckType

/**
 * A Kotlin object, so there is one stateless instance and callers reach every member as
 * FreightStrings.member(lang) without constructing anything.
 */
object FreightStrings {
    /**
     * These const vals are not localized and show the same text whichever language is active.
     * DETAIL_ACTION_CALCULATE and DETAIL_ACTION_CALL hold the same words that exportDataButton and
     * contactCallButton return, but they are separate literals, so editing one does not change the
     * other.
     */
    const val BRAND_NAME = "Origin Myanmar"
    const val BRAND_SUBTITLE = "Freight Marketplace"
    const val DETAIL_ACTION_CALCULATE = "Calculate"
    const val DETAIL_ACTION_CALL = "Call"
    const val DETAIL_ACTION_RENEWAL = "Renewal"

    /**
     * The English branch equals BRAND_SUBTITLE, but it is typed out again, not taken from that
     * constant.
     */
    fun marketplaceTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်စည်ပို့ဆောင်ရေး ဈေးကွက်"
        AppLanguage.ENGLISH -> "Freight Marketplace"
    }

    /**
     * Returns exactly the same strings as searchScreenTitle in both languages. The two are kept as
     * separate literals, so a wording change must be made in both places to stay consistent.
     */
    fun actionSearchFreight(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်စည်ရှာဖွေရန်"
        AppLanguage.ENGLISH -> "Search Freight"
    }

    fun actionPostFreight(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာတင်ရန်"
        AppLanguage.ENGLISH -> "Post Freight"
    }

    /**
     * myAdsTitle returns the same text in both languages. navMyAdsContentDescription matches it
     * too, so all three need editing together if the wording changes.
     */
    fun actionMyAds(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျွန်ုပ်၏ကြော်ငြာများ"
        AppLanguage.ENGLISH -> "My Ads"
    }

    /**
     * Pairs with mainListEmptyDesc below: this is the heading and that is the body for an empty
     * listing feed.
     */
    fun mainListEmptyTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်စည်ကြော်ငြာ မရှိသေးပါ"
        AppLanguage.ENGLISH -> "No freight ads posted yet"
    }

    fun mainListEmptyDesc(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အခမဲ့ ကြော်ငြာတင်ရန် သို့မဟုတ် လမ်းကြောင်းအလိုက် ရှာဖွေရန် အောက်ရှိ ခလုတ်များကို အသုံးပြုပါ။"
        AppLanguage.ENGLISH -> "Post a new freight listing for free or search by route using the actions below."
    }

    /**
     * compactViewDetailsLabel further down is a shorter variant of this action label. It is a
     * separate function, so each can be changed on its own.
     */
    fun viewDetailsAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသေးစိတ်ကြည့်မည်"
        AppLanguage.ENGLISH -> "View Details"
    }

    fun loadMoreAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ထပ်မံကြည့်ရှုရန်"
        AppLanguage.ENGLISH -> "Load More"
    }

    fun showAllAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အားလုံးပြသမည်"
        AppLanguage.ENGLISH -> "Show All"
    }

    fun retryAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပြန်လည်ကြိုးစားမည်"
        AppLanguage.ENGLISH -> "Retry"
    }

    fun refreshAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပြန်လည်စစ်ဆေးမည်"
        AppLanguage.ENGLISH -> "Refresh"
    }

    fun loadingDateLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်မည့်ရက်စွဲ"
        AppLanguage.ENGLISH -> "Loading Date"
    }

    fun cargoCategoryLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်စည်အမျိုးအစား"
        AppLanguage.ENGLISH -> "Cargo Category"
    }

    fun postedAtLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တင်သည့်အချိန်"
        AppLanguage.ENGLISH -> "Posted"
    }

    fun searchScreenTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်စည်ရှာဖွေရန်"
        AppLanguage.ENGLISH -> "Search Freight"
    }

    /**
     * The 7-day window is written literally in both languages and appears again in
     * noSearchResultsDesc. No parameter sets it, so if the search window changes, both texts must
     * be edited by hand.
     */
    fun searchWindowNote(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "နောက်ဆုံး 7 ရက်အတွင်း ကြော်ငြာများကို စုပေါင်းရှာဖွေပေးပါမည်။"
        AppLanguage.ENGLISH -> "Search freight ads posted within the last 7 calendar days."
    }

    fun originCityLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စတင်မြို့"
        AppLanguage.ENGLISH -> "Start City"
    }

    fun destinationCityLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆိုက်ရောက်မြို့"
        AppLanguage.ENGLISH -> "End City"
    }

    fun selectOriginPlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စတင်မြို့ ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Select start city"
    }

    fun selectDestinationPlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆိုက်ရောက်မြို့ ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Select end city"
    }

    fun searchResultsTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရှာဖွေမှုရလဒ်"
        AppLanguage.ENGLISH -> "Search Results"
    }

    /**
     * Only the English branch handles plural. For example, count 1 gives "1 matching freight ad",
     * while 0 or 3 add an "s" ("0 matching freight ads", "3 matching freight ads"). The Burmese
     * branch inserts the count into one fixed pattern.
     */
    fun matchingCountLabel(lang: AppLanguage, count: Int): String = when (lang) {
        AppLanguage.BURMESE -> "တွေ့ရှိသော ကြော်ငြာ: $count ခု"
        AppLanguage.ENGLISH -> "$count matching freight ad" + (if (count == 1) "" else "s")
    }

    /**
     * Repeats the literal 7-day figure from searchWindowNote, so the two must change together.
     */
    fun noSearchResultsDesc(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရွေးချယ်ထားသော လမ်းကြောင်းအတွက် ၇ ရက်အတွင်း တင်ထားသော ကြော်ငြာ မတွေ့ရှိပါ။"
        AppLanguage.ENGLISH -> "No freight ads matching this route were posted in the past 7 calendar days."
    }

    fun detailScreenTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာအသေးစိတ်"
        AppLanguage.ENGLISH -> "Ad Details"
    }

    fun viewerSubscriptionHeading(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သင့်လိုင်စင်အခြေအနေ"
        AppLanguage.ENGLISH -> "Your Subscription"
    }

    /**
     * The status texts here and in the next few functions are plain labels. This object does not
     * decide which status applies to a viewer.
     */
    fun viewerStatusActive(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သက်တမ်းရှိ"
        AppLanguage.ENGLISH -> "Active"
    }

    fun viewerStatusExpired(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သက်တမ်းကုန်ဆုံး"
        AppLanguage.ENGLISH -> "Expired"
    }

    fun viewerStatusTrial(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စမ်းသပ်ခွင့်"
        AppLanguage.ENGLISH -> "Trial"
    }

    fun viewerPolicyPostFreeLine(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာအခမဲ့တင်နိုင်သည်။"
        AppLanguage.ENGLISH -> "Free ad posting."
    }

    /**
     * The Burmese branch keeps the English word "subscription" inside the Burmese sentence, so
     * that part reads the same in both languages.
     */
    fun viewerPolicySubRequiredLine(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသေးစိတ်ကြည့်ရန် subscription လိုပါသည်။"
        AppLanguage.ENGLISH -> "Subscribe to view full details."
    }

    fun viewerStatusUnverified(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အီးမေးလ် အတည်ပြုရန် လိုအပ်ပါသည်"
        AppLanguage.ENGLISH -> "Email Verification Required"
    }

    fun viewerStatusSignInRequired(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်ဝင်ရန် လိုအပ်ပါသည်"
        AppLanguage.ENGLISH -> "Sign In Required"
    }

    fun accessLockedTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စာရင်းသွင်းအသုံးပြုသူများသာ ကြည့်ရှုနိုင်ပါသည်"
        AppLanguage.ENGLISH -> "Subscription Required for Full Details"
    }

    /**
     * The English text lists what the lock hides: pricing, cargo weight, contact details and
     * calculator export. If the locked content changes, this text will not update itself.
     */
    fun accessLockedDesc(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ခနှုန်းထား၊ ကုန်တန်ချိန်၊ ဆက်သွယ်ရန် တို့ကို ကြည့်ရှုနိုင်ရန် အတွက် subscription ဝယ်ယူရန် လိုအပ်ပါသည်။"
        AppLanguage.ENGLISH -> "An active subscription is required to view freight pricing, cargo weight, contact details, and calculator export."
    }

    /**
     * ownerSubscriptionAction returns the identical Burmese string, while the English texts differ
     * ("Renew / Subscribe" here, "Subscription" there).
     */
    fun renewSubscriptionAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဝယ်ယူမည်"
        AppLanguage.ENGLISH -> "Renew / Subscribe"
    }

    fun ownerFreeAccessBadge(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သင့်ကိုယ်ပိုင် ကြော်ငြာ"
        AppLanguage.ENGLISH -> "Your Listing"
    }

    fun truckTypeLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လိုအပ်သော ကားအမျိုးအစား"
        AppLanguage.ENGLISH -> "Required Truck Type"
    }

    fun cargoWeightLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်ချိန်တန်"
        AppLanguage.ENGLISH -> "Cargo Weight"
    }

    fun pricingModeLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ခ သတ်မှတ်ပုံ"
        AppLanguage.ENGLISH -> "Freight Pricing Mode"
    }

    fun freightPriceLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ခ နှုန်းထား"
        AppLanguage.ENGLISH -> "Freight Price"
    }

    fun bagWeightLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်အိတ်အလေးချိန်"
        AppLanguage.ENGLISH -> "Weight per Bag"
    }

    fun selectBagWeightError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်အိတ်အလေးချိန် ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Please select weight per bag"
    }

    /**
     * The lang argument is never read, so both languages get the English "Call". This matches
     * DETAIL_ACTION_CALL.
     */
    fun contactCallButton(lang: AppLanguage): String = "Call"

    fun callChoiceTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆက်သွယ်မည့် နည်းလမ်း ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Choose Call Method"
    }

    fun callChoiceDesc(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လျှို့ဝှက်ဖုန်းနံပါတ်ကို ဖုန်းခေါ်ဆိုမှု သို့မဟုတ် Viber ဖြင့် တိုက်ရိုက်ချိတ်ဆက်ခေါ်ဆိုနိုင်ပါသည်။"
        // The English text promises the number is not shown as plain text. Only the caller's
        // dialing code can keep that promise; this function only returns words.
        AppLanguage.ENGLISH -> "Place a call directly without revealing the phone number as plain text."
    }

    fun regularCallOption(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဖုန်းခေါ်မည်"
        AppLanguage.ENGLISH -> "Regular Call"
    }

    fun viberCallOption(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Viber ခေါ်မည်"
        AppLanguage.ENGLISH -> "Viber Call"
    }

    fun viberNotInstalledMsg(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဤဖုန်းတွင် Viber အက်ပ် ထည့်သွင်းထားခြင်း မရှိပါ။"
        AppLanguage.ENGLISH -> "Viber is not installed on this device."
    }

    /**
     * Like contactCallButton, this ignores lang and returns the same English "Calculate" as
     * DETAIL_ACTION_CALCULATE.
     */
    fun exportDataButton(lang: AppLanguage): String = "Calculate"

    /**
     * This is one of several notices, each naming one reason calculator export is refused,
     * alongside the whole-trip, fractional-per-viss and invalid-data notices below. This one
     * covers truck type.
     */
    fun exportOnly22WheelNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၁၂ ဘီးကား ကြော်ငြာများကို ၂၂ ဘီး Trip Calculator သို့ Data ထုတ်ယူတွက်ချက်၍ မရပါ။ (၂၂ ဘီး ကြော်ငြာများသာ ရနိုင်သည်)"
        AppLanguage.ENGLISH -> "Export to Calculator is only available for 22-wheel freight listings."
    }

    /**
     * The text explains the block: a whole-trip price has no per-ton rate unless the user enters a
     * cargo weight.
     */
    fun exportWholeTripBlockedNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စီးပြတ် (Whole Trip) စျေးနှုန်းသည် ကုန်ချိန်တန်မပါဘဲ ၁ တန်နှုန်းသို့ တိကျစွာ ပြောင်းလဲ၍မရသောကြောင့် Calculator သို့ တိုက်ရိုက်ထုတ်ယူမှုကို ပိတ်ထားပါသည်။"
        AppLanguage.ENGLISH -> "Whole Trip pricing cannot convert directly to a per-ton rate without user-entered cargo weight, so Calculator export is blocked."
    }

    /**
     * Only formats the message and does no arithmetic. The caller decides when the product is
     * fractional. For example, perVissMmk 3 gives 3 × 612.4 = 1837.2, which has a decimal part and
     * matches this notice. perVissMmk 5 gives 3062.0, a whole number that would not need it. The
     * value is inserted exactly as the Long the caller passes.
     */
    fun exportPerVissFractionalBlockedNotice(lang: AppLanguage, perVissMmk: Long): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်ပိဿာ $perVissMmk ကျပ် × 612.4 သည် ကိန်းပြည့် ၁ တန်နှုန်း မထွက်သဖြင့် တွက်ချက်မှု မမှားယွင်းစေရန် Calculator သို့ တိုက်ရိုက်ထုတ်ယူမှုကို ပိတ်ထားပါသည်။"
        AppLanguage.ENGLISH -> "$perVissMmk MMK/viss × 612.4 gives a decimal rate per ton; to preserve whole-MMK Calculator accuracy without rounding, direct export is blocked."
    }

    /** The remaining block reason: no price, an unknown or repeated city, or per-bag without a bag weight. */
    fun exportInvalidDataNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာ အချက်အလက် (ကုန်တင်ခ၊ မြို့ သို့မဟုတ် တစ်အိတ်အလေးချိန်) မပြည့်စုံသဖြင့် Calculator သို့ ထုတ်ယူ၍မရပါ။"
        AppLanguage.ENGLISH -> "This listing's price, cities or bag weight are incomplete, so it cannot be exported to the Calculator."
    }

    fun adUnavailableMsg(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဤကြော်ငြာသည် သက်တမ်းကုန်ဆုံးသွားပြီ သို့မဟုတ် မရရှိနိုင်တော့ပါ။"
        AppLanguage.ENGLISH -> "This freight ad has expired or is no longer available."
    }

    fun postFreightTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ကြော်ငြာတင်ရန်"
        AppLanguage.ENGLISH -> "Post Freight"
    }

    /**
     * selectCargoCategoryPlaceholder returns exactly the same strings. They are separate
     * functions, so each screen's placeholder can diverge later.
     */
    fun selectLoadingDatePlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Select"
    }

    fun selectCargoCategoryPlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Select"
    }

    fun searchCargoCategoryPlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်စည်အမျိုးအစား ရှာဖွေပါ..."
        AppLanguage.ENGLISH -> "Search cargo category..."
    }

    /**
     * This branches on the pricing mode, not on the language. Each case then uses an if that
     * returns Burmese only for BURMESE and English for anything else. A null mode, meaning none
     * chosen yet, gets a generic price label with no unit basis.
     */
    fun freightPriceFieldLabel(lang: AppLanguage, mode: FreightPricingMode?): String = when (mode) {
        FreightPricingMode.PER_TON -> if (lang == AppLanguage.BURMESE) "၁ တန် ကုန်တင်ခ (ကျပ်)" else "Freight Price per Ton (MMK)"
        FreightPricingMode.PER_VISS -> if (lang == AppLanguage.BURMESE) "၁ ပိဿာ ကုန်တင်ခ (ကျပ်)" else "Freight Price per Viss (MMK)"
        FreightPricingMode.PER_BAG -> if (lang == AppLanguage.BURMESE) "တစ်အိတ်ဈေးနှုန်း (MMK)" else "Price per Bag (MMK)"
        FreightPricingMode.WHOLE_TRIP -> if (lang == AppLanguage.BURMESE) "စီးပြတ် ကုန်တင်ခ (ကျပ်)" else "Whole Trip Freight Price (MMK)"
        null -> if (lang == AppLanguage.BURMESE) "ကုန်တင်ခ (ကျပ်)" else "Freight Price (MMK)"
    }

    fun contactPhoneLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆက်သွယ်ရန် ဖုန်းနံပါတ်"
        AppLanguage.ENGLISH -> "Contact Phone Number"
    }

    /**
     * The English label fixes the unit as metric tons, the same unit the per-ton price labels
     * refer to.
     */
    fun optionalCargoWeightLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်ချိန်တန် (Optional - တန်)"
        AppLanguage.ENGLISH -> "Cargo Weight (Optional, Metric Tons)"
    }

    fun continueToReviewAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆက်ရန်"
        AppLanguage.ENGLISH -> "Continue"
    }

    fun reviewTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အတည်ပြုရန်"
        AppLanguage.ENGLISH -> "Review"
    }

    /**
     * The review step shows two blocks: this heading for everything the poster entered, and
     * reviewPublicPreviewHeading for the reduced summary everyone can see.
     */
    fun reviewFullEnteredHeading(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဖြည့်သွင်းထားသော အချက်အလက်"
        AppLanguage.ENGLISH -> "Your Full Listing Details"
    }

    fun reviewPublicPreviewHeading(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အများပြည်သူ မြင်တွေ့ရမည့် အကျဉ်းချုပ်ပုံစံ"
        AppLanguage.ENGLISH -> "Public Summary Preview (Visible to Everyone)"
    }

    fun editFormAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပြင်ရန်"
        AppLanguage.ENGLISH -> "Edit"
    }

    fun publishAdAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တင်ရန်"
        AppLanguage.ENGLISH -> "Publish"
    }

    /**
     * This is the short header text, while publishSuccessTitle and publishSuccessDesc are the
     * fuller success message shown on the same result.
     */
    fun publishSuccessHeaderTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာတင်ပြီး"
        AppLanguage.ENGLISH -> "Published"
    }

    fun publishSuccessTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာ တင်ခြင်း အောင်မြင်ပါပြီ!"
        AppLanguage.ENGLISH -> "Freight Ad Published!"
    }

    fun publishSuccessDesc(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာကို ကုန်စည်ပို့ဆောင်ရေး ဈေးကွက်တွင် ထည့်သွင်းတင်ပြပြီးပါပြီ။"
        AppLanguage.ENGLISH -> "Your freight listing is now live in the Freight Marketplace."
    }

    fun backToMarketplaceAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဈေးကွက်သို့ ပြန်သွားမည်"
        AppLanguage.ENGLISH -> "Back to Freight List"
    }

    fun postAnotherAdAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "နောက်ထပ် ကြော်ငြာတင်မည်"
        AppLanguage.ENGLISH -> "Post Another Ad"
    }

    fun myAdsTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျွန်ုပ်၏ကြော်ငြာများ"
        AppLanguage.ENGLISH -> "My Ads"
    }

    /**
     * The 3-month span is written literally in both languages, so it will not follow any change to
     * how far back the list looks.
     */
    fun myAdsEmpty(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လတ်တလော ၃ လအတွင်း တင်ထားသော ကြော်ငြာ မရှိသေးပါ။"
        AppLanguage.ENGLISH -> "You have not posted any freight ads in the past 3 months."
    }

    fun exportPreviewTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Calculator သို့ထုတ်ယူရန်"
        AppLanguage.ENGLISH -> "Export Preview"
    }

    fun calculatorModeLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Calculator စနစ်"
        AppLanguage.ENGLISH -> "Calculator Mode"
    }

    fun directVissLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပိဿာတိုက်ရိုက်"
        AppLanguage.ENGLISH -> "Direct Viss"
    }

    /**
     * Both numbers are inserted exactly as given. convertedPerTon is a String, so the caller
     * controls its formatting. For example, perViss 10 with convertedPerTon "6124" gives "Per Viss
     * (10 MMK) × 612.4 = 6124 MMK / Ton". The Burmese branch adds a trailing note that the English
     * omits.
     */
    fun exportVissFormulaNote(lang: AppLanguage, perViss: Long, convertedPerTon: String): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်ပိဿာ ($perViss ကျပ်) × 612.4 = $convertedPerTon ကျပ် / တန် (Calculator တွက်ချက်မှုအတွက်)"
        AppLanguage.ENGLISH -> "Per Viss ($perViss MMK) × 612.4 = $convertedPerTon MMK / Ton"
    }

    fun cancelAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပယ်ဖျက်"
        AppLanguage.ENGLISH -> "Cancel"
    }

    fun exportShortAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ထုတ်ယူ"
        AppLanguage.ENGLISH -> "Export"
    }

    /**
     * Passes the work to FreightTruckType.displayName with the same language. Note that the
     * parameter order here puts the truck type first, unlike the other functions.
     */
    fun truckTypeBadge(truckType: FreightTruckType, lang: AppLanguage): String = truckType.displayName(lang)

    fun searchBarTriggerHint(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လမ်းကြောင်းဖြင့် ရှာဖွေရန်..."
        AppLanguage.ENGLISH -> "Search freight by route..."
    }

    fun compactFreeBadge(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အခမဲ့"
        AppLanguage.ENGLISH -> "Free"
    }

    /**
     * A pure alias of searchWindowNote, so editing that text changes this hint too.
     */
    fun searchWindowCompactHint(lang: AppLanguage): String = searchWindowNote(lang)

    /**
     * Together with the three functions after it, this supplies the section headings for the
     * detail and review layouts.
     */
    fun sectionJourney(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ်လမ်းကြောင်း"
        AppLanguage.ENGLISH -> "Journey"
    }

    fun sectionCargoAndTruck(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်စည်နှင့် ကားအမျိုးအစား"
        AppLanguage.ENGLISH -> "Cargo & Truck"
    }

    fun sectionFreightPrice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ခနှုန်းထား"
        AppLanguage.ENGLISH -> "Freight Price"
    }

    fun sectionContact(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆက်သွယ်ရန်"
        AppLanguage.ENGLISH -> "Contact"
    }

    fun mainHeaderTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ကြော်ငြာများ"
        AppLanguage.ENGLISH -> "Freight Listings"
    }

    fun compactViewDetailsLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသေးစိတ်"
        AppLanguage.ENGLISH -> "Details"
    }

    fun navHomeLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပင်မ"
        AppLanguage.ENGLISH -> "Home"
    }

    fun navSearchLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရှာရန်"
        AppLanguage.ENGLISH -> "Search"
    }

    fun navPostLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တင်ရန်"
        AppLanguage.ENGLISH -> "Post"
    }

    /**
     * In English, the tab label and navMyAdsContentDescription are the same text. The Burmese
     * label is a different, separate string from the Burmese content description.
     */
    fun navMyAdsLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျွန်ုပ်"
        AppLanguage.ENGLISH -> "My Ads"
    }

    fun navMyAdsContentDescription(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျွန်ုပ်၏ကြော်ငြာများ"
        AppLanguage.ENGLISH -> "My Ads"
    }

    fun navAccountLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်"
        AppLanguage.ENGLISH -> "Account"
    }

    /**
     * This is fallback text shown in place of a city name; this object does not decide when a name
     * is missing.
     */
    fun unavailableCityLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တည်နေရာအမည် မရရှိပါ"
        AppLanguage.ENGLISH -> "Location unavailable"
    }

    /**
     * displayName is inserted as given, with no escaping. The English branch wraps it in single
     * quotes, while the Burmese branch puts it in parentheses.
     */
    fun cityMissingBilingualWarning(lang: AppLanguage, displayName: String): String = when (lang) {
        AppLanguage.BURMESE -> "ဤတည်နေရာ ($displayName) တွင် မြန်မာနှင့် အင်္ဂလိပ် အမည် နှစ်မျိုးလုံး စစ်ဆေးအတည်ပြုနိုင်ခြင်း မရှိသေးပါ။ နှစ်ဘာသာအမည် စုံလင်သော မြို့ကို ရွေးချယ်ပါ။"
        AppLanguage.ENGLISH -> "'$displayName' lacks verified Myanmar and English city names and cannot be published yet. Select a city with verified bilingual names."
    }

    /**
     * This text covers bad city metadata or coordinates, while cityMissingBilingualWarning covers
     * a city that lacks verified names in both languages.
     */
    fun cityInvalidMetadataError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရွေးချယ်ထားသော မြို့တည်နေရာ အချက်အလက် မပြည့်စုံသဖြင့် ကြော်ငြာတင်၍မရပါ။"
        AppLanguage.ENGLISH -> "Selected city metadata or coordinates are invalid and cannot be published."
    }

    /**
     * The English text tells the user their draft was kept and suggests two ways forward: pick an
     * offline catalog city, or wait.
     */
    fun osmPublishBlockedLiveSchemaMsg(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လက်ရှိ ဆာဗာစည်းမျဉ်းများသည် မြို့စာရင်းပြင်ပ OSM တည်နေရာများအတွက် လိုအပ်သော မြို့အချက်အလက်များကို သိမ်းဆည်းခွင့် မပြုသေးပါ။ ကြော်ငြာမူကြမ်းကို သိမ်းဆည်းထားပါသည်။ မြို့စာရင်းပါ မြို့များဖြင့် ဆက်လက်တင်နိုင်ပါသည်။"
        AppLanguage.ENGLISH -> "Current live server rules do not yet permit verified public metadata for external OSM cities. Your draft has been kept intact; please select an offline catalog city or wait for schema deployment."
    }

    /**
     * This reports a failure when the published city data was read back for verification. The text
     * states that the draft and submission ID were kept, so it should only be shown where the
     * caller actually keeps them.
     */
    fun publishReadbackVerificationFailedMsg(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာ၏ မြို့အချက်အလက်ကို ဆာဗာမှ ပြန်လည်စစ်ဆေးအတည်ပြု၍ မရပါ။ မူကြမ်းနှင့် Submission ID ကို ထိန်းသိမ်းထားပါသည်။ ထပ်မံကြိုးစားကြည့်ပါ။"
        AppLanguage.ENGLISH -> "Published listing city metadata could not be verified from the server. Your draft and submission ID were preserved safely; please retry."
    }

    fun ownerSubscriptionAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဝယ်ယူမည်"
        AppLanguage.ENGLISH -> "Subscription"
    }

    fun ownerDeleteAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဖျက်ရန်"
        AppLanguage.ENGLISH -> "Delete"
    }

    fun ownerDashboardNote(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သင်တင်ထားသော ကြော်ငြာဖြစ်ပါသည်။"
        AppLanguage.ENGLISH -> "You own this listing."
    }

    /**
     * The count is inserted as-is in both languages, with no plural rule.
     */
    fun selectedCountLabel(lang: AppLanguage, count: Int): String = when (lang) {
        AppLanguage.BURMESE -> "$count ခု ရွေးထားသည်"
        AppLanguage.ENGLISH -> "$count selected"
    }

    fun selectAllAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အားလုံးရွေး"
        AppLanguage.ENGLISH -> "Select All"
    }

    fun deselectAllAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရွေးချယ်မှုဖျက်"
        AppLanguage.ENGLISH -> "Deselect All"
    }

    /**
     * The count sits inside parentheses after the verb, for example "Delete (2)".
     */
    fun deleteSelectedAction(lang: AppLanguage, count: Int): String = when (lang) {
        AppLanguage.BURMESE -> "ဖျက်ရန် ($count)"
        AppLanguage.ENGLISH -> "Delete ($count)"
    }

    /**
     * Any count of 1 or less, including 0 or a negative number, uses the singular text with no
     * number in it. For example, count 3 gives "Delete 3 Freight Ads?".
     */
    fun deleteConfirmTitle(lang: AppLanguage, count: Int): String = when (lang) {
        AppLanguage.BURMESE -> {
            if (count <= 1) "ကြော်ငြာဖျက်မည်လား?" else "ကြော်ငြာ $count ခု ဖျက်မည်လား?"
        }
        AppLanguage.ENGLISH -> {
            if (count <= 1) "Delete Freight Ad?" else "Delete $count Freight Ads?"
        }
    }

    /**
     * Uses the same threshold as deleteConfirmTitle, so the title and body always agree on
     * singular or plural for the same count.
     */
    fun deleteConfirmMessage(lang: AppLanguage, count: Int): String = when (lang) {
        AppLanguage.BURMESE -> {
            if (count <= 1) "ဤကြော်ငြာကို အပြီးတိုင် ဖျက်ပစ်မည်ဖြစ်ပြီး ပြန်ယူ၍မရပါ။ ဆက်လက်ဖျက်မည်လား?" else "ရွေးချယ်ထားသော ကြော်ငြာ $count ခုကို အပြီးတိုင် ဖျက်ပစ်မည်ဖြစ်ပြီး ပြန်ယူ၍မရပါ။ ဆက်လက်ဖျက်မည်လား?"
        }
        AppLanguage.ENGLISH -> {
            if (count <= 1) "This freight listing will be permanently deleted from the marketplace and cannot be undone." else "All $count selected freight listings will be permanently deleted from the marketplace and cannot be undone."
        }
    }

    /**
     * A single message for one or many failed deletions. The English text covers both with
     * "listing(s)".
     */
    fun deleteAdsFailedMsg(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာဖျက်ရာတွင် မအောင်မြင်ပါ။ ထပ်မံကြိုးစားကြည့်ပါ။"
        AppLanguage.ENGLISH -> "Failed to delete selected freight listing(s). Please try again."
    }

    /**
     * Describes the long-press gesture that enters the selection mode, which the selected-count
     * and select-all texts above belong to.
     */
    fun myAdsLongPressHint(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဖျက်ရန် ကြော်ငြာကို ဖိနှိပ်၍ ရွေးချယ်နိုင်သည်"
        AppLanguage.ENGLISH -> "Long-press a listing to select and delete"
    }
}
