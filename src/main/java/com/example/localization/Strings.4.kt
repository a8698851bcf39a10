package com.example.localization

// Localized UI texts, each chosen by the given AppLanguage.
object Strings {

    // --- Validation Errors ---
    fun invalidDaysError(lang: AppLanguage): String {
        // Each function uses `when` as an expression over AppLanguage with no else branch, so it
        // must cover every value. Adding a language stops every function in this object from
        // compiling until it gets its own branch.
        return when (lang) {
            AppLanguage.BURMESE -> "ခရီးစဉ်ကြာချိန်ကို အနည်းဆုံး ၁ ရက် (အပေါင်းကိန်းပြည့်) ထည့်သွင်းပေးပါ။"
            // The wording says whole numbers of 1 or more, so the message covers zero, negative
            // and fractional day counts alike.
            AppLanguage.ENGLISH -> "Trip duration must be at least 1 day (positive whole number)."
        }
    }

    fun invalidRateOrWeightError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "ကုန်တင်ခနှုန်းထားနှင့် အလေးချိန်ကို ၀ ထက်ကြီးသော တန်ဖိုးများ ထည့်သွင်းပေးပါ။"
            // The text states a strict bound: a rate or weight of exactly 0 is described as
            // invalid, not as the lowest allowed value.
            AppLanguage.ENGLISH -> "Freight rate and weight must both be greater than 0."
        }
    }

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

    fun reductionExceedsMaxError(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "အများဆုံးပမာဏထက် ပိုလျှော့၍မရပါ"
            AppLanguage.ENGLISH -> "Reduction exceeds maximum"
        }
    }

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
            // Both languages write the 100 kg bound into the message text itself, so this text has
            // to be edited by hand whenever the bound it describes changes.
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
        // This returns the App Version label instead of its own text, so changing that label also
        // changes this menu item in both languages.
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
        // Both branches return the same untranslated text. Editing only one would make the header
        // differ by language.
        return when (lang) {
            AppLanguage.BURMESE -> "Developer: Example Apps Inc."
            AppLanguage.ENGLISH -> "Developer: Example Apps Inc."
        }
    }

    fun aboutAppDescription(lang: AppLanguage): String {
        return when (lang) {
            // The "\n\n" sequences split the text into two paragraphs in each language. Keep the
            // breaks matched so both versions lay out the same way.
            AppLanguage.BURMESE -> "Example Trip Calculator သည် ကုန်တင်ယာဉ်များ၏ ခရီးစဉ်အလိုက် ခန့်မှန်းကုန်ကျစရိတ်၊ ကုန်တင်ခရငွေနှင့် အသားတင်အရှုံးအမြတ်တို့ကို လွယ်ကူလျင်မြန်စွာ တွက်ချက်နိုင်ရန် ဖန်တီးထားသော Android Application ဖြစ်ပါသည်။\n\nလမ်းခရီးအကွာအဝေး၊ ယာဉ်အင်ဂျင်စွမ်းအား၊ ခန့်မှန်းဆီစားနှုန်း၊ စက်သုံးဆီဈေးနှုန်း၊ ကုန်တင်ခနှင့် ခရီးစဉ်အသုံးစရိတ်များအပေါ် အခြေခံ၍ တွက်ချက်ပေးပါသည်။"
            AppLanguage.ENGLISH -> "Example Trip Calculator is an Android application designed for heavy-truck operators to quickly and easily calculate estimated trip expenses, freight revenue, and net profit or loss per journey.\n\nIt calculates estimates based on road distance, engine horsepower, fuel efficiency, diesel fuel pricing, freight revenue, and trip expenses."
        }
    }

    // --- Disclaimer Content ---

    fun disclaimerFullText(lang: AppLanguage): String {
        return when (lang) {
            // Both versions hold three paragraphs separated by "\n\n": the estimate notice, the
            // causes of variation, and the user's own judgement.
            AppLanguage.BURMESE -> "ဤ Application မှ ဖော်ပြသော ခရီးအကွာအဝေး၊ ဆီစားနှုန်း၊ ကုန်ကျစရိတ်နှင့် အရှုံးအမြတ်ရလဒ်များသည် ခန့်မှန်းတွက်ချက်ထားသော အချက်အလက်များသာ ဖြစ်ပါသည်။\n\nလက်တွေ့ကုန်ကျစရိတ်များသည် လမ်းအခြေအနေ၊ ယာဉ်အခြေအနေ၊ ကုန်တင်ဝန်၊ စက်သုံးဆီဈေးနှုန်းနှင့် အခြားအကြောင်းအချက်များအပေါ် မူတည်၍ ကွာခြားနိုင်ပါသည်။\n\nအသုံးပြုသူသည် မိမိ၏ လက်တွေ့လုပ်ငန်းအခြေအနေများနှင့် ချိန်ညှိ၍ ဆုံးဖြတ်အသုံးပြုရန် ဖြစ်ပါသည်။"
            AppLanguage.ENGLISH -> "The trip distance, fuel consumption rate, expenses, and net profit/loss results displayed by this Application are estimated calculations only.\n\nActual operating costs may vary depending on road conditions, vehicle condition, cargo load weight, fluctuating fuel prices, and other external factors.\n\nUsers should evaluate and adjust calculations according to their actual business operations and practical circumstances."
        }
    }

    // --- Contact Content ---

    fun directContactSection(lang: AppLanguage): String {
        return when (lang) {
            AppLanguage.BURMESE -> "တိုက်ရိုက် ဆက်သွယ်ရန်"
            // Only the English section headers carry a lettered "SECTION" prefix. The Burmese
            // headers are plain titles.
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
}
