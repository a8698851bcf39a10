/*
 * Checks the account and payment rules in two ways. Some tests seed users and payment documents
 * with AccountTestSupport, sign in through FirebaseAuth, call AuthAndLicensingRepository, and then
 * read Firestore back to see what was written. Others call pure logic directly with hand-built
 * values: UserAccount.canCalculate, CommercialStageNavigator.navigateBack and
 * evaluateRejectedPaymentPopup.
 */
package com.example.account

import androidx.test.core.app.ApplicationProvider
import com.example.AppTestSupport
import com.example.account.AccountTestSupport.PASSWORD
import com.example.data.AuthAndLicensingRepository
import com.example.data.InMemoryAcknowledgementStorage
import com.example.data.RejectedPaymentAcknowledgementStore
import com.example.data.ServerPaymentObservation
import com.example.data.evaluateRejectedPaymentPopup
import com.example.localservices.LocalServices
import com.example.model.CalculationConsumptionResult
import com.example.model.PaymentRecord
import com.example.model.PaymentSubmission
import com.example.model.SubscriptionStatus
import com.example.model.UserAccount
import com.example.ui.screens.CommercialBackOutcome
import com.example.ui.screens.CommercialStage.INSTRUCTIONS
import com.example.ui.screens.CommercialStage.PENDING_STATUS
import com.example.ui.screens.CommercialStage.PLANS
import com.example.ui.screens.CommercialStage.SUBMIT_PAYMENT
import com.example.ui.screens.CommercialStage.TRIAL_EXHAUSTED
import com.example.ui.screens.CommercialStageNavigator
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the account and payment jobs rest on, through the repository on the Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    /**
     * Each test starts and stops its own LocalServices, so alertRequestIds holds only that test's
     * alerts.
     */
    private val services = LocalServices()
    private lateinit var repository: AuthAndLicensingRepository

    @Before
    fun setUp() {
        AppTestSupport.resetBackends()
        // useForApp runs after resetBackends, which starts the shared AppTestSupport server, so
        // the app's URLs end up pointing at this test's instance.
        services.start().useForApp()
        repository = AuthAndLicensingRepository(ApplicationProvider.getApplicationContext())
    }

    @After
    fun tearDown() = services.stop()

    /**
     * The users record is written before sign-in, so the repository sees the seeded
     * trialCalculationsUsed. verified = false leaves the address unconfirmed.
     */
    private fun signedIn(email: String, used: Int, verified: Boolean = true): String {
        val uid = AccountTestSupport.createAccount(email, verified = verified)
        AccountTestSupport.writeTrialUser(uid, email, used)
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD)
        return uid
    }

    /**
     * Reads the counter straight from Firestore, bypassing the repository, so the test sees what
     * was actually stored.
     */
    private fun usedOf(uid: String) =
        AccountTestSupport.db.collection("users").document(uid).get().result!!.getLong("trialCalculationsUsed")

    @Test
    fun consumeCalculationCountsTheNineTrialCalculationsOnce() = runBlocking {
        // With 8 of 9 used, calc-a takes the count to 9. Repeating calc-a succeeds without
        // charging. calc-b is refused with TrialExhausted, and the count stays 9.
        val uid = signedIn("quota@example.com", used = 8)
        assertEquals(CalculationConsumptionResult.Success, repository.consumeCalculation("calc-a", "Yangon", "Mandalay", "Hino", 300))
        assertEquals(9L, usedOf(uid))
        // The same key again is not charged again.
        assertEquals(CalculationConsumptionResult.Success, repository.consumeCalculation("calc-a", "Yangon", "Mandalay", "Hino", 300))
        assertEquals(CalculationConsumptionResult.TrialExhausted, repository.consumeCalculation("calc-b", "Yangon", "Bago", "Hino", 300))
        assertEquals(9L, usedOf(uid))
        // A refused calculation writes no document under the user's calculations.
        assertFalse(AccountTestSupport.db.collection("users").document(uid).collection("calculations").document("calc-b").get().result!!.exists())
    }

    @Test
    fun consumeCalculationRefusesAnUnverifiedAddress() = runBlocking {
        signedIn("unverified@example.com", used = 0, verified = false)
        assertEquals(CalculationConsumptionResult.EmailNotVerified, repository.consumeCalculation("calc-a", "Yangon", "Mandalay", "Hino", 300))
    }

    @Test
    fun canCalculateNeedsVerificationAndTrialOrSubscription() {
        // Verified with 1 left can calculate. Unverified cannot. With 0 left it cannot, unless the
        // subscription is ACTIVE or isDeveloper is set.
        val trial = UserAccount(userId = "u", isEmailVerified = true, trialCalculationsUsed = 8, trialCalculationsRemaining = 1)
        assertTrue(trial.canCalculate)
        assertFalse(trial.copy(isEmailVerified = false).canCalculate)
        assertFalse(trial.copy(trialCalculationsUsed = 9, trialCalculationsRemaining = 0).canCalculate)
        assertTrue(trial.copy(trialCalculationsUsed = 9, trialCalculationsRemaining = 0, subscriptionStatus = SubscriptionStatus.ACTIVE).canCalculate)
        assertTrue(trial.copy(trialCalculationsUsed = 9, trialCalculationsRemaining = 0, isDeveloper = true).canCalculate)
    }

    @Test
    fun aPendingRequestLocksTheNextOneAndTheReceiptBytesAreStored() = runBlocking {
        // 9 used means the trial is spent, the state in which a user pays.
        val uid = signedIn("payer@example.com", used = 9)
        val wallet = AuthAndLicensingRepository.DEFAULT_WALLETS.first()
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        // The receipt goes in as raw bytes and must be stored as NO_WRAP Base64 in
        // receiptImageBase64.
        val first = repository.submitPaymentRequest(PaymentSubmission(3, 15000L, wallet, "1234", receiptImageBytes = bytes)).getOrThrow()
        // Joining the notification job makes sure the alert has reached the server before
        // alertRequestIds is read.
        repository.lastNotificationJob?.join()
        val stored = AccountTestSupport.paymentRequestsOf(uid).single()
        assertEquals("pending", stored.getString("status"))
        assertEquals(android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP), stored.getString("receiptImageBase64"))
        assertEquals(listOf(first.requestId), services.alertRequestIds())

        // While the first request is pending, a second one fails with
        // PendingPaymentExistsException.
        val second = repository.submitPaymentRequest(PaymentSubmission(6, 27000L, wallet, "5678", receiptImageBase64 = "AAAA"))
        assertTrue(second.exceptionOrNull() is AuthAndLicensingRepository.PendingPaymentExistsException)
        // Two digits in place of four fails with IllegalArgumentException even while a request is
        // pending.
        val badDigits = repository.submitPaymentRequest(PaymentSubmission(6, 27000L, wallet, "12", receiptImageBase64 = "AAAA"))
        assertTrue(badDigits.exceptionOrNull() is IllegalArgumentException)
        // Neither refused submission wrote a document.
        assertEquals(1, AccountTestSupport.paymentRequestsOf(uid).size)
    }

    @Test
    fun backFromTheFlowSkipsTheFormWhileAPaymentIsPending() {
        // From PENDING_STATUS with the pending lock, back pops to INSTRUCTIONS and drops
        // SUBMIT_PAYMENT. Without the lock it goes to SUBMIT_PAYMENT. A one-stage stack exits the
        // flow.
        val stack = listOf(TRIAL_EXHAUSTED, PLANS, INSTRUCTIONS, SUBMIT_PAYMENT, PENDING_STATUS)
        assertEquals(
            CommercialBackOutcome.PopToStage(INSTRUCTIONS, listOf(TRIAL_EXHAUSTED, PLANS, INSTRUCTIONS)),
            CommercialStageNavigator.navigateBack(stack, hasPendingLock = true)
        )
        assertEquals(SUBMIT_PAYMENT, (CommercialStageNavigator.navigateBack(stack, hasPendingLock = false) as CommercialBackOutcome.PopToStage).stage)
        assertEquals(CommercialBackOutcome.ExitFlow, CommercialStageNavigator.navigateBack(listOf(PLANS), hasPendingLock = false))
    }

    @Test
    fun anAcknowledgedRejectionIsNotShownAgainForThatUser() {
        // In-memory storage keeps acknowledgements from carrying over between tests.
        val store = RejectedPaymentAcknowledgementStore(InMemoryAcknowledgementStorage())
        val rejected = PaymentRecord(requestId = "pay_1", userId = "u1", status = "rejected", rejectionReason = "Blurred receipt")
        val observation = ServerPaymentObservation.Confirmed(rejected, hasPendingRequest = false)
        // With no keys acknowledged, the rejected record is returned for u1.
        assertEquals(rejected, evaluateRejectedPaymentPopup("u1", observation, true, store.acknowledgedKeys()))
        // The keys are scoped by user, so u1's acknowledgement hides the popup for u1 only while
        // u2 still gets it. An Unresolved observation returns null even with no keys.
        val keys = store.acknowledge("u1", "pay_1")
        assertEquals(setOf(RejectedPaymentAcknowledgementStore.scopedKey("u1", "pay_1")), keys)
        assertNull(evaluateRejectedPaymentPopup("u1", observation, true, keys))
        assertEquals(rejected, evaluateRejectedPaymentPopup("u2", observation, true, keys))
        assertNull(evaluateRejectedPaymentPopup("u1", ServerPaymentObservation.Unresolved, true, emptySet()))
    }
}
