/*
 * Holds the app's user-facing text in one stateless object. A few compile-time constants carry
 * identity and contact values. Many lookup functions take an AppLanguage and return the English or
 * Burmese wording through a when expression. Nothing is cached or changed, so calls can come in
 * any order and from any thread. Some lookups forward to another, so two names share one wording.
 * Others splice in caller values such as rates, counts, versions or a download URL, and
 * toBurmeseDigits turns ASCII digits into Burmese ones for counts. Numbers written inside texts,
 * such as trial counts, commission rates, prices and weight caps, are plain literals that must be
 * kept in step by hand.
 */
package com.example.localization

/**
 * A Kotlin object is a single shared instance, created on first access. Callers write
 * Strings.name(lang) directly and never construct or pass it around, so there is no state to set
 * up before the first lookup.
 */
object Strings {
    // ---- General / Identity ----
    const val APP_MOTTO = "Connecting Every Journey, One Platform, One Network."
    /**
     * These const vals are inlined into each call site at compile time, so a changed value only
     * shows up where dependent code is rebuilt. Unlike the functions below, they take no language
     * and read the same in both languages. APP_NAME repeats the English literal in appTitle,
     * authWelcomeTitle and the exit dialog texts, so a rename has to touch every copy.
     */
    const val APP_NAME = "Origin Trip Calculator"
    const val COMPANY_NAME = "Example Freight Co.,Ltd"
    /**
     * The three URL constants are bare strings with no check on their form. shareAppMessage does
     * not read any of them; it takes its download URL as a parameter and prints whatever the
     * caller passes.
     */
    const val DEFAULT_MESSENGER_URL = "https://m.me/ExampleFreightOfficial"
    const val DEFAULT_OFFICIAL_DOWNLOAD_URL = "https://examplefreight.example/download"
    const val DEFAULT_OFFICIAL_WEBSITE_URL = "https://examplefreight.example"
    const val HOME_HERO_TAGLINE = "Every Journey Begins with a Better Calculation."
    /**
     * Contact address as a constant. The sendEmail, copyEmail and emailCopied lookups below only
     * name the actions and do not contain the address, so changing it here does not affect their
     * wording.
     */
    const val OFFICIAL_EMAIL = "info@examplefreight.example"

    /**
     * Each when on lang below has no else branch, so it must list every AppLanguage value. Adding
     * a language then stops every such lookup from compiling until it gets its own branch.
     * activeSubscriptionPlan is the exception: it uses if and else, so it would quietly fall back
     * to English.
     */
    fun appTitle(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Origin Trip Calculator"
        AppLanguage.BURMESE -> "Origin ကုန်တင်ခရီးစဉ် ကုန်ကျစရိတ် တွက်ချက်စက်"
    }

    /**
     * Both branches write the vehicle class and the version tag straight into the literal. Nothing
     * here derives them from build data, so updating either means editing the two strings
     * together.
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

    /**
     * section3Revenue and section3Fuel carry the same number in their names. The numbers in these
     * heading names do not have to match on-screen order; only the returned text is shown.
     */
    fun section3Revenue(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Freight Revenue"
        AppLanguage.BURMESE -> "ကုန်တင်ခဝင်ငွေ"
    }

    /**
     * Returns exactly section3Revenue's text, so the Freight Revenue heading has one wording
     * whichever numbered name a screen calls. Editing section3Revenue changes both.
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
     * Forwards to section4Expenses, so both names yield the same heading; a change to the expenses
     * heading belongs there, not here.
     */
    fun section6Expenses(lang: AppLanguage) = section4Expenses(lang)

    /**
     * The English and Burmese texts here are separate literals that happen to match
     * calculateTripAction, which calculateTrip forwards to. Editing one does not update the
     * others.
     */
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
        // The function names say origin and destination, while the visible English says Start City
        // and End City. sameCityError and requiredFieldsError also use Start and End, so a change
        // to the visible wording should touch all of them.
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

    /**
     * The three route classes are three separate lookups, not one function keyed by a route type.
     * A caller maps its own route class to classNormal, classUphill or classDownhill, and
     * routeClassification gives the heading above them.
     */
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

    /**
     * The check mark is part of the string in both branches, so a caller must not add its own icon
     * or it will appear twice.
     */
    fun routeVerifiedBadge(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "✓ Verified Route Profile"
        AppLanguage.BURMESE -> "✓ အတည်ပြုပြီး လမ်းပိုင်း"
    }

    fun routeUnverifiedWarning(lang: AppLanguage) = when(lang) {
        // The leading Unicode escapes appear in both branches, so both languages show the same
        // symbol before the text. The English text ends by pointing to controls below it, so the
        // layout should place the override choices after this warning.
        AppLanguage.ENGLISH -> "\u26a0\ufe0f Unverified route profile — please confirm or override below"
        AppLanguage.BURMESE -> "\u26a0\ufe0f အတည်မပြုရသေးသော လမ်းပိုင်း - အောက်ပါခလုတ်ဖြင့် ကိုယ်တိုင်ရွေးချယ်ပါ"
    }

