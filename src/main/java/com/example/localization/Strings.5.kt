package com.example.localization

/**
 * Each function switches on AppLanguage with no else branch, so a new language fails to compile
 * until every function covers it. activeSubscriptionPlan is the exception: it gives English text
 * for any language other than Burmese.
 */
object Strings {
    
    fun emailCopied(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "အီးမေးလ်လိပ်စာ ကူးယူပြီးပါပြီ"
        AppLanguage.ENGLISH -> "Email address copied to clipboard"
    }
    
    fun officialChannelsNotice(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "Origin Myanmar တရားဝင် ကြေညာချက်များနှင့် Origin Cargo Platform စတင်မိတ်ဆက်မည့် အစီအစဉ်များအတွက် ဤတရားဝင်ချန်နယ်များကို မကြာမီ အသုံးပြုသွားမည် ဖြစ်ပါသည်။"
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
     * The 6 appears in both languages, so change them together.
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
    
    /**
     * The 9 in both texts matches the default total in trialBadge, so change all three together.
     */
    fun verifyEmailMessage(lang: AppLanguage): String = when (lang) {
        AppLanguage.BURMESE -> "သင့်အကောင့်လုံခြုံရေးနှင့် အခမဲ့စမ်းသပ်ခွင့် (၉) ကြိမ် အသုံးပြုနိုင်ရန် သင့်အီးမေးလ်သို့ ပေးပို့ထားသော အတည်ပြုလင့်ခ်ကို နှိပ်ပေးပါ။"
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
        // Index i holds the Myanmar digit for i, so the order must stay 0 through 9.
        val burmeseDigits = charArrayOf('၀', '၁', '၂', '၃', '၄', '၅', '၆', '၇', '၈', '၉')
        // Each ASCII digit is swapped by its offset from '0' and other characters pass through, so
        // -120 becomes "-၁၂၀". Negative values keep their minus sign.
        return number.toString().map { char ->
            if (char in '0'..'9') burmeseDigits[char - '0'] else char
        }.joinToString("")
    }

    /**
     * lang is not read, so both languages get this same English text. With the default total,
     * remaining 3 gives "Free Trial - 3/9". remaining is not clamped, so 12 gives "12/9".
     */
    fun trialBadge(lang: AppLanguage, remaining: Int, total: Int = 9): String {
        return "Free Trial - $remaining/$total"
    }
    
    /**
     * lang is not read, so every language gets this same text.
     */
    fun activeSubscriberBadge(lang: AppLanguage): String {
        return "VIP - Unlimited"
    }

    /**
     * lang defaults to English. Only 3, 6 and 12 get a month label. null and any other count fall
     * through to the generic subscription text.
     */
    fun activeSubscriptionPlan(planMonths: Int?, lang: AppLanguage = AppLanguage.ENGLISH): String {
        return when (planMonths) {
            // These Burmese numerals are written into the string directly and do not come from
            // toBurmeseDigits.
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
}
