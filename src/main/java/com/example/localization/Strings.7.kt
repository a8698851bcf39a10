package com.example.localization

// Localized string lookups that return the text for a given AppLanguage.
object Strings {

    /**
     * Each lookup is a when expression with no else branch, so it compiles only while every
     * AppLanguage value has a case. Adding a language breaks the build here until each function
     * gains its own branch.
     */
    fun receiptAttached(lang: AppLanguage): String = when (lang) {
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
        // The Burmese status texts keep the English status word in parentheses, so both languages
        // show the same keyword.
        AppLanguage.BURMESE -> "စစ်ဆေးဆဲ (Pending)"
        AppLanguage.ENGLISH -> "Pending Verification"
    }

    fun pendingReviewMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သင်၏ ငွေလွှဲမှတ်တမ်းကို လက်ခံရရှိပြီး စီမံခန့်ခွဲသူမှ စစ်ဆေးနေပါပြီ။ ငွေလွှဲလက်ခံရရှိမှု အတည်ပြုပြီးပါက လိုင်စင် အသက်ဝင်ပါမည်။"
        AppLanguage.ENGLISH -> "Your payment request has been received and is under review. We will notify you once verified by an administrator."
    }

    /**
     * The English text is the same as in paymentStatusTitle. The two stay separate because their
     * Burmese wording differs.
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

    /**
     * Both texts tell the user to check the last four digits. If the submission form stops asking
     * for those digits, this wording has to change in both languages.
     */
    fun rejectionNextSteps(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "ငွေလွှဲအထောက်အထား သို့မဟုတ် နောက်ဆုံး ၄ လုံး အချက်အလက်များ မကိုက်ညီပါ။ ကျေးဇူးပြု၍ ပြေစာနှင့် ဂဏန်းများကို သေချာစွာ စစ်ဆေးပြီး အသစ်တစ်ကြိမ် ပြန်လည်ပေးပို့ပါ သို့မဟုတ် အကူအညီရယူရန် ဆက်သွယ်ပါ။"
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

    /**
     * The English title and the Burmese message carry the app name, which sit in different
     * functions. A rename has to touch both.
     */
    fun exitDialogTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အက်ပ်မှ ထွက်ရန် သေချာပါသလား?"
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
     * The two-letter badge is a literal per language, not built from a locale. It has to be edited
     * here if the shown abbreviation should change.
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
        // The percentages here and in save25PercentText are literal text, not computed from any
        // price. A changed discount needs both languages updated by hand.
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
}
