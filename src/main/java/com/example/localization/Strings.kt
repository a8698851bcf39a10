package com.example.localization

/**
 * Every function below is a `when` expression with no `else`, so it compiles only while ENGLISH
 * and BURMESE cover every AppLanguage value. A new language must be added to each function.
 */
object Strings {
    // ---- General / Identity ----
    const val APP_MOTTO = "Connecting Every Journey, One Platform, One Network."
    const val APP_NAME = "Origin Trip Calculator"
    const val COMPANY_NAME = "Example Freight Co.,Ltd"
    const val DEFAULT_MESSENGER_URL = "https://m.me/ExampleFreightOfficial"
    const val DEFAULT_OFFICIAL_DOWNLOAD_URL = "https://examplefreight.example/download"
    const val DEFAULT_OFFICIAL_WEBSITE_URL = "https://examplefreight.example"
    const val HOME_HERO_TAGLINE = "Every Journey Begins with a Better Calculation."
    const val OFFICIAL_EMAIL = "info@examplefreight.example"

    /**
     * The English title repeats APP_NAME's text rather than referencing it, so renaming one does
     * not change the other.
     */
    fun appTitle(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Origin Trip Calculator"
        AppLanguage.BURMESE -> "Origin ကုန်တင်ခရီးစဉ် ကုန်ကျစရိတ် တွက်ချက်စက်"
    }

    /**
     * The version label is written into both translations and must be kept the same in each.
     */
    fun appSubtitle(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "For 22-Wheel Tractor-Trailer Combinations (v1.4.1)"
        AppLanguage.BURMESE -> "၂၂ ဘီး တွဲကားကြီးများအတွက် တစ်ကြောင်းခရီးတွက်စက် (v1.4.1)"
    }

    // ---- Section Headings ----
    fun section1TruckSpecs(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Truck Specifications"
        AppLanguage.BURMESE -> "ယာဉ်သတ်မှတ်ချက်များ"
    }

    fun section2Route(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Route"
        AppLanguage.BURMESE -> "ခရီးစဉ်လမ်းကြောင်း"
    }

    fun section3Fuel(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Fuel Pricing"
        AppLanguage.BURMESE -> "ဒီဇယ်ဆီနှုန်းထား"
    }

    fun section3Revenue(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Freight Revenue"
        AppLanguage.BURMESE -> "ကုန်တင်ခဝင်ငွေ"
    }

    /**
     * This is an alias and always shows the same text as section3Revenue. Editing that heading
     * changes both.
     */
    fun section4Revenue(lang: AppLanguage) = section3Revenue(lang)

    fun section4Expenses(lang: AppLanguage): String = when (lang) {
        AppLanguage.ENGLISH -> "Trip Expenses"
        AppLanguage.BURMESE -> "ခရီးစဉ်စရိတ်များ"
    }

    fun section5DurationMeals(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Trip Duration & Daily Meals"
        AppLanguage.BURMESE -> "ခရီးစဉ်ကြာချိန်နှင့် နေ့စဉ် စားစရိတ်"
    }

    /**
     * This is an alias of section4Expenses, so both headings always show the same text.
     */
    fun section6Expenses(lang: AppLanguage) = section4Expenses(lang)

    fun section7Calculate(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Calculate Trip"
        AppLanguage.BURMESE -> "ခရီးစဉ်တွက်ချက်ရန်"
    }

    // ---- Section 1: Truck Specs field labels ----
    fun truckBrand(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Truck Brand"
        AppLanguage.BURMESE -> "ကားတံဆိပ် (Brand)"
    }

    fun selectBrandPlaceholder(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Select truck brand..."
        AppLanguage.BURMESE -> "ကားတံဆိပ် ရွေးချယ်ပါ..."
    }

    fun horsepower(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Engine Horsepower (HP)"
        AppLanguage.BURMESE -> "မြင်းကောင်ရေ (Horsepower - HP)"
    }

    fun selectHpPlaceholder(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Select engine HP..."
        AppLanguage.BURMESE -> "မြင်းကောင်ရေ ရွေးချယ်ပါ..."
    }

    // ---- Section 2: Route field labels ----
    fun originCity(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Start City"
        AppLanguage.BURMESE -> "စတင်မြို့"
    }

    fun destinationCity(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "End City"
        AppLanguage.BURMESE -> "ဆိုက်ရောက်မြို့"
    }

    fun selectCityPlaceholder(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Select city..."
        AppLanguage.BURMESE -> "မြို့ ရွေးချယ်ပါ..."
    }

    // ---- Route Verification UI ----
    fun routeClassification(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Route Classification"
        AppLanguage.BURMESE -> "လမ်းကြောင်းအမျိုးအစား"
    }

    fun classNormal(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Normal"
        AppLanguage.BURMESE -> "ရိုးရိုးလမ်း"
    }

    fun classUphill(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Uphill"
        AppLanguage.BURMESE -> "တောင်တက်"
    }

    fun classDownhill(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Downhill"
        AppLanguage.BURMESE -> "တောင်ဆင်း"
    }

    fun routeVerifiedBadge(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "✓ Verified Route Profile"
        AppLanguage.BURMESE -> "✓ အတည်ပြုပြီး လမ်းပိုင်း"
    }

