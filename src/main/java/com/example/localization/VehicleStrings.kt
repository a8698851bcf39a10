/*
 * Supplies the vehicle marketplace's user-facing text in Burmese or English, chosen on each call
 * from an AppLanguage value. Nothing is cached or stored, so each function is a pure lookup and
 * callers just call it again when the language changes. Most functions branch only on language. A
 * few also branch on a plan tier, a photo upload status, a wizard step or a count, and
 * statusBadgeLabel hands the choice to the listing status itself. The two list functions at the
 * end expose the region and category enums so pickers can offer every value.
 */
package com.example.localization

import com.example.model.MyanmarStateRegion
import com.example.model.VehicleCategory
import com.example.model.VehicleListingStatus
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePlanTier

/**
 * Vehicle Marketplace localization strings (Burmese / English).
 */
object VehicleStrings {

    /**
     * A const val with no language parameter, so the brand text is the same in both languages.
     * Because it is const, the compiler inlines the value at each call site, and changing it means
     * recompiling those callers.
     */
    const val BRAND_NAME = "Northwind Market"

    const val BRAND_SUBTITLE = "Vehicle Marketplace"

    /**
     * This when has one branch per AppLanguage and no else. If a new language constant is added,
     * this function and every other one built the same way stop compiling until a branch is
     * written. Functions that use else instead quietly give any new language the English text.
     */
    fun moduleTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကားအရောင်းအဝယ် ဈေးကွက်"
        AppLanguage.ENGLISH -> "Vehicle Marketplace"
    }

    /** Shown while all vehicle marketplace actions run against local preview data */
    fun previewModeBannerTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စမ်းသပ်ကြည့်ရှုမှု အဆင့် (Preview Mode)"
        AppLanguage.ENGLISH -> "Owner-Review Preview Mode"
    }

    /**
     * The text is fixed. Nothing here checks whether listings really come from local preview
     * storage, so keep this wording in step with whatever decides to show the banner.
     */
    fun previewModeBannerDesc(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လက်ရှိပြသထားသော စာရင်းများနှင့် ငွေပေးချေမှု/ဓာတ်ပုံတင်ခြင်းများသည် ဒေသတွင်း စမ်းသပ်နမူနာဒေတာများသာ ဖြစ်ပြီး Live Firestore/R2 မချိတ်ဆက်ရသေးပါ။"
        AppLanguage.ENGLISH -> "Listings, uploads, and plan payments currently run against local Owner-Review Preview storage (no live Vehicle Firestore/R2 deployed yet)."
    }

    fun sampleBadgeLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "နမူနာ (Preview)"
        AppLanguage.ENGLISH -> "Preview Sample"
    }

    fun navHomeLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပင်မ"
        AppLanguage.ENGLISH -> "Home"
    }

    fun navBuyTruckLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကားဝယ်ရန်"
        AppLanguage.ENGLISH -> "Buy Truck"
    }

    fun navSellMyCarLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကားရောင်းရန်"
        AppLanguage.ENGLISH -> "Sell My Car"
    }

    fun navMyAdsLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျွန်ုပ်ကြော်ငြာ"
        AppLanguage.ENGLISH -> "My Ads"
    }

    fun navMoreLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အခြား"
        AppLanguage.ENGLISH -> "More"
    }

    fun homeHeroEyebrow(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မြန်မာနိုင်ငံ စီးပွားဖြစ်ကုန်တင်ယာဉ် ဈေးကွက်"
        AppLanguage.ENGLISH -> "Myanmar Commercial Truck Marketplace"
    }

    fun homeHeroTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ကားများ ရောင်းဝယ်ရန်"
        AppLanguage.ENGLISH -> "Buy & Sell Trucks"
    }

    fun homeHeroCtaBrowse(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကားများကြည့်ရန်"
        AppLanguage.ENGLISH -> "Browse Trucks"
    }

    fun homeHeroCtaSell(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကားရောင်းမည်"
        AppLanguage.ENGLISH -> "Sell My Truck"
    }

    /**
     * Switches on tier first, then on language with an if. Any language other than BURMESE, not
     * just ENGLISH, gets the English title. The when has one branch per tier and no else, so it
     * compiles only while VehiclePlanTier has exactly these four values.
     */
    fun homeSectionTitle(tier: VehiclePlanTier, lang: AppLanguage): String = when (tier) {
        VehiclePlanTier.TOP_SPOT -> if (lang == AppLanguage.BURMESE) "Top Spot ထိပ်တန်းကြော်ငြာများ" else "Top Spot Showcase"
        VehiclePlanTier.FEATURED -> if (lang == AppLanguage.BURMESE) "Featured အထူးကြော်ငြာများ" else "Featured Trucks"
        VehiclePlanTier.BUMP -> if (lang == AppLanguage.BURMESE) "Bump ဦးစားပေးကြော်ငြာများ" else "Bump Highlighted"
        VehiclePlanTier.FREE -> if (lang == AppLanguage.BURMESE) "အခြားရောင်းကားများ" else "Available Vehicles"
    }

    /** Explains empty rows on Home (e.g. no active Top Spot listings yet). */
    fun homeSectionEmptyHint(tier: VehiclePlanTier, lang: AppLanguage): String = when (lang) {
        // The tier name is taken from tier.badgeLabel as it is, not translated, so both sentences
        // contain whatever that property returns. For FEATURED the English line reads "No active "
        // followed by that label and " listings right now".
        AppLanguage.BURMESE -> "လက်ရှိတွင် ${tier.badgeLabel} ကြော်ငြာ မရှိသေးပါ"
        AppLanguage.ENGLISH -> "No active ${tier.badgeLabel} listings right now"
    }

    fun cardDetailsLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသေးစိတ် ›"
        AppLanguage.ENGLISH -> "Details ›"
    }

    fun searchTriggerHint(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အမျိုးအစား၊ တိုင်း/ပြည်နယ်၊ ဈေးနှုန်း၊ ခုနှစ်ဖြင့် ရှာဖွေပါ"
        // The English hint says price is in lakh, the same unit named in filterGroupPrice. Both
        // strings should change together if the price unit changes.
        AppLanguage.ENGLISH -> "Filter by category, region, price (lakh), year"
    }

    fun pinnedLeadBadge(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရွေးချယ်ကြည့်ရှုထားသော ဦးစားပေးကား"
        AppLanguage.ENGLISH -> "Selected from Home"
    }

    /**
     * Only the English text changes for plural. A count of 1 gives "1 active filter", while 0
     * gives "0 active filters" and 3 gives "3 active filters". The count is not checked, so -1
     * becomes "-1 active filters". The Burmese text inserts the number unchanged.
     */
    fun activeFilterBanner(count: Int, lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စစ်ထုတ်မှု $count မျိုး အသုံးပြုထားသည်"
        AppLanguage.ENGLISH -> "$count active filter${if (count == 1) "" else "s"}"
    }

    /**
     * Uses the same plural rule as activeFilterBanner: 1 gives "1 matching vehicle" and 12 gives
     * "12 matching vehicles". The Burmese text takes the count as is.
     */
    fun matchingVehiclesHeading(count: Int, lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကိုက်ညီသောယာဉ် $count စီး"
        AppLanguage.ENGLISH -> "$count matching vehicle${if (count == 1) "" else "s"}"
    }

    fun otherAvailableVehiclesHeading(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အခြားရရှိနိုင်သော ယာဉ်များ"
        AppLanguage.ENGLISH -> "Other Available Vehicles"
    }

    fun filterTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကားရှာဖွေစစ်ထုတ်ရန်"
        AppLanguage.ENGLISH -> "Filter Vehicles"
    }

    /**
     * The group number is part of each filter group string, from 1 for category to 4 for year.
     * Showing the groups in a different order means renumbering all four strings in both
     * languages.
     */
    fun filterGroupCategory(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၁။ ယာဉ်အမျိုးအစား (အများကြီးရွေးနိုင်)"
        AppLanguage.ENGLISH -> "1. Category (Multi-select)"
    }

    fun filterGroupRegion(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၂။ ရောင်းချသည့် တိုင်း/ပြည်နယ် (အများကြီးရွေးနိုင်)"
        AppLanguage.ENGLISH -> "2. State / Region (Multi-select)"
    }

    fun filterGroupPrice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၃။ ဈေးနှုန်း (ကျပ်သိန်း)"
        AppLanguage.ENGLISH -> "3. Price (Lakh MMK)"
    }

    fun filterGroupYear(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၄။ မော်ဒယ်ခုနှစ်"
        AppLanguage.ENGLISH -> "4. Model Year"
    }

    /**
     * The first function in this object that uses else instead of an ENGLISH branch. Here and in
     * the other else-based functions, every language except BURMESE gets the English word.
     */
    fun minLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အနည်းဆုံး"
        else -> "Min"
    }

    fun maxLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အများဆုံး"
        else -> "Max"
    }

    fun clearAllAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရှင်းမည်"
        else -> "Clear"
    }

    fun searchAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရှာဖွေမည်"
        else -> "Search"
    }

    fun noMatchesHint(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အမျိုးအစား၊ ဒေသ၊ ဈေးနှုန်း သို့မဟုတ် ခုနှစ်ကို ပြင်ဆင်၍ ထပ်မံရှာဖွေကြည့်ပါ။"
        AppLanguage.ENGLISH -> "Try broadening category, region, price, or model year criteria."
    }

    fun retryAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပြန်လည်ကြိုးစားမည်"
        else -> "Retry"
    }

    /**
     * Meant for a failed load of a further page. emptyFeedTitle below covers a feed that loaded
     * with no vehicles at all, so the two cases show different text.
     */
    fun paginationErrorText(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စာရင်းများ ထပ်မံရယူရာတွင် အမှားဖြစ်ပေါ်နေပါသည်"
        AppLanguage.ENGLISH -> "Could not load more vehicles right now."
    }

    fun emptyFeedTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရောင်းကားကြော်ငြာ မတွေ့ရှိသေးပါ"
        AppLanguage.ENGLISH -> "No vehicles available yet"
    }

    fun detailTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်အသေးစိတ်"
        AppLanguage.ENGLISH -> "Vehicle Details"
    }

    fun galleryTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်ဓာတ်ပုံများ"
        AppLanguage.ENGLISH -> "Vehicle Photos"
    }

    fun descriptionHeading(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရောင်းသူ၏ ဖော်ပြချက်"
        AppLanguage.ENGLISH -> "Seller Description"
    }

    fun specsHeading(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်အချက်အလက်များ"
        AppLanguage.ENGLISH -> "Specifications"
    }

    fun seeMoreLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆက်ဖတ်ရန်"
        else -> "See More"
    }

    fun seeLessLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လျှော့ပြရန်"
        else -> "See Less"
    }

    fun callNowLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဖုန်းခေါ်ဆိုရန်"
        else -> "Call Seller"
    }

    fun saveImageAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပုံသိမ်းဆည်းရန် (Save Image)"
        else -> "Save Image"
    }

    /**
     * Success and failure of saving an image each have their own toast. The save itself happens
     * elsewhere, and its outcome picks which of these two functions is called.
     */
    fun imageSavedToast(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဓာတ်ပုံကို Gallery သို့ သိမ်းဆည်းပြီးပါပြီ"
        else -> "Photo saved to Gallery"
    }

    fun imageSaveFailedToast(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဓာတ်ပုံသိမ်းဆည်း၍ မရပါ"
        else -> "Could not save photo"
    }

    /**
     * Both texts list the gestures the gallery is expected to support, zoom and long-press to
     * save. If those gestures change, edit the text to match.
     */
    fun galleryPinchHint(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အနီးကပ်ကြည့်ရန် နှစ်ချက်နှိပ်ပါ သို့မဟုတ် လက်နှစ်ချောင်းဖြင့် ချဲ့ပါ • သိမ်းရန် ဖိထားပါ"
        AppLanguage.ENGLISH -> "Double-tap or pinch to zoom • Long-press to Save Image"
    }

    /**
     * Steps 1, 2 and 3 are matched directly. Every other Int goes to the else branch and gets the
     * final Preview & Submit title, so 4 does, but so do 0, 5 and -1. A step counter outside 1..4
     * is not caught here.
     */
    fun sellWizardTitle(step: Int, lang: AppLanguage): String = when (step) {
        1 -> if (lang == AppLanguage.BURMESE) "ကားရောင်းရန် (၁/၄) • အချက်အလက်" else "Sell Vehicle (1/4) • Details"
        2 -> if (lang == AppLanguage.BURMESE) "ကားရောင်းရန် (၂/၄) • ဓာတ်ပုံများ" else "Sell Vehicle (2/4) • Photos"
        3 -> if (lang == AppLanguage.BURMESE) "ကားရောင်းရန် (၃/၄) • အစီအစဉ်" else "Sell Vehicle (3/4) • Plan"
        else -> if (lang == AppLanguage.BURMESE) "ကားရောင်းရန် (၄/၄) • အတည်ပြုတင်ရန်" else "Sell Vehicle (4/4) • Preview & Submit"
    }

    fun nextAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရှေ့ဆက်ရန်"
        else -> "Next"
    }

    fun backAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "နောက်သို့"
        else -> "Back"
    }

    fun cancelAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မလုပ်တော့ပါ"
        else -> "Cancel"
    }

    fun submitAdAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာအပြီးတင်မည်"
        else -> "Submit Listing"
    }

    fun categorySwitchTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်အမျိုးအစား ပြောင်းလဲမည်လား?"
        AppLanguage.ENGLISH -> "Switch Vehicle Category?"
    }

    fun categorySwitchMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်အမျိုးအစားပြောင်းလဲပါက လက်ရှိဖြည့်ထားသော ယာဉ်အချက်အလက်အချို့ကို ပြန်လည်ရှင်းလင်းသွားပါမည်။"
        // Warns only that inputs may be cleared. Which fields are actually reset on a category
        // change is decided by the sell form, not by this object.
        AppLanguage.ENGLISH -> "Switching categories may clear category-specific inputs you already entered."
    }

    fun categorySwitchConfirm(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပြောင်းလဲမည်"
        else -> "Switch"
    }

    fun ownerReviewMarker(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "[အတည်ပြုရန်လိုအပ်]"
        AppLanguage.ENGLISH -> "[Needs owner review]"
    }

    /**
     * The count is put in as given and never clamped, so 9 would read "Vehicle Photos (9 / 8
     * max)". The limit of 8 is typed into this text and into addPhotosButton and
     * ninthPhotoRejectedMessage. If the limit changes, all three must be edited along with
     * whatever enforces it.
     */
    fun photosStepHeader(count: Int, lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်ဓာတ်ပုံများ ($count / 8 ပုံ)"
        AppLanguage.ENGLISH -> "Vehicle Photos ($count / 8 max)"
    }

    fun coverBadgeLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မျက်နှာဖုံး (Cover)"
        else -> "Cover"
    }

    fun setAsCoverAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Cover ရွေးရန်"
        else -> "Set as Cover"
    }

    fun coverSelectionHint(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာ၏ ပင်မမျက်နှာဖုံးပုံ (Cover) အဖြစ် ပြသလိုသောပုံကို ရွေးချယ်ပါ။"
        AppLanguage.ENGLISH -> "Choose 1 cover photo to feature on cards and previews."
    }

    fun previewCoverConfirmLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရွေးချယ်ထားသော Cover မျက်နှာဖုံးပုံ"
        AppLanguage.ENGLISH -> "Selected Cover Photo"
    }

    fun sellTitlePlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဥပမာ - DongFeng, Sino, Fuso"
        AppLanguage.ENGLISH -> "e.g. DongFeng, Sino, Fuso"
    }

    fun sellSelectYearPrompt(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခုနှစ် ရွေးချယ်ပါ"
        else -> "Select year"
    }

    fun sellPricePlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဥပမာ - 1500"
        else -> "e.g. 1500"
    }

    fun sellEngineTypeLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အင်ဂျင်အမျိုးအမည် *"
        else -> "Engine Type *"
    }

    /**
     * Takes no language, because the engine model examples are the same in both languages.
     */
    fun sellEnginePlaceholder(): String = "DCI-11, MC-11, Cummins"

    fun sellWheelAxleLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဘီး / ဝင်ရိုး *"
        else -> "Wheel / Axle *"
    }

    fun sellWheelAxlePrompt(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဘီး/ဝင်ရိုး ရွေးချယ်ပါ"
        else -> "Select wheel / axle"
    }

    fun sellEmptyWeightLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်အလေးချိန်"
        else -> "Empty Weight"
    }

    /**
     * Both texts ask the seller to check the weight and its unit. The Burmese version also names
     * the two units in brackets.
     */
    fun sellEmptyWeightGuidance(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်အလေးချိန်နှင့် ယူနစ် (Ton/kg) ကို ပြန်လည်စစ်ဆေးပါ"
        else -> "Check vehicle weight and unit"
    }

    fun addPhotosButton(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဓာတ်ပုံများ ရွေးချယ်ရန် (အများဆုံး ၈ ပုံ)"
        else -> "Select Photos (Up to 8)"
    }

    fun addPreviewSamplePhotoButton(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "နမူနာပုံ ၁ ပုံ ထည့်စမ်းရန်"
        else -> "+ Add Preview Sample Photo"
    }

    /**
     * Only describes what happens: photos past the eighth are dropped. The rejecting itself is
     * done by the caller that adds photos.
     */
    fun ninthPhotoRejectedMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဓာတ်ပုံ အများဆုံး ၈ ပုံသာ တင်နိုင်ပါသည်။ ၉ ပုံမြောက်ကို လက်မခံပါ။"
        else -> "Maximum 8 photos allowed. Additional photos (9th+) were not added."
    }

    fun paidTransferInstructionsTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အဆင့်မြှင့်ကြော်ငြာ ငွေပေးချေမှုအချက်အလက်"
        else -> "Paid Plan Transfer Instructions"
    }

    fun paidTransferNoSubmitNotice(lang: AppLanguage): String = when (lang) {
        // Refers to Step 4, the fourth title returned by sellWizardTitle. The step numbers in
        // these strings must stay the same as the wizard's order.
        AppLanguage.BURMESE -> "မှတ်ချက် — ဤနေရာတွင် ငွေလွှဲအထောက်အထား ထည့်သွင်းထားပြီး နောက်ဆုံးအဆင့် (၄/၄) တွင်သာ တစ်ကြိမ်တည်း အပြီးတင်သွင်းပါမည်။"
        else -> "Attach transfer proof here; final submission happens once at Preview & Submit (Step 4)."
    }

    /**
     * A test action for preview mode. The Burmese text names the 30-minute incomplete-upload case
     * described in uploadIncompleteWarningDesc.
     */
    fun simulateInterruptButton(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Upload Incomplete ၃၀ မိနစ်ပြန်စမ်းကြည့်ရန် (Preview)"
        else -> "Test Interrupt -> Upload Incomplete (Preview)"
    }

    fun myAdsTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျွန်ုပ်၏ ယာဉ်ကြော်ငြာများ"
        else -> "My Vehicle Ads"
    }

    fun myAdsTabActive(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တင်ထားဆဲ"
        else -> "Active"
    }

    fun myAdsTabHidden(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဝှက်ထား"
        else -> "Hidden"
    }

    fun myAdsTabSold(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရောင်းပြီး"
        else -> "Sold"
    }

    fun uploadIncompleteWarningTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Upload Incomplete — တင်ခြင်းမပြီးပြတ်သေးပါ"
        else -> "Upload Incomplete"
    }

    fun uploadIncompleteWarningDesc(lang: AppLanguage): String = when (lang) {
        // The 30-minute period appears here only as text. This object keeps no timer, so if the
        // cleanup delay changes elsewhere, this wording must be changed by hand.
        AppLanguage.BURMESE -> "မပြီးပြတ်သေးသော ယာဉ်ကြော်ငြာရှိနေပါသည်။ မိနစ် ၃၀ အတွင်း ပြန်လည်ဆက်တင်ခြင်းမပြုပါက အလိုအလျောက် ဖျက်သိမ်းပါမည်။"
        else -> "You have an unfinished vehicle upload. Resume within 30 minutes of inactivity or temporary media will be cleaned up."
    }

    fun resumeUploadAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆက်လက်တင်မည်"
        else -> "Resume Upload"
    }

    /**
     * Paired with simulateInterruptButton. One preview action creates an incomplete upload, and
     * this one tests cleanup after the 30-minute window has passed.
     */
    fun simulateCleanupAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မိနစ် ၃၀ ကျော် ဖျက်သိမ်းမှုစမ်းသပ်ရန်"
        else -> "Simulate >30m Cleanup"
    }

    fun markAsSoldAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရောင်းပြီးဟု မှတ်သားမည်"
        else -> "Mark as Sold"
    }

    fun hideListingAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာဝှက်ထားမည်"
        else -> "Hide Listing"
    }

    /**
     * One label covers both upgrading and renewing, so the screen that opens from it handles both
     * cases.
     */
    fun upgradeOrRenewAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အဆင့်မြှင့် / သက်တမ်းတိုးမည်"
        else -> "Upgrade / Renew"
    }

    fun moreTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အခြားဝန်ဆောင်မှုများ"
        else -> "More"
    }

    fun moreRowMyProfile(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျွန်ုပ်၏ ပရိုဖိုင် (My Profile)"
        else -> "My Profile"
    }

    fun moreRowNotifications(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသိပေးချက်များ (Notifications)"
        else -> "Notifications"
    }

    fun moreRowPaymentHistory(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေပေးချေမှု မှတ်တမ်း"
        else -> "Payment History"
    }

    fun moreRowPlansAndBenefits(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြော်ငြာအစီအစဉ်နှင့် အကျိုးကျေးဇူးများ"
        else -> "Plans & Benefits"
    }

    fun moreRowPoliciesAndTerms(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စည်းကမ်းချက်နှင့် မူဝါဒများ"
        else -> "Policies & Terms"
    }

    fun moreRowContactUs(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆက်သွယ်ရန် (Contact Us)"
        else -> "Contact Us"
    }

    fun markAllReadAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အားလုံးဖတ်ပြီးမှတ်မည်"
        else -> "Mark All Read"
    }

    fun gotIt(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သိပါပြီ"
        else -> "Got it"
    }

    /**
     * Holds no text of its own. It returns whatever VehicleListingStatus.displayName gives for the
     * language, so status wording is changed on that enum, not here.
     */
    fun statusBadgeLabel(status: VehicleListingStatus, lang: AppLanguage): String = status.displayName(lang)

    /**
     * Has one branch per VehiclePhotoUploadStatus value and no else, so a new upload state will
     * not compile until it gets a label here. Inside each branch, any language other than BURMESE
     * gets English. UPLOADED and FAILED produce different text, so a retry option can be tied to
     * the failed label.
     */
    fun photoStatusLabel(status: VehiclePhotoUploadStatus, lang: AppLanguage): String = when (status) {
        VehiclePhotoUploadStatus.LOCAL_READY -> if (lang == AppLanguage.BURMESE) "ရွေးချယ်ပြီး (အသင့်)" else "Selected / Ready"
        VehiclePhotoUploadStatus.UPLOADING -> if (lang == AppLanguage.BURMESE) "တင်နေဆဲ…" else "Uploading…"
        VehiclePhotoUploadStatus.UPLOADED -> if (lang == AppLanguage.BURMESE) "တင်ပြီးပါပြီ" else "Upload successful"
        VehiclePhotoUploadStatus.FAILED -> if (lang == AppLanguage.BURMESE) "တင်မရပါ" else "Upload failed"
    }

    /**
     * Gives the same English word as retryAction but a different Burmese phrase, so the two are
     * kept as separate functions.
     */
    fun retryUploadAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ထပ်စမ်းမည်"
        else -> "Retry"
    }

    /**
     * Returns the enum's entries list in declaration order, so the region picker lists regions in
     * the order MyanmarStateRegion declares them. Adding a constant to the enum adds it to the
     * picker with no change here.
     */
    fun regionOptions(): List<MyanmarStateRegion> = MyanmarStateRegion.entries

    /**
     * Same as regionOptions for VehicleCategory: every category in declaration order. This is the
     * list behind the multi-select category filter and the category choice in the sell form.
     */
    fun categoryOptions(): List<VehicleCategory> = VehicleCategory.entries
}
