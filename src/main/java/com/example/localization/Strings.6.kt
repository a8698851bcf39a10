package com.example.localization

// Localized text lookups for the subscription, payment and account screens,
// each chosen by the given app language.
class Strings {

    /**
     * Every function uses a when expression with no else branch, so adding a value to AppLanguage
     * stops compilation until each lookup handles it.
     */
    fun remainingCalculationsCount(lang: AppLanguage, count: Int): String = when (lang) {
        // English prints count as is, while Burmese passes it through toBurmeseDigits. Both
        // branches receive the same count, so zero or negative values reach the screen unchanged.
        AppLanguage.BURMESE -> "အခမဲ့တွက်ချက်ခွင့် ${toBurmeseDigits(count)} ကြိမ်ကျန်ပါသည်"
        AppLanguage.ENGLISH -> "$count free calculations remaining"
    }

    /**
     * The trial size 9 is written literally in both languages here and in
     * subscriptionRequiredDesc. Changing the trial size means editing all four strings by hand.
     */
    fun initialTrialGrantNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အကောင့်အသစ်တိုင်းအတွက် အခမဲ့စမ်းသပ်ခွင့် ၉ ကြိမ် ရရှိပါသည်"
        AppLanguage.ENGLISH -> "Each eligible verified account receives 9 free calculations"
    }

    fun subscriptionRequiredTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "စမ်းသပ်ခွင့် ကုန်ဆုံးပါပြီ — လိုင်စင် ဝယ်ယူရန်"
        AppLanguage.ENGLISH -> "Free Trial Ended — Subscription Required"
    }

    /**
     * This text must keep the same trial count as initialTrialGrantNotice.
     */
    fun subscriptionRequiredDesc(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သင်၏ အခမဲ့စမ်းသပ်ခွင့် (၉) ကြိမ် ပြည့်သွားပါပြီ။ ဆက်လက်တွက်ချက်လိုပါက အောက်ပါ လိုင်စင်အစီအစဉ်များထဲမှ တစ်ခုကို ရွေးချယ်နိုင်ပါသည်။"
        AppLanguage.ENGLISH -> "You have completed your 9 free trial calculations. To continue performing calculations, please subscribe to one of our commercial plans."
    }

    fun plan3Months(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "၃ လ အစီအစဉ်"
        AppLanguage.ENGLISH -> "3 Months Plan"
    }

    /**
     * Prices are fixed display strings, not numbers, with English using comma grouping. Per month
     * they work out to 15,000 / 3 = 5,000, 27,000 / 6 = 4,500 and 45,000 / 12 = 3,750 MMK.
     * Changing one price means updating both languages and keeping that descending per-month
     * order.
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
     * The check mark and warning sign are part of the string in both languages, so callers should
     * not add their own.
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
        AppLanguage.ENGLISH -> "Last 4 Digits of Transaction ID"
    }

    /**
     * Both languages show the sample 1234 in Latin digits, unlike the Burmese plan labels.
     */
    fun transactionLast4Placeholder(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ဥပမာ - 1234 (ဂဏန်း ၄ လုံး)"
        AppLanguage.ENGLISH -> "e.g. 1234 (4 digits)"
    }

    fun uploadReceiptLabel(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲပြေစာ ဓာတ်ပုံတင်ရန်"
        AppLanguage.ENGLISH -> "Upload Receipt Screenshot"
    }

    /**
     * The JPG and PNG formats are named only in this text, and nothing in this class limits which
     * files can be picked.
     */
    fun tapToUploadReceipt(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲပြေစာ ရွေးချယ်ရန် နှိပ်ပါ (JPG, PNG)"
        AppLanguage.ENGLISH -> "Tap to Select Receipt (JPG, PNG)"
    }

}
