/*
 * Drives the vehicle marketplace through MainActivity the way a new user would, then checks the
 * screens and the view model's state after each step. The tests cover the home carousels, the Buy
 * feed's paging and filters, listing detail with dialing, the photo gallery's zoom and save, and
 * back navigation. A RuleChain resets the backends and writes the account before the compose rule
 * launches the activity, so openMarketplace can sign in with it. Each test starts with
 * openMarketplace and acts through test tags. settle runs after each action so uiState and the
 * semantics tree are current before anything is asserted.
 */
package com.example.vehicle

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.example.AppTestSupport
import com.example.MainActivity
import com.example.account.AccountTestSupport
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.MyanmarStateRegion
import com.example.model.VehicleCategory
import com.example.model.VehiclePlanTier
import com.example.viewmodel.VehicleBottomTab
import com.example.viewmodel.VehicleMarketplaceViewModel
import com.example.viewmodel.VehicleRouteScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/** The vehicle marketplace jobs, tried from MainActivity as a new user would. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class VehicleMarketplaceUiTest {
    /**
     * The rule uses this email to create the account and openMarketplace types it into the sign-in
     * form, so the two always match.
     */
    private companion object {
        const val EMAIL = "buyer@example.com"
    }

    /**
     * The rule chain wraps this compose rule rather than annotating it directly, so the account
     * setup finishes before the activity launches.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /** Empty stand-ins and a verified trial account, made before the activity starts. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Backends are reset before the account is created, so the new account is not wiped and
        // each test starts with exactly this one user.
        override fun before() {
            AppTestSupport.resetBackends()
            // writeTrialUser needs the uid that createAccount returns, so these two calls cannot
            // be swapped.
            val uid = AccountTestSupport.createAccount(EMAIL)
            AccountTestSupport.writeTrialUser(uid, EMAIL, used = 0)
        }
    }).around(compose)

    /**
     * ViewModelProvider returns the instance already held in the activity's ViewModelStore for
     * this class and builds one with the factory only when none exists. Repeated reads therefore
     * see one shared view model.
     */
    private val vm: VehicleMarketplaceViewModel
        get() = ViewModelProvider(compose.activity, VehicleMarketplaceViewModel.factory(compose.activity))[VehicleMarketplaceViewModel::class.java]
    /**
     * Each access re-reads uiState. Storing it in a local val freezes that snapshot, as `rows`
     * does in the first test.
     */
    private val ui get() = vm.uiState.value
    /**
     * openMarketplace sets this from whichever dashboard label it finds, and later checks use it
     * to pick the expected localized text.
     */
    private var language = AppLanguage.ENGLISH

    /** Signs in after the splash and taps the dashboard's Vehicle Marketplace card, in whichever language the app starts. */
    private fun openMarketplace() {
        // The Compose clock is virtual, so this skips 5 s of splash time without real waiting
        // before the auth fields are looked up.
        compose.mainClock.advanceTimeBy(5_000)
        settle()
        compose.onNodeWithTag("auth_email_input").performTextInput(EMAIL)
        compose.onNodeWithTag("auth_password_input").performTextInput(AccountTestSupport.PASSWORD)
        compose.onNodeWithTag("auth_submit_button").performClick()
        settle()
        // Another 2 s of virtual time after sign-in, then a settle, before the dashboard labels
        // are searched.
        compose.mainClock.advanceTimeBy(2_000)
        settle()
        // If any node shows the English label the app is taken as English, otherwise as Burmese.
        // The Burmese label is then the one tapped.
        val en = compose.onAllNodesWithText("Vehicle Marketplace").fetchSemanticsNodes().isNotEmpty()
        language = if (en) AppLanguage.ENGLISH else AppLanguage.BURMESE
        // Several nodes may carry the label, so the first is clicked.
        compose.onAllNodesWithText(if (en) "Vehicle Marketplace" else "ကားအရောင်းအဝယ်")[0].performClick()
        settle()
        // Every test builds on this check that the marketplace home list is on screen.
        compose.onNodeWithTag("vehicle_home_lazy_column").assertIsDisplayed()
    }

    /**
     * Drains tasks posted to the main looper first, then waits for Compose to recompose, so state
     * changes made on the looper reach the screen.
     */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    private fun tab(tab: VehicleBottomTab) {
        // The tag comes from the enum name in lower case, for example BUY_TRUCK gives
        // vehicle_nav_buy_truck.
        compose.onNodeWithTag("vehicle_nav_${tab.name.lowercase()}").performClick()
        settle()
    }

    private fun back() {
        // Dispatches back through the activity's OnBackPressedDispatcher on the UI thread, the
        // same path as a system back press, rather than tapping an on-screen button.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        settle()
    }

    /**
     * runOnUiThread blocks until its block has run, so the lateinit bitmap is assigned before it
     * is returned.
     */
    private fun screenshot(name: String): Bitmap {
        lateinit var bitmap: Bitmap
        compose.runOnUiThread { bitmap = AppTestSupport.screenshot(compose.activity, name) }
        return bitmap
    }

    /**
     * Picks the first Buy item from state rather than from the screen, scrolls the feed until its
     * card is composed, then opens it. If the feed is empty, first() throws. The adId is returned
     * so callers can match it to the detail screen.
     */
    private fun openFirstBuyListing(): String {
        tab(VehicleBottomTab.BUY_TRUCK)
        val first = ui.buyTruckItems.first()
        compose.onNodeWithTag("vehicle_buy_feed").performScrollToNode(hasTestTag("vehicle_card_${first.adId}"))
        compose.onNodeWithTag("vehicle_card_${first.adId}").performClick()
        settle()
        return first.adId
    }

    @Test
    fun homeShowsPreviewBannerRotatingCarouselsAndOpensACardFirstInBuy() {
        openMarketplace()
        compose.onNodeWithTag("vehicle_preview_banner").assertIsDisplayed()
        val rows = ui.homePremiumRows
        // orEmpty turns a missing tier key into an empty row, so the failure reports "row <tier>"
        // instead of a null error. Every tier in PREMIUM_HOME_ORDER must have at least one card.
        VehiclePlanTier.PREMIUM_HOME_ORDER.forEach { assertTrue("row $it", rows[it].orEmpty().isNotEmpty()) }
        screenshot("vehicle-home")
        // The Buy feed scrolled down before the carousel is used.
        tab(VehicleBottomTab.BUY_TRUCK)
        compose.onNodeWithTag("vehicle_buy_feed").performScrollToIndex(8)
        tab(VehicleBottomTab.HOME)

        // Rotation: a tick 3 s later moves one tier's index.
        val before = ui.carouselIndices
        // Runs the main looper 100 ms past 3 s, so a tick due at exactly 3 s has fired.
        // waitForIdle then lets Compose catch up.
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS)
        compose.waitForIdle()
        // The whole index map is compared, so a change in any single tier's index passes.
        assertNotEquals(before, ui.carouselIndices)

        // The card the Top Spot row shows now.
        val topRow = rows.getValue(VehiclePlanTier.TOP_SPOT)
        // A missing index counts as 0, and the modulo keeps the index inside the row. For example,
        // index 7 over 3 cards gives card 1.
        val card = topRow[(ui.carouselIndices[VehiclePlanTier.TOP_SPOT] ?: 0) % topRow.size]
        // The tag combines the tier's wireValue and the adId, so the same ad shown in two tiers
        // has distinct tags.
        val cardTag = "vehicle_home_card_${VehiclePlanTier.TOP_SPOT.wireValue}_${card.adId}"
        compose.onNodeWithTag("vehicle_home_lazy_column").performScrollToNode(hasTestTag(cardTag))
        compose.onAllNodes(hasTestTag(cardTag))[0].performClick()
        settle()
        // Tapping a home card switches to the Buy tab and puts that ad at the head of the feed.
        assertEquals(VehicleBottomTab.BUY_TRUCK, ui.activeTab)
        assertEquals(card.adId, ui.buyTruckItems.first().adId)
        compose.onNodeWithTag("vehicle_buy_pinned_badge").assertIsDisplayed()
        // The card is on screen even though the feed was scrolled to index 8 earlier, so opening
        // from a carousel brings the pinned card into view.
        compose.onNodeWithTag("vehicle_card_${card.adId}").assertIsDisplayed()
        screenshot("vehicle-buy-pinned")
    }

    @Test
    fun buyTabListsTenAtATimeAndLoadsMoreAtTheEnd() {
        openMarketplace()
        tab(VehicleBottomTab.BUY_TRUCK)
        // The first page holds exactly 10 items, and hasMore says another page exists.
        assertEquals(10, ui.buyTruckItems.size)
        assertTrue(ui.buyTruckHasMore)
        screenshot("vehicle-buy")
        val feed = compose.onNodeWithTag("vehicle_buy_feed")
        // Scrolling to the last card is what triggers the next page, and the settle lets that load
        // finish.
        feed.performScrollToNode(hasTestTag("vehicle_card_${ui.buyTruckItems.last().adId}"))
        settle()
        assertTrue("loaded ${ui.buyTruckItems.size}", ui.buyTruckItems.size > 10)
        // The adIds form a set of the same size as the list, so the next page repeats no item
        // already loaded.
        assertEquals(ui.buyTruckItems.size, ui.buyTruckItems.map { it.adId }.toSet().size)
    }

    @Test
    fun filterShowsMatchesThenTheOthers() {
        openMarketplace()
        tab(VehicleBottomTab.BUY_TRUCK)
        compose.onNodeWithTag("vehicle_buy_filter_trigger").performClick()
        settle()
        assertEquals(VehicleRouteScreen.BUY_FILTER, ui.currentRoute)
        compose.onNodeWithTag("vehicle_filter_category_${VehicleCategory.HEAVY_TRUCK.wireValue}").performClick()
        compose.onNodeWithTag("vehicle_filter_screen")
            .performScrollToNode(hasTestTag("vehicle_filter_region_${MyanmarStateRegion.MANDALAY.id}"))
        compose.onNodeWithTag("vehicle_filter_region_${MyanmarStateRegion.MANDALAY.id}").performClick()
        // Scrolling to the max price field also brings the min price field into view before
        // typing.
        compose.onNodeWithTag("vehicle_filter_screen").performScrollToNode(hasTestTag("vehicle_filter_max_price"))
        compose.onNodeWithTag("vehicle_filter_min_price").performTextInput("1000")
        compose.onNodeWithTag("vehicle_filter_max_price").performTextInput("2000")
        screenshot("vehicle-filter")
        compose.onNodeWithTag("vehicle_filter_search").performClick()
        settle()

        assertEquals(VehicleRouteScreen.MAIN_TABS, ui.currentRoute)
        val results = ui.searchResults
        assertTrue(results.matches.isNotEmpty())
        results.matches.forEach {
            assertEquals(VehicleCategory.HEAVY_TRUCK, it.category)
            assertEquals(MyanmarStateRegion.MANDALAY, it.sellingRegion)
            // The range is inclusive, so 1000 and 2000 themselves count as matches.
            assertTrue(it.priceLakh in 1000..2000)
        }
        // Results keep the vehicles that fail the filter in a separate list under their own
        // heading, which lies further down the feed.
        assertTrue(results.otherAvailableVehicles.isNotEmpty())
        compose.onNodeWithTag("vehicle_buy_matches_heading").assertIsDisplayed()
        compose.onNodeWithTag("vehicle_buy_feed").performScrollToNode(hasTestTag("vehicle_buy_other_heading"))
        screenshot("vehicle-filter-results")
    }

    @Test
    fun refusedFilterShowsTheRulesMessage() {
        openMarketplace()
        tab(VehicleBottomTab.BUY_TRUCK)
        compose.onNodeWithTag("vehicle_buy_filter_trigger").performClick()
        settle()
        compose.onNodeWithTag("vehicle_filter_screen").performScrollToNode(hasTestTag("vehicle_filter_max_price"))
        // A minimum of 2000 above a maximum of 100 must be refused, so the route stays on the
        // filter screen.
        compose.onNodeWithTag("vehicle_filter_min_price").performTextInput("2000")
        compose.onNodeWithTag("vehicle_filter_max_price").performTextInput("100")
        compose.onNodeWithTag("vehicle_filter_search").performClick()
        settle()
        assertEquals(VehicleRouteScreen.BUY_FILTER, ui.currentRoute)
        compose.onNodeWithTag("vehicle_filter_screen").performScrollToNode(hasTestTag("vehicle_filter_error"))
        compose.onNodeWithTag("vehicle_filter_error").assertIsDisplayed()
        // English is checked against the fixed message. Otherwise the state's own error text is
        // used, and `!!` fails the test if no error was set.
        val expected = if (language == AppLanguage.ENGLISH) "Minimum price cannot exceed maximum price" else ui.filterValidationError!!
        compose.onNodeWithTag("vehicle_filter_error").assert(hasText(expected))
        // A refused filter does not turn filter search on.
        assertFalse(ui.isFilterSearchActive)
    }

    @Test
    fun listingDetailShowsPhotosAndSellerPhoneAndDials() {
        openMarketplace()
        val adId = openFirstBuyListing()
        assertEquals(VehicleRouteScreen.LISTING_DETAIL, ui.currentRoute)
        val listing = ui.selectedListing!!
        assertEquals(adId, listing.adId)
        compose.onNodeWithTag("vehicle_detail_photo_0").assertIsDisplayed()
        screenshot("vehicle-detail")
        compose.onNodeWithTag("vehicle_detail_screen").performScrollToNode(hasTestTag("vehicle_detail_call"))
        // The number shown on screen must equal the listing's sellerPhone.
        compose.onNodeWithTag("vehicle_detail_phone").assert(hasText(listing.sellerPhone))
        compose.onNodeWithTag("vehicle_detail_call").performClick()
        // nextStartedActivity takes the most recent intent the activity started.
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, started.action)
        // ACTION_DIAL opens the dialer with the number filled in, without placing a call. The data
        // is a tel: URI, for example tel:09450112233.
        assertEquals("tel:${listing.sellerPhone}", started.dataString)
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp-xhdpi")
    fun galleryZoomsAndSavesAPhotoWithItsToast() {
        openMarketplace()
        openFirstBuyListing()
        // The second photo; the gallery opens with it at the top (a short screen, so that the
        // photos below it fill the rest).
        val tapped = 1
        // Index 1 is used so that a photo exists before it, which the bounds check below relies
        // on.
        compose.onNodeWithTag("vehicle_detail_photo_$tapped").performClick()
        settle()
        assertEquals(VehicleRouteScreen.PHOTO_GALLERY, ui.currentRoute)
        compose.onNodeWithTag("vehicle_gallery_item_$tapped").assertIsDisplayed()
        // The photo before it starts above the window, under the header.
        assertTrue(compose.onNodeWithTag("vehicle_gallery_item_${tapped - 1}").getUnclippedBoundsInRoot().top < 0.dp)
        screenshot("vehicle-gallery")
        compose.onNodeWithTag("vehicle_gallery_item_$tapped").performClick()
        settle()
        compose.onNodeWithTag("vehicle_fullscreen_viewer").assertIsDisplayed()
        val fitted = screenshot("vehicle-gallery-fullscreen")
        // Double-tapping the fullscreen photo zooms it, which changes what gets drawn.
        compose.onNodeWithTag("vehicle_fullscreen_photo").performTouchInput { doubleClick() }
        settle()
        val zoomed = screenshot("vehicle-gallery-zoomed")
        // sameAs compares the two bitmaps pixel by pixel, so any visible change from the zoom
        // makes them differ.
        assertFalse("the zoomed photo draws differently", fitted.sameAs(zoomed))

        // Closing the viewer returns to the gallery list, where the save buttons are.
        compose.onNodeWithTag("vehicle_fullscreen_close").performClick()
        // The device gallery: Robolectric answers the first MediaStore insert with .../media/1; its
        // file stream is taken over here (the JVM's module rules refuse Robolectric's own).
        val saved = ByteArrayOutputStream()
        shadowOf(compose.activity.contentResolver)
            .registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved)
        compose.onNodeWithTag("vehicle_gallery_list").performScrollToIndex(1)
        // Several save buttons may be composed at once, so the first one found is tapped, and the
        // confirm dialog then starts the save.
        compose.onAllNodes(hasTestTag("vehicle_gallery_save_button"))[0].performClick()
        compose.onNodeWithTag("vehicle_gallery_save_confirm").performClick()
        // The photo is written on an IO thread; the toast follows on the main thread.
        var tries = 0
        // Real sleeps are needed because the IO thread does not run on the looper. The
        // post-increment allows 100 rounds of about 20 ms each, roughly 2 s, before the assert
        // reports a missing toast.
        while (ShadowToast.getTextOfLatestToast() == null && tries++ < 100) {
            Thread.sleep(20)
            settle()
        }
        // The expected toast text is localized with the language detected at sign-in.
        assertEquals(VehicleStrings.imageSavedToast(language), ShadowToast.getTextOfLatestToast())
        val jpeg = saved.toByteArray()
        // A JPEG stream always begins with the bytes 0xFF 0xD8, so this checks that the captured
        // bytes are an encoded image.
        assertTrue(jpeg.size > 2 && jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
    }

    @Test
    fun backGoesThroughEachStepAndThenOutToTheApp() {
        openMarketplace()
        openFirstBuyListing()
        compose.onNodeWithTag("vehicle_detail_photo_0").performClick()
        settle()
        assertEquals(VehicleRouteScreen.PHOTO_GALLERY, ui.currentRoute)
        // Each back press pops one step: gallery, then listing detail, then the main tabs with Buy
        // still active.
        back()
        assertEquals(VehicleRouteScreen.LISTING_DETAIL, ui.currentRoute)
        back()
        assertEquals(VehicleRouteScreen.MAIN_TABS, ui.currentRoute)
        assertEquals(VehicleBottomTab.BUY_TRUCK, ui.activeTab)

        // A scrolled list first goes back to its top.
        compose.onNodeWithTag("vehicle_buy_feed").performScrollToIndex(6)
        settle()
        // The first back press on a scrolled list keeps the Buy tab and scrolls it to the top,
        // where the filter trigger shows again.
        back()
        assertEquals(VehicleBottomTab.BUY_TRUCK, ui.activeTab)
        compose.onNodeWithTag("vehicle_buy_filter_trigger").assertIsDisplayed()
        // The next back press moves from Buy to the Home tab.
        back()
        assertEquals(VehicleBottomTab.HOME, ui.activeTab)
        back()
        // A further back press from Home leaves the marketplace, so its home list is no longer in
        // the tree.
        assertTrue(compose.onAllNodes(hasTestTag("vehicle_home_lazy_column")).fetchSemanticsNodes().isEmpty())
        screenshot("vehicle-back-to-app")
    }
}
