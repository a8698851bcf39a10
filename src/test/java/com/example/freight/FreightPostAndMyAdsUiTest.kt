/*
 * Drives the freight marketplace through MainActivity's Compose UI under Robolectric. Each test
 * checks the outcome on screen, in FreightMarketplaceViewModel state and in the stored ad
 * documents. Accounts and ads are seeded through FreightTestData before signing in.
 * FreightStoreReset runs as the outer rule and empties the stores before the activity launches.
 * The helpers scroll to a tagged node, act on it and then settle the main looper and Compose, so
 * each assertion sees the state after the action has run. The vm getter reads the view model from
 * the activity's store, so assertions see the state the screens hold.
 */
package com.example.freight

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.example.AppTestSupport
import com.example.MainActivity
import com.example.model.CalculatorPricingMode
import com.example.model.CalculatorTruckType
import com.example.model.FreightMarketplaceRules
import com.example.viewmodel.FreightMarketplaceViewModel
import com.example.viewmodel.FreightScreen
import com.example.viewmodel.TripCalculatorViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Freight posting, tried from MainActivity by a signed-in user: post, review, publish, My Ads, delete, export. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class FreightPostAndMyAdsUiTest {
    /**
     * Not annotated as a rule itself: it runs inside the chain below, so the activity launches
     * only after the store reset.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * FreightStoreReset is the outer rule, so backends are emptied and the language set to English
     * before the compose rule starts MainActivity; seeded data would otherwise meet an activity
     * that was already running.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreightStoreReset()).around(compose)

    /**
     * One hour in milliseconds, used to stagger the posting times of seeded ads.
     */
    private val hour = 3_600_000L
    /**
     * Looked up on each access; ViewModelProvider returns the instance already stored for this
     * class in the activity's store, and the factory is used only if none exists yet.
     */
    private val vm: FreightMarketplaceViewModel
        get() = ViewModelProvider(compose.activity, FreightMarketplaceViewModel.factory(compose.activity.applicationContext))[FreightMarketplaceViewModel::class.java]

    /**
     * Scrolling first brings nodes lower in the scrolling form into view before the click;
     * settling afterwards lets recomposition and posted work finish before the next step.
     */
    private fun tap(tag: String) {
        compose.onNodeWithTag(tag).performScrollTo().performClick()
        compose.settle()
    }

    private fun type(tag: String, text: String) {
        // Clearing first makes the field end up holding exactly text instead of text appended to
        // earlier input; the node is looked up again after the clearance.
        compose.onNodeWithTag(tag).performScrollTo().performTextClearance()
        compose.onNodeWithTag(tag).performTextInput(text)
        compose.settle()
    }

    /**
     * Opens a picker and chooses the entry tagged with the city id; that entry is clicked without
     * scrolling, so it must already be on screen in the picker.
     */
    private fun pickCity(pickerTag: String, cityId: String) {
        tap(pickerTag)
        compose.onNodeWithTag("city_item_$cityId").performClick()
        compose.settle()
    }

    /** Tomorrow through the date picker's text input (MM/dd/yyyy digits). */
    private fun pickTomorrow() {
        // Opens the date picker, switches it to text entry, types tomorrow as digits and confirms.
        tap("freight_post_loading_date_picker")
        compose.onNodeWithContentDescription("Switch to text input mode", substring = true).performClick()
        compose.settle()
        // Tomorrow's date string is parsed back to the start of that day in Yangon time; the !!
        // fails the test at once if it can't be parsed.
        val date = FreightMarketplaceRules.parseYangonDateStartMillis(FreightTestData.tomorrow())!!
        // Formatting in the Yangon zone keeps the same calendar day; in UTC, midnight in Yangon
        // falls at 17:30 on the previous day, so the wrong date would be typed.
        val digits = SimpleDateFormat("MMddyyyy", Locale.US).apply { timeZone = FreightMarketplaceRules.YANGON_TIME_ZONE }.format(date)
        // The field is found by the MM/DD/YYYY pattern in its content description; only the eight
        // digits from the format above are typed.
        compose.onNode(hasContentDescription("MM/DD/YYYY", substring = true)).performTextInput(digits)
        compose.settle()
        compose.onNodeWithTag("freight_post_date_confirm").performClick()
        compose.settle()
    }

    /**
     * Seeds one yangon→mandalay ad per pair for the owner, with the i-th ad posted (i + 1) hours
     * ago; for two pairs the first is 1 h old and the second 2 h, so the first is the newest.
     */
    private fun ownAds(owner: String, vararg specs: Pair<String, String>) =
        specs.forEachIndexed { i, (id, truck) -> FreightTestData.seedAd(id, owner, "yangon", "mandalay", (i + 1) * hour, truckType = truck) }

    @Test
    fun postReviewPublishThenPostAnotherAndFindItInMyAdsAndTheList() {
        // The account is created and signed out again, so the sign-in itself goes through the UI.
        FreightTestData.verifiedAccount("owner@example.com")
        compose.signInAndOpenFreight("owner@example.com")
        compose.onNodeWithTag("freight_action_post").performClick()
        compose.settle()
        pickCity("freight_post_origin_picker", "yangon")
        pickCity("freight_post_destination_picker", "mandalay")
        pickTomorrow()
        tap("freight_post_cargo_picker")
        compose.onNodeWithTag("freight_cargo_option_rice_paddy").performClick()
        compose.settle()
        tap("freight_post_truck_22_WHEEL")
        type("freight_post_weight_input", "30")
        tap("freight_post_pricing_PER_TON")
        type("freight_post_price_input", "45000")
        type("freight_post_phone_input", "09421234567")
        AppTestSupport.screenshot(compose.activity, "freight-post-form")
        // Continue validates the form; with every field filled it must move on to the review
        // screen instead of staying on POST_FORM.
        tap("freight_post_continue_button")
        assertEquals(FreightScreen.REVIEW_CONFIRM, vm.uiState.value.currentScreen)
        AppTestSupport.screenshot(compose.activity, "freight-review")
        tap("freight_review_publish_button")

        // publishedAd must be set once publishing has run; the !! fails the test if it is still
        // null.
        val adId = vm.uiState.value.publishedAd!!.adId
        compose.onNodeWithTag("freight_success_route_summary").assertIsDisplayed()
        // The id must also be among the public documents, so the ad was written to the store and
        // not only kept in view-model state.
        assertTrue(adId in FreightTestData.publicIds())
        AppTestSupport.screenshot(compose.activity, "freight-publish-success")
        // "Post another" opens an empty form with a new submission id.
        tap("freight_success_post_another_button")
        assertEquals(FreightScreen.POST_FORM, vm.uiState.value.currentScreen)
        assertNull(vm.uiState.value.draft.originCity)
        // A new submission id makes the next publish a separate ad; reusing the old id would
        // return the stored ad again, as the repository test shows.
        assertTrue(vm.uiState.value.draft.submissionId != adId)
        compose.onNodeWithTag("freight_action_my_ads").performClick()
        compose.settle()
        compose.onNodeWithTag("my_freight_ad_card_$adId").assertIsDisplayed()
        compose.onNodeWithTag("freight_nav_home").performClick()
        compose.settle()
        // The just-published ad must head the main list after returning home.
        assertEquals(adId, vm.uiState.value.mainListAds.first().adId)
        compose.onNodeWithTag("freight_ad_card_$adId").assertIsDisplayed()
    }

    @Test
    fun postFormShowsItsMessagesForAMissingOrBadPhone() {
        FreightTestData.verifiedAccount("owner@example.com")
        compose.signInAndOpenFreight("owner@example.com")
        compose.onNodeWithTag("freight_action_post").performClick()
        compose.settle()
        // Continue on an empty form must keep the user on POST_FORM and show field errors, among
        // them the missing-phone error and the missing start city message.
        tap("freight_post_continue_button")
        assertEquals(FreightScreen.POST_FORM, vm.uiState.value.currentScreen)
        compose.onNodeWithTag("freight_post_error_CONTACT_PHONE").performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("Please select a start city").assertExists()
        // A five-digit number replaces the missing-phone error with the invalid-format message.
        type("freight_post_phone_input", "12345")
        compose.onNodeWithText("Enter a valid Myanmar phone number (e.g. 09xxxxxxxxx)").performScrollTo().assertIsDisplayed()
        AppTestSupport.screenshot(compose.activity, "freight-post-form-errors")
        type("freight_post_phone_input", "09421234567")
        // With a valid number the phone error node is gone; fetching all matching nodes yields an
        // empty list where a single-node lookup would fail.
        assertTrue(compose.onAllNodes(hasTestTag("freight_post_error_CONTACT_PHONE")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun exportingAn22WheelAdOpensTheCalculatorFilled() {
        val owner = FreightTestData.verifiedAccount("owner@example.com")
        // seedAd's defaults give PER_TON pricing at 45000 MMK, the values checked in the
        // calculator form below.
        ownAds(owner, "ad_22w" to "22_WHEEL")
        compose.signInAndOpenFreight("owner@example.com")
        compose.onNodeWithTag("freight_action_my_ads").performClick()
        compose.settle()
        compose.onNodeWithTag("my_freight_ad_card_ad_22w").performClick()
        compose.settle()
        compose.onNodeWithTag("freight_detail_owner_badge").assertIsDisplayed()
        tap("freight_detail_export_button")
        // Export opens a preview first; the calculator is filled only after the confirm tap.
        assertEquals(FreightScreen.EXPORT_PREVIEW, vm.uiState.value.currentScreen)
        AppTestSupport.screenshot(compose.activity, "freight-export-preview")
        tap("freight_export_confirm_button")

        // The calculator view model is read from the activity's store, the one the calculator
        // screen reads, so its form shows what the export copied.
        val form = ViewModelProvider(compose.activity)[TripCalculatorViewModel::class.java].formState.value
        assertEquals("yangon", form.originCity?.id)
        assertEquals("mandalay", form.destinationCity?.id)
        assertEquals(CalculatorTruckType.TWENTY_TWO_WHEEL, form.calculatorTruckType)
        // Per-ton freight pricing must arrive as the calculator's TON mode, with the 45000 price
        // as text in the per-ton rate input.
        assertEquals(CalculatorPricingMode.TON, form.calculatorPricingMode)
        assertEquals("45000", form.freightRatePerTonInput)
        compose.onNodeWithTag("trip_form").assertExists()
        AppTestSupport.screenshot(compose.activity, "freight-export-calculator")
    }

    @Test
    fun exportingA12WheelAdIsBlockedWithItsReason() {
        val owner = FreightTestData.verifiedAccount("owner@example.com")
        ownAds(owner, "ad_12w" to "12_WHEEL")
        compose.signInAndOpenFreight("owner@example.com")
        compose.onNodeWithTag("freight_action_my_ads").performClick()
        compose.settle()
        compose.onNodeWithTag("my_freight_ad_card_ad_12w").performClick()
        compose.settle()
        tap("freight_detail_export_button")
        // For a 12-wheel ad the export tap leaves the screen on FULL_DETAIL and shows the reason
        // instead of opening EXPORT_PREVIEW.
        assertEquals(FreightScreen.FULL_DETAIL, vm.uiState.value.currentScreen)
        compose.onNodeWithText("Export to Calculator is only available for 22-wheel freight listings.")
            .performScrollTo().assertIsDisplayed()
        AppTestSupport.screenshot(compose.activity, "freight-export-blocked")
    }

    @Test
    fun selectingTwoOwnAdsAndDeletingRemovesThemEverywhere() {
        val owner = FreightTestData.verifiedAccount("owner@example.com")
        val other = FreightTestData.verifiedAccount("other@example.com")
        ownAds(owner, "ad_mine_1" to "22_WHEEL", "ad_mine_2" to "12_WHEEL")
        // A foreign ad posted 5 hours ago lets the test show that deletion leaves other accounts'
        // ads in place.
        FreightTestData.seedAd("ad_other", other, "mandalay", "lashio", 5 * hour)
        compose.signInAndOpenFreight("owner@example.com")
        compose.onNodeWithTag("freight_action_my_ads").performClick()
        compose.settle()
        // A long press starts selection with this card; afterwards a plain tap adds the next card
        // instead of opening it.
        compose.onNodeWithTag("my_freight_ad_card_ad_mine_1").performTouchInput { longClick() }
        compose.settle()
        compose.onNodeWithTag("my_freight_ad_card_ad_mine_2").performClick()
        compose.settle()
        compose.onNodeWithTag("my_ads_selection_count").assertIsDisplayed()
        // Both own ads must be selected, and nothing else.
        assertEquals(setOf("ad_mine_1", "ad_mine_2"), vm.uiState.value.myAdsSelectedIds)
        compose.onNodeWithTag("my_ads_delete_selected_button").performClick()
        compose.settle()
        compose.onNodeWithTag("my_ads_delete_confirm_dialog").assertIsDisplayed()
        AppTestSupport.screenshot(compose.activity, "freight-my-ads-delete-confirm")
        compose.onNodeWithTag("my_ads_delete_confirm_button").performClick()
        compose.settle()

        // Only the other account's ad remains public, and My Ads, now empty, shows its empty
        // state.
        assertEquals(setOf("ad_other"), FreightTestData.publicIds())
        compose.onNodeWithTag("freight_empty_state_card").assertIsDisplayed()
        compose.onNodeWithTag("freight_nav_home").performClick()
        compose.settle()
        // The home list must also drop both deleted ads, leaving only the foreign one.
        assertEquals(listOf("ad_other"), vm.uiState.value.mainListAds.map { it.adId })
    }

    @Test
    fun theOwnerDeletesOneAdFromItsDetail() {
        val owner = FreightTestData.verifiedAccount("owner@example.com")
        ownAds(owner, "ad_keep" to "22_WHEEL", "ad_drop" to "22_WHEEL")
        compose.signInAndOpenFreight("owner@example.com")
        compose.onNodeWithTag("freight_action_my_ads").performClick()
        compose.settle()
        compose.onNodeWithTag("my_freight_ad_card_ad_drop").performClick()
        compose.settle()
        // The delete button is scrolled to; the confirm button is clicked without scrolling, so it
        // must already be on screen.
        tap("freight_detail_delete_button")
        compose.onNodeWithTag("freight_detail_delete_confirm_button").performClick()
        compose.settle()
        // Deleting from the detail returns to MY_ADS, where only the kept ad is listed; the store
        // must hold only that ad as well.
        assertEquals(FreightScreen.MY_ADS, vm.uiState.value.currentScreen)
        assertEquals(listOf("ad_keep"), vm.uiState.value.myAds.map { it.adId })
        assertEquals(setOf("ad_keep"), FreightTestData.publicIds())
    }
}
