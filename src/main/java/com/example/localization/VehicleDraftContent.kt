/*
 * Holds bilingual draft copy for the plan guide and policy screens as two fixed lists, built when
 * the object is first used. Numbers in the text are interpolated from VehicleMarketplaceRules
 * constants and from each tier's own price and duration, so changing those rules changes the
 * wording. Sentences shared by the paid tiers live in private constants. Screens read each page or
 * section through accessors that take an AppLanguage, and the two banner functions supply the
 * draft heading shown above them.
 */
package com.example.localization

import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePlanTier

/**
 * Draft text for the Plans & Benefits and Policies & Terms screens of the vehicle marketplace.
 * Every statement restates what the app already does: the tier prices and durations of
 * [VehiclePlanTier], the limits in [VehicleMarketplaceRules] and the submit, approval, visibility
 * and cleanup behaviour of the marketplace. The banner marks the text as awaiting owner review.
 */
object VehicleDraftContent {

    /**
     * One guide page per plan tier. Each text is held in English and Burmese; any language other
     * than BURMESE gets English.
     */
    data class VehiclePlanGuidePage(
        val tier: VehiclePlanTier,
        private val headingEn: String,
        private val headingMy: String,
        private val whoMayBenefitEn: String,
        private val whoMayBenefitMy: String,
        private val howItAppearsEn: String,
        private val howItAppearsMy: String,
        private val whenItBeginsEn: String,
        private val whenItBeginsMy: String,
        private val afterExpiryEn: String,
        private val afterExpiryMy: String,
        private val fairUseCautionEn: String,
        private val fairUseCautionMy: String,
    ) {
        /** Price from the tier, followed by the tier's duration summary. */
        fun priceDuration(language: AppLanguage): String =
            "${VehicleMarketplaceRules.formatMmk(tier.priceMmk, language)} • ${tier.durationSummary(language)}"

        /**
         * Every accessor routes through pick. A language added to AppLanguage would therefore get
         * English here without any change, unlike the exhaustive when in the banner functions
         * below.
         */
        fun heading(language: AppLanguage): String = pick(language, headingEn, headingMy)
        fun whoMayBenefit(language: AppLanguage): String = pick(language, whoMayBenefitEn, whoMayBenefitMy)
        fun howItAppears(language: AppLanguage): String = pick(language, howItAppearsEn, howItAppearsMy)
        fun whenItBegins(language: AppLanguage): String = pick(language, whenItBeginsEn, whenItBeginsMy)
        /**
         * The expiry wording is tier-specific. FREE uses FREE_PLAN_CALENDAR_MONTHS, BUMP uses the
         * block constants, and FEATURED and TOP_SPOT use the monthly-tier constants.
         */
        fun afterExpiry(language: AppLanguage): String = pick(language, afterExpiryEn, afterExpiryMy)
        fun fairUseCaution(language: AppLanguage): String = pick(language, fairUseCautionEn, fairUseCautionMy)
    }

    /** One read-only section of the policies screen; [code] must be unique (it builds the test tag). */
    data class PolicySectionDraft(
        val code: String,
        private val headingEn: String,
        private val headingMy: String,
        private val bodyEn: String,
        private val bodyMy: String,
    ) {
        /**
         * Same lookup as the plan pages: BURMESE selects the Burmese field, and any other language
         * selects the English one.
         */
        fun heading(language: AppLanguage): String = pick(language, headingEn, headingMy)
        fun body(language: AppLanguage): String = pick(language, bodyEn, bodyMy)
    }

    /**
     * The choice depends only on the enum value passed in; no locale or system setting is read.
     * The Burmese text is returned as stored, with no fallback to English when it is empty.
     */
    private fun pick(language: AppLanguage, en: String, my: String): String =
        if (language == AppLanguage.BURMESE) my else en

