/*
 * Maps exceptions from the Firebase Auth and networking libraries to a fixed set of error
 * categories, and turns each category into a user-facing message in Burmese or English.
 * classifyThrowable is the entry point: it walks the cause chain and checks, in order,
 * connectivity types, network types, throttling, then the first FirebaseAuthException. That
 * exception goes to classifyAuthCode, which weighs message text, then error code, then exception
 * subtype. Anything still unmatched falls through to classifyByMessageOnly's lowercase phrase
 * matching. toUserMessage chains classification and messageForCategory; the object holds no state.
 */
package com.example.localization

import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthEmailException
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeoutException

object AuthErrorMapper {
    /**
     * Only messageForCategory refers to EMAIL_VERIFICATION_REQUIRED; none of the classifiers in
     * this object return it, so it reaches the user only when a caller passes it in directly.
     */
    enum class ErrorCategory {
        INVALID_CREDENTIALS,
        INVALID_EMAIL_FORMAT,
        EMAIL_ALREADY_IN_USE,
        WEAK_PASSWORD,
        ACCOUNT_DISABLED,
        EMAIL_VERIFICATION_REQUIRED,
        NO_INTERNET,
        NETWORK_FAILURE,
        TOO_MANY_REQUESTS,
        NOT_AUTHENTICATED,
        UNKNOWN
    }

    /**
     * A null throwable yields UNKNOWN. Otherwise the first matching check wins, so a network
     * exception anywhere in the chain outranks a FirebaseAuthException elsewhere in it.
     */
    fun classifyThrowable(throwable: Throwable?): ErrorCategory {
        val exception = throwable ?: return ErrorCategory.UNKNOWN
        // Inspect the exception and at most five levels of its causes.
        val chain = generateSequence(exception) { it.cause }.take(6).toList()

        // This must run before the IOException check below, because both these types are
        // IOException subclasses and would otherwise be reported as NETWORK_FAILURE.
        if (chain.any { it is UnknownHostException || it is NoRouteToHostException }) {
            return ErrorCategory.NO_INTERNET
        }

        if (chain.any {
                it is FirebaseNetworkException ||
                    it is SocketTimeoutException ||
                    it is ConnectException ||
                    it is SocketException ||
                    it is EOFException ||
                    it is TimeoutException ||
                    it is IOException
            }
        ) {
            // Example: a SocketTimeoutException whose message is "Failed to connect to host"
            // lowercases to text containing "failed to connect", so the result is NO_INTERNET
            // rather than NETWORK_FAILURE.
            val combined = chain.mapNotNull { it.message }.joinToString(" ").lowercase(Locale.ROOT)
            return if (isOfflineIndicator(combined)) ErrorCategory.NO_INTERNET else ErrorCategory.NETWORK_FAILURE
        }

        if (chain.any { it is FirebaseTooManyRequestsException }) {
            return ErrorCategory.TOO_MANY_REQUESTS
        }

        // Only the first auth exception in the chain, nearest the top, is classified; any deeper
        // ones are ignored.
        val authException = chain.filterIsInstance<FirebaseAuthException>().firstOrNull()
        if (authException != null) {
            return classifyAuthCode(
                errorCode = authException.errorCode,
                rawMessage = authException.message,
                exceptionInstance = authException
            )
        }

        // Reached only when no typed match was found; all messages in the chain are joined with
        // spaces so a phrase from any level can match.
        val combined = chain.mapNotNull { it.message }.joinToString(" ").lowercase(Locale.ROOT)
        return classifyByMessageOnly(combined)
    }

