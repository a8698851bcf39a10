/*
 * Tries the trip calculator end to end from MainActivity with a signed-in trial account, under
 * Robolectric with native graphics on a 360×640 dp screen. Each test starts with reset backends,
 * then creates and signs in an account with a chosen number of calculations already used. It
 * drives the form by test tags and waits with until(), which steps the compose clock and sleeps so
 * background work can finish. Results are checked both on screen and in the activity's view model,
 * and the trial counters are read back from the account's users document. Expected distances are
 * computed as great-circle distance times LocalServices.ROAD_FACTOR.
 */
package com.example.trip

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.ViewModelProvider
import com.example.AppTestSupport
import com.example.MainActivity
import com.example.account.AccountTestSupport
import com.example.data.MyanmarCities
import com.example.data.RemoteConfigManager
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.localservices.LocalServices
import com.example.model.DistanceState
import com.example.model.TripCalculation
import com.example.viewmodel.TripCalculatorViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Trip calculator: each job tried from MainActivity by a verified trial account. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TripUiTest {
    private val en = AppLanguage.ENGLISH
    private val email = "trip@example.com"
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = AppTestSupport.resetBackends()
    }).around(compose)

    /**
     * ViewModelProvider on the activity returns the instance the screen already holds, so the
     * state read here is what the UI shows.
     */
    private val vm get() = ViewModelProvider(compose.activity)[TripCalculatorViewModel::class.java]

    /** A verified trial account with [used] calculations spent, signed in; ends on the home screen. */
    private fun signedInHome(used: Int = 0): String {
        val uid = AccountTestSupport.createAccount(email)
        AccountTestSupport.writeTrialUser(uid, email, used)
        // With auto-advance off, the clock is moved 2,700 ms by hand. Auto-advance is then turned
        // back on before the sign-in fields are used.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(2700)
        compose.mainClock.autoAdvance = true
        compose.onNodeWithTag("auth_email_input").performTextInput(email)
        compose.onNodeWithTag("auth_password_input").performTextInput(AccountTestSupport.PASSWORD)
        compose.onNodeWithTag("auth_submit_button").performClick()
        // Home shows 9 − used remaining, so this text appearing confirms that sign-in finished and
        // the trial count was loaded.
        until { compose.onAllNodesWithText(Strings.remainingCalculationsCount(en, 9 - used)).fetchSemanticsNodes().isNotEmpty() }
        return uid
    }

    /** Lets the clock and the background work (stand-ins, local servers) run until [done]. */
    private fun until(done: () -> Boolean) {
        // Runs up to 150 rounds of 100 ms clock time plus 20 ms real sleep, about 15 s of clock
        // time. It then throws, so a stuck step fails here rather than at a later assertion.
        repeat(150) {
            compose.waitForIdle()
            if (done()) return
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * Uses the unmerged tree so that tags on children inside merged nodes can still be found.
     */
    private fun tag(t: String) = compose.onNodeWithTag(t, useUnmergedTree = true)

    private fun pickCity(field: String, cityId: String) {
        // performScrollTo comes first because the field may lie below the 640 dp screen.
        tag(field).performScrollTo().performClick()
        compose.waitForIdle()
        tag("city_item_$cityId").performClick()
        // Every pick waits for the distance lookup to settle, so later steps never read a Loading
        // state.
        waitForDistance()
    }

    private fun waitForDistance() = until { vm.formState.value.distanceState !is DistanceState.Loading }

    private fun type(field: String, text: String) = tag(field).performScrollTo().performTextInput(text)

    /** 18-wheel truck, brand and HP from their lists, per-ton 50,000, fuel 3,000, 2 days, tolls 50,000. */
    private fun fillForm(destination: String? = "mandalay", fromHome: Boolean = true) {
        // fromHome = false is for a second fill after Start over, when the calculator is already
        // open.
        if (fromHome) openCalculator()
        tag("trip_brand_field").performClick()
        tag("brand_item_sinotruk").performClick()
        tag("trip_hp_field").performClick()
        tag("hp_item_420").performClick()
        tag("trip_truck_type_EIGHTEEN_WHEEL").performScrollTo().performClick()
        type("trip_empty_weight", "16900") // 48,900 − 16,900 = 32 t
        pickCity("trip_origin_field", "yangon")
        if (destination != null) pickCity("trip_destination_field", destination)
        type("trip_fuel_price", "3000")
        type("trip_rate_per_ton", "50000")
        tag("trip_days").performScrollTo().performTextClearance() // the form starts at 1 day
        type("trip_days", "2")
        type("trip_tolls", "50000")
    }

    private fun openCalculator() {
        compose.onNodeWithText(Strings.homeMenuTripCalculation(en)).performClick()
        compose.waitForIdle()
    }

    /** Taps Calculate and waits for [outcomeTag] (result, form message or prompt). */
    private fun calculate(outcomeTag: String) {
        tag("trip_calculate_button").performScrollTo().performClick()
        // The wait matches any node carrying the tag, so a result, a form error and a trial prompt
        // all end it the same way.
        until { compose.onAllNodes(hasTestTag(outcomeTag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Haversine distance on a sphere of radius 6,371 km.
     */
    private fun greatCircleKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        // a is the squared half-chord between the two points; 2R·asin(√a) turns it into arc
        // length.
        val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    @Test
    fun homeShowsNineLeftAndSharesTheApp() {
        signedInHome()
        compose.onNodeWithText(Strings.remainingCalculationsCount(en, 9)).assertIsDisplayed()
        AppTestSupport.screenshot(compose.activity, "trip-home")
        compose.onNodeWithContentDescription(Strings.shareAppLabel(en)).performClick()
        // Share starts a chooser that wraps an ACTION_SEND intent. Robolectric records it instead
        // of showing it.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The message embeds the remote-config download URL, so the expected text is built from
        // that same value.
        val url = RemoteConfigManager.configState.value.resolvedDownloadTargetUrl
        assertEquals(Strings.shareAppMessage(en, url), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun perTonTripMatchesTheRulesAndIsCounted() {
        val uid = signedInHome()
        fillForm()
        AppTestSupport.screenshot(compose.activity, "trip-form")
        calculate("trip_result")
        AppTestSupport.screenshot(compose.activity, "trip-result")

        // Distance from the replacement's route: great circle × its road factor.
        val y = MyanmarCities.getCityById("yangon")!!
        val m = MyanmarCities.getCityById("mandalay")!!
        val calc = vm.formState.value.calculation!!
        val km = calc.actualDistanceKm
        // A tolerance of 0.01 km allows for the floating-point product.
        assertEquals(greatCircleKm(y.latitude, y.longitude, m.latitude, m.longitude) * LocalServices.ROAD_FACTOR, km, 0.01)
        // By hand: revenue 32 t × 50,000 = 1,600,000; commission 8 % = 128,000; meals 2 × 40,000; tolls 50,000;
        // fuel = (km + 150) / 3.0 km/L (420 HP, normal) × 3,000.
        val fuel = Math.round((km + 150) / 3.0 * 3000)
        // The total is meals 80,000 + tolls 50,000 + fuel + commission 128,000.
        val total = 80_000 + 50_000 + fuel + 128_000
        assertEquals(1_600_000L, calc.freightRevenueMmk)
        assertEquals(total, calc.totalTripCostMmk)
        // The net shows the absolute amount followed by " MMK", so this text alone does not tell
        // profit from loss.
        tag("trip_result_net").assertTextEquals("${TripCalculation.formatMmk(abs(1_600_000 - total))} MMK")
        // The revenue text sits in a child of the revenue node, which is why hasParent is matched
        // on the unmerged tree.
        compose.onNode(hasText("1,600,000 MMK") and hasParent(hasTestTag("trip_result_revenue")), useUnmergedTree = true).assertExists()

        // The count went from 0 to 1 used, 8 left, and the form shows it after Edit.
        val doc = AccountTestSupport.db.collection("users").document(uid).get().result!!
        // One successful calculation moves used from 0 to 1 and remaining from 9 to 8.
        assertEquals(1L, doc.getLong("trialCalculationsUsed"))
        assertEquals(8L, doc.getLong("trialCalculationsRemaining"))
        // A screen opened from the drawer over the result: one back returns to the result, with
        // the drawer open again; a second back closes the drawer.
        compose.onNode(hasClickAction() and SemanticsMatcher("has no text") { SemanticsProperties.Text !in it.config }).performClick()
        tag("drawer_item_about").performClick()
        compose.waitForIdle()
        repeat(2) {
            // Back is sent through the activity's dispatcher on the UI thread, and the result must
            // stay displayed after each press.
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
            tag("trip_result").assertIsDisplayed()
        }
        AppTestSupport.screenshot(compose.activity, "trip-result-after-back")

        // Edit returns to the form with its inputs kept, shown by the empty weight still reading
        // "16900".
        tag("trip_result_edit").performScrollTo().performClick()
        compose.waitForIdle()
        // The badge now shows 8 calculations left.
        tag("trip_form_badge").assertTextEquals(Strings.trialBadge(en, 8))
        assertEquals("16900", vm.formState.value.emptyVehicleWeightKgInput)
    }

    @Test
    fun townFoundOnlineGetsTheOnlineRouteDistance() {
        signedInHome()
        openCalculator()
        tag("trip_origin_field").performClick()
        // Online search results carry tags starting city_item_osm_, which sets them apart from
        // built-in city_item_<id> items.
        tag("city_search_input").performTextInput("Pyinmana")
        val osmItem = SemanticsMatcher("city_item_osm_*") {
            it.config.getOrElseNullable(SemanticsProperties.TestTag) { null }?.startsWith("city_item_osm_") == true
        }
        // Waits for the first online result before clicking it.
        until { compose.onAllNodes(osmItem, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        AppTestSupport.screenshot(compose.activity, "trip-city-search")
        compose.onAllNodes(osmItem, useUnmergedTree = true)[0].performClick()
        pickCity("trip_destination_field", "yangon")

        val origin = vm.formState.value.originCity!!
        assertEquals("Pyinmana", origin.nameEn)
        val distance = vm.formState.value.distanceState as DistanceState.Success
        // An online-found town's distance is flagged dynamic and follows the same great-circle ×
        // ROAD_FACTOR rule.
        assertTrue(distance.isDynamic)
        val y = MyanmarCities.getCityById("yangon")!!
        assertEquals(greatCircleKm(origin.latitude, origin.longitude, y.latitude, y.longitude) * LocalServices.ROAD_FACTOR, distance.distanceKm, 0.01)
        tag("trip_distance").assertExists()
    }

    @Test
    fun calculateWithoutDestinationShowsTheFormMessage() {
        val uid = signedInHome()
        // Only the origin is picked.
        fillForm(destination = null)
        calculate("trip_form_error")
        tag("trip_form_error").assertTextEquals(Strings.requiredFieldsError(en))
        assertNull(vm.formState.value.calculation)
        val doc = AccountTestSupport.db.collection("users").document(uid).get().result!!
        // A refused form spends nothing: used stays at 0.
        assertEquals(0L, doc.getLong("trialCalculationsUsed"))
        AppTestSupport.screenshot(compose.activity, "trip-form-error")
    }

    @Test
    fun tenthCalculationOpensTheTrialExhaustedPrompt() {
        // With 8 used, one calculation remains.
        val uid = signedInHome(used = 8)
        fillForm()
        calculate("trip_result") // the 9th
        // Start over asks first; then the form is empty.
        tag("trip_result_start_over").performScrollTo().performClick()
        // Start over asks for confirmation first. The reset then clears the selections, shown by a
        // null brand.
        tag("trip_confirm_reset").performClick()
        compose.waitForIdle()
        assertNull(vm.formState.value.selectedBrand)

        // This fill uses a different destination, and the calculator is already open.
        fillForm(destination = "naypyidaw", fromHome = false)
        calculate("commercial_stage_trial_exhausted") // the 10th
        assertNull(vm.formState.value.calculation)
        // The refused tenth is not counted: used stays at 9.
        assertEquals(9L, AccountTestSupport.db.collection("users").document(uid).get().result!!.getLong("trialCalculationsUsed"))
        AppTestSupport.screenshot(compose.activity, "trip-trial-exhausted")
    }
}