    // Shared sentences of the three paid tiers: a paid listing waits for Admin approval of the
    // transfer (wallet, last 4 digits, receipt) before it goes live.
    private const val PAID_BEGINS_EN =
        "After you submit the wallet transfer with its last 4 digits and the receipt screenshot, the listing waits as Pending Approval. The paid period starts when Admin approves the payment."
    /**
     * Burmese counterpart of PAID_BEGINS_EN. The pair is used for whenItBegins of the BUMP,
     * FEATURED and TOP_SPOT pages, so both should be edited together.
     */
    private const val PAID_BEGINS_MY =
        "ငွေလွှဲ Wallet၊ ငွေလွှဲနံပါတ် နောက်ဆုံး ၄ လုံးနှင့် ငွေလွှဲပြေစာ ဓာတ်ပုံ တင်ပြီးနောက် ကြော်ငြာသည် စစ်ဆေးနေဆဲ အခြေအနေဖြင့် စောင့်ဆိုင်းပါမည်။ Admin က ငွေပေးချေမှုကို အတည်ပြုမှ အဆင့်မြှင့်ကာလ စတင်ပါမည်။"
    /**
     * Shared caution for the three paid tiers. The Free page has its own caution, built from
     * MAX_PHOTOS instead.
     */
    private const val PAID_CAUTION_EN =
        "The receipt is required and is checked by Admin; an upgrade or renewal is only a request until Admin approves it."
    /**
     * Burmese counterpart of PAID_CAUTION_EN, used by the same three paid pages.
     */
    private const val PAID_CAUTION_MY =
        "ငွေလွှဲပြေစာ မဖြစ်မနေ လိုအပ်ပြီး Admin က စစ်ဆေးပါသည်။ အဆင့်မြှင့် / သက်တမ်းတိုး တောင်းဆိုချက်သည် Admin အတည်ပြုမှသာ အကျိုးသက်ရောက်ပါမည်။"

