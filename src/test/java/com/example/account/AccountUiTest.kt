/*
 * Drives MainActivity through its account flows under Robolectric, working only through the real
 * screens by test tag, content description or text. The rule chain runs
 * AppTestSupport.resetBackends before the activity launches, and any account a test needs is
 * created through AccountTestSupport before it signs in. Each test calls passSplash before
 * touching the UI, acts as a user would, and then checks both the composed screen and
 * FirebaseAuth's current user or the stored user document. Expected messages come from Strings and
 * AuthErrorMapper in English, so the assertions follow the app's own wording rather than copying
 * it.
 */
package com.example.account

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.AppTestSupport
import com.example.MainActivity
import com.example.account.AccountTestSupport.PASSWORD
import com.example.localization.AppLanguage
import com.example.localization.AuthErrorMapper
import com.example.localization.Strings
import com.google.firebase.auth.AuthStandIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Accounts: each job tried from MainActivity as a new user would, on the Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountUiTest {
    /**
     * Every expected text built from Strings or AuthErrorMapper uses this language; the few
     * literal texts in the tests are English as well.
     */
    private val en = AppLanguage.ENGLISH
    /**
     * This is not a rule by itself: it runs only as the inner rule of the chain below, which
     * launches MainActivity after the outer rule's setup.
     */
    val compose = createAndroidComposeRule<MainActivity>()

    // The stand-ins are emptied before the activity starts (the app registers its listeners at once).
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = AppTestSupport.resetBackends()
    }).around(compose)

    /**
     * Takes the test clock off auto-advance and moves it by exactly 2700 ms, so time-based work
     * moves a fixed amount. It then hands control back and waits for idle. The final assertion
     * makes a test fail here if the sign-in email field is not present by then.
     */
    private fun passSplash() {
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(2700)
        compose.mainClock.autoAdvance = true
        compose.waitForIdle()
        compose.onNodeWithTag("auth_email_input").assertExists()
    }

    /**
     * Types into the sign-in form's fields, which must already be on screen, and submits. The
     * password defaults to the PASSWORD constant shared with AccountTestSupport. waitForIdle lets
     * the result recompose before the caller asserts.
     */
    private fun signIn(email: String, password: String = PASSWORD) {
        compose.onNodeWithTag("auth_email_input").performTextInput(email)
        compose.onNodeWithTag("auth_password_input").performTextInput(password)
        compose.onNodeWithTag("auth_submit_button").performClick()
        compose.waitForIdle()
    }

    /**
     * Counts matching nodes instead of asserting on a single one, so it returns false rather than
     * throwing when the tag is absent; the tests use it to prove a screen has gone.
     */
    private fun SemanticsNodeInteractionsProvider.exists(tag: String) =
        onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    /**
     * Registration must end on the verification screen. The check button must refuse until
     * AuthStandIn.clickVerificationLink marks the address as verified. Only then does home appear,
     * with the verified flag also written to the user's document.
     */
    @Test
    fun registerThenVerifyTheAddressThenHome() {
        passSplash()
        compose.onNodeWithTag("auth_goto_register_button").performClick()
        compose.onNodeWithTag("auth_fullname_input").performTextInput("Ma Hla")
        compose.onNodeWithTag("auth_email_input").performTextInput("hla@example.com")
        compose.onNodeWithTag("auth_password_input").performTextInput(PASSWORD)
        compose.onNodeWithTag("auth_confirm_password_input").performTextInput(PASSWORD)
        compose.onNodeWithTag("auth_submit_button").performClick()
        compose.waitForIdle()
        compose.onNodeWithTag("email_verification_screen").assertIsDisplayed()
        AppTestSupport.screenshot(compose.activity, "account-verify-email")

        // Not yet verified: the check says so.
        compose.onNodeWithTag("email_verification_check_button").performClick()
        compose.waitForIdle()
        compose.onNodeWithText(Strings.stillNotVerifiedAlert(en)).assertIsDisplayed()

        // clickVerificationLink must return true for the address just registered; the same check
        // button is then pressed again so the app re-reads the verified state.
        assertTrue(AuthStandIn.clickVerificationLink("hla@example.com"))
        compose.onNodeWithTag("email_verification_check_button").performClick()
        compose.waitForIdle()
        assertTrue(!compose.exists("email_verification_screen"))
        compose.onNodeWithText(Strings.homeMenuTripCalculation(en)).assertIsDisplayed()
        // The !! fails the test if verification left nobody signed in; the uid keys the users
        // document read next.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The flag is read from the users collection, so the app must record the verified state
        // there and not only on the auth user.
        assertEquals(true, AccountTestSupport.db.collection("users").document(uid).get().result!!.getBoolean("isEmailVerified"))
        AppTestSupport.screenshot(compose.activity, "account-home-after-verify")
    }

    /**
     * A newly created account must show its name, its address and 9 remaining trial calculations
     * on the account screen, which is reached through the menu item's content description.
     */
    @Test
    fun accountScreenShowsTheAccountAndRenamesIt() {
        AccountTestSupport.createAccount("aung@example.com", name = "Ko Aung")
        passSplash()
        signIn("aung@example.com")
        compose.onNodeWithContentDescription(Strings.menuMyAccount(en)).performClick()
        compose.waitForIdle()
        compose.onNodeWithTag("account_display_name").assertTextContains("Ko Aung")
        compose.onNodeWithTag("account_email").assertTextContains("aung@example.com")
        compose.onNodeWithTag("account_trial_status").assertTextContains(Strings.remainingCalculationsCount(en, 9))
        AppTestSupport.screenshot(compose.activity, "account-screen")

        // The field is cleared first because performTextInput appends to existing text; the saved
        // name must then show on the same screen.
        compose.onNodeWithTag("account_edit_name_button").performClick()
        compose.onNodeWithTag("account_name_input").performTextClearance()
        compose.onNodeWithTag("account_name_input").performTextInput("U Aung Min")
        compose.onNodeWithTag("account_name_save_button").performClick()
        compose.waitForIdle()
        compose.onNodeWithTag("account_display_name").assertTextContains("U Aung Min")
        AppTestSupport.screenshot(compose.activity, "account-renamed")
    }

    /**
     * Sign-out only takes effect after the confirm step. Afterwards no FirebaseAuth user remains
     * and the sign-in form is showing again.
     */
    @Test
    fun signOutReturnsToTheSignInScreen() {
        AccountTestSupport.createAccount("out@example.com")
        passSplash()
        signIn("out@example.com")
        compose.onNodeWithContentDescription(Strings.menuMyAccount(en)).performClick()
        // performScrollTo brings the button into view inside its scrolling container before it is
        // clicked.
        compose.onNodeWithTag("account_sign_out_button").performScrollTo().performClick()
        compose.onNodeWithTag("account_sign_out_confirm_button").performClick()
        compose.waitForIdle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        compose.onNodeWithTag("auth_email_input").assertIsDisplayed()
    }

    /**
     * Clicking "Remember me" before the first sign-in toggles the option. Launching and closing a
     * second MainActivity acts as the next app start, and after it the user must be gone.
     */
    @Test
    fun withoutRememberMeTheNextStartAsksToSignInAgain() {
        AccountTestSupport.createAccount("keep@example.com")
        passSplash()
        compose.onNodeWithText("Remember me").performClick()
        signIn("keep@example.com")
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        // launch(...).close() runs a second activity's start-up and teardown in the same process;
        // the current user is checked right after it closes.
        ActivityScenario.launch(MainActivity::class.java).close()
        assertNull(FirebaseAuth.getInstance().currentUser)

        // Signed in again with the option left checked, the session outlives the next start.
        compose.waitForIdle()
        // This types into the original activity, so its sign-in form must be showing again once
        // the user was cleared; the toggle is not touched this time.
        signIn("keep@example.com")
        ActivityScenario.launch(MainActivity::class.java).close()
        assertNotNull(FirebaseAuth.getInstance().currentUser)
    }

    /**
     * The expected text is produced by AuthErrorMapper from an invalid-credentials exception with
     * the code ERROR_WRONG_PASSWORD. The test therefore passes only if the app turns the failed
     * sign-in into that same message, with nobody signed in.
     */
    @Test
    fun aWrongPasswordShowsTheMappedMessage() {
        AccountTestSupport.createAccount("wrong@example.com")
        passSplash()
        signIn("wrong@example.com", "not-the-password")
        val expected = AuthErrorMapper.toUserMessage(FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "x"), en)
        compose.onNodeWithText(expected).assertIsDisplayed()
        assertNull(FirebaseAuth.getInstance().currentUser)
        AppTestSupport.screenshot(compose.activity, "account-wrong-password")
    }

    /**
     * Three characters fall below the six named in the form's message. The form must show that
     * message and create no user, even with the name field left empty.
     */
    @Test
    fun aThreeCharacterPasswordIsRefusedByTheForm() {
        passSplash()
        compose.onNodeWithTag("auth_goto_register_button").performClick()
        compose.onNodeWithTag("auth_email_input").performTextInput("short@example.com")
        compose.onNodeWithTag("auth_password_input").performTextInput("abc")
        compose.onNodeWithTag("auth_confirm_password_input").performTextInput("abc")
        compose.onNodeWithTag("auth_submit_button").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Password must be at least 6 characters.").assertIsDisplayed()
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    /**
     * After the "Forgot Password?" link, the same email field and submit button send the request.
     * AuthStandIn.sentEmails must then hold a PASSWORD_RESET entry for this address.
     */
    @Test
    fun resetSendsTheLink() {
        AccountTestSupport.createAccount("reset@example.com")
        passSplash()
        compose.onNodeWithText("Forgot Password?").performClick()
        compose.onNodeWithTag("auth_email_input").performTextInput("reset@example.com")
        compose.onNodeWithTag("auth_submit_button").performClick()
        compose.waitForIdle()
        compose.onNodeWithText(Strings.resetLinkSentMessage(en)).assertIsDisplayed()
        assertTrue(AuthStandIn.sentEmails.any { it.kind == AuthStandIn.SentEmail.PASSWORD_RESET && it.email == "reset@example.com" })
    }
}
