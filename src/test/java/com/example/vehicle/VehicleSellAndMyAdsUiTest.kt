/*
 * Walks the sell wizard, refused and interrupted submissions, My Ads and the owner's actions for
 * one seller account through MainActivity. VehicleUiSession handles sign-in, tab switches, taps,
 * typing and settling. fillInfoAndPhotos fills step 1 and adds two sample photos, ending on step
 * 3. sellFree then completes a free plan, and openOwnerAd opens a listing from its My Ads card.
 * Tests check both the screen and the view model's state, such as listings, payment history and
 * notifications. pickImage answers any picker launch by returning a result to the activity.
 */
package com.example.vehicle

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.example.MainActivity
import com.example.model.VehicleFormField
import com.example.model.VehicleListing
import com.example.model.VehicleListingStatus
import com.example.model.VehiclePaymentStatus
import com.example.model.VehiclePlanTier
import com.example.viewmodel.VehicleBottomTab
import com.example.viewmodel.VehicleMyAdsSubTab
import com.example.viewmodel.VehicleRouteScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The sell wizard, upload attempts, My Ads and owner actions, tried from MainActivity. */
// 320dp wide: a text field in a dialog (the upgrade request) never gets idle under Robolectric on
// wider qualifiers (robolectric issue 8460).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h740dp-xhdpi")
class VehicleSellAndMyAdsUiTest {
    private companion object {
        /**
         * The trial-user rule and sign-in both use this email.
         */
        const val EMAIL = "seller@example.com"
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(VehicleUiSession.newTrialUser(EMAIL)).around(compose)

    private val session = VehicleUiSession(compose)
    private val ui get() = session.ui
    /**
     * Thin delegates to the session, so the test bodies read as a sequence of steps.
     */
    private fun settle() = session.settle()
    private fun tab(tab: VehicleBottomTab) = session.tab(tab)
    private fun click(tag: String) = session.click(tag)
    private fun type(tag: String, text: String) = session.type(tag, text)
    private fun screenshot(name: String) = session.screenshot(name)
    private fun openMarketplace() = session.openMarketplace(EMAIL)

    /** Plays the system photo picker returning [uri] for the launch the last tap made. */
    private fun pickImage(uri: String) {
        // Takes the most recent launch-for-result from the activity. It is null if the last tap
        // launched nothing, hence the assert.
        val started = shadowOf(compose.activity).nextStartedActivityForResult
        assertNotNull("a picker was launched", started)
        // Delivers RESULT_OK with the given URI as data, which is what a picker returns after a
        // photo is chosen.
        shadowOf(compose.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
        settle()
    }

    /** Step 1 of a heavy truck and step 2 with two preview photos; ends on step 3. */
    private fun fillInfoAndPhotos(title: String) {
        tab(VehicleBottomTab.SELL_MY_CAR)
        type("vehicle_sell_title", title)
        type("vehicle_sell_year", "2018")
        type("vehicle_sell_price", "850")
        click("vehicle_sell_region")
        // Choosing a region takes two taps: one opens the picker and the second picks the Yangon
        // option.
        click("vehicle_sell_region_option_yangon")
        type("vehicle_sell_engine", "J08E")
        type("vehicle_sell_hp", "260")
        // The sell form offers the three current gearboxes, not the legacy one.
        val gearboxChips = compose.onAllNodes(SemanticsMatcher("a gearbox chip") {
            it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("vehicle_sell_gearbox_") == true
        }, useUnmergedTree = true).fetchSemanticsNodes().map { it.config[SemanticsProperties.TestTag] }
        assertEquals(listOf("manual", "automatic", "escort").map { "vehicle_sell_gearbox_$it" }, gearboxChips)
        click("vehicle_sell_wheel_picker")
        // The wheel option tag is derived from its label, here 6 x 4 wheels.
        click("vehicle_sell_wheel_option_6_x_4_wheels")
        type("vehicle_sell_phone", "09450112233")
        // Step 1 only moves to step 2 when every field is valid.
        click("vehicle_sell_next_step1")
        assertEquals(2, ui.sellStep)
        click("vehicle_sell_add_sample_photo")
        click("vehicle_sell_add_sample_photo")
        // Each sample-photo tap adds one photo to the form.
        assertEquals(2, ui.sellForm.photos.size)
        screenshot("vehicle-sell-photos")
        click("vehicle_sell_next_step2")
        assertEquals(3, ui.sellStep)
    }

    /**
     * The free plan skips payment and goes straight to the step-4 preview. The listing is found by
     * title, and first() throws if the submit created none. Titles are unique within each test.
     */
    private fun sellFree(title: String): VehicleListing {
        fillInfoAndPhotos(title)
        click("vehicle_sell_plan_free")
        assertEquals(4, ui.sellStep)
        click("vehicle_sell_submit")
        return ui.myAdsListings.first { it.title == title }
    }

    private fun openOwnerAd(listing: VehicleListing) {
        tab(VehicleBottomTab.MY_ADS)
        // My Ads may hold several cards, so the list is scrolled until this ad's card is composed
        // before it is clicked.
        compose.onNodeWithTag("vehicle_my_ads_list").performScrollToNode(hasTestTag("vehicle_my_ad_card_${listing.adId}"))
        compose.onNodeWithTag("vehicle_my_ad_card_${listing.adId}").performClick()
        settle()
        assertEquals(VehicleRouteScreen.OWNER_AD_DETAIL, ui.currentRoute)
    }

    @Test
    fun freeSaleWithTwoPhotosIsActiveInMyAdsAndInBuy() {
        openMarketplace()
        val listing = sellFree("Hino 500 Free")
        assertEquals(VehicleListingStatus.ACTIVE, listing.status)
        assertEquals(2, listing.photos.size)
        // A successful submit resets the wizard to step 1.
        assertEquals(1, ui.sellStep)
        compose.onNodeWithTag("vehicle_sell_outcome").assertIsDisplayed()

        tab(VehicleBottomTab.MY_ADS)
        compose.onNodeWithTag("vehicle_my_ad_card_${listing.adId}").assertIsDisplayed()
        screenshot("vehicle-my-ads-active")
        tab(VehicleBottomTab.BUY_TRUCK)
        // performScrollToNode fails if no card has this tag, so this proves the free listing is in
        // the public Buy feed.
        compose.onNodeWithTag("vehicle_buy_feed").performScrollToNode(hasTestTag("vehicle_card_${listing.adId}"))
    }

    @Test
    fun featuredSaleWithKpayAndReceiptWaitsForApproval() {
        openMarketplace()
        fillInfoAndPhotos("Fuso Featured")
        click("vehicle_sell_plan_featured")
        // Picking a paid plan first shows that plan's detail card, and continue leads on to the
        // transfer step.
        compose.onNodeWithTag("vehicle_plan_detail_card_featured").assertIsDisplayed()
        click("vehicle_sell_plan_explanation_continue")
        click("vehicle_sell_wallet_kpay")
        type("vehicle_sell_last4", "1234")
        click("vehicle_sell_pick_receipt")
        pickImage("content://media/picker/0/receipt_1234.jpg")
        screenshot("vehicle-sell-transfer")
        // With wallet, last 4 digits and receipt all set, the wizard moves to the step-4 preview.
        click("vehicle_sell_to_preview")
        assertEquals(4, ui.sellStep)
        screenshot("vehicle-sell-preview")
        click("vehicle_sell_submit")

        val listing = ui.myAdsListings.first { it.title == "Fuso Featured" }
        // A paid listing waits for approval and gets a pending payment with the plan and digits,
        // plus a notification tied to the ad.
        assertEquals(VehicleListingStatus.PENDING_APPROVAL, listing.status)
        val payment = ui.paymentHistory.first { it.adId == listing.adId }
        assertEquals(VehiclePaymentStatus.PENDING, payment.status)
        assertEquals(VehiclePlanTier.FEATURED, payment.planTier)
        assertEquals("1234", payment.last4Digits)
        assertTrue(ui.notifications.any { it.relatedAdId == listing.adId })

        tab(VehicleBottomTab.MY_ADS)
        compose.onNodeWithTag("vehicle_my_ads_pending_${listing.adId}").assertIsDisplayed()
        screenshot("vehicle-my-ads-pending")
    }

    @Test
    fun emptyTitleAndBadPhoneShowTheFormMessages() {
        openMarketplace()
        tab(VehicleBottomTab.SELL_MY_CAR)
        // The title is left empty and 12345 is not a valid phone, so step 1 refuses to advance and
        // shows both field errors.
        type("vehicle_sell_phone", "12345")
        click("vehicle_sell_next_step1")
        assertEquals(1, ui.sellStep)
        compose.onNodeWithTag("vehicle_sell_title_error").performScrollTo()
            .assert(hasText("Enter vehicle title / model name"))
        compose.onNodeWithTag("vehicle_sell_phone_error").performScrollTo()
            .assert(hasText("Enter a valid Myanmar phone number (e.g. 09...)"))
        screenshot("vehicle-sell-step1-errors")
    }

    @Test
    fun paidPlanWithoutReceiptIsRefused() {
        openMarketplace()
        fillInfoAndPhotos("Sino No Receipt")
        click("vehicle_sell_plan_top_spot")
        click("vehicle_sell_plan_explanation_continue")
        click("vehicle_sell_wallet_kpay")
        type("vehicle_sell_last4", "1234")
        // Without a receipt, moving to the preview is refused: the wizard stays on step 3, flags
        // RECEIPT_IMAGE and creates no listing.
        click("vehicle_sell_to_preview")
        assertEquals(3, ui.sellStep)
        assertTrue(VehicleFormField.RECEIPT_IMAGE in ui.sellValidation.fieldErrors)
        compose.onNodeWithTag("vehicle_sell_pick_receipt_error").performScrollTo()
            .assert(hasText("Select payment receipt screenshot"))
        assertTrue(ui.myAdsListings.none { it.title == "Sino No Receipt" })
    }

    @Test
    fun interruptedUploadShowsTheBannerAndResumeBringsTheFormBack() {
        openMarketplace()
        fillInfoAndPhotos("Isuzu Interrupted")
        click("vehicle_sell_plan_free")
        // The simulated interrupt moves to My Ads, where an incomplete-upload banner offers to
        // resume.
        click("vehicle_sell_simulate_interrupt")
        assertEquals(VehicleBottomTab.MY_ADS, ui.activeTab)
        compose.onNodeWithTag("vehicle_upload_incomplete_banner").assertIsDisplayed()
        screenshot("vehicle-my-ads-incomplete")

        // Resuming returns to the Sell tab with the saved title back in the form and in its
        // preview.
        click("vehicle_my_ads_resume_upload")
        assertEquals(VehicleBottomTab.SELL_MY_CAR, ui.activeTab)
        assertEquals("Isuzu Interrupted", ui.sellForm.title)
        compose.onNodeWithTag("vehicle_sell_preview").assert(hasAnyDescendant(hasText("Isuzu Interrupted")))
    }

    @Test
    fun ownerMarksSoldHidesAndRequestsAnUpgrade() {
        openMarketplace()
        val first = sellFree("Dongfeng First")
        val second = sellFree("Dongfeng Second")

        // Upgrade request with wallet, last 4 digits and receipt: pending, listing stays active.
        openOwnerAd(first)
        screenshot("vehicle-owner-detail")
        // The upgrade dialog's receipt button launches the picker, which pickImage then answers.
        click("vehicle_owner_upgrade_button")
        compose.onNodeWithTag("vehicle_owner_upgrade_pick_receipt").performClick()
        settle()
        pickImage("content://media/picker/0/upgrade_5678.jpg")
        // The digits field and the submit button are found by their visible labels.
        compose.onNodeWithText("Transaction Last 4 Digits").performTextInput("5678")
        settle()
        compose.onNodeWithText("Submit Listing").performClick()
        settle()
        // A free listing creates no payment record, so the first record for this ad is the upgrade
        // request.
        val request = ui.paymentHistory.first { it.adId == first.adId }
        assertEquals(VehiclePaymentStatus.PENDING, request.status)
        assertEquals("5678", request.last4Digits)

        // Marking the ad sold switches My Ads to the Sold tab, where its card shows.
        click("vehicle_owner_mark_sold_button")
        assertEquals(VehicleMyAdsSubTab.SOLD, ui.myAdsTab)
        compose.onNodeWithTag("vehicle_my_ad_card_${first.adId}").assertIsDisplayed()
        screenshot("vehicle-my-ads-sold")

        // Back on the Active tab, the second listing's card can be scrolled to and opened.
        compose.onNodeWithTag("vehicle_my_ads_tab_active").performClick()
        settle()
        openOwnerAd(second)
        // Hiding the ad switches to the Hidden tab and sets the listing's status to HIDDEN.
        click("vehicle_owner_hide_button")
        assertEquals(VehicleMyAdsSubTab.HIDDEN, ui.myAdsTab)
        compose.onNodeWithTag("vehicle_my_ad_card_${second.adId}").assertIsDisplayed()
        assertEquals(VehicleListingStatus.HIDDEN, ui.myAdsListings.first { it.adId == second.adId }.status)
    }
}
