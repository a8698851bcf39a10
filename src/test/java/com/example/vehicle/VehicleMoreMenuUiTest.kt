/*
 * Tries each row of the marketplace's More menu for a newly created trial user. VehicleUiSession
 * does the setup and navigation: its newTrialUser rule prepares the account before the compose
 * rule launches MainActivity, and the session object signs in, switches tabs, clicks and settles.
 * Most tests open the marketplace, go to the More tab, tap one row, then assert on the
 * sub-screen's tagged nodes together with the view model's state.
 */
package com.example.vehicle

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.MainActivity
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.localization.VehicleDraftContent
import com.example.model.VehiclePlanTier
import com.example.viewmodel.VehicleBottomTab
import com.example.viewmodel.VehicleMoreSubScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The vehicle marketplace's More menu, tried from MainActivity as a new user would. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class VehicleMoreMenuUiTest {
    private companion object {
        /**
         * The same email goes to the account rule and to sign-in, so the two must match.
         */
        const val EMAIL = "owner@example.com"
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(VehicleUiSession.newTrialUser(EMAIL)).around(compose)

    /**
     * The session wraps this same compose rule. ui re-reads the session's state on each access, so
     * it is current after every settle.
     */
    private val session = VehicleUiSession(compose)
    private val ui get() = session.ui

    /**
     * Back here taps the screen's own back button, unlike a system back press, and then settles.
     */
    private fun back() {
        compose.onNodeWithTag("vehicle_back_button").performClick()
        session.settle()
    }

    /**
     * The row name becomes part of the tag, so "profile" taps vehicle_more_row_profile.
     */
    private fun openMore(row: String) {
        session.openMarketplace(EMAIL)
        session.tab(VehicleBottomTab.MORE)
        session.click("vehicle_more_row_$row")
    }

    @Test
    fun profileShowsTheAccountAndItsTierCounts() {
        openMore("profile")
        assertEquals(VehicleMoreSubScreen.MY_PROFILE, ui.moreSubScreen)
        compose.onNodeWithText("Ko Aung").assertIsDisplayed()
        compose.onNodeWithText(EMAIL).assertIsDisplayed()
        listOf("top_spot", "featured", "bump").forEach {
            // A new account has no plan usage, so each tier count shows 0. The digit sits in a
            // child node, hence hasAnyDescendant.
            compose.onNodeWithTag("vehicle_tier_count_$it").assert(hasAnyDescendant(hasText("0"))).assertIsDisplayed()
        }
        session.screenshot("vehicle-more-profile")
    }

    @Test
    fun notificationOpensItsPopupAndMarkAllReadClearsTheBadge() {
        session.openMarketplace(EMAIL)
        session.tab(VehicleBottomTab.MORE)
        val unread = ui.unreadNotificationCount
        assertTrue(unread > 0)
        // useUnmergedTree finds the badge node even when its row merges child semantics. The badge
        // must show the exact unread count from state.
        compose.onNodeWithTag("vehicle_more_row_notifications_badge", useUnmergedTree = true).assert(hasAnyDescendant(hasText("$unread")))
        session.click("vehicle_more_row_notifications")
        // performScrollTo fails if a tag is missing, so every notification in state must have an
        // item in the list.
        ui.notifications.forEach { compose.onNodeWithTag("vehicle_notification_item_${it.id}").performScrollTo() }

        // The first unread notification is chosen, and first() throws if every notification is
        // already read.
        val first = ui.notifications.first { !it.isRead }
        session.click("vehicle_notification_item_${first.id}")
        compose.onNodeWithTag("vehicle_notification_popup").assertIsDisplayed()
            .assert(hasAnyDescendant(hasText(first.bodyEn)))
        // Opening an item's popup marks that notification read in state.
        assertTrue(ui.notifications.first { it.id == first.id }.isRead)
        session.screenshot("vehicle-more-notifications")
        compose.onNodeWithTag("vehicle_notification_popup_dismiss").performClick()
        session.settle()

        session.click("vehicle_notifications_mark_all_read")
        // Mark all read brings the count to 0, and back on the menu the badge node is gone from
        // the tree.
        assertEquals(0, ui.unreadNotificationCount)
        back()
        assertEquals(VehicleMoreSubScreen.MENU, ui.moreSubScreen)
        assertTrue(compose.onAllNodesWithTag("vehicle_more_row_notifications_badge", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun paymentHistoryListsThePreviewPayment() {
        openMore("payments")
        compose.onNodeWithTag("vehicle_payment_record_vpay_preview_approved_1").assertIsDisplayed()
        // The payment record must show the channel name with masked digits in exactly this text.
        compose.onNodeWithText("KBZPay / KPay • **** 4821").assertIsDisplayed()
        session.screenshot("vehicle-more-payments")
    }

    @Test
    fun plansListEveryTierAndEachOpensItsDetail() {
        openMore("plans")
        session.screenshot("vehicle-more-plans")
        // After each detail, back returns to the plans list, so every iteration starts from the
        // same screen and only Top Spot is screenshotted.
        VehiclePlanTier.entries.forEach { tier ->
            session.click("vehicle_more_plan_card_${tier.wireValue}")
            assertEquals(VehicleMoreSubScreen.PLAN_DETAIL, ui.moreSubScreen)
            compose.onNodeWithTag("vehicle_plan_detail_card_${tier.wireValue}").assertIsDisplayed()
            if (tier == VehiclePlanTier.TOP_SPOT) session.screenshot("vehicle-more-plan-detail")
            back()
            assertEquals(VehicleMoreSubScreen.PLANS_BENEFITS, ui.moreSubScreen)
        }
    }

    @Test
    fun policiesShowTheirSections() {
        openMore("policies")
        VehicleDraftContent.policySections.forEach {
            // Each policy section is scrolled into view, and its English heading must be in the
            // section.
            compose.onNodeWithTag("vehicle_policy_section_${it.code}").performScrollTo()
                .assert(hasAnyDescendant(hasText(it.heading(AppLanguage.ENGLISH))))
        }
        session.screenshot("vehicle-more-policies")
    }

    @Test
    fun contactUsOpensTheAppsContactScreen() {
        openMore("contact_us")
        // The contact row opens the app-wide contact screen, found by the direct-contact heading
        // from Strings.
        compose.onNodeWithText(Strings.directContactSection(AppLanguage.ENGLISH)).assertIsDisplayed()
    }
}