    /**
     * Message checks run before code checks, so a network phrase overrides any code. Example: code
     * ERROR_WRONG_PASSWORD with message "request timed out" gives NETWORK_FAILURE, not
     * INVALID_CREDENTIALS. The default parameters let callers classify from a bare code string.
     */
    internal fun classifyAuthCode(
        errorCode: String?,
        rawMessage: String? = null,
        exceptionInstance: Throwable? = null
    ): ErrorCategory {
        // Normalised so that codes compare case-insensitively; a null code becomes empty and
        // matches none of the comparisons below.
        val code = errorCode?.uppercase(Locale.ROOT)?.trim().orEmpty()
        val msg = rawMessage?.lowercase(Locale.ROOT).orEmpty()

        if (isOfflineIndicator(msg)) return ErrorCategory.NO_INTERNET
        if (isNetworkFailureIndicator(msg)) return ErrorCategory.NETWORK_FAILURE

        if (code == "ERROR_NETWORK_REQUEST_FAILED") return ErrorCategory.NETWORK_FAILURE
        if (code == "ERROR_TOO_MANY_REQUESTS" || code == "TOO_MANY_ATTEMPTS_TRY_LATER") {
            return ErrorCategory.TOO_MANY_REQUESTS
        }

        // The exception subtype is a fallback for when the code string is missing or unexpected;
        // codes are checked first, so a code match decides the category whatever the subtype.
        if (code == "ERROR_EMAIL_ALREADY_IN_USE" || exceptionInstance is FirebaseAuthUserCollisionException) {
            return ErrorCategory.EMAIL_ALREADY_IN_USE
        }
        if (code == "ERROR_WEAK_PASSWORD" || exceptionInstance is FirebaseAuthWeakPasswordException) {
            return ErrorCategory.WEAK_PASSWORD
        }
        if (code == "ERROR_INVALID_EMAIL") return ErrorCategory.INVALID_EMAIL_FORMAT
        if (code == "ERROR_USER_DISABLED") return ErrorCategory.ACCOUNT_DISABLED

        if (code == "ERROR_INVALID_CREDENTIAL" ||
            code == "ERROR_WRONG_PASSWORD" ||
            code == "ERROR_USER_NOT_FOUND" ||
            code == "ERROR_INVALID_LOGIN_CREDENTIALS" ||
            exceptionInstance is FirebaseAuthInvalidCredentialsException ||
            exceptionInstance is FirebaseAuthInvalidUserException
        ) {
            return ErrorCategory.INVALID_CREDENTIALS
        }

        if (exceptionInstance is FirebaseAuthEmailException) {
            return ErrorCategory.NETWORK_FAILURE
        }

        // An unmatched code and subtype fall back to phrase matching on the message already
        // lowercased above.
        return classifyByMessageOnly(msg)
    }

    /**
     * The caller must lowercase the input, since every phrase below is lowercase and contains is
     * case-sensitive. Blank input gives UNKNOWN; otherwise the first matching group in this order
     * wins.
     */
    internal fun classifyByMessageOnly(msgLower: String): ErrorCategory {
        if (msgLower.isBlank()) return ErrorCategory.UNKNOWN

        // Offline is tested before generic failure. Example: "failed to connect: timed out"
        // matches both helpers and yields NO_INTERNET.
        if (isOfflineIndicator(msgLower)) return ErrorCategory.NO_INTERNET
        if (isNetworkFailureIndicator(msgLower)) return ErrorCategory.NETWORK_FAILURE

        if (msgLower.contains("too many") || msgLower.contains("blocked all requests") || msgLower.contains("unusual activity") || msgLower.contains("quota")) {
            return ErrorCategory.TOO_MANY_REQUESTS
        }

        // This runs before the credential check, so a message containing both "invalid email" and
        // "wrong password" is reported as INVALID_EMAIL_FORMAT.
        if (msgLower.contains("email address is badly formatted") || msgLower.contains("invalid email")) {
            return ErrorCategory.INVALID_EMAIL_FORMAT
        }
        if (msgLower.contains("already in use") || msgLower.contains("already exists")) {
            return ErrorCategory.EMAIL_ALREADY_IN_USE
        }

        if (msgLower.contains("password is invalid") ||
            msgLower.contains("supplied auth credential is incorrect") ||
            msgLower.contains("invalid_login_credentials") ||
            msgLower.contains("wrong password") ||
            msgLower.contains("no user record")
        ) {
            return ErrorCategory.INVALID_CREDENTIALS
        }

        if (msgLower.contains("no authenticated user") || msgLower.contains("user is not signed in")) {
            return ErrorCategory.NOT_AUTHENTICATED
        }

        return ErrorCategory.UNKNOWN
    }

    /**
     * Phrases suggesting the device has no usable connection at all, as opposed to a failure on an
     * established or attempted connection.
     */
    private fun isOfflineIndicator(msgLower: String): Boolean {
        return msgLower.contains("unable to resolve host") ||
            msgLower.contains("no address associated with hostname") ||
            msgLower.contains("network is unreachable") ||
            msgLower.contains("software caused connection abort") ||
            msgLower.contains("failed to connect")
    }