    /**
     * Four pages, in the order FREE, BUMP, FEATURED and TOP_SPOT. A page's price line comes from
     * its tier through priceDuration and not from these texts, so only durations, limits and row
     * sizes are interpolated here. FEATURED and TOP_SPOT share the same afterExpiry wording.
     */
    val planGuidePages: List<VehiclePlanGuidePage> = listOf(
        VehiclePlanGuidePage(
            tier = VehiclePlanTier.FREE,
            headingEn = "Free listing",
            headingMy = "အခမဲ့ ကြော်ငြာ",
            whoMayBenefitEn = "Sellers who want to list a vehicle at no cost.",
            whoMayBenefitMy = "ကုန်ကျစရိတ်မရှိဘဲ ယာဉ်ကြော်ငြာတင်လိုသော ရောင်းသူများ။",
            howItAppearsEn = "In the Buy Truck feed after the paid tiers, and as filler in the Home rows when a paid row has fewer than ${VehicleMarketplaceRules.HOME_ROW_DISPLAY_TARGET} listings.",
            howItAppearsMy = "ကားဝယ်ရန် စာရင်းတွင် အဆင့်မြှင့်ကြော်ငြာများ၏ နောက်တွင် ပြသပြီး ပင်မစာမျက်နှာ အတန်းများတွင် ကြော်ငြာ ${VehicleMarketplaceRules.HOME_ROW_DISPLAY_TARGET} ခု မပြည့်ပါက ဖြည့်စွက်ပြသပါသည်။",
            whenItBeginsEn = "Active as soon as the listing is submitted; no payment or approval is needed.",
            whenItBeginsMy = "ကြော်ငြာတင်ပြီးသည်နှင့် ချက်ချင်း တင်ထားဆဲ ဖြစ်ပါသည်။ ငွေပေးချေမှု သို့မဟုတ် အတည်ပြုချက် မလိုအပ်ပါ။",
            afterExpiryEn = "After ${VehicleMarketplaceRules.FREE_PLAN_CALENDAR_MONTHS} calendar months (Yangon time) the listing is no longer shown to buyers.",
            afterExpiryMy = "ပြက္ခဒိန်လ ${VehicleMarketplaceRules.FREE_PLAN_CALENDAR_MONTHS} လ (ရန်ကုန်အချိန်) ပြည့်ပြီးနောက် ဝယ်သူများထံ မပြသတော့ပါ။",
            fairUseCautionEn = "Up to ${VehicleMarketplaceRules.MAX_PHOTOS} photos per listing and a valid Myanmar phone number are required.",
            fairUseCautionMy = "ကြော်ငြာတစ်ခုလျှင် ဓာတ်ပုံ အများဆုံး ${VehicleMarketplaceRules.MAX_PHOTOS} ပုံနှင့် မှန်ကန်သော မြန်မာဖုန်းနံပါတ် လိုအပ်ပါသည်။",
        ),
        VehiclePlanGuidePage(
            tier = VehiclePlanTier.BUMP,
            headingEn = "Bump — priority placement",
            headingMy = "Bump — ဦးစားပေးနေရာ",
            whoMayBenefitEn = "Sellers who want their listing placed above Free listings for a short period.",
            whoMayBenefitMy = "ကာလတိုအတွင်း အခမဲ့ကြော်ငြာများ၏ အထက်တွင် ပြသလိုသော ရောင်းသူများ။",
            howItAppearsEn = "In the Home row \"Bump Highlighted\" and above Free listings in the Buy Truck feed.",
            howItAppearsMy = "ပင်မစာမျက်နှာ \"Bump ဦးစားပေးကြော်ငြာများ\" အတန်းတွင်နှင့် ကားဝယ်ရန် စာရင်းတွင် အခမဲ့ကြော်ငြာများ၏ အထက်တွင် ပြသပါသည်။",
            whenItBeginsEn = PAID_BEGINS_EN,
            whenItBeginsMy = PAID_BEGINS_MY,
            afterExpiryEn = "Each block lasts ${VehicleMarketplaceRules.BUMP_BLOCK_DAYS} days (at most ${VehicleMarketplaceRules.BUMP_MAX_PAID_BLOCKS} blocks); ${VehicleMarketplaceRules.BUMP_POST_FREE_DAYS} free days follow the paid period.",
            afterExpiryMy = "တစ်ကြိမ်လျှင် ${VehicleMarketplaceRules.BUMP_BLOCK_DAYS} ရက် (အများဆုံး ${VehicleMarketplaceRules.BUMP_MAX_PAID_BLOCKS} ကြိမ်) ဖြစ်ပြီး အဆင့်မြှင့်ကာလ ပြီးနောက် အခမဲ့ ရက် ${VehicleMarketplaceRules.BUMP_POST_FREE_DAYS} ဆက်လက်ရရှိပါသည်။",
            fairUseCautionEn = PAID_CAUTION_EN,
            fairUseCautionMy = PAID_CAUTION_MY,
        ),
        VehiclePlanGuidePage(
            tier = VehiclePlanTier.FEATURED,
            headingEn = "Featured — highlighted listing",
            headingMy = "Featured — အထူးကြော်ငြာ",
            whoMayBenefitEn = "Sellers who want a month of placement above Bump and Free listings.",
            whoMayBenefitMy = "Bump နှင့် အခမဲ့ကြော်ငြာများ၏ အထက်တွင် တစ်လ ပြသလိုသော ရောင်းသူများ။",
            howItAppearsEn = "In the Home row \"Featured Trucks\" and above Bump and Free listings in the Buy Truck feed.",
            howItAppearsMy = "ပင်မစာမျက်နှာ \"Featured အထူးကြော်ငြာများ\" အတန်းတွင်နှင့် ကားဝယ်ရန် စာရင်းတွင် Bump နှင့် အခမဲ့ကြော်ငြာများ၏ အထက်တွင် ပြသပါသည်။",
            whenItBeginsEn = PAID_BEGINS_EN,
            whenItBeginsMy = PAID_BEGINS_MY,
            afterExpiryEn = "Paid by calendar month (at most ${VehicleMarketplaceRules.MONTHLY_TIER_MAX_PAID_MONTHS} months); ${VehicleMarketplaceRules.MONTHLY_TIER_POST_FREE_MONTHS} free month follows the paid period.",
            afterExpiryMy = "ပြက္ခဒိန်လအလိုက် ပေးချေရပြီး (အများဆုံး ${VehicleMarketplaceRules.MONTHLY_TIER_MAX_PAID_MONTHS} လ) အဆင့်မြှင့်ကာလ ပြီးနောက် အခမဲ့ ${VehicleMarketplaceRules.MONTHLY_TIER_POST_FREE_MONTHS} လ ဆက်လက်ရရှိပါသည်။",
            fairUseCautionEn = PAID_CAUTION_EN,
            fairUseCautionMy = PAID_CAUTION_MY,
        ),
        VehiclePlanGuidePage(
            tier = VehiclePlanTier.TOP_SPOT,
            headingEn = "Top Spot — highest placement",
            headingMy = "Top Spot — ထိပ်တန်းနေရာ",
            whoMayBenefitEn = "Sellers who want the highest placement in the marketplace.",
            whoMayBenefitMy = "ဈေးကွက်တွင် အမြင့်ဆုံးနေရာ၌ ပြသလိုသော ရောင်းသူများ။",
            howItAppearsEn = "First on Home in the \"Top Spot Showcase\" row and at the top of the Buy Truck feed.",
            howItAppearsMy = "ပင်မစာမျက်နှာ \"Top Spot ထိပ်တန်းကြော်ငြာများ\" အတန်းတွင် ပထမဆုံးနှင့် ကားဝယ်ရန် စာရင်း၏ ထိပ်ဆုံးတွင် ပြသပါသည်။",
            whenItBeginsEn = PAID_BEGINS_EN,
            whenItBeginsMy = PAID_BEGINS_MY,
            afterExpiryEn = "Paid by calendar month (at most ${VehicleMarketplaceRules.MONTHLY_TIER_MAX_PAID_MONTHS} months); ${VehicleMarketplaceRules.MONTHLY_TIER_POST_FREE_MONTHS} free month follows the paid period.",
            afterExpiryMy = "ပြက္ခဒိန်လအလိုက် ပေးချေရပြီး (အများဆုံး ${VehicleMarketplaceRules.MONTHLY_TIER_MAX_PAID_MONTHS} လ) အဆင့်မြှင့်ကာလ ပြီးနောက် အခမဲ့ ${VehicleMarketplaceRules.MONTHLY_TIER_POST_FREE_MONTHS} လ ဆက်လက်ရရှိပါသည်။",
            fairUseCautionEn = PAID_CAUTION_EN,
            fairUseCautionMy = PAID_CAUTION_MY,
        ),
    )

