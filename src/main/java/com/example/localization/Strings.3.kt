package com.example.localization

// Localized UI texts, each looked up by app language.
object Strings {
    /**
     * Each lookup is a when expression with no else branch, so it must cover every AppLanguage
     * value. Adding a language stops compilation until every function here gets a branch for it.
     */
    fun loadingExpense(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကုန်တင် / ကုန်ချ စရိတ်"
        AppLanguage.ENGLISH -> "Loading / Unloading Expense"
    }

    fun otherExpenses(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အခြား အထွေထွေ စရိတ်များ"
        AppLanguage.ENGLISH -> "Other Expenses"
    }

    fun optionalFieldHint(lang: AppLanguage): String = when (lang) {
        // This hint tells users that an empty field counts as 0 MMK. It stays true only while
        // blank input is read that way.
        AppLanguage.BURMESE -> "မထည့်ပါက ၀ ကျပ်ဟု မှတ်ယူမည်"
        AppLanguage.ENGLISH -> "Optional (defaults to 0 MMK)"
    }

    // Action Buttons
    fun calculateTripAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ခရီးစဉ်တွက်ချက်ရန်"
        AppLanguage.ENGLISH -> "Calculate Trip"
    }

    /**
     * Delegates instead of repeating the text, so this label always matches calculateTripAction in
     * both languages.
     */
    fun calculateTrip(lang: AppLanguage): String = calculateTripAction(lang)

    /**
     * Shares disclaimerNotice's text, so editing the notice changes this label as well.
     */
    fun calculationDisclaimer(lang: AppLanguage): String = disclaimerNotice(lang)

    fun editTrip(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ပြန်လည်ပြင်ဆင်"
        AppLanguage.ENGLISH -> "Edit"
    }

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

    /**
     * Kept separate from resetForm even though the English text is the same, so either one can be
     * reworded alone.
     */
    fun confirmAction(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသစ်ပြန်စမည်"
        AppLanguage.ENGLISH -> "Start Over"
    }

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

    fun netProfit(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသားတင် အမြတ်ငွေ"
        AppLanguage.ENGLISH -> "Net Profit"
    }

    fun netLoss(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အသားတင် အရှုံးငွေ"
        AppLanguage.ENGLISH -> "Net Loss"
    }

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

    /**
     * Returns the same text as totalOtherExpensesExcludingFuel, so the reconciliation row and that
     * label always read alike.
     */
    fun reconciliationOtherExpenses(lang: AppLanguage): String = totalOtherExpensesExcludingFuel(lang)

    /**
     * percent is inserted unchanged, with no range check. For example, 5 gives "Total Commission
     * (5%)", and only whole numbers can be shown.
     */
    fun reconciliationTotalCommission(lang: AppLanguage, percent: Int): String = when (lang) {
        AppLanguage.BURMESE -> "စုစုပေါင်း ကော်မရှင် ($percent%)"
        AppLanguage.ENGLISH -> "Total Commission ($percent%)"
    }

    fun disclaimerNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သတိပေးချက် - ဤတွက်ချက်မှုများသည် ခရီးစဉ်စရိတ် ခန့်မှန်းတွက်ချက်ရန်သာ ဖြစ်ပြီး၊ လက်တွေ့ဆီစားနှုန်းနှင့် လမ်း/တံတား ခံနိုင်ဝန် ကန့်သတ်ချက်များအတွက် တာဝန်မယူပါ။"
        AppLanguage.ENGLISH -> "Notice: Calculations are user estimates for expense budgeting and do not guarantee actual fuel consumption or truck-safe road/bridge load limits."
    }

    /**
     * The Burmese unit strings for km and MMK already include the Latin abbreviation in
     * parentheses. The English ones are the abbreviation alone.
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
     * Both branches spell out the required fields. If that set of fields changes, both texts must
     * be edited together.
     */
    fun requiredFieldsError(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ကျေးဇူးပြု၍ ကားတံဆိပ်၊ မြင်းကောင်ရေ၊ မြို့၊ ဆီဈေး၊ ကုန်မပါ ယာဉ်အလေးချိန်၊ ကုန်တင်ခနှုန်းထား နှင့် ခရီးစဉ်ကြာချိန်တို့ကို ဖြည့်စွက်ပေးပါ။"
        AppLanguage.ENGLISH -> "Please fill all required fields: Truck, HP, Start City, End City, Fuel Price, Empty Vehicle Weight, Freight Rate, and Trip Duration."
    }

}
