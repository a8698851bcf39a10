/*
 * Runs the sell submission flow on the view model alone, with no screen, and then reads uiState
 * after each call. setUp builds the view model from its factory on the application context and
 * syncs a null user. fillStepsOneAndTwo enters valid step-1 values, adds two sample photos and
 * advances to step 3. Tests then choose a plan, add payment evidence, submit or interrupt by
 * calling the same methods the wizard's buttons call. idle drains the main looper after calls
 * whose work is posted there, so the state read next includes it.
 */
package com.example.vehicle

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.localization.AppLanguage
import com.example.model.MyanmarStateRegion
import com.example.model.VehicleFormField
import com.example.model.VehicleListingStatus
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehicleNotificationType
import com.example.model.VehiclePaymentStatus
import com.example.model.VehiclePlanTier
import com.example.model.WalletChannel
import com.example.viewmodel.VehicleMarketplaceViewModel
import com.example.viewmodel.VehiclePaidPlanSubStage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehicleSubmitFlowTest {
    /**
     * setUp assigns this before every test, so each test starts with a fresh view model.
     */
    private lateinit var vm: VehicleMarketplaceViewModel
    private val en = AppLanguage.ENGLISH

    @Before
    fun setUp() {
        // Built the way the app root builds it: the factory over the preview backend.
        vm = VehicleMarketplaceViewModel.factory(ApplicationProvider.getApplicationContext())
            .create(VehicleMarketplaceViewModel::class.java)
        vm.syncUser(null, null)
        // Whatever syncUser posts to the main looper runs here, before the test's first step.
        idle()
    }

    /**
     * Runs every task queued on the main looper, so state updates posted by a submit or interrupt
     * land before they are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun fillStepsOneAndTwo(title: String) {
        // updateSellForm applies the given transform to the current form. All required step-1
        // fields are set in a single copy.
        vm.updateSellForm {
            it.copy(
                title = title, modelYearInput = "2019", priceLakhInput = "950",
                sellingRegion = MyanmarStateRegion.MANDALAY, engineModel = "WP10", horsepowerInput = "336",
                axleOrWheelConfig = "10W", contactPhoneInput = "09790223344",
            )
        }
        // The English language is passed so that any validation messages come out in English.
        vm.proceedFromSellStep1(en)
        vm.addPreviewSamplePhoto(en)
        vm.addPreviewSamplePhoto(en)
        vm.proceedFromSellStep2()
        // Every caller relies on starting from step 3.
        assertEquals(3, vm.uiState.value.sellStep)
    }

    @Test
    fun freePlanGoesLiveForThreeMonths() {
        // Captured before the flow starts, so it is no later than the submit time and gives a
        // lower bound for the expiry check.
        val before = System.currentTimeMillis()
        fillStepsOneAndTwo("Free Shacman")
        vm.selectSellPlan(VehiclePlanTier.FREE)
        assertEquals(4, vm.uiState.value.sellStep)
        vm.submitCurrentListing(en)
        idle()

        val ui = vm.uiState.value
        assertNotNull(ui.lastSubmitOutcomeMessage)
        assertNull(ui.submitErrorMessage)
        assertEquals(1, ui.sellStep)
        // A successful submit clears the form, so its title is back to empty.
        assertEquals("", ui.sellForm.title)
        val mine = ui.myAdsListings.single { it.title == "Free Shacman" }
        assertEquals(VehicleListingStatus.ACTIVE, mine.status)
        assertEquals(2, mine.photos.size)
        val expiry = mine.freePeriodExpiresAtMillis!!
        assertTrue(expiry >= VehicleMarketplaceRules.calculateFreeExpiry(before))
        // A free plan records no payment for its ad.
        assertTrue(ui.paymentHistory.none { it.adId == mine.adId })
    }

    @Test
    fun paidPlanWaitsForApprovalWithPaymentAndNotification() {
        fillStepsOneAndTwo("Featured Howo")
        vm.selectSellPlan(VehiclePlanTier.FEATURED)
        // A paid plan first shows its explanation sub-stage, and openPaidTransferInstructions
        // moves on to the transfer sub-stage.
        assertEquals(VehiclePaidPlanSubStage.PLAN_EXPLANATION, vm.uiState.value.paidPlanSubStage)
        vm.openPaidTransferInstructions()
        // The wallet's display name is what the payment record stores as channelName.
        vm.selectSellWallet(WalletChannel("kpay", "KBZPay / KPay"))
        vm.updatePaidEvidence(last4 = "1234")
        // No receipt yet: the step is refused with its field error.
        vm.proceedToFinalPreview(en)
        assertEquals(3, vm.uiState.value.sellStep)
        assertTrue(VehicleFormField.RECEIPT_IMAGE in vm.uiState.value.sellValidation.fieldErrors)

        vm.updatePaidEvidence(receiptUri = "content://media/receipt/1", receiptName = "receipt.jpg")
        vm.proceedToFinalPreview(en)
        assertEquals(4, vm.uiState.value.sellStep)
        vm.submitCurrentListing(en)
        idle()

        val ui = vm.uiState.value
        val mine = ui.myAdsListings.single { it.title == "Featured Howo" }
        assertEquals(VehicleListingStatus.PENDING_APPROVAL, mine.status)
        val payment = ui.paymentHistory.first { it.adId == mine.adId }
        assertEquals(VehiclePaymentStatus.PENDING, payment.status)
        assertEquals("1234", payment.last4Digits)
        assertEquals("KBZPay / KPay", payment.channelName)
        // The payment amount equals the chosen tier's price.
        assertEquals(VehiclePlanTier.FEATURED.priceMmk, payment.amountMmk)
        assertTrue(ui.notifications.any { it.type == VehicleNotificationType.PAYMENT_PENDING && it.relatedAdId == mine.adId })
        // Pending listings are not public.
        assertTrue(VehicleMarketplaceRules.rankPublicListings(ui.myAdsListings).none { it.adId == mine.adId })
    }

    @Test
    fun submitWithoutReceiptReturnsToTransferStep() {
        fillStepsOneAndTwo("No Receipt Truck")
        // The plan is set directly and the wizard steps are bypassed, so submit itself must catch
        // the missing receipt.
        vm.updateSellForm { it.copy(selectedPlan = VehiclePlanTier.TOP_SPOT, transactionLast4 = "4321") }
        vm.submitCurrentListing(en)
        idle()

        val ui = vm.uiState.value
        assertEquals(3, ui.sellStep)
        // A refused submit goes back to the transfer sub-stage of step 3 and creates no listing.
        assertEquals(VehiclePaidPlanSubStage.TRANSFER_INSTRUCTIONS, ui.paidPlanSubStage)
        assertTrue(ui.myAdsListings.none { it.title == "No Receipt Truck" })
    }

    @Test
    fun resumedUploadThatIsSubmittedLeavesNoResumeNotice() {
        fillStepsOneAndTwo("Resumed Hino")
        vm.selectSellPlan(VehiclePlanTier.FREE)
        // An interrupt records an incomplete attempt and adds an UPLOAD_INCOMPLETE notification.
        vm.simulateInterruptAndCreateIncompleteAttempt(en)
        idle()
        assertTrue(vm.uiState.value.notifications.any { it.type == VehicleNotificationType.UPLOAD_INCOMPLETE })

        vm.resumeIncompleteAttempt()
        vm.submitCurrentListing(en)
        idle()
        val ui = vm.uiState.value
        assertEquals(VehicleListingStatus.ACTIVE, ui.myAdsListings.single { it.title == "Resumed Hino" }.status)
        // Submitting the resumed form removes the incomplete-upload notice.
        assertTrue(ui.notifications.none { it.type == VehicleNotificationType.UPLOAD_INCOMPLETE })
    }

    @Test
    fun interruptedUploadIsResumedAndPurgedAfterThirtyMinutes() {
        // Only a title is set, and no step validation runs before an interrupt.
        vm.updateSellForm { it.copy(title = "Half Done Fuso") }
        vm.simulateInterruptAndCreateIncompleteAttempt(en)
        idle()
        val attempt = vm.uiState.value.incompleteAttempt
        assertEquals("Half Done Fuso", attempt?.title)

        vm.resumeIncompleteAttempt()
        assertEquals("Half Done Fuso", vm.uiState.value.sellForm.title)
        // Resuming restores the form and gives it the attempt's submissionId.
        assertEquals(attempt?.submissionId, vm.uiState.value.sellForm.activeSubmissionId)

        // The thirty-minute cleanup removes the unfinished attempt from state.
        vm.simulateThirtyMinuteCleanup(en)
        idle()
        assertNull(vm.uiState.value.incompleteAttempt)
    }
}