    /**
     * Phrases for a connection that failed, dropped or timed out; "timeout" and "timed out" are
     * both listed because contains matches neither from the other.
     */
    private fun isNetworkFailureIndicator(msgLower: String): Boolean {
        return msgLower.contains("network error") ||
            msgLower.contains("unexpected end of stream") ||
            msgLower.contains("connection reset") ||
            msgLower.contains("timed out") ||
            msgLower.contains("timeout") ||
            msgLower.contains("broken pipe") ||
            msgLower.contains("eofexception") ||
            msgLower.contains("unreachable host") ||
            msgLower.contains("interrupted connection")
    }

    /**
     * The when is exhaustive over the enum, so adding a category fails to compile until a branch
     * is added here. Each branch returns the first string for BURMESE and the second for every
     * other language.
     */
    fun messageForCategory(
        category: ErrorCategory,
        language: AppLanguage
    ): String {
        val isBurmese = language == AppLanguage.BURMESE
        return when (category) {
            ErrorCategory.INVALID_CREDENTIALS -> if (isBurmese) {
                "အီးမေးလ် သို့မဟုတ် စကားဝှက် မမှန်ပါ။ ပြန်လည်စစ်ဆေးပါ။"
            } else {
                "Invalid email or password. Please check and try again."
            }

            ErrorCategory.INVALID_EMAIL_FORMAT -> if (isBurmese) {
                "အီးမေးလ်ပုံစံ မှန်ကန်မှုမရှိပါ။ ပြန်လည်စစ်ဆေးပါ။"
            } else {
                "Please enter a valid email address."
            }

            ErrorCategory.EMAIL_ALREADY_IN_USE -> if (isBurmese) {
                "ဤအီးမေးလ်ဖြင့် အကောင့်ဖွင့်ထားပြီးဖြစ်ပါသည်။ အကောင့်ဝင်ရောက်ပါ။"
            } else {
                "An account with this email already exists. Please sign in."
            }

            ErrorCategory.WEAK_PASSWORD -> if (isBurmese) {
                "စကားဝှက်သည် အားနည်းနေပါသည်။ အနည်းဆုံး စာလုံး ၆ လုံး ထည့်သွင်းပါ။"
            } else {
                "Password is too weak. Please enter at least 6 characters."
            }

            ErrorCategory.ACCOUNT_DISABLED -> if (isBurmese) {
                "ဤအကောင့်ကို ယာယီပိတ်ထားပါသည်။ စီမံခန့်ခွဲသူထံ ဆက်သွယ်ပါ။"
            } else {
                "This account has been disabled. Please contact support."
            }

            ErrorCategory.EMAIL_VERIFICATION_REQUIRED -> if (isBurmese) {
                "အီးမေးလ်အတည်ပြုခြင်း မပြီးသေးပါ။ အီးမေးလ်ကို စစ်ဆေးပါ။"
            } else {
                "Email verification is not completed yet. Please check your email inbox."
            }

            ErrorCategory.NO_INTERNET -> if (isBurmese) {
                "အင်တာနက်ချိတ်ဆက်မှု မရှိပါ။ ချိတ်ဆက်ပြီး ပြန်လည်ကြိုးစားပါ။"
            } else {
                "No internet connection. Please connect and try again."
            }

            ErrorCategory.NETWORK_FAILURE -> if (isBurmese) {
                "ဆာဗာသို့ ချိတ်ဆက်မရပါ။ အင်တာနက်ကို စစ်ဆေးပြီး ပြန်လည်ကြိုးစားပါ။"
            } else {
                "Could not connect to the server. Please check your internet and try again."
            }

            ErrorCategory.TOO_MANY_REQUESTS -> if (isBurmese) {
                "ခဏတာ ကန့်သတ်ထားပါသည်။ ခဏအကြာတွင် ပြန်လည်ကြိုးစားပါ။"
            } else {
                "Too many attempts. Please wait a moment and try again."
            }

            ErrorCategory.NOT_AUTHENTICATED -> if (isBurmese) {
                "အကောင့်ဝင်ရောက်မှု မရှိသေးပါ။ ထပ်မံအကောင့်ဝင်ပါ။"
            } else {
                "Your session has ended. Please sign in again."
            }

            ErrorCategory.UNKNOWN -> if (isBurmese) {
                "လုပ်ဆောင်မှု မအောင်မြင်ပါ။ ပြန်လည်ကြိုးစားပါ။"
            } else {
                "Action could not be completed. Please try again."
            }
        }
    }

    /**
     * Pure composition: a null throwable gives the UNKNOWN message in the requested language.
     */
    fun toUserMessage(
        throwable: Throwable?,
        language: AppLanguage
    ): String {
        return messageForCategory(classifyThrowable(throwable), language)
    }
}