    /**
     * Five sections, with the codes listing_content, paid_plans, upgrade_renewal, visibility and
     * incomplete_uploads. The 30-minute figure and the 4 digits are written into the text rather
     * than read from a constant, so they must be edited by hand if that behaviour changes.
     */
    val policySections: List<PolicySectionDraft> = listOf(
        PolicySectionDraft(
            code = "listing_content",
            headingEn = "Listing content",
            headingMy = "ကြော်ငြာ အချက်အလက်",
            bodyEn = "Each listing needs a title, a model year from ${VehicleMarketplaceRules.MIN_MODEL_YEAR} to the current year, a price in lakh, the selling State/Region, the vehicle details of its category and a valid Myanmar phone number. Up to ${VehicleMarketplaceRules.MAX_PHOTOS} photos can be added.",
            bodyMy = "ကြော်ငြာတိုင်းတွင် ခေါင်းစဉ်၊ ${VehicleMarketplaceRules.MIN_MODEL_YEAR} မှ ယခုနှစ်အထိ ထုတ်လုပ်ခုနှစ်၊ သိန်းဖြင့် ဈေးနှုန်း၊ ရောင်းချမည့် တိုင်း/ပြည်နယ်၊ အမျိုးအစားအလိုက် ယာဉ်အချက်အလက်များနှင့် မှန်ကန်သော မြန်မာဖုန်းနံပါတ် လိုအပ်ပါသည်။ ဓာတ်ပုံ အများဆုံး ${VehicleMarketplaceRules.MAX_PHOTOS} ပုံ ထည့်နိုင်ပါသည်။",
        ),
        PolicySectionDraft(
            code = "paid_plans",
            headingEn = "Paid plans and payment evidence",
            headingMy = "အဆင့်မြှင့်အစီအစဉ်နှင့် ငွေပေးချေမှု အထောက်အထား",
            bodyEn = "Bump, Featured and Top Spot are paid by wallet transfer. A paid submission needs the last 4 digits of the transfer and a receipt screenshot; the listing stays Pending Approval until Admin approves the payment.",
            bodyMy = "Bump၊ Featured နှင့် Top Spot တို့ကို Wallet ငွေလွှဲဖြင့် ပေးချေရပါသည်။ ငွေလွှဲနံပါတ် နောက်ဆုံး ၄ လုံးနှင့် ငွေလွှဲပြေစာ ဓာတ်ပုံ လိုအပ်ပြီး Admin အတည်ပြုသည်အထိ ကြော်ငြာသည် စစ်ဆေးနေဆဲ အခြေအနေတွင် ရှိနေပါမည်။",
        ),
        PolicySectionDraft(
            code = "upgrade_renewal",
            headingEn = "Upgrades and renewals",
            headingMy = "အဆင့်မြှင့်ခြင်းနှင့် သက်တမ်းတိုးခြင်း",
            bodyEn = "The owner of an active listing can request a paid tier upgrade or renewal with the same evidence. The request is recorded as pending and takes effect only after Admin approval.",
            bodyMy = "တင်ထားဆဲ ကြော်ငြာ၏ ပိုင်ရှင်သည် တူညီသော အထောက်အထားဖြင့် အဆင့်မြှင့် သို့မဟုတ် သက်တမ်းတိုးရန် တောင်းဆိုနိုင်ပါသည်။ တောင်းဆိုချက်ကို စစ်ဆေးနေဆဲအဖြစ် မှတ်တမ်းတင်ပြီး Admin အတည်ပြုမှသာ အကျိုးသက်ရောက်ပါမည်။",
        ),
        PolicySectionDraft(
            code = "visibility",
            headingEn = "Visibility, hiding and sold listings",
            headingMy = "ပြသမှု၊ ဝှက်ထားခြင်းနှင့် ရောင်းပြီး ကြော်ငြာများ",
            bodyEn = "Only active listings are shown to buyers, and a Free listing only until its ${VehicleMarketplaceRules.FREE_PLAN_CALENDAR_MONTHS}-month period ends. Listings you mark as Sold or hide are removed from public view and stay in My Ads.",
            bodyMy = "တင်ထားဆဲ ကြော်ငြာများကိုသာ ဝယ်သူများထံ ပြသပြီး အခမဲ့ကြော်ငြာကို ${VehicleMarketplaceRules.FREE_PLAN_CALENDAR_MONTHS} လ ကာလ ကုန်ဆုံးသည်အထိသာ ပြသပါသည်။ ရောင်းပြီး သို့မဟုတ် ဝှက်ထားသော ကြော်ငြာများကို အများမြင်ကွင်းမှ ဖယ်ရှားပြီး ကျွန်ုပ်ကြော်ငြာတွင် ဆက်လက်ရှိနေပါမည်။",
        ),
        PolicySectionDraft(
            code = "incomplete_uploads",
            headingEn = "Unfinished uploads",
            headingMy = "မပြီးပြတ်သေးသော ကြော်ငြာတင်မှုများ",
            bodyEn = "An interrupted upload is kept as Upload Incomplete and can be resumed from My Ads. After 30 minutes without progress it is cleaned up together with its temporary media.",
            bodyMy = "ကြားဖြတ်ရပ်တန့်သွားသော ကြော်ငြာတင်မှုကို Upload Incomplete အဖြစ် သိမ်းထားပြီး ကျွန်ုပ်ကြော်ငြာမှ ဆက်လက်တင်နိုင်ပါသည်။ မိနစ် ၃၀ အတွင်း ဆက်မတင်ပါက ယာယီဓာတ်ပုံများနှင့်အတူ ဖျက်သိမ်းပါမည်။",
        ),
    )

