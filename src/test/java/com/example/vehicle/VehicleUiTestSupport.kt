/*
 * Drives the app's Compose UI under Robolectric for the vehicle marketplace tests. A JUnit rule
 * resets the backends and creates a trial account. VehicleUiSession then signs in, opens the
 * marketplace and performs tagged clicks and text input. Every action ends with settle(), which
 * drains the main looper and then waits for Compose, so the next step and any read of ui see the
 * updated state.
 */
package com.example.vehicle

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.example.AppTestSupport
import com.example.MainActivity
import com.example.account.AccountTestSupport
import com.example.viewmodel.VehicleBottomTab
import com.example.viewmodel.VehicleMarketplaceViewModel
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** What the vehicle UI tests share: a signed-in new trial user in the marketplace, in English. */
class VehicleUiSession(private val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>) {
    /**
     * Resolved through the activity's ViewModelProvider on every access, so it returns the same
     * instance the screen holds for as long as that activity lives.
     */
    val vm: VehicleMarketplaceViewModel
        get() = ViewModelProvider(compose.activity, VehicleMarketplaceViewModel.factory(compose.activity))[VehicleMarketplaceViewModel::class.java]
    val ui get() = vm.uiState.value

    fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    /** Signs in after the splash, opens the vehicle marketplace from the dashboard and switches it to English. */
    fun openMarketplace(email: String) {
        // Moves the Compose test clock past the splash before the sign-in fields are looked up.
        compose.mainClock.advanceTimeBy(5_000)
        settle()
        compose.onNodeWithTag("auth_email_input").performTextInput(email)
        compose.onNodeWithTag("auth_password_input").performTextInput(AccountTestSupport.PASSWORD)
        compose.onNodeWithTag("auth_submit_button").performClick()
        settle()
        compose.mainClock.advanceTimeBy(2_000)
        settle()
        // Looks for the English label first; if it is absent, the Myanmar label is clicked and the
        // language toggle then switches the screen to English.
        val en = compose.onAllNodesWithText("Vehicle Marketplace").fetchSemanticsNodes().isNotEmpty()
        compose.onAllNodesWithText(if (en) "Vehicle Marketplace" else "ကားအရောင်းအဝယ်")[0].performClick()
        settle()
        if (!en) {
            compose.onNodeWithTag("vehicle_language_toggle").performClick()
            settle()
        }
    }

    fun tab(tab: VehicleBottomTab) {
        // The tag comes from the lowercased enum name, so each bottom tab needs a node tagged
        // "vehicle_nav_" followed by that name.
        compose.onNodeWithTag("vehicle_nav_${tab.name.lowercase()}").performClick()
        settle()
    }

    fun click(tag: String) {
        compose.onNodeWithTag(tag).performScrollTo().performClick()
        settle()
    }

    fun type(tag: String, text: String) {
        compose.onNodeWithTag(tag).performScrollTo().performTextInput(text)
        settle()
    }

    fun screenshot(name: String) {
        compose.runOnUiThread { AppTestSupport.screenshot(compose.activity, name) }
    }

    companion object {
        /** Empty stand-ins and a verified trial account for [email], made before the activity starts. */
        fun newTrialUser(email: String) = object : ExternalResource() {
            override fun before() {
                // Backends are cleared before the account is made, so the new uid starts with a
                // trial record showing zero uses.
                AppTestSupport.resetBackends()
                val uid = AccountTestSupport.createAccount(email)
                AccountTestSupport.writeTrialUser(uid, email, used = 0)
            }
        }
    }
}
