package com.example.localization

// Localized text lookups for Viber, Facebook, Messenger, sharing, updates, the home menu,
// marketplace notices, payments and license labels. Each lookup picks the string
// for the given language.
object Strings {
    /**
     * Each lookup is a `when` expression with no else branch, so it must cover every AppLanguage
     * value. Adding a language stops compilation until every lookup here returns text for it.
     */
    fun viberJoinAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဝင်ရန်"
        AppLanguage.ENGLISH -> "Join"
    }

    fun viberSubtitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Viber အဖွဲ့သို့ ဝင်ရန်"
        AppLanguage.ENGLISH -> "Join Viber community"
    }

    fun facebookPageVisitAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကြည့်ရန်"
        AppLanguage.ENGLISH -> "Visit"
    }

    fun facebookPageSubtitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Facebook စာမျက်နှာ"
        AppLanguage.ENGLISH -> "Visit Facebook page"
    }

    fun messengerSendAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စာပို့ရန်"
        AppLanguage.ENGLISH -> "Send Message"
    }

    fun messengerSubtitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တိုက်ရိုက် စာပို့ရန်"
        AppLanguage.ENGLISH -> "Direct message support"
    }

    fun copyWebsiteAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လိပ်စာ ကူးယူရန်"
        AppLanguage.ENGLISH -> "Copy URL"
    }

    fun websiteCopied(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဝက်ဘ်ဆိုက်လိပ်စာ ကူးယူပြီးပါပြီ"
        AppLanguage.ENGLISH -> "Website URL copied to clipboard"
    }

    /**
     * The English text is the same as shareAppLabel's, but the Burmese texts differ. Merging the
     * two would change the Burmese screens.
     */
    fun shareAppTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မျှဝေရန်"
        AppLanguage.ENGLISH -> "Share App"
    }

    fun shareAppLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အက်ပ်ကို မျှဝေရန်"
        AppLanguage.ENGLISH -> "Share App"
    }

    /**
     * This notice and shareAppMessage both speak of the official download link. Keep their wording
     * in step when the release text changes.
     */
    fun shareAppPreReleaseNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တရားဝင် Download Link ကို အများပြည်သူသုံး APK ထွက်ရှိချိန်တွင် ထည့်သွင်းပေးပါမည်။"
        AppLanguage.ENGLISH -> "Official APK download link will be available upon public release."
    }

    /**
     * The URL is inserted unchanged after a blank line and the download heading. Nothing here
     * checks or encodes it, and an empty URL leaves the heading with nothing under it.
     */
    fun shareAppMessage(lang: AppLanguage, downloadUrl: String): String = when (lang) {
        AppLanguage.BURMESE -> "Origin Trip Calculator — ကုန်တင်ကားခရီးစဉ် ကုန်ကျစရိတ်တွက်ချက်စက်၊ ကုန်စည်ပို့ဆောင်ရေးနှင့် ယာဉ်အရောင်းအဝယ် App\n\nတရားဝင် Download Link:\n$downloadUrl"
        AppLanguage.ENGLISH -> "Origin Trip Calculator — Heavy-truck trip cost calculator, freight board & vehicle marketplace.\n\nOfficial Download:\n$downloadUrl"
    }

    fun updateAvailableTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဗားရှင်းအသစ် ရရှိနိုင်ပါပြီ"
        AppLanguage.ENGLISH -> "Update Available"
    }

    /**
     * The version follows a literal "v", so pass the bare number. "2.1.0" gives "(v2.1.0)", while
     * "v2.1.0" would give "(vv2.1.0)".
     */
    fun updateAvailableMessage(lang: AppLanguage, version: String): String = when (lang) {
        AppLanguage.BURMESE -> "Origin Trip Calculator ဗားရှင်းအသစ် (v$version) ထွက်ရှိပါပြီ။ ပိုမိုကောင်းမွန်သော လုပ်ဆောင်ချက်များ ရယူရန် အပ်ဒိတ်လုပ်ပါ။"
        AppLanguage.ENGLISH -> "A new version of Origin Trip Calculator (v$version) is available. Please update to enjoy the latest features."
    }

    fun mandatoryUpdateTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မဖြစ်မနေ အပ်ဒိတ်လုပ်ရန် လိုအပ်ပါသည်"
        AppLanguage.ENGLISH -> "Mandatory Update Required"
    }

    /**
     * The version follows the same rule as in updateAvailableMessage: pass "2.1.0", not "v2.1.0".
     */
    fun mandatoryUpdateMessage(lang: AppLanguage, version: String): String = when (lang) {
        AppLanguage.BURMESE -> "ဆက်လက်အသုံးပြုနိုင်ရန် Origin Trip Calculator (v$version) သို့ အပ်ဒိတ်လုပ်ရန် လိုအပ်ပါသည်။"
        AppLanguage.ENGLISH -> "Please update to Origin Trip Calculator (v$version) to continue using the application."
    }

    fun updateAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အပ်ဒိတ်လုပ်ရန်"
        AppLanguage.ENGLISH -> "Update"
    }

    fun laterAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "နောက်မှ"
        AppLanguage.ENGLISH -> "Later"
    }

    // --- Home Menu ---
    fun homeMenuTripCalculation(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ်တွက်ချက်ရန်"
        AppLanguage.ENGLISH -> "Trip Calculation"
    }

    fun homeMenuSubscriptionPlans(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လိုင်စင်အစီအစဉ်များ"
        AppLanguage.ENGLISH -> "Subscription Plans"
    }

    fun homeMenuVehicleMarketplace(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကားအရောင်းအဝယ်"
        AppLanguage.ENGLISH -> "Vehicle Marketplace"
    }

    fun homeMenuFreightMarketplace(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်စည်ပို့ဆောင်ရေး"
        AppLanguage.ENGLISH -> "Freight Marketplace"
    }

    fun postVehicleForSale(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကားအရောင်းတင်ရန်"
        AppLanguage.ENGLISH -> "Post Vehicle for Sale"
    }

    fun findVehicles(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရောင်းကားများရှာရန်"
        AppLanguage.ENGLISH -> "Find Vehicles"
    }

    fun findFreight(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ်ရှာမည်"
        AppLanguage.ENGLISH -> "Find Freight"
    }

    fun requestTruck(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ယာဉ်ခေါ်မည်"
        AppLanguage.ENGLISH -> "Request a Truck"
    }

    /**
     * The Burmese title carries the English phrase in parentheses, and the English title does not.
     * Keep this difference when editing either one.
     */
    fun comingSoonTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မကြာမီ လာမည် (Coming Soon)"
        AppLanguage.ENGLISH -> "Coming Soon"
    }

    /**
     * The Burmese notice leaves out the platform release name that the English notice gives. The
     * two are not word-for-word translations.
     */
    fun vehicleMarketplaceComingSoonNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မော်တော်ယာဉ် အရောင်းအဝယ် ဝန်ဆောင်မှုကို မကြာမီ စတင်မိတ်ဆက်သွားပါမည်။"
        AppLanguage.ENGLISH -> "Vehicle marketplace features will be available soon in the upcoming Origin Cargo Platform release."
    }

    fun freightMarketplaceComingSoonNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်စည်ပို့ဆောင်ရေးနှင့် ယာဉ်ခေါ်ယူမှု ဝန်ဆောင်မှုကို မကြာမီ စတင်မိတ်ဆက်သွားပါမည်။"
        AppLanguage.ENGLISH -> "Freight matching and truck request features will be available soon in the upcoming Origin Cargo Platform release."
    }

    fun paymentTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေပေးချေမှု"
        AppLanguage.ENGLISH -> "Payment"
    }

    fun paymentSelectMethodInstruction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲနည်းလမ်း ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Select Payment Method"
    }

    /**
     * This message tells the user that a second request is refused while one is still awaiting
     * review.
     */
    fun pendingPaymentAlreadyExistsError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စစ်ဆေးဆဲ ငွေလွှဲတောင်းဆိုမှု တစ်ခု ရှိနေပြီးသားဖြစ်ပါသည်။ ထပ်မံပေးပို့၍ မရသေးပါ။"
        AppLanguage.ENGLISH -> "You already have a pending payment request awaiting review. Duplicate submissions are not allowed."
    }

    /**
     * This text says that payment status is checked online before a request is sent.
     */
    fun pendingPaymentConnectivityError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲအခြေအနေ စစ်ဆေးရန် အင်တာနက်ချိတ်ဆက်မှု လိုအပ်ပါသည်။ ချိတ်ဆက်ပြီး ထပ်မံကြိုးစားပါ။"
        AppLanguage.ENGLISH -> "Internet connection is required to verify payment status before submitting. Please connect and try again."
    }

    /**
     * The Burmese label reads as an expiry date, while the English one is just "Expiry".
     */
    fun licenseExpiryLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သက်တမ်းကုန်ရက်"
        AppLanguage.ENGLISH -> "Expiry"
    }

    fun licenseRemainingLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျန်ရက်"
        AppLanguage.ENGLISH -> "Remaining"
    }
}
