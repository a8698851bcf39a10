/*
 * Runs the paid-plan flow of MainActivity under Robolectric for an account whose trial is used up,
 * covering submission, the pending-request limit, form validation, approval and rejection. The
 * rule chain resets the backends and starts a LocalServices instance for the app before the
 * activity launches. It stops that instance after the activity closes, so tests can read which
 * payment requests raised alerts. Tests build state with AccountTestSupport (accounts, trial
 * usage, payment requests, approvals), sign in through the real form and walk the screens by test
 * tag. They then check both the UI and the stored payment requests.
 */
package com.example.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.AppTestSupport
import com.example.MainActivity
import com.example.account.AccountTestSupport.PASSWORD
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.localservices.LocalServices
import com.example.model.LicenseExpiryFormatter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Plans and payments: a verified account with its trial used up, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PaymentsUiTest {
    private val en = AppLanguage.ENGLISH
    /**
     * JUnit creates a new test-class instance for each test, so each test gets its own
     * LocalServices, started and stopped by the rule below.
     */
    private val services = LocalServices()
    val compose = createAndroidComposeRule<MainActivity>()

    // Stand-ins emptied and the replacement alert worker started before the activity starts.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            AppTestSupport.resetBackends()
            services.start().useForApp()
        }

        // after() runs once the inner compose rule has finished and closed the activity, so the
        // services stop only after the app is done with them.
        override fun after() = services.stop()
    }).around(compose)

    /**
     * Searches the unmerged tree, so tags on children merged into a parent's semantics are still
     * found. It returns false instead of throwing when the tag is absent.
     */
    private fun exists(tag: String) = compose.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Signs in through the sign-in screen as a verified account whose 9 trial calculations are spent. */
    private fun signInWithTrialUsedUp(email: String = "owner@example.com"): String {
        // The account and its trial usage are written after the activity has launched but before
        // sign-in, so the app finds them when the user signs in.
        val uid = AccountTestSupport.createAccount(email)
        AccountTestSupport.writeTrialUser(uid, email, used = 9)
        // Uses the same fixed 2700 ms clock advance as passSplash in AccountUiTest, without its
        // waitForIdle or field check; the text input below fails if the field is not there.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(2700)
        compose.mainClock.autoAdvance = true
        compose.onNodeWithTag("auth_email_input").performTextInput(email)
        compose.onNodeWithTag("auth_password_input").performTextInput(PASSWORD)
        compose.onNodeWithTag("auth_submit_button").performClick()
        compose.waitForIdle()
        // The uid lets tests read or seed that user's payment requests.
        return uid
    }

    /** Calculate → trial-exhausted prompt → plans → 3 months → instructions → KPay → the submit form. */
    private fun openSubmitForm() {
        compose.onNodeWithText(Strings.homeMenuTripCalculation(en)).performClick()
        compose.waitForIdle()
        // Each stage tag is asserted before moving on, so a failure names the stage that did not
        // appear.
        compose.onNodeWithTag("commercial_stage_trial_exhausted").assertIsDisplayed()
        compose.onNodeWithTag("commercial_view_plans_button").performClick()
        // This is the 3-month plan, checked later as planMonths 3 in the stored request.
        compose.onNodeWithTag("commercial_plan_3").performClick()
        compose.waitForIdle()
        compose.onNodeWithTag("commercial_stage_instructions").assertExists()
        // The wallet chosen here is stored as walletId "kpay".
        compose.onNodeWithTag("commercial_wallet_kpay").performClick()
        compose.onNodeWithTag("commercial_to_submit_button").performScrollTo().performClick()
        compose.waitForIdle()
    }

    /** Picks a receipt image through the app's image picker. */
    private fun attachReceipt() {
        compose.onNodeWithTag("commercial_receipt_picker").performScrollTo().performClick()
        compose.waitForIdle()
        // A 40 × 60 blue bitmap compressed to PNG gives real image bytes; the quality value 100 is
        // ignored for PNG, which is lossless.
        val bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://com.example.test/receipt.png")
        val activity = compose.activity
        // The bytes must be registered under this URI before the result is delivered; otherwise
        // the resolver has nothing to return for it.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        // Takes the intent that the picker click started for a result, so the reply below answers
        // that same request.
        val started = shadowOf(activity).nextStartedActivityForResult
        // receiveResult runs on the UI thread and answers with RESULT_OK and the registered URI as
        // data, the way a picker returns a chosen image.
        compose.runOnUiThread { shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        // Polls for up to 5,000 ms for the attached marker rather than asserting once, and fails
        // with a timeout if it never appears.
        compose.waitUntil(5_000) { exists("commercial_receipt_attached") }
    }

    /**
     * Types the reference digits and submits. Both fields sit lower in the scrolling form, so each
     * is scrolled into view first.
     */
    private fun submit(last4: String) {
        compose.onNodeWithTag("commercial_last4_input").performScrollTo().performTextInput(last4)
        compose.onNodeWithTag("commercial_submit_button").performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun submitAPaymentFromTheTrialPromptToPendingStatus() {
        val uid = signInWithTrialUsedUp()
        openSubmitForm()
        attachReceipt()
        AppTestSupport.screenshot(compose.activity, "payment-submit-form")
        submit("1234")
        // The two amount checks pin the formatting: 15,000 must show with a thousands separator,
        // and the ungrouped 15000 must appear nowhere.
        compose.onNodeWithTag("commercial_payment_status_pending").assertIsDisplayed()
        compose.onNodeWithText("15,000 MMK").assertExists()
        compose.onNodeWithText("15000 MMK").assertDoesNotExist()
        AppTestSupport.screenshot(compose.activity, "payment-pending")

        // single() fails unless exactly one request exists for this user, so a duplicate write
        // fails here too.
        val request = AccountTestSupport.paymentRequestsOf(uid).single()
        assertEquals("pending", request.getString("status"))
        assertEquals("kpay", request.getString("walletId"))
        assertEquals("1234", request.getString("last4Digits"))
        assertEquals(3L, request.getLong("planMonths"))
        assertTrue(request.getString("receiptImageBase64")!!.isNotEmpty())
        // Waits up to 5,000 ms for LocalServices to report any alert, then requires exactly this
        // request's id and no other.
        compose.waitUntil(5_000) { services.alertRequestIds().isNotEmpty() }
        assertEquals(listOf(request.id), services.alertRequestIds())
    }

    /**
     * A pending request written beforehand must make the app refuse the new one. The error is
     * shown, the pending status stays on screen, and only one request is stored.
     */
    @Test
    fun aSecondSubmissionIsRefusedWhileOneIsPending() {
        val uid = signInWithTrialUsedUp()
        AccountTestSupport.writePaymentRequest(uid, "pay_earlier", "pending")
        openSubmitForm()
        attachReceipt()
        submit("5678")
        compose.onNodeWithText(Strings.pendingPaymentAlreadyExistsError(en)).assertIsDisplayed()
        compose.onNodeWithTag("commercial_payment_status_pending").assertExists()
        assertEquals(1, AccountTestSupport.paymentRequestsOf(uid).size)
    }

    /**
     * Two digits break the exactly-four rule on the form itself: the submit stage stays and
     * nothing is stored.
     */
    @Test
    fun twoDigitsAreRefusedByTheForm() {
        val uid = signInWithTrialUsedUp()
        openSubmitForm()
        attachReceipt()
        submit("12")
        compose.onNodeWithText("exactly 4 numeric digits", substring = true).assertIsDisplayed()
        compose.onNodeWithTag("commercial_stage_submit_payment").assertExists()
        assertTrue(AccountTestSupport.paymentRequestsOf(uid).isEmpty())
    }

    /**
     * The approval is written after sign-in while home is showing, so home must pick up the change
     * without a new sign-in.
     */
    @Test
    fun anApprovedSubscriptionShowsOnHomeAndOpensTheCalculator() {
        val uid = signInWithTrialUsedUp()
        AccountTestSupport.writePaymentRequest(uid, "pay_ok", "pending")
        // 90L keeps the product in Long: 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms, which would
        // overflow Int. The expiry therefore lands 90 days ahead of now.
        val expiresAt = System.currentTimeMillis() + 90L * 24 * 60 * 60 * 1000
        AccountTestSupport.approve(uid, "pay_ok", expiresAt)
        compose.waitForIdle()
        compose.onNodeWithText(Strings.activeSubscriberBadge(en)).assertIsDisplayed()
        compose.onNodeWithText(Strings.activeSubscriptionPlan(3, en)).assertIsDisplayed()
        // The expected date comes from LicenseExpiryFormatter, and the label and date must match
        // the home text exactly, joined by ": ". The !! fails if the formatter returns null for
        // this time.
        val expiry = LicenseExpiryFormatter.format(expiresAt, en)!!
        compose.onNodeWithText("${Strings.licenseExpiryLabel(en)}: ${expiry.formattedExpiryDate}").assertIsDisplayed()
        AppTestSupport.screenshot(compose.activity, "payment-approved-home")

        // With the subscription active, the same menu entry must open the calculator form and must
        // not show the trial-exhausted stage.
        compose.onNodeWithText(Strings.homeMenuTripCalculation(en)).performClick()
        compose.waitForIdle()
        compose.onNodeWithTag("trip_form").assertExists()
        assertTrue(!exists("commercial_stage_trial_exhausted"))
    }

    /**
     * The rejected request is stored before sign-in, so the popup with its reason must greet the
     * user, close on request and not return.
     */
    @Test
    fun aRejectionShowsItsReasonOnceAndNotAfterClose() {
        val uid = AccountTestSupport.createAccount("rejected@example.com")
        AccountTestSupport.writeTrialUser(uid, "rejected@example.com", used = 9)
        AccountTestSupport.writePaymentRequest(uid, "pay_bad", "rejected", reason = "Receipt amount does not match")
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(2700)
        compose.mainClock.autoAdvance = true
        compose.onNodeWithTag("auth_email_input").performTextInput("rejected@example.com")
        compose.onNodeWithTag("auth_password_input").performTextInput(PASSWORD)
        compose.onNodeWithTag("auth_submit_button").performClick()
        compose.waitForIdle()
        compose.onNodeWithTag("rejected_popup_reason_card").assertIsDisplayed()
        compose.onNodeWithText("Receipt amount does not match").assertIsDisplayed()
        AppTestSupport.screenshot(compose.activity, "payment-rejected-popup")
        compose.onNodeWithTag("rejected_popup_close_button").performClick()
        compose.waitForIdle()
        assertTrue(!exists("rejected_popup_reason_card"))

        // The next start: the same signed-in user, home again, no popup.
        compose.activityRule.scenario.recreate()
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(2700)
        compose.mainClock.autoAdvance = true
        compose.waitForIdle()
        compose.onNodeWithText(Strings.homeMenuTripCalculation(en)).assertIsDisplayed()
        assertTrue(!exists("rejected_popup_reason_card"))
    }
}