    fun routeUnverifiedWarning(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "\u26a0\ufe0f Unverified route profile — please confirm or override below"
        AppLanguage.BURMESE -> "\u26a0\ufe0f အတည်မပြုရသေးသော လမ်းပိုင်း - အောက်ပါခလုတ်ဖြင့် ကိုယ်တိုင်ရွေးချယ်ပါ"
    }

    fun distanceLabel(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Actual Road Distance"
        AppLanguage.BURMESE -> "ခရီးအကွာအဝေး"
    }

    fun addedDetourLabel(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Loading/Detour Allowance"
        AppLanguage.BURMESE -> "ထပ်တိုးအကွာအဝေး"
    }

    fun adjustedDistanceLabel(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Total Distance"
        AppLanguage.BURMESE -> "စုစုပေါင်းအကွာအဝေး"
    }

    // ---- Real Road Distance Status / UX ----
    fun calculatingDistance(lang: AppLanguage) = when(lang) {
       AppLanguage.ENGLISH -> "Calculating road distance..."
        AppLanguage.BURMESE -> "လမ်းအကွာအဝေး ရှာဖွေနေပါသည်..."
    }

    fun distanceUnavailable(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Road distance unavailable for this city pair. Cannot calculate trip."
        AppLanguage.BURMESE -> "ရွေးချယ်ထားသော မြို့နှစ်ခုကြား ကားလမ်းအကွာအဝေး မရှိပါ။ အခြားမြို့ရွေးချယ်ပါ။"
    }

    // ---- Section 3: Fuel Pricing and Revenue labels ----
    fun fuelPricePerLiter(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Diesel Price per Liter (MMK)"
        AppLanguage.BURMESE -> "ဒီဇယ်ဆီဈေးနှုန်း"
    }

    fun fuelPricePlaceholder(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "e.g. 3150"
        AppLanguage.BURMESE -> "ဥပမာ - ၃၁၅၀"
    }

    /**
     * The rate times the cargo weight gives the revenue. Using the placeholder values, 120000 MMK
     * × 35.5 t = 4,260,000 MMK.
     */
    fun freightRatePerTon(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Freight Rate per Metric Ton (MMK)"
        AppLanguage.BURMESE -> "၁ တန် သယ်ယူခနှုန်းထား (ကျပ်)"
    }

    fun freightRatePlaceholder(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "e.g. 120000"
        AppLanguage.BURMESE -> "ဥပမာ - ၁၂၀၀၀၀"
    }

    fun cargoWeightTons(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Cargo Weight (Metric Tons)"
        AppLanguage.BURMESE -> "ကုန်ချိန် တန်ချိန် (Metric Tons)"
    }

    fun cargoWeightPlaceholder(lang: AppLanguage) = when(lang) {
        // The placeholder shows up to two decimal places, so weights are not whole tons.
        AppLanguage.ENGLISH -> "e.g. 35.5 or 36.25"
        AppLanguage.BURMESE -> "ဥပမာ - ၃၅.၅ သို့မဟုတ် ၃၆.၂၅"
    }

    /**
     * The English text matches section3Revenue, but the Burmese text differs from that heading.
     */
    fun totalFreightRevenue(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Freight Revenue"
        AppLanguage.BURMESE -> "ကားခရငွေ"
    }

    fun rateByWeightFormula(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Rate per Ton x Cargo Weight"
        AppLanguage.BURMESE -> "၁ တန်နှုန်းထား x ကုန်ချိန်တန်"
    }

    fun emptyVehicleWeightLabel(lang: AppLanguage) = when (lang) {
        // This value is in kilograms, while the cargo weight above is in metric tons. For example,
        // 16500 kg is 16.5 t.
        AppLanguage.ENGLISH -> "Empty Vehicle Weight (kg)"
        AppLanguage.BURMESE -> "ကုန်မပါ ယာဉ်အလေးချိန် (kg)"
    }

    /**
     * This placeholder uses Latin digits in both languages, while the other Burmese placeholders
     * use Burmese digits.
     */
    fun emptyVehicleWeightPlaceholder(lang: AppLanguage) = when (lang) {
        AppLanguage.ENGLISH -> "Enter in kg — e.g. 16500"
        AppLanguage.BURMESE -> "kg ဖြင့်သာ ဖြည့်ပါ — ဥပမာ 16500"
    }

    /**
     * This takes no language and returns the same English text in every language.
     */
    fun maxTonCompactLabel(): String = "Max Ton"

    fun reduceLoadLabel(lang: AppLanguage) = when (lang) {
        AppLanguage.ENGLISH -> "Reduce Load"
        AppLanguage.BURMESE -> "လျှော့တင်ရန်"
    }

    fun otherOptionLabel(lang: AppLanguage) = when (lang) {
        AppLanguage.ENGLISH -> "Other"
        AppLanguage.BURMESE -> "အခြား"
    }

    fun tonsToReduceLabel(lang: AppLanguage) = when (lang) {
        AppLanguage.ENGLISH -> "Tons to Reduce"
        AppLanguage.BURMESE -> "လျှော့မည့် တန်ချိန်"
    }
}
