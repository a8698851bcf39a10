package com.example.localization

/**
 * Each function uses `when` as an expression with no else branch, so it must cover every
 * AppLanguage value. Adding a language means adding a branch to every function here.
 */
class Strings {

    // CALCULATOR NUMERIC INPUT HELPERS
    fun tonsToReducePlaceholder(lang: AppLanguage): String = when (lang) {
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
     * The 100 kg limit exists here only as text in both languages. It is not taken from a shared
     * constant, so any other copy of the limit must be kept in step by hand.
     */
    fun customBagWeightMaxHint(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အများဆုံး 100 kg"
        AppLanguage.ENGLISH -> "Maximum 100 kg"
    }
    
    /**
     * This takes no language and returns the same English text for every language, unlike the
     * other labels.
     */
    fun maxBagsCompactLabel(): String = "Max Bags"
    
    fun bagsToReduceLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လျှော့တင်မည့် အိတ်ရေ"
        AppLanguage.ENGLISH -> "Bags to Reduce"
    }
    
    fun calcRatePerBagLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "တစ်အိတ်ဈေးနှုန်း (MMK)"
        AppLanguage.ENGLISH -> "Freight Rate per Bag (MMK)"
    }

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
     * The rate placeholders are the same in both languages. The examples differ by unit: 100000
     * per ton, 100 per viss and 1800 per bag.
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
    
    fun resultFreightRevenue(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင်ခဝင်ငွေ"
        AppLanguage.ENGLISH -> "Freight Revenue"
    }

    // COMMISSION SUMMARY LABELS
    fun commissionRateSelector(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကော်မရှင်နှုန်း"
        AppLanguage.ENGLISH -> "Total Commission Rate"
    }

    fun driverCommissionLabel(lang: AppLanguage): String = when (lang) {
        // This fixed label writes its rate in Burmese numerals, while the WithRate variant shows
        // whatever digits the caller passes.
        AppLanguage.BURMESE -> "ယာဉ်မောင်း ကော်မရှင် (၅%)"
        AppLanguage.ENGLISH -> "Driver Commission (5%)"
    }

    /**
     * rateStr is inserted as given, directly before the percent sign, so it should carry no "%" of
     * its own. For example, "5" gives "Driver Commission (5%)". The Burmese text shows rateStr's
     * digits exactly as passed.
     */
    fun driverCommissionLabelWithRate(lang: AppLanguage, rateStr: String): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်မောင်း ကော်မရှင် ($rateStr%)"
        AppLanguage.ENGLISH -> "Driver Commission ($rateStr%)"
    }

    fun helperCommissionLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်နောက်လိုက် ကော်မရှင် (၃%)"
        AppLanguage.ENGLISH -> "Helper Commission (3%)"
    }

    fun helperCommissionLabelWithRate(lang: AppLanguage, rateStr: String): String = when (lang) {
        AppLanguage.BURMESE -> "ယာဉ်နောက်လိုက် ကော်မရှင် ($rateStr%)"
        AppLanguage.ENGLISH -> "Helper Commission ($rateStr%)"
    }

    /**
     * The fixed 8% combined figure is the sum of the fixed 5% driver and 3% helper rates above. If
     * either of those changes, this text must change too, in both languages.
     */
    fun totalCommissionsLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကော်မရှင် (၈% စာရင်းချုပ်)"
        AppLanguage.ENGLISH -> "Total Commissions (8% Combined)"
    }

    /**
     * percent is an Int, so a fractional rate cannot be shown. For example, 8 gives "Total
     * Commission (8%)".
     */
    fun totalCommissionPayable(lang: AppLanguage, percent: Int): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကော်မရှင် ($percent%)"
        AppLanguage.ENGLISH -> "Total Commission ($percent%)"
    }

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

    fun totalCommissionsSummaryNote(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စာရင်းချုပ်ပြသရုံသာဖြစ်ပြီး အသုံးစရိတ်ထဲတွင် ထပ်မံမထည့်ပါ"
        AppLanguage.ENGLISH -> "Summary only — individual commissions already accounted for"
    }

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

    fun totalMealsExpense(lang: AppLanguage): String = when (lang) {
        // The label spells out how the total is formed. For example, 3 days at a daily allowance
        // of 10000 gives 30000.
        AppLanguage.BURMESE -> "စုစုပေါင်း စားစရိတ် (ရက် x နေ့စဉ်စရိတ်)"
        AppLanguage.ENGLISH -> "Total Meals Expense (Days x Daily Allowance)"
    }

    fun tollFees(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "လမ်းကြေး / တိုးဂိတ်များ"
        AppLanguage.ENGLISH -> "Road Tolls"
    }
}