    /**
     * distanceLabel, addedDetourLabel and adjustedDistanceLabel are three separate captions for
     * three separate figures. None of them includes a unit; kmUnit supplies that in the chosen
     * language.
     */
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
        // Returned when no road distance exists for the chosen pair. The English branch says the
        // trip cannot be calculated, so it is shown in place of results rather than beside them.
        AppLanguage.ENGLISH -> "Road distance unavailable for this city pair. Cannot calculate trip."
        AppLanguage.BURMESE -> "ရွေးချယ်ထားသော မြို့နှစ်ခုကြား ကားလမ်းအကွာအဝေး မရှိပါ။ အခြားမြို့ရွေးချယ်ပါ။"
    }

    // ---- Section 3: Fuel Pricing and Revenue labels ----
    fun fuelPricePerLiter(lang: AppLanguage) = when(lang) {
        // The English label has the currency inside the text, while the Burmese branch has no
        // Latin currency marker. Putting mmkUnit beside this label would therefore repeat the
        // currency in English only.
        AppLanguage.ENGLISH -> "Diesel Price per Liter (MMK)"
        AppLanguage.BURMESE -> "ဒီဇယ်ဆီဈေးနှုန်း"
    }

    fun fuelPricePlaceholder(lang: AppLanguage) = when(lang) {
        // The example numbers in this and the following placeholders are display text only. These
        // functions never parse them, and they are not default values; an empty field stays empty.
        AppLanguage.ENGLISH -> "e.g. 3150"
        AppLanguage.BURMESE -> "ဥပမာ - ၃၁၅၀"
    }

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
        // Two fractional examples show that cargo weight is entered in metric tons with decimals,
        // unlike emptyVehicleWeightLabel, which asks for kilograms.
        AppLanguage.ENGLISH -> "e.g. 35.5 or 36.25"
        AppLanguage.BURMESE -> "ဥပမာ - ၃၅.၅ သို့မဟုတ် ၃၆.၂၅"
    }

    fun totalFreightRevenue(lang: AppLanguage) = when(lang) {
        AppLanguage.ENGLISH -> "Freight Revenue"
        AppLanguage.BURMESE -> "ကားခရငွေ"
    }

    fun rateByWeightFormula(lang: AppLanguage) = when(lang) {
        // States revenue as rate per ton times cargo weight. For example, a rate of 120000 MMK per
        // ton times 35.5 tons gives 4,260,000 MMK. The x is a plain letter, not a multiplication
        // sign.
        AppLanguage.ENGLISH -> "Rate per Ton x Cargo Weight"
        AppLanguage.BURMESE -> "၁ တန်နှုန်းထား x ကုန်ချိန်တန်"
    }

    fun emptyVehicleWeightLabel(lang: AppLanguage) = when (lang) {
        // Empty vehicle weight is asked for in kilograms while cargo is in metric tons. A figure
        // such as 16500 kg is 16.5 tons, so any comparison between the two has to divide kilograms
        // by 1000.
        AppLanguage.ENGLISH -> "Empty Vehicle Weight (kg)"
        AppLanguage.BURMESE -> "ကုန်မပါ ယာဉ်အလေးချိန် (kg)"
    }

    fun emptyVehicleWeightPlaceholder(lang: AppLanguage) = when (lang) {
        // Both branches keep the kg unit and the example in ASCII, with an em dash separating
        // instruction and example.
        AppLanguage.ENGLISH -> "Enter in kg — e.g. 16500"
        AppLanguage.BURMESE -> "kg ဖြင့်သာ ဖြည့်ပါ — ဥပမာ 16500"
    }

    /**
     * Takes no language and returns the same English text to every caller. maxBagsCompactLabel
     * does the same, while maxBagsPreviewLabel and maxVissPreviewLabel are the localized
     * counterparts.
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


    // CALCULATOR NUMERIC INPUT HELPERS
    fun tonsToReducePlaceholder(lang: AppLanguage): String = when (lang) {
        // From here on, several lookups list BURMESE before ENGLISH. Branch order does not matter
        // in a when over enum values, because each branch matches one exact value.
        AppLanguage.BURMESE -> "လျှော့မည့်တန်ချိန်သာ ရေးပါ — ဥပမာ 1.5"
        AppLanguage.ENGLISH -> "Enter tons to subtract — e.g. 1.5"
    }

    fun calcRatePerTonLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်တန်ဈေးနှုန်း (MMK)"
        AppLanguage.ENGLISH -> "Freight Rate per Ton (MMK)"
    }

    // BAG-BASED CALCULATOR LABELS
    fun weightPerBagLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်အိတ်အလေးချိန်"
        AppLanguage.ENGLISH -> "Weight per Bag"
    }
    
    fun selectBagWeightPlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်အိတ်အလေးချိန် ရွေးပါ..."
        AppLanguage.ENGLISH -> "Select weight per bag..."
    }

    fun customBagWeightLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်အိတ်အလေးချိန် (kg)"
        AppLanguage.ENGLISH -> "Custom Bag Weight (kg)"
    }

    /**
     * The 100 kg cap is written as ASCII 100 in both branches here and again in
     * bagWeightExceeds100KgError. The hint and the error must be changed together to state one
     * limit.
     */
    fun customBagWeightMaxHint(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အများဆုံး 100 kg"
        AppLanguage.ENGLISH -> "Maximum 100 kg"
    }
    
    fun maxBagsCompactLabel(): String = "Max Bags"
    
    fun bagsToReduceLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လျှော့တင်မည့် အိတ်ရေ"
        AppLanguage.ENGLISH -> "Bags to Reduce"
    }
    
    fun calcRatePerBagLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်အိတ်ဈေးနှုန်း (MMK)"
        AppLanguage.ENGLISH -> "Freight Rate per Bag (MMK)"
    }

    /**
     * maxVissPreviewLabel and maxBagsPreviewLabel take a language. The compact versions above do
     * not, and return English only.
     */
    fun maxVissPreviewLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အများဆုံး ပိဿာ"
        AppLanguage.ENGLISH -> "Max Viss"
    }

    fun maxBagsPreviewLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အများဆုံး အိတ်ရေ"
        AppLanguage.ENGLISH -> "Max Bags"
    }

    // VISS-BASED CALCULATOR LABELS
    fun vissToReduceLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လျှော့တင်မည့် ပိဿာ"
        AppLanguage.ENGLISH -> "Viss to Reduce"
    }
    
    fun calcRatePerVissLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်ပိဿာဈေးနှုန်း (MMK)"
        AppLanguage.ENGLISH -> "Freight Rate per Viss (MMK)"
    }

    fun selectToViewBagCapacityHeading(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တင်နိုင်မည့် အိတ်ရေ သိရန် ရွေးပါ"
        AppLanguage.ENGLISH -> "Select to View Bag Capacity"
    }

    /**
     * Both branches return the same ASCII example, so the ton, viss and bag rate placeholders do
     * not change with language. The hyphen after e.g is part of the text, not a minus sign.
     */
    fun calcTonRatePlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "e.g-100000"
        AppLanguage.ENGLISH -> "e.g-100000"
    }

    fun calcVissRatePlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "e.g-100"
        AppLanguage.ENGLISH -> "e.g-100"
    }

    fun calcBagRatePlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "e.g-1800"
        AppLanguage.ENGLISH -> "e.g-1800"
    }

    // CALCULATED OUTPUT SUMMARY LABELS
    fun resultTonnesToTransport(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သယ်ဆောင်မည့် တန်ချိန်"
        AppLanguage.ENGLISH -> "Tonnes to Transport"
    }
    
    fun resultRatePerTon(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်တန်ဈေးနှုန်း"
        AppLanguage.ENGLISH -> "Rate per Ton"
    }

    fun resultVissToTransport(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သယ်ဆောင်မည့် ပိဿာ"
        AppLanguage.ENGLISH -> "Viss to Transport"
    }
    
    fun resultBagsToTransport(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သယ်ဆောင်မည့် အိတ်ရေ"
        AppLanguage.ENGLISH -> "Bags to Transport"
    }
    
    fun resultRatePerViss(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်ပိဿာဈေးနှုန်း"
        AppLanguage.ENGLISH -> "Rate per Viss"
    }

    fun resultCargoWeightToTransport(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သယ်ဆောင်မည့် ကုန်အလေးချိန်"
        AppLanguage.ENGLISH -> "Cargo Weight to Transport"
    }

    fun resultRatePerBag(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်အိတ်ဈေးနှုန်း"
        AppLanguage.ENGLISH -> "Rate per Bag"
    }
    
    /**
     * The same English wording also appears as separate literals in section3Revenue and
     * totalFreightRevenue, but the Burmese texts differ between them.
     */
    fun resultFreightRevenue(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ခဝင်ငွေ"
        AppLanguage.ENGLISH -> "Freight Revenue"
    }

    // COMMISSION SUMMARY LABELS
    fun commissionRateSelector(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကော်မရှင်နှုန်း"
        AppLanguage.ENGLISH -> "Total Commission Rate"
    }

    /**
     * The rate is fixed inside the text of both branches. When the rate is chosen at run time,
     * driverCommissionLabelWithRate should be used instead, or the label and the computed amount
     * can disagree.
     */
    fun driverCommissionLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်မောင်း ကော်မရှင် (၅%)"
        AppLanguage.ENGLISH -> "Driver Commission (5%)"
    }

    /**
     * rateStr is inserted verbatim before a literal percent sign. "5" gives Driver Commission (5%)
     * and "4.5" gives (4.5%), while a value that already ends in % would show two of them. The
     * string is not localized, so digits stay as passed.
     */
    fun driverCommissionLabelWithRate(lang: AppLanguage, rateStr: String): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်မောင်း ကော်မရှင် ($rateStr%)"
        AppLanguage.ENGLISH -> "Driver Commission ($rateStr%)"
    }

    fun helperCommissionLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်နောက်လိုက် ကော်မရှင် (၃%)"
        AppLanguage.ENGLISH -> "Helper Commission (3%)"
    }

    /**
     * Same pattern as the driver variant: rateStr goes in unchanged and one percent sign follows,
     * in both languages.
     */
    fun helperCommissionLabelWithRate(lang: AppLanguage, rateStr: String): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်နောက်လိုက် ကော်မရှင် ($rateStr%)"
        AppLanguage.ENGLISH -> "Helper Commission ($rateStr%)"
    }

    /**
     * The 8% in this fixed text is the sum of the 5% and 3% written into driverCommissionLabel and
     * helperCommissionLabel. It only holds for that split; with caller-supplied rates,
     * totalCommissionPayable carries the real total.
     */
    fun totalCommissionsLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကော်မရှင် (၈% စာရင်းချုပ်)"
        AppLanguage.ENGLISH -> "Total Commissions (8% Combined)"
    }

    /**
     * percent is an Int and is printed with its default toString in both languages, not through
     * toBurmeseDigits. For example, 8 gives Total Commission (8%). reconciliationTotalCommission
     * builds the identical text as a separate function.
     */
    fun totalCommissionPayable(lang: AppLanguage, percent: Int): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကော်မရှင် ($percent%)"
        AppLanguage.ENGLISH -> "Total Commission ($percent%)"
    }

    /**
     * Also reached through reconciliationOtherExpenses. Editing this text therefore changes the
     * reconciliation line as well.
     */
    fun totalOtherExpensesExcludingFuel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကုန်ကျငွေ"
        AppLanguage.ENGLISH -> "Total Other Expenses"
    }

    fun sectionOtherExpensesTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ် ကုန်ကျစရိတ်များ"
        AppLanguage.ENGLISH -> "Other Trip Expenses"
    }
    
    fun sectionCommissionsTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်မောင်းနှင့် ယာဉ်နောက်လိုက် ကော်မရှင်များ"
        AppLanguage.ENGLISH -> "Driver & Helper Commissions"
    }

    /**
     * The English text says the combined commission line is shown only as a summary and is not
     * added to expenses again. It belongs beside the total commission figure.
     */
    fun totalCommissionsSummaryNote(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စာရင်းချုပ်ပြသရုံသာဖြစ်ပြီး အသုံးစရိတ်ထဲတွင် ထပ်မံမထည့်ပါ"
        AppLanguage.ENGLISH -> "Summary only — individual commissions already accounted for"
    }

    /**
     * A note shown next to the commission figures, saying they are derived from freight revenue
     * and not typed in.
     */
    fun autoCalculatedNote(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ခ ဝင်ငွေမှ အလိုအလျောက် တွက်ချက်သည်"
        AppLanguage.ENGLISH -> "Calculated automatically from freight revenue"
    }

    // DYNAMIC TRIP CALCULATOR FIELDS
    fun tripDurationDays(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ်ကြာချိန် (ရက်)"
        AppLanguage.ENGLISH -> "Trip Duration (Days)"
    }

    fun tripDurationPlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရက်အရေအတွက် ရိုက်ထည့်ပါ (ဥပမာ - ၃)"
        AppLanguage.ENGLISH -> "Enter days (e.g. 3)"
    }

    fun dailyMealAllowance(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်ရက်တာ စားစရိတ် သတ်မှတ်ချက်"
        AppLanguage.ENGLISH -> "Daily Meal Allowance"
    }

    /**
     * The formula is written into the text. For example, 3 days times a 15000 MMK daily allowance
     * shows a 45000 MMK total.
     */
    fun totalMealsExpense(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း စားစရိတ် (ရက် x နေ့စဉ်စရိတ်)"
        AppLanguage.ENGLISH -> "Total Meals Expense (Days x Daily Allowance)"
    }

    fun tollFees(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လမ်းကြေး / တိုးဂိတ်များ"
        AppLanguage.ENGLISH -> "Road Tolls"
    }

    // Localized UI texts, each looked up by app language.
    fun loadingExpense(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင် / ကုန်ချ စရိတ်"
        AppLanguage.ENGLISH -> "Loading / Unloading Expense"
    }

    fun otherExpenses(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အခြား အထွေထွေ စရိတ်များ"
        AppLanguage.ENGLISH -> "Other Expenses"
    }

    /**
     * The text states the rule that a blank optional expense is taken as 0 MMK. This lookup only
     * states it; it does not apply it.
     */
    fun optionalFieldHint(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မထည့်ပါက ၀ ကျပ်ဟု မှတ်ယူမည်"
        AppLanguage.ENGLISH -> "Optional (defaults to 0 MMK)"
    }

    // Action Buttons
    fun calculateTripAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ်တွက်ချက်ရန်"
        AppLanguage.ENGLISH -> "Calculate Trip"
    }

    /**
     * Forwards to calculateTripAction, so the button text has one definition however it is
     * reached.
     */
    fun calculateTrip(lang: AppLanguage): String = calculateTripAction(lang)

    /**
     * Forwards to disclaimerNotice, declared further down. Functions inside an object may call
     * ones declared later, so the order of declarations does not matter here.
     */
    fun calculationDisclaimer(lang: AppLanguage): String = disclaimerNotice(lang)

    fun editTrip(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပြန်လည်ပြင်ဆင်"
        AppLanguage.ENGLISH -> "Edit"
    }

    /**
     * resetForm and confirmAction return the same English text as separate literals. The confirm
     * button in the reset dialog can change wording without touching the form button, and the
     * other way round.
     */
    fun resetForm(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသစ်ပြန်စ"
        AppLanguage.ENGLISH -> "Start Over"
    }

    fun confirmResetTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသစ်ပြန်စရန် အတည်ပြုပါ"
        AppLanguage.ENGLISH -> "Start Over?"
    }

    fun confirmResetMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လက်ရှိ ထည့်သွင်းထားသော အချက်အလက်များအားလုံး ဖျက်ပစ်ပြီး ခရီးစဉ်အသစ် စတင်မည်လား။"
        AppLanguage.ENGLISH -> "Are you sure you want to discard current trip data and start a new calculation?"
    }

    fun confirmAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသစ်ပြန်စမည်"
        AppLanguage.ENGLISH -> "Start Over"
    }

    /**
     * cancelAction and exitDialogCancel share the English Cancel text but are separate functions
     * with different Burmese literals.
     */
    fun cancelAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မလုပ်တော့ပါ"
        AppLanguage.ENGLISH -> "Cancel"
    }

    // Results & Analytics
    fun resultsTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ်ရလဒ်"
        AppLanguage.ENGLISH -> "Trip Results"
    }

    fun routeLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ်လမ်းကြောင်း"
        AppLanguage.ENGLISH -> "Route"
    }

    fun truckLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ယာဉ်"
        AppLanguage.ENGLISH -> "Truck"
    }

    fun otherOperatingExpenses(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အခြား လုပ်ငန်းလည်ပတ်စရိတ်များ"
        AppLanguage.ENGLISH -> "Other Operating Expenses"
    }

    fun nonFuelOperatingExpenses(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆီဖိုးမပါ အခြားကုန်ကျစရိတ်များ"
        AppLanguage.ENGLISH -> "Non-Fuel Operating Expenses"
    }

    fun routeCorridor(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ် လမ်းကြောင်းစင်္ကြံ"
        AppLanguage.ENGLISH -> "Route Corridor"
    }

    /**
     * Profit and loss are two separate lookups with no shared parameter. Nothing in this object
     * decides which one applies to a given result.
     */
    fun netProfit(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသားတင် အမြတ်ငွေ"
        AppLanguage.ENGLISH -> "Net Profit"
    }

    fun netLoss(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသားတင် အရှုံးငွေ"
        AppLanguage.ENGLISH -> "Net Loss"
    }

    /**
     * totalTripCost and totalTripExpenses are different figures. The English of the second says
     * fuel is excluded, and nonFuelOperatingExpenses and totalOtherExpensesExcludingFuel describe
     * the same exclusion.
     */
    fun totalTripCost(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ခရီးစဉ် ကုန်ကျစရိတ်"
        AppLanguage.ENGLISH -> "Total Trip Cost"
    }

    fun fuelConsumptionRate(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဆီစားနှုန်း"
        AppLanguage.ENGLISH -> "Applicable Fuel Rate"
    }

    fun fuelRequiredLiters(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လိုအပ်သောဒီဇယ်"
        AppLanguage.ENGLISH -> "Required Diesel Volume"
    }

    fun totalFuelCost(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဒီဇယ်ကုန်ကျစရိတ်"
        AppLanguage.ENGLISH -> "Total Fuel Cost"
    }

    fun totalTripExpenses(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ခရီးစဉ်စရိတ်များ (ဆီဖိုးမပါ)"
        AppLanguage.ENGLISH -> "Total Trip Expenses (Excl. Fuel)"
    }

    /**
     * Heading for the reconciliation block. Its lines come from reconciliationRevenue,
     * reconciliationFuel, reconciliationOtherExpenses (which forwards) and
     * reconciliationTotalCommission (which takes the percent).
     */
    fun financialReconciliation(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေစာရင်း ချိန်ညှိရှင်းတမ်း"
        AppLanguage.ENGLISH -> "Financial Reconciliation"
    }

    fun reconciliationRevenue(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကုန်တင်ခ ရရှိငွေ"
        AppLanguage.ENGLISH -> "Total Freight Revenue"
    }

    fun reconciliationFuel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဒီဇယ်ဆီ ကုန်ကျငွေ"
        AppLanguage.ENGLISH -> "Diesel Fuel Expense"
    }

    fun reconciliationOtherExpenses(lang: AppLanguage): String = totalOtherExpensesExcludingFuel(lang)

    fun reconciliationTotalCommission(lang: AppLanguage, percent: Int): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကော်မရှင် ($percent%)"
        AppLanguage.ENGLISH -> "Total Commission ($percent%)"
    }

    /**
     * This short notice is also returned by calculationDisclaimer. disclaimerFullText is a
     * separate, longer text for the disclaimer menu.
     */
    fun disclaimerNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သတိပေးချက် - ဤတွက်ချက်မှုများသည် ခရီးစဉ်စရိတ် ခန့်မှန်းတွက်ချက်ရန်သာ ဖြစ်ပြီး၊ လက်တွေ့ဆီစားနှုန်းနှင့် လမ်း/တံတား ခံနိုင်ဝန် ကန့်သတ်ချက်များအတွက် တာဝန်မယူပါ။"
        AppLanguage.ENGLISH -> "Notice: Calculations are user estimates for expense budgeting and do not guarantee actual fuel consumption or truck-safe road/bridge load limits."
    }

    /**
     * Unit lookups return only the unit name. The Burmese km and MMK texts already carry the Latin
     * abbreviation in brackets, so a caller should not add one again.
     */
    fun kmUnit(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကီလိုမီတာ (km)"
        AppLanguage.ENGLISH -> "km"
    }

    fun literUnit(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လီတာ"
        AppLanguage.ENGLISH -> "Liters"
    }

    fun mmkUnit(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျပ် (MMK)"
        AppLanguage.ENGLISH -> "MMK"
    }

    fun daysUnit(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရက်"
        AppLanguage.ENGLISH -> "Days"
    }

    fun tonsUnit(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တန်"
        AppLanguage.ENGLISH -> "Tons"
    }

    fun searchCity(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မြို့အမည် ရိုက်ထည့်ရှာဖွေပါ..."
        AppLanguage.ENGLISH -> "Search city name..."
    }

    fun searchBrand(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကားတံဆိပ် ရှာဖွေပါ..."
        AppLanguage.ENGLISH -> "Search truck brand..."
    }

    fun sameCityError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စတင်မြို့နှင့် ဆိုက်ရောက်မြို့ တူညီ၍မရပါ။"
        AppLanguage.ENGLISH -> "Start city and end city cannot be the same."
    }

    /**
     * The English list names eight required fields. If the set of required inputs changes, both
     * branches need the same edit, because the two lists are kept as independent literals.
     */
    fun requiredFieldsError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျေးဇူးပြု၍ ကားတံဆိပ်၊ မြင်းကောင်ရေ၊ မြို့၊ ဆီဈေး၊ ကုန်မပါ ယာဉ်အလေးချိန်၊ ကုန်တင်ခနှုန်းထား နှင့် ခရီးစဉ်ကြာချိန်တို့ကို ဖြည့်စွက်ပေးပါ။"
        AppLanguage.ENGLISH -> "Please fill all required fields: Truck, HP, Start City, End City, Fuel Price, Empty Vehicle Weight, Freight Rate, and Trip Duration."
    }


    // Localized UI texts, each chosen by the given AppLanguage.

    // --- Validation Errors ---
    fun invalidDaysError(lang: AppLanguage): String {
        // From here on, some lookups use a block body with return instead of an expression body.
        // The two forms behave the same.
        return when (lang) {
            AppLanguage.BURMESE -> "ခရီးစဉ်ကြာချိန်ကို အနည်းဆုံး ၁ ရက် (အပေါင်းကိန်းပြည့်) ထည့်သွင်းပေးပါ။"
            AppLanguage.ENGLISH -> "Trip duration must be at least 1 day (positive whole number)."
        }
    }

    /**
     * The wording requires both values to be strictly above zero, so a zero rate or zero weight
     * falls under this message as well as a negative one.
     */
    fun invalidRateOrWeightError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "ကုန်တင်ခနှုန်းထားနှင့် အလေးချိန်ကို ၀ ထက်ကြီးသော တန်ဖိုးများ ထည့်သွင်းပေးပါ။"
            AppLanguage.ENGLISH -> "Freight rate and weight must both be greater than 0."
        }
    }

    /**
     * enterEmptyVehicleWeightError and invalidVehicleWeightError split the blank-field case from
     * the present-but-unacceptable case. enterFreightRateError and invalidFreightRateError follow
     * the same split for the rate.
     */
    fun enterEmptyVehicleWeightError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "ကုန်မပါ ယာဉ်အလေးချိန် ဖြည့်ပါ"
            AppLanguage.ENGLISH -> "Enter empty vehicle weight"
        }
    }

    fun invalidVehicleWeightError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "ယာဉ်အလေးချိန် မမှန်ကန်ပါ"
            AppLanguage.ENGLISH -> "Invalid vehicle weight"
        }
    }

    fun exceedsWeightLimitError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "သတ်မှတ်ထားသော အလေးချိန်ထက် ကျော်လွန်နေပါသည်"
            AppLanguage.ENGLISH -> "Exceeds the weight limit"
        }
    }

    fun invalidReductionAmountError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "လျှော့တင်မည့် ပမာဏ မမှန်ကန်ပါ"
            AppLanguage.ENGLISH -> "Invalid reduction amount"
        }
    }

    /**
     * invalidReductionAmountError covers an unusable reduction entry, while this one covers a
     * reduction larger than the current maximum. The caller supplies the numbers; neither text
     * contains them.
     */
    fun reductionExceedsMaxError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "အများဆုံးပမာဏထက် ပိုလျှော့၍မရပါ"
            AppLanguage.ENGLISH -> "Reduction exceeds maximum"
        }
    }

    /**
     * The English text asks for a whole number of bags, so an entry like 12.5 bags belongs under
     * this message and not under invalidReductionAmountError.
     */
    fun enterWholeNumberBagsError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "အိတ်ရေကို ကိန်းပြည့်ဖြင့်သာ ဖြည့်ပါ"
            AppLanguage.ENGLISH -> "Enter a whole number of bags"
        }
    }

    fun selectBagWeightError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "တစ်အိတ်အလေးချိန် ရွေးချယ်ပါ"
            AppLanguage.ENGLISH -> "Select weight per bag"
        }
    }

    fun enterCustomBagWeightError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "တစ်အိတ်အလေးချိန် (kg) ဖြည့်ပါ"
            AppLanguage.ENGLISH -> "Enter custom bag weight (kg)"
        }
    }

    fun bagWeightExceeds100KgError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "တစ်အိတ်အလေးချိန် 100 kg ထက် မကျော်ရပါ"
            AppLanguage.ENGLISH -> "Bag weight must not exceed 100 kg"
        }
    }

    fun enterFreightRateError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "ကုန်တင်ခနှုန်းထား ဖြည့်ပါ"
            AppLanguage.ENGLISH -> "Enter freight rate"
        }
    }

    fun invalidFreightRateError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "ကုန်တင်ခနှုန်းထား မမှန်ကန်ပါ"
            AppLanguage.ENGLISH -> "Invalid freight rate"
        }
    }

    // --- Menu Items ---

    fun menuTripCalculator(lang: AppLanguage): String {
        // The Burmese literal here is the same text as in calculateTripAction and
        // homeMenuTripCalculation, while the three English texts differ.
        return when (lang) {
            AppLanguage.BURMESE -> "ခရီးစဉ်တွက်ချက်ရန်"
            AppLanguage.ENGLISH -> "Trip Calculator"
        }
    }

    fun menuLanguage(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "ဘာသာစကား"
            AppLanguage.ENGLISH -> "Language"
        }
    }

    fun menuAboutApp(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "အက်ပ်အကြောင်း"
            AppLanguage.ENGLISH -> "About App"
        }
    }

    fun menuAppVersion(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "အက်ပ်ဗားရှင်း"
            AppLanguage.ENGLISH -> "App Version"
        }
    }

    // Shares the App Version label.
    fun menuVersionHistory(lang: AppLanguage): String {
        return menuAppVersion(lang)
    }

    fun menuDisclaimer(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "အသုံးပြုမှုဆိုင်ရာ အသိပေးချက်"
            AppLanguage.ENGLISH -> "Disclaimer"
        }
    }

    fun menuContactUs(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "ဆက်သွယ်ရန်"
            AppLanguage.ENGLISH -> "Contact Us"
        }
    }

    // --- About App Content ---

    fun developerHeader(lang: AppLanguage): String {
        // Both branches return the same Latin-script text, so the header does not change with
        // language.
        return when (lang) {
            AppLanguage.BURMESE -> "Developer: Example Apps Inc."
            AppLanguage.ENGLISH -> "Developer: Example Apps Inc."
        }
    }

    fun aboutAppDescription(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "Example Trip Calculator သည် ကုန်တင်ယာဉ်များ၏ ခရီးစဉ်အလိုက် ခန့်မှန်းကုန်ကျစရိတ်၊ ကုန်တင်ခရငွေနှင့် အသားတင်အရှုံးအမြတ်တို့ကို လွယ်ကူလျင်မြန်စွာ တွက်ချက်နိုင်ရန် ဖန်တီးထားသော Android Application ဖြစ်ပါသည်။\n\nလမ်းခရီးအကွာအဝေး၊ ယာဉ်အင်ဂျင်စွမ်းအား၊ ခန့်မှန်းဆီစားနှုန်း၊ စက်သုံးဆီဈေးနှုန်း၊ ကုန်တင်ခနှင့် ခရီးစဉ်အသုံးစရိတ်များအပေါ် အခြေခံ၍ တွက်ချက်ပေးပါသည်။"
            // The double newline splits the description into two paragraphs. The Burmese branch
            // does the same, so both render with a blank line between them in a multi-line text
            // view.
            AppLanguage.ENGLISH -> "Example Trip Calculator is an Android application designed for heavy-truck operators to quickly and easily calculate estimated trip expenses, freight revenue, and net profit or loss per journey.\n\nIt calculates estimates based on road distance, engine horsepower, fuel efficiency, diesel fuel pricing, freight revenue, and trip expenses."
        }
    }

    // --- Disclaimer Content ---

    fun disclaimerFullText(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "ဤ Application မှ ဖော်ပြသော ခရီးအကွာအဝေး၊ ဆီစားနှုန်း၊ ကုန်ကျစရိတ်နှင့် အရှုံးအမြတ်ရလဒ်များသည် ခန့်မှန်းတွက်ချက်ထားသော အချက်အလက်များသာ ဖြစ်ပါသည်။\n\nလက်တွေ့ကုန်ကျစရိတ်များသည် လမ်းအခြေအနေ၊ ယာဉ်အခြေအနေ၊ ကုန်တင်ဝန်၊ စက်သုံးဆီဈေးနှုန်းနှင့် အခြားအကြောင်းအချက်များအပေါ် မူတည်၍ ကွာခြားနိုင်ပါသည်။\n\nအသုံးပြုသူသည် မိမိ၏ လက်တွေ့လုပ်ငန်းအခြေအနေများနှင့် ချိန်ညှိ၍ ဆုံးဖြတ်အသုံးပြုရန် ဖြစ်ပါသည်။"
            // Three paragraphs separated by double newlines, in the same order in both branches.
            AppLanguage.ENGLISH -> "The trip distance, fuel consumption rate, expenses, and net profit/loss results displayed by this Application are estimated calculations only.\n\nActual operating costs may vary depending on road conditions, vehicle condition, cargo load weight, fluctuating fuel prices, and other external factors.\n\nUsers should evaluate and adjust calculations according to their actual business operations and practical circumstances."
        }
    }

    // --- Contact Content ---

    fun directContactSection(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "တိုက်ရိုက် ဆက်သွယ်ရန်"
            // The English heading carries an uppercase section letter and dash, and the Burmese
            // heading does not, so the two do not share one styling rule.
            AppLanguage.ENGLISH -> "SECTION A — DIRECT CONTACT"
        }
    }

    fun officialChannelsSection(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "တရားဝင် ချန်နယ်များ"
            AppLanguage.ENGLISH -> "SECTION B — OFFICIAL CHANNELS"
        }
    }

    fun sendEmail(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "အီးမေးလ် ပေးပို့ရန်"
            AppLanguage.ENGLISH -> "Send Email"
        }
    }

    fun copyEmail(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "အီးမေးလ် ကူးယူရန်"
            AppLanguage.ENGLISH -> "Copy Email"
        }
    }

    
    /**
     * Confirmation text for after the email address is copied. The copy itself is done by the
     * caller.
     */
    fun emailCopied(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အီးမေးလ်လိပ်စာ ကူးယူပြီးပါပြီ"
        AppLanguage.ENGLISH -> "Email address copied to clipboard"
    }
    
    fun officialChannelsNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Origin Myanmar တရားဝင် ကြေညာချက်များနှင့် Origin Cargo Platform စတင်မိတ်ဆက်မည့် အစီအစဉ်များအတွက် ဤတရားဝင်ချန်နယ်များကို မကြာမီ အသုံးပြုသွားမည် ဖြစ်ပါသည်။"
        // The English notice says these channels are for future announcements and a coming
        // platform launch. channelActiveNotice instead says they are active, so a screen would
        // normally show one or the other.
        AppLanguage.ENGLISH -> "These official channels will be used for future Origin Myanmar announcements and the upcoming Origin Cargo Platform launch."
    }
    
    fun channelActiveNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တရားဝင် ချန်နယ်များသို့ ဝင်ရောက်ကြည့်ရှုနိုင်ပါသည်"
        AppLanguage.ENGLISH -> "Official communication channels are active"
    }
    
    fun openLink(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လင့်ခ်ဖွင့်ရန်"
        AppLanguage.ENGLISH -> "Open Link"
    }
    
    fun selectLanguageTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဘာသာစကား ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Select Language"
    }
    
    fun menuMyAccount(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျွန်ုပ်၏ အကောင့်"
        AppLanguage.ENGLISH -> "My Account"
    }
    
    fun authWelcomeTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Origin ကုန်တင်ခရီးစဉ် တွက်ချက်စက်"
        // The English text repeats APP_NAME as a separate literal, and the Burmese text differs
        // from appTitle's Burmese branch.
        AppLanguage.ENGLISH -> "Origin Trip Calculator"
    }
    
    fun authWelcomeSubtitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လုပ်ငန်းသုံး ၂၂ ဘီးကုန်တင်ယာဉ် ခရီးစဉ်စရိတ်နှင့် အမြတ်ငွေ တွက်ချက်စနစ်"
        AppLanguage.ENGLISH -> "Commercial 22-Wheel Freight Trip Cost & Net Profit System"
    }
    
    fun signInTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်ဝင်ရန်"
        AppLanguage.ENGLISH -> "Sign In"
    }
    
    fun createAccountTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်အသစ် ဖွင့်ရန်"
        AppLanguage.ENGLISH -> "Create Account"
    }
    
    fun emailLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အီးမေးလ်လိပ်စာ"
        AppLanguage.ENGLISH -> "Email Address"
    }
    
    fun emailPlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဥပမာ - yourname@gmail.com"
        AppLanguage.ENGLISH -> "e.g. yourname@gmail.com"
    }
    
    fun passwordLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စကားဝှက် (Password)"
        AppLanguage.ENGLISH -> "Password"
    }
    
    /**
     * States a six-character minimum. The text only describes the rule, so it must be changed
     * together with whatever check enforces it.
     */
    fun passwordPlaceholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အနည်းဆုံး စာလုံး ၆ လုံး"
        AppLanguage.ENGLISH -> "At least 6 characters"
    }
    
    fun confirmPasswordLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စကားဝှက် ထပ်မံရိုက်ထည့်ပါ"
        AppLanguage.ENGLISH -> "Confirm Password"
    }
    
    fun forgotPasswordLink(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စကားဝှက် မေ့နေပါသလား။"
        AppLanguage.ENGLISH -> "Forgot Password?"
    }
    
    fun forgotPasswordTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စကားဝှက် ပြန်လည်သတ်မှတ်ရန်"
        AppLanguage.ENGLISH -> "Reset Password"
    }
    
    fun sendResetLink(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပြန်လည်သတ်မှတ်လင့်ခ် ပို့ရန်"
        AppLanguage.ENGLISH -> "Send Reset Link"
    }
    
    fun resetLinkSentMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စကားဝှက် ပြန်လည်သတ်မှတ်ရန် လင့်ခ်ကို သင့်အီးမေးလ်သို့ ပို့ပြီးပါပြီ။"
        AppLanguage.ENGLISH -> "Password reset instructions have been sent to your email."
    }
    
    fun backToSignIn(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်ဝင်ရန် စာမျက်နှာသို့ ပြန်သွားမည်"
        AppLanguage.ENGLISH -> "Back to Sign In"
    }
    
    fun noAccountPrompt(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့် မရှိသေးပါသလား။"
        AppLanguage.ENGLISH -> "Don't have an account?"
    }
    
    fun alreadyHaveAccountPrompt(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်ရှိပြီးသားလား။"
        AppLanguage.ENGLISH -> "Already have an account?"
    }
    
    fun registerPrompt(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်ဖွင့်မည်"
        AppLanguage.ENGLISH -> "Register"
    }
    
    fun verifyEmailTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အီးမေးလ် အတည်ပြုရန် လိုအပ်ပါသည်"
        AppLanguage.ENGLISH -> "Email Verification Required"
    }
    
    fun verifyEmailMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သင့်အကောင့်လုံခြုံရေးနှင့် အခမဲ့စမ်းသပ်ခွင့် (၉) ကြိမ် အသုံးပြုနိုင်ရန် သင့်အီးမေးလ်သို့ ပေးပို့ထားသော အတည်ပြုလင့်ခ်ကို နှိပ်ပေးပါ။"
        // The number of free trial calculations is written into both branches. The same count
        // appears in initialTrialGrantNotice, subscriptionRequiredDesc and the default total of
        // trialBadge, so all four must change together.
        AppLanguage.ENGLISH -> "To activate your account and access your 9 free trial calculations, please verify your email via the confirmation link sent to you."
    }
    
    fun resendVerificationEmail(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အတည်ပြုအီးမေးလ် ထပ်မံပို့ရန်"
        AppLanguage.ENGLISH -> "Resend Verification Email"
    }
    
    fun checkVerificationStatus(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အတည်ပြုပြီးပါပြီ (စစ်ဆေးမည်)"
        AppLanguage.ENGLISH -> "I Have Verified (Check Now)"
    }
    
    fun verificationEmailSentAlert(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အတည်ပြုအီးမေးလ် အသစ် ပေးပို့ပြီးပါပြီ။"
        AppLanguage.ENGLISH -> "A new verification email has been sent."
    }
    
    fun stillNotVerifiedAlert(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အီးမေးလ် အတည်မပြုရသေးပါ။ သင့် Inbox သို့မဟုတ် Spam folder တွင် စစ်ဆေးပါ။"
        AppLanguage.ENGLISH -> "Email is not verified yet. Please check your Inbox or Spam folder."
    }
    
    // === TRIAL QUOTA BADGES ===
    fun toBurmeseDigits(number: Int): String {
        // Holds the ten Burmese digit characters in order, so the entry at index n stands for the
        // ASCII digit n.
        val burmeseDigits = charArrayOf('၀', '၁', '၂', '၃', '၄', '၅', '၆', '၇', '၈', '၉')
        // Each character of the number's decimal text is checked on its own. A digit maps to
        // burmeseDigits at its offset from '0', and anything else is kept. For example, 12 becomes
        // the entries at indexes 1 and 2, and -3 keeps its '-' and converts only the 3.
        return number.toString().map { char ->
            if (char in '0'..'9') burmeseDigits[char - '0'] else char
        }.joinToString("")
    }

    /**
     * lang is not read: the badge is built only from remaining and total, in English in both
     * languages. total defaults to 9, so trialBadge(lang, 4) gives Free Trial - 4/9. A caller that
     * shows a different quota must pass it explicitly.
     */
    fun trialBadge(lang: AppLanguage, remaining: Int, total: Int = 9): String {
        return "Free Trial - $remaining/$total"
    }
    
    /**
     * Returns one fixed English text whatever language is passed.
     */
    fun activeSubscriberBadge(lang: AppLanguage): String {
        return "VIP - Unlimited"
    }

    fun activeSubscriptionPlan(planMonths: Int?, lang: AppLanguage = AppLanguage.ENGLISH): String {
        // Selects by plan length and language with if/else, so it needs no branch per language
        // value. 3, 6 and 12 get their own text. null or any other length, such as 1 or 24, falls
        // to the generic active-subscription text. lang defaults to ENGLISH when omitted.
        return when (planMonths) {
            3 -> if (lang == AppLanguage.BURMESE) "၃ လ" else "3 Months"
            6 -> if (lang == AppLanguage.BURMESE) "၆ လ" else "6 Months"
            12 -> if (lang == AppLanguage.BURMESE) "၁၂ လ" else "12 Months"
            else -> if (lang == AppLanguage.BURMESE) "တရားဝင် လိုင်စင်" else "Active Subscription"
        }
    }
    
    fun trialExhaustedBadge(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "စမ်းသပ်ခွင့် ကုန်ဆုံးပါပြီ"
            AppLanguage.ENGLISH -> "Trial Exhausted"
        }
    }

    // Localized text lookups for the subscription, payment and account screens,
    // each chosen by the given app language.

    fun remainingCalculationsCount(lang: AppLanguage, count: Int): String = when (lang) {
        // Only the Burmese branch converts count through toBurmeseDigits; the English branch
        // prints the Int as is. For example, count 3 gives "3 free calculations remaining" in
        // English and the same sentence with a Burmese digit in Burmese.
        AppLanguage.BURMESE -> "အခမဲ့တွက်ချက်ခွင့် ${toBurmeseDigits(count)} ကြိမ်ကျန်ပါသည်"
        AppLanguage.ENGLISH -> "$count free calculations remaining"
    }

    fun initialTrialGrantNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်အသစ်တိုင်းအတွက် အခမဲ့စမ်းသပ်ခွင့် ၉ ကြိမ် ရရှိပါသည်"
        AppLanguage.ENGLISH -> "Each eligible verified account receives 9 free calculations"
    }

    fun subscriptionRequiredTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စမ်းသပ်ခွင့် ကုန်ဆုံးပါပြီ — လိုင်စင် ဝယ်ယူရန်"
        AppLanguage.ENGLISH -> "Free Trial Ended — Subscription Required"
    }

    fun subscriptionRequiredDesc(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သင်၏ အခမဲ့စမ်းသပ်ခွင့် (၉) ကြိမ် ပြည့်သွားပါပြီ။ ဆက်လက်တွက်ချက်လိုပါက အောက်ပါ လိုင်စင်အစီအစဉ်များထဲမှ တစ်ခုကို ရွေးချယ်နိုင်ပါသည်။"
        AppLanguage.ENGLISH -> "You have completed your 9 free trial calculations. To continue performing calculations, please subscribe to one of our commercial plans."
    }

    fun plan3Months(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၃ လ အစီအစဉ်"
        AppLanguage.ENGLISH -> "3 Months Plan"
    }

    /**
     * The three price texts are literals in both scripts. Against the 3-month rate of 5,000 per
     * month, 6 months would be 30,000, so 27,000 is 10% lower. 12 months would be 60,000, so
     * 45,000 is 25% lower. This matches save10PercentText and save25PercentText.
     */
    fun plan3MonthsPrice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၁၅,၀၀၀ ကျပ်"
        AppLanguage.ENGLISH -> "15,000 MMK"
    }

    fun plan6Months(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၆ လ အစီအစဉ်"
        AppLanguage.ENGLISH -> "6 Months Plan"
    }

    fun plan6MonthsPrice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၂၇,၀၀၀ ကျပ်"
        AppLanguage.ENGLISH -> "27,000 MMK"
    }

    fun plan12Months(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၁ နှစ် အစီအစဉ်"
        AppLanguage.ENGLISH -> "12 Months Plan"
    }

    fun plan12MonthsPrice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၄၅,၀၀၀ ကျပ်"
        AppLanguage.ENGLISH -> "45,000 MMK"
    }

    fun howToSubscribeNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လိုင်စင်ဝယ်ယူလိုပါက Acme Software စီမံခန့်ခွဲသူထံသို့ တိုက်ရိုက်ဆက်သွယ်၍ ငွေလွှဲပြေစာ ပေးပို့ပြီး လိုင်စင်အတည်ပြုချက် ရယူနိုင်ပါသည်။"
        AppLanguage.ENGLISH -> "To purchase a subscription, please contact Acme Software customer support to submit your payment transfer slip and activate your license."
    }

    fun contactSupportToSubscribe(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လိုင်စင်ရယူရန် ဆက်သွယ်ပါ"
        AppLanguage.ENGLISH -> "Contact Support to Subscribe"
    }

    fun closeButton(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပိတ်မည်"
        AppLanguage.ENGLISH -> "Close"
    }

    fun signOutAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်ထွက်ရန်"
        AppLanguage.ENGLISH -> "Sign Out"
    }

    fun confirmSignOutTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်ထွက်ရန် အတည်ပြုပါ"
        AppLanguage.ENGLISH -> "Sign Out?"
    }

    fun confirmSignOutMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လက်ရှိအကောင့်မှ ထွက်မည်လား။ နောက်တစ်ကြိမ် အသုံးပြုရန် ပြန်လည်ဝင်ရောက်ရမည်။"
        AppLanguage.ENGLISH -> "Are you sure you want to sign out of your account?"
    }

    fun accountStatus(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်အခြေအနေ"
        AppLanguage.ENGLISH -> "Account Status"
    }

    /**
     * The check mark and warning symbol are inside the strings, and both languages use the same
     * symbols.
     */
    fun emailVerifiedStatus(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အတည်ပြုပြီး ✓"
        AppLanguage.ENGLISH -> "Verified ✓"
    }

    fun emailUnverifiedStatus(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အတည်မပြုရသေးပါ ⚠️"
        AppLanguage.ENGLISH -> "Not Verified ⚠️"
    }

    fun calculationsUsedLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသုံးပြုပြီး တွက်ချက်မှုများ"
        AppLanguage.ENGLISH -> "Calculations Used"
    }

    fun subscriptionTierLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လိုင်စင်အဆင့်"
        AppLanguage.ENGLISH -> "Subscription Tier"
    }

    fun paymentInstructionsTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေပေးချေရန် လမ်းညွှန်ချက်"
        AppLanguage.ENGLISH -> "Payment Instructions"
    }

    fun selectWalletPrompt(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲမည့် မိုဘိုင်းပိုက်ဆံအိတ် ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Select Mobile Wallet Channel"
    }

    /**
     * recipientAccountHolder and recipientNameLabel return the same English text as separate
     * functions, and their Burmese texts differ only in spacing.
     */
    fun recipientAccountHolder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လက်ခံသူ အမည်"
        AppLanguage.ENGLISH -> "Recipient Name"
    }

    fun recipientPhoneLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လက်ခံသူ ဖုန်းနံပါတ်"
        AppLanguage.ENGLISH -> "Recipient Phone"
    }

    fun copyPhoneNumber(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဖုန်းနံပါတ် ကူးယူရန်"
        AppLanguage.ENGLISH -> "Copy Phone Number"
    }

    fun copyAmount(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျသင့်ငွေ ကူးယူရန်"
        AppLanguage.ENGLISH -> "Copy Amount"
    }

    fun copiedPhoneToast(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဖုန်းနံပါတ် ကူးယူပြီးပါပြီ"
        AppLanguage.ENGLISH -> "Phone number copied to clipboard"
    }

    fun copiedAmountToast(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျသင့်ငွေ ကူးယူပြီးပါပြီ"
        AppLanguage.ENGLISH -> "Amount copied to clipboard"
    }

    fun manualPaymentNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အထက်ပါ အချက်အလက်များအတိုင်း မိမိ၏ မိုဘိုင်းပိုက်ဆံအိတ် အက်ပ်တွင် သီးခြားငွေလွှဲပေးပြီးပါက ငွေလွှဲအထောက်အထား ပေးပို့ပေးပါ။"
        AppLanguage.ENGLISH -> "Open your mobile wallet app independently and transfer the exact amount above. Then submit your transfer evidence below."
    }

    fun transactionLast4Label(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲအမှတ် နောက်ဆုံးဂဏန်း ၄ လုံး"
        // The text and its placeholder both expect exactly four digits. This lookup does not check
        // that the input has four digits.
        AppLanguage.ENGLISH -> "Last 4 Digits of Transaction ID"
    }

    fun transactionLast4Placeholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဥပမာ - 1234 (ဂဏန်း ၄ လုံး)"
        AppLanguage.ENGLISH -> "e.g. 1234 (4 digits)"
    }

    fun uploadReceiptLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲပြေစာ ဓာတ်ပုံတင်ရန်"
        AppLanguage.ENGLISH -> "Upload Receipt Screenshot"
    }

    fun tapToUploadReceipt(lang: AppLanguage): String = when (lang) {
        // The accepted image formats are written into the text of both branches, so they must be
        // updated together with whatever picker or check limits the file type.
        AppLanguage.BURMESE -> "ငွေလွှဲပြေစာ ရွေးချယ်ရန် နှိပ်ပါ (JPG, PNG)"
        AppLanguage.ENGLISH -> "Tap to Select Receipt (JPG, PNG)"
    }


    // Localized string lookups that return the text for a given AppLanguage.

    fun receiptAttached(lang: AppLanguage): String = when (lang) {
        // The check mark is part of the string, as in emailVerifiedStatus.
        AppLanguage.BURMESE -> "ပြေစာ ဓာတ်ပုံ ရွေးချယ်ပြီးပါပြီ ✓"
        AppLanguage.ENGLISH -> "Receipt Screenshot Attached ✓"
    }

    fun changeOrRemoveImage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဓာတ်ပုံ ပြန်လည်ရွေးရန်"
        AppLanguage.ENGLISH -> "Change Image"
    }

    fun submitPaymentEvidence(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲအထောက်အထား ပေးပို့မည်"
        AppLanguage.ENGLISH -> "Submit Payment Request"
    }

    fun pendingReviewTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စစ်ဆေးဆဲ (Pending)"
        AppLanguage.ENGLISH -> "Pending Verification"
    }

    fun pendingReviewMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သင်၏ ငွေလွှဲမှတ်တမ်းကို လက်ခံရရှိပြီး စီမံခန့်ခွဲသူမှ စစ်ဆေးနေပါပြီ။ ငွေလွှဲလက်ခံရရှိမှု အတည်ပြုပြီးပါက လိုင်စင် အသက်ဝင်ပါမည်။"
        AppLanguage.ENGLISH -> "Your payment request has been received and is under review. We will notify you once verified by an administrator."
    }

    /**
     * viewPaymentStatusAction and paymentStatusTitle return the same English text but different
     * Burmese texts. The action has a longer Burmese wording than the screen title.
     */
    fun viewPaymentStatusAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေပေးချေမှုအခြေအနေ ကြည့်ရန်"
        AppLanguage.ENGLISH -> "Payment Status"
    }

    fun paymentStatusTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေပေးချေမှု အခြေအနေ"
        AppLanguage.ENGLISH -> "Payment Status"
    }

    fun paymentStatusApproved(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အတည်ပြုပြီး (Approved)"
        AppLanguage.ENGLISH -> "Approved - Active"
    }

    fun paymentStatusRejected(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငြင်းပယ်ထားပါသည် (Rejected)"
        AppLanguage.ENGLISH -> "Payment Rejected"
    }

    fun rejectionReasonLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငြင်းပယ်ရသည့် အကြောင်းရင်း"
        AppLanguage.ENGLISH -> "Rejection Reason"
    }

    fun rejectionNextSteps(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲအထောက်အထား သို့မဟုတ် နောက်ဆုံး ၄ လုံး အချက်အလက်များ မကိုက်ညီပါ။ ကျေးဇူးပြု၍ ပြေစာနှင့် ဂဏန်းများကို သေချာစွာ စစ်ဆေးပြီး အသစ်တစ်ကြိမ် ပြန်လည်ပေးပို့ပါ သို့မဟုတ် အကူအညီရယူရန် ဆက်သွယ်ပါ။"
        // Shown alongside rejectionReasonLabel. The caller supplies the actual reason; this text
        // only gives the next steps.
        AppLanguage.ENGLISH -> "Transaction details or receipt could not be verified. Please verify your receipt and last 4 digits, then submit a new payment proof, or contact support."
    }

    fun submitNewPaymentAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသစ် ပြန်လည်ပေးပို့မည်"
        AppLanguage.ENGLISH -> "Submit New Payment"
    }

    fun noPreviousPayments(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယခင် ပေးပို့ထားသော ငွေလွှဲမှတ်တမ်း မရှိသေးပါ"
        AppLanguage.ENGLISH -> "No previous payment requests found."
    }

    fun exitDialogTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အက်ပ်မှ ထွက်ရန် သေချာပါသလား?"
        // The English title repeats the app name as a literal, and the Burmese message does too,
        // so both need editing with APP_NAME.
        AppLanguage.ENGLISH -> "Exit Origin Trip Calculator?"
    }

    fun exitDialogMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Origin Trip Calculator အက်ပ်မှ ထွက်ခွာလိုပါသလား?"
        AppLanguage.ENGLISH -> "Are you sure you want to exit the application?"
    }

    fun exitDialogConfirm(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ထွက်မည်"
        AppLanguage.ENGLISH -> "Exit App"
    }

    fun exitDialogCancel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မထွက်ပါ"
        AppLanguage.ENGLISH -> "Cancel"
    }

    // ── Customization Options Strings ──────────────────────────────────────

    fun editDisplayNameTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အမည် ပြင်ဆင်ရန်"
        AppLanguage.ENGLISH -> "Edit Display Name"
    }

    fun displayNameLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသုံးပြုသူ အမည်"
        AppLanguage.ENGLISH -> "Display Name"
    }

    fun saveAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သိမ်းဆည်းမည်"
        AppLanguage.ENGLISH -> "Save"
    }

    fun profilePhotoOptionsTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပရိုဖိုင် ဓာတ်ပုံ"
        AppLanguage.ENGLISH -> "Profile Photo"
    }

    fun changePhotoAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဓာတ်ပုံ အသစ်ရွေးချယ်မည်"
        AppLanguage.ENGLISH -> "Choose New Photo"
    }

    fun removePhotoAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဓာတ်ပုံ ဖျက်မည်"
        AppLanguage.ENGLISH -> "Remove Photo"
    }

    // ── Payment Screen Strings ─────────────────────────────────────────────

    fun paymentSelectMethodTitle(lang: AppLanguage): String = when (lang) {
        // paymentSelectMethodTitle and paymentSelectMethodInstruction share the English text
        // Select Payment Method, while their Burmese texts differ.
        AppLanguage.BURMESE -> "ငွေပေးချေမည့် နည်းလမ်းရွေးချယ်"
        AppLanguage.ENGLISH -> "Select Payment Method"
    }

    fun paymentChannelHeaderPrompt(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲချန်နယ် ရွေးချယ်ပါ"
        AppLanguage.ENGLISH -> "Select Payment Channel"
    }

    fun recipientNameLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လက်ခံသူအမည်"
        AppLanguage.ENGLISH -> "Recipient Name"
    }

    fun recipientPhoneLabelCompact(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လက်ခံသူဖုန်းနံပါတ်"
        AppLanguage.ENGLISH -> "Recipient Phone Number"
    }

    fun transferAmountLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လွှဲရမည့်ပမာဏ"
        AppLanguage.ENGLISH -> "Transfer Amount"
    }

    fun submitPaymentProofAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲပြီး ပြေစာတင်ရန်"
        AppLanguage.ENGLISH -> "Submit Payment Proof"
    }

    fun submitPaymentHeaderTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲပြေစာ တင်ရန်"
        AppLanguage.ENGLISH -> "Submit Payment"
    }

    /**
     * Returns a fixed two-letter code per language for compact toggles. It is the only lookup here
     * whose output is a code rather than a sentence or label.
     */
    fun compactLanguageBadge(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "MM"
        AppLanguage.ENGLISH -> "EN"
    }

    // Payment Summary Strings
    fun paymentSummarySelectionTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ရွေးချယ်မှု"
        AppLanguage.ENGLISH -> "Selection"
    }

    fun paymentSummaryPlan(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အစီအစဉ်"
        AppLanguage.ENGLISH -> "Plan"
    }

    fun paymentSummaryAmount(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျသင့်ငွေ"
        AppLanguage.ENGLISH -> "Amount"
    }

    fun paymentSummaryWallet(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲချန်နယ်"
        AppLanguage.ENGLISH -> "Payment Channel"
    }

    // Discounts
    fun save10PercentText(lang: AppLanguage): String = when (lang) {
        // The percentage is written in ASCII digits in both branches, and nothing here ties it to
        // a particular plan price.
        AppLanguage.BURMESE -> "10% သက်သာ"
        AppLanguage.ENGLISH -> "Save 10%"
    }

    fun save25PercentText(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "25% သက်သာ"
        AppLanguage.ENGLISH -> "Save 25%"
    }

    fun backAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "နောက်သို့"
        AppLanguage.ENGLISH -> "Back"
    }

    fun officialWebsiteLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဝက်ဘ်ဆိုဒ်သို့ ဝင်ရန်"
        AppLanguage.ENGLISH -> "Official Website"
    }

    fun openWebsiteAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဝင်ရန်"
        AppLanguage.ENGLISH -> "Visit"
    }

    // Localized text lookups for Viber, Facebook, Messenger, sharing, updates, the home menu,
    // marketplace notices, payments and license labels. Each lookup picks the string
    // for the given language.
    fun viberJoinAction(lang: AppLanguage): String = when (lang) {
        // viberJoinAction and openWebsiteAction return the same Burmese literal with different
        // English texts. facebookPageVisitAction and openWebsiteAction share the English Visit.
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

    fun shareAppTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မျှဝေရန်"
        AppLanguage.ENGLISH -> "Share App"
    }

    fun shareAppLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အက်ပ်ကို မျှဝေရန်"
        AppLanguage.ENGLISH -> "Share App"
    }

    /**
     * Says the download link is added only at public release, so it is the text for when no
     * download URL is shown.
     */
    fun shareAppPreReleaseNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တရားဝင် Download Link ကို အများပြည်သူသုံး APK ထွက်ရှိချိန်တွင် ထည့်သွင်းပေးပါမည်။"
        AppLanguage.ENGLISH -> "Official APK download link will be available upon public release."
    }

    /**
     * downloadUrl is appended verbatim after a line break at the end of both messages. An empty
     * string leaves the heading line with nothing under it.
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
     * version is inserted after a literal v in both branches, so the caller should pass the bare
     * number; a string that already starts with v would show the letter twice.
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
     * Same v-prefix rule as updateAvailableMessage. Unlike that message, no laterAction
     * counterpart is implied by the text, which says the update is needed to continue.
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

    /**
     * homeMenuVehicleMarketplace and homeMenuFreightMarketplace name menu entries whose notices
     * below say the features are coming soon. postVehicleForSale, findVehicles, findFreight and
     * requestTruck are the labels inside them.
     */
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

    fun comingSoonTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "မကြာမီ လာမည် (Coming Soon)"
        AppLanguage.ENGLISH -> "Coming Soon"
    }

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

    fun pendingPaymentAlreadyExistsError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စစ်ဆေးဆဲ ငွေလွှဲတောင်းဆိုမှု တစ်ခု ရှိနေပြီးသားဖြစ်ပါသည်။ ထပ်မံပေးပို့၍ မရသေးပါ။"
        // The English text rules out a second submission while one is pending. It is the message
        // for that state, and pendingPaymentConnectivityError is the message for when the pending
        // state cannot be checked.
        AppLanguage.ENGLISH -> "You already have a pending payment request awaiting review. Duplicate submissions are not allowed."
    }

    fun pendingPaymentConnectivityError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲအခြေအနေ စစ်ဆေးရန် အင်တာနက်ချိတ်ဆက်မှု လိုအပ်ပါသည်။ ချိတ်ဆက်ပြီး ထပ်မံကြိုးစားပါ။"
        AppLanguage.ENGLISH -> "Internet connection is required to verify payment status before submitting. Please connect and try again."
    }

    /**
     * licenseExpiryLabel and licenseRemainingLabel are captions only. The date and day count shown
     * next to them come from the caller.
     */
    fun licenseExpiryLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သက်တမ်းကုန်ရက်"
        AppLanguage.ENGLISH -> "Expiry"
    }

    fun licenseRemainingLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျန်ရက်"
        AppLanguage.ENGLISH -> "Remaining"
    }

    fun calculationNotCountedError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဤတွက်ချက်မှုကို မှတ်တမ်းတင်၍ မရပါ။ အင်တာနက်ချိတ်ဆက်မှုကို စစ်ဆေးပြီး ထပ်မံကြိုးစားပါ။"
        // The English text says the calculation could not be recorded and asks for a connection
        // check. It is the message for a failed count of a calculation, separate from the payment
        // connectivity message above.
        AppLanguage.ENGLISH -> "This calculation could not be recorded. Check your connection and try again."
    }
}
