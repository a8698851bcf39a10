/*
 * Runs MainActivity under Robolectric on a 360x640dp screen, with the backends reset and a
 * verified trial user signed in before each test. Each test launches the activity through
 * ActivityScenario, steps the Compose clock past the splash until the home menu shows, then drives
 * the UI by content description, test tag and text. Back presses go through the activity's
 * OnBackPressedDispatcher. Screenshots land in target/screenshots. The tests cover drawer screens,
 * the language kept over a relaunch, update prompts pushed through RemoteConfigManager, and the
 * exit dialog.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.data.RemoteConfigData
import com.example.data.RemoteConfigManager
import com.example.localization.AppLanguage
import com.example.localization.Strings
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app's own screens and dialogs (drawer, info screens, language, update prompt, exit), from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShellTest {
    /**
     * The empty rule launches no activity, so each test starts MainActivity itself; this lets one
     * test launch it twice.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val en = AppLanguage.ENGLISH

    @Before
    fun signedIn() {
        // Reset comes first because it clears the accounts; the user registered next signs in, so
        // launch lands on home and not on sign-in.
        AppTestSupport.resetBackends()
        AppTestSupport.verifiedTrialUser()
    }

    private fun launchHome(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // 2500 ms moves the paused Compose clock past the splash; the home check below fails if
        // the splash is still up.
        compose.mainClock.advanceTimeBy(2500)
        compose.onNodeWithText(Strings.homeMenuTripCalculation(en)).assertIsDisplayed()
        return scenario
    }

    /**
     * Dispatching through onBackPressedDispatcher takes the same path as a system back press, so
     * the app's back handlers receive it.
     */
    private fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun drawerReachesEachScreenAndBackReturns() {
        val scenario = launchHome()
        // Pairs of drawer item tag and a text the opened screen must contain; the account screen
        // shows the default email used by verifiedTrialUser.
        val screens = listOf(
            "drawer_item_account" to "driver@example.com",
            "drawer_item_about" to Strings.aboutAppDescription(en),
            "drawer_item_version_history" to "v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
            "drawer_item_disclaimer" to Strings.disclaimerFullText(en),
            "drawer_item_contact_us" to Strings.directContactSection(en),
        )
        for ((item, text) in screens) {
            compose.onNodeWithContentDescription("Menu").performClick()
            compose.onNodeWithTag(item).performClick()
            // substring = true because each expected text can be part of a longer line, and
            // assertExists only needs the node in the tree, not on screen.
            compose.onNodeWithText(text, substring = true).assertExists()
            AppTestSupport.screenshot(activity(scenario), item)
            scenario.back()
            // Home must be back before the next loop pass opens the drawer again.
            compose.onNodeWithText(Strings.homeMenuTripCalculation(en)).assertIsDisplayed()
        }
    }

    @Test
    fun burmeseIsKeptAcrossARestart() {
        // use closes the first scenario, so the second launch gets a new activity and passes only
        // if the Burmese choice outlives the first one.
        launchHome().use {
            compose.onNodeWithContentDescription(Strings.menuLanguage(en)).performClick()
            // Picks the option by the label shown in the language menu.
            compose.onNodeWithText("မြန်မာ").performClick()
            compose.onNodeWithText(Strings.homeMenuTripCalculation(AppLanguage.BURMESE)).assertIsDisplayed()
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // A relaunch shows the splash again and needs the same clock advance.
            compose.mainClock.advanceTimeBy(2500)
            compose.onNodeWithText(Strings.homeMenuTripCalculation(AppLanguage.BURMESE)).assertIsDisplayed()
        }
    }

    @Test
    fun optionalUpdateClosesOnLaterAndMandatoryStays() {
        val scenario = launchHome()
        // The update is pushed after launch, so the dialog must appear without a restart; mode
        // "optional" offers Later, which closes it.
        RemoteConfigManager.updateForTesting(RemoteConfigData(latestVersionCode = 7, latestVersionName = "1.5.0", updateMode = "optional"))
        compose.onNodeWithText(Strings.updateAvailableTitle(en)).assertIsDisplayed()
        compose.onNodeWithText(Strings.laterAction(en)).performClick()
        compose.onNodeWithText(Strings.updateAvailableTitle(en)).assertDoesNotExist()

        // Setting minimumSupportedVersionCode to 7 turns the prompt into the mandatory one.
        RemoteConfigManager.updateForTesting(RemoteConfigData(latestVersionCode = 7, latestVersionName = "1.5.0", minimumSupportedVersionCode = 7))
        compose.onNodeWithText(Strings.mandatoryUpdateTitle(en)).assertIsDisplayed()
        AppTestSupport.screenshot(activity(scenario), "update-mandatory")
        // Back must leave the mandatory dialog on screen.
        scenario.back()
        compose.onNodeWithText(Strings.mandatoryUpdateTitle(en)).assertIsDisplayed()
    }

    @Test
    fun backOnHomeAsksThenExits() {
        val scenario = launchHome()
        // The first back on home opens the exit dialog and does not finish the activity.
        scenario.back()
        compose.onNodeWithText(Strings.exitDialogTitle(en)).assertIsDisplayed()
        compose.onNodeWithText(Strings.exitDialogCancel(en)).performClick()
        compose.onNodeWithText(Strings.exitDialogTitle(en)).assertDoesNotExist()
        // After Cancel, back opens the dialog again, and Confirm must finish the activity.
        scenario.back()
        compose.onNodeWithText(Strings.exitDialogConfirm(en)).performClick()
        assertTrue(activity(scenario).isFinishing)
    }

    private fun activity(scenario: ActivityScenario<MainActivity>): MainActivity {
        // onActivity runs its block before returning, so the lateinit is set by the time it is
        // read.
        lateinit var activity: MainActivity
        scenario.onActivity { activity = it }
        return activity
    }
}