    /**
     * The when has no else branch, so it must list every AppLanguage value, and adding a language
     * stops compilation here until a branch is written.
     */
    fun draftBannerTitle(language: AppLanguage): String = when (language) {
        // The Burmese title passes the same language to the VehicleStrings marker, so the marker
        // follows the chosen language too.
        AppLanguage.BURMESE -> "မူကြမ်း ${VehicleStrings.ownerReviewMarker(language)}"
        AppLanguage.ENGLISH -> "Draft ${VehicleStrings.ownerReviewMarker(language)}"
    }

    /**
     * Uses the same exhaustive when as the title. The subtitle is a fixed sentence per language
     * with no interpolated values.
     */
    fun draftBannerSubtitle(language: AppLanguage): String = when (language) {
        AppLanguage.BURMESE -> "ဤစာသားများသည် အက်ပ်၏ လက်ရှိစည်းမျဉ်းများကို အကျဉ်းချုပ်ထားခြင်းဖြစ်ပြီး ပိုင်ရှင်၏ စစ်ဆေးအတည်ပြုချက်ကို စောင့်ဆိုင်းနေပါသည်။"
        // English subtitle; when editing it, keep it in step with the Burmese line above.
        AppLanguage.ENGLISH -> "These texts summarise the app's current rules and await owner review."
    }
}
