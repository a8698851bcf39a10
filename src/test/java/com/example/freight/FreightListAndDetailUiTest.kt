/*
 * Exercises the freight marketplace from MainActivity on a taller 800dp screen. It covers the main
 * list's order and paging, the corridor search and its form checks, the detail screen for a trial
 * buyer and a subscribed buyer, and navigation with the language toggle. Ads are seeded for one
 * account through FreightTestData and browsed by another after signInAndOpenFreight. Tests assert
 * both on what is drawn, including vertical order read from node bounds, and on the state of the
 * FreightMarketplaceViewModel held for the activity.
 */
package com.example.freight

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.example.AppTestSupport
import com.example.MainActivity
import com.example.data.MyanmarCities
import com.example.viewmodel.FreightMarketplaceViewModel
import com.example.viewmodel.FreightScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The freight marketplace, tried from MainActivity: main list, corridor search, full detail behind the access rule, navigation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class FreightListAndDetailUiTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * FreightStoreReset wraps the compose rule, so it runs before the activity is launched.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreightStoreReset()).around(compose)

    /**
     * One hour in milliseconds, used as the last argument of seedAd; the expected order puts
     * smaller values nearer the top.
     */
    private val hour = 3_600_000L
    /**
     * The view model is asked for through the activity's ViewModelStore, so an instance already
     * stored there under this class is returned instead of a new one. The state assertions read
     * that instance.
     */
    private val vm: FreightMarketplaceViewModel
        get() = ViewModelProvider(compose.activity, FreightMarketplaceViewModel.factory(compose.activity.applicationContext))[FreightMarketplaceViewModel::class.java]

    /** Three ads by another user: two Yangon → Mandalay, one Mandalay → Lashio. Returns the buyer's uid. */
    private lateinit var seller: String

    /**
     * Sets seller as a side effect, so a test must call this before seeding more ads for the same
     * account.
     */
    private fun threeAdsAndBuyer(): String {
        seller = FreightTestData.verifiedAccount("seller@example.com")
        FreightTestData.seedAd("ad_old_ygn_mdy", seller, "yangon", "mandalay", 3 * hour)
        FreightTestData.seedAd("ad_mdy_lsh", seller, "mandalay", "lashio", 2 * hour)
        FreightTestData.seedAd("ad_new_ygn_mdy", seller, "yangon", "mandalay", 1 * hour)
        return FreightTestData.verifiedAccount("buyer@example.com")
    }

    /**
     * Gives the top edge in root coordinates, where a smaller value is higher on screen.
     * fetchSemanticsNode throws unless exactly one node has the tag.
     */
    private fun top(tag: String) = compose.onNodeWithTag(tag).fetchSemanticsNode().boundsInRoot.top

    /**
     * Opens the picker, then taps the row tagged city_item_<id>; settling after each click lets
     * the picker open and close before the next step.
     */
    private fun pickCity(pickerTag: String, cityId: String) {
        compose.onNodeWithTag(pickerTag).performClick()
        compose.settle()
        compose.onNodeWithTag("city_item_$cityId").performClick()
        compose.settle()
    }

    @Test
    fun mainListShowsNewestFirstInPagesOfTwentyAndRefreshes() {
        threeAdsAndBuyer()
        compose.signInAndOpenFreight("buyer@example.com")
        assertTrue(top("freight_ad_card_ad_new_ygn_mdy") < top("freight_ad_card_ad_mdy_lsh"))
        assertTrue(top("freight_ad_card_ad_mdy_lsh") < top("freight_ad_card_ad_old_ygn_mdy"))
        AppTestSupport.screenshot(compose.activity, "freight-main-list")

        // 20 more, older ads: the first page holds 20, load more brings the rest.
        repeat(20) { FreightTestData.seedAd("ad_older_%02d".format(it), seller, "yangon", "bago", (10 + it) * hour) }
        // Refresh re-reads the 23 ads. The first page must keep the newest 20: the three originals
        // plus ad_older_00 to ad_older_16, aged 10 to 26 h. Load more adds the last three, ending
        // with ad_older_19 at 29 h.
        compose.onNodeWithTag("freight_main_refresh_button").performClick()
        compose.settle()
        assertEquals(20, vm.uiState.value.mainListAds.size)
        assertEquals("ad_new_ygn_mdy", vm.uiState.value.mainListAds.first().adId)
        // The load-more button sits at the end of the list, so it is scrolled to inside the list
        // before it is clicked.
        compose.onNodeWithTag("freight_main_list").performScrollToNode(hasTestTag("freight_main_load_more_button"))
        compose.onNodeWithTag("freight_main_load_more_button").performClick()
        compose.settle()
        assertEquals(23, vm.uiState.value.mainListAds.size)
        assertEquals("ad_older_19", vm.uiState.value.mainListAds.last().adId)
    }

    /**
     * Only the two Yangon → Mandalay ads may match. The Mandalay → Lashio card must be absent, and
     * the two results keep newest-first order.
     */
    @Test
    fun searchByCorridorFindsTheTwoYangonMandalayAds() {
        threeAdsAndBuyer()
        compose.signInAndOpenFreight("buyer@example.com")
        compose.onNodeWithTag("freight_nav_search").performClick()
        compose.settle()
        pickCity("freight_search_origin_picker", "yangon")
        pickCity("freight_search_destination_picker", "mandalay")
        AppTestSupport.screenshot(compose.activity, "freight-search-form")
        compose.onNodeWithTag("freight_search_submit_button").performClick()
        compose.settle()
        // Matches by substring because the count text carries more than the number.
        compose.onNodeWithTag("freight_search_matching_count").assertTextContains("2", substring = true)
        compose.onNodeWithTag("freight_ad_card_ad_new_ygn_mdy").assertIsDisplayed()
        compose.onNodeWithTag("freight_ad_card_ad_old_ygn_mdy").assertIsDisplayed()
        assertTrue(compose.onAllNodes(hasTestTag("freight_ad_card_ad_mdy_lsh")).fetchSemanticsNodes().isEmpty())
        assertTrue(top("freight_ad_card_ad_new_ygn_mdy") < top("freight_ad_card_ad_old_ygn_mdy"))
        AppTestSupport.screenshot(compose.activity, "freight-search-results")
    }

    @Test
    fun searchFormAsksForBothCitiesAndTwoDifferentOnes() {
        threeAdsAndBuyer()
        compose.signInAndOpenFreight("buyer@example.com")
        compose.onNodeWithTag("freight_nav_search").performClick()
        compose.settle()
        pickCity("freight_search_origin_picker", "yangon")
        compose.onNodeWithTag("freight_search_submit_button").performClick()
        compose.settle()
        compose.onNodeWithText("Please select both start and end cities").assertIsDisplayed()
        // The destination picker leaves out the origin, so the same city can only come in from
        // elsewhere (here the view model, as a restored selection would).
        compose.runOnUiThread { vm.selectSearchDestination(MyanmarCities.getCityById("yangon")!!) }
        // With the same city set as both ends, the form must refuse the search and stay on the
        // SEARCH screen.
        compose.onNodeWithTag("freight_search_submit_button").performClick()
        compose.settle()
        compose.onNodeWithText("Start and end cities must be different").assertIsDisplayed()
        assertEquals(FreightScreen.SEARCH, vm.uiState.value.currentScreen)
        AppTestSupport.screenshot(compose.activity, "freight-search-same-city")
    }

    /**
     * The buyer has no subscription, so the detail must show the locked view with a Trial status
     * and no phone node anywhere. Its subscribe button must lead to the plan screens, marked by
     * commercial_close_button.
     */
    @Test
    fun trialAccountSeesTheLockedDetailAndTheWayToThePlans() {
        threeAdsAndBuyer()
        compose.signInAndOpenFreight("buyer@example.com")
        compose.onNodeWithTag("freight_ad_card_ad_new_ygn_mdy").performClick()
        compose.settle()
        compose.onNodeWithTag("freight_detail_access_locked").assertIsDisplayed()
        compose.onNodeWithTag("freight_detail_viewer_status").assertTextContains("Trial", substring = true)
        assertTrue(compose.onAllNodes(hasTestTag("freight_detail_phone")).fetchSemanticsNodes().isEmpty())
        AppTestSupport.screenshot(compose.activity, "freight-detail-locked")
        compose.onNodeWithTag("freight_detail_subscribe_button").performClick()
        compose.settle()
        compose.onNodeWithTag("commercial_close_button").assertIsDisplayed()
    }

    @Test
    fun activeSubscriptionShowsTheFullDetailWithThePhone() {
        val buyer = threeAdsAndBuyer()
        // The subscription is activated before sign-in, so the detail opens unlocked from the
        // start.
        FreightTestData.activateSubscription(buyer)
        compose.signInAndOpenFreight("buyer@example.com")
        compose.onNodeWithTag("freight_ad_card_ad_mdy_lsh").performClick()
        compose.settle()
        // The phone and the 45,000 per-ton price are not given here; the test expects the ad
        // seeded by FreightTestData.seedAd to carry them.
        compose.onNodeWithText("09421234567").assertIsDisplayed()
        compose.onNodeWithText("45,000 MMK / Ton").assertIsDisplayed()
        compose.onNodeWithTag("freight_detail_call_button").assertIsDisplayed()
        // The buyer did not post this ad, and no delete button may appear on it.
        assertTrue(compose.onAllNodes(hasTestTag("freight_detail_delete_button")).fetchSemanticsNodes().isEmpty())
        AppTestSupport.screenshot(compose.activity, "freight-detail-full")
    }

    @Test
    fun bottomNavigationBackAndLanguageToggle() {
        threeAdsAndBuyer()
        compose.signInAndOpenFreight("buyer@example.com")
        compose.onNodeWithTag("freight_action_my_ads").performClick()
        compose.settle()
        assertEquals(FreightScreen.MY_ADS, vm.uiState.value.currentScreen)
        compose.onNodeWithTag("freight_action_post").performClick()
        compose.settle()
        assertEquals(FreightScreen.POST_FORM, vm.uiState.value.currentScreen)
        // Back goes through the activity's OnBackPressedDispatcher on the UI thread. From the post
        // form it must land on the main list, not on My Ads, which was opened before it.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.settle()
        assertEquals(FreightScreen.MAIN_LIST, vm.uiState.value.currentScreen)

        // After the toggle, the header and the bottom navigation must show Burmese text. Index [0]
        // checks the first match, since the same label may sit on more than one node.
        compose.onNodeWithTag("freight_marketplace_language_toggle").performClick()
        compose.settle()
        compose.onNodeWithTag("freight_header_title").assertTextContains("ကုန်တင်ကြော်ငြာများ")
        compose.onAllNodesWithText("ပင်မ")[0].assertIsDisplayed()
        AppTestSupport.screenshot(compose.activity, "freight-main-list-burmese")
    }
}
