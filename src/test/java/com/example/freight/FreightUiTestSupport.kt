package com.example.freight

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.example.AppTestSupport
import com.example.localization.AppLanguage
import com.example.localization.LanguageManager
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.util.Date

typealias FreightRule<A> = AndroidComposeTestRule<ActivityScenarioRule<A>, A>

/** Stand-in stores emptied and accounts made before the activity starts (the outer rule of a chain). */
class FreightStoreReset : ExternalResource() {
    override fun before() {
        AppTestSupport.resetBackends()
        // The saved language outlives a test (LanguageManager keeps its preferences object).
        LanguageManager.saveLanguage(ApplicationProvider.getApplicationContext(), AppLanguage.ENGLISH)
    }
}

object FreightTestData {
    const val PASSWORD = "secret1"
    private const val DAY = 24L * 60 * 60 * 1000

    private val db get() = FirebaseFirestore.getInstance()

    /** An account that registered earlier and followed its verification link, signed out again. */
    fun verifiedAccount(email: String): String {
        val uid = AppTestSupport.verifiedTrialUser(email).currentUser!!.uid
        FirebaseAuth.getInstance().signOut()
        return uid
    }

    /** What the administrator writes when a payment is approved: an active plan for 30 days. */
    fun activateSubscription(uid: String) {
        db.collection("users").document(uid).update(
            mapOf(
                "subscriptionStatus" to "active",
                "subscriptionExpiresAt" to Timestamp(Date(System.currentTimeMillis() + 30 * DAY)),
            )
        )
    }

    /** Writes the public and the detail document of one ad, as the app's publish does. */
    fun seedAd(
        id: String,
        ownerId: String,
        origin: String,
        destination: String,
        postedAgoMillis: Long,
        truckType: String = "22_WHEEL",
        pricingMode: String = "PER_TON",
        priceMmk: Long = 45_000L,
        phone: String = "09421234567",
    ) {
        val posted = System.currentTimeMillis() - postedAgoMillis
        val expires = posted + 90 * DAY
        val common = mapOf(
            "originCityId" to origin, "destinationCityId" to destination, "loadingDate" to tomorrow(),
            "cargoCategoryId" to "rice_paddy", "postedAt" to Timestamp(Date(posted)), "expiresAt" to Timestamp(Date(expires)),
        )
        db.batch()
            .set(db.collection("freight_ads_public").document(id), common + ("truckType" to truckType))
            .set(
                db.collection("freight_ads_detail").document(id),
                common + mapOf(
                    "ownerId" to ownerId, "truckType" to truckType, "pricingMode" to pricingMode,
                    "freightPriceMmk" to priceMmk, "cargoWeightTons" to 30.0, "contactPhone" to phone,
                )
            )
            .commit()
    }

    fun publicIds(): Set<String> =
        db.collection("freight_ads_public").get().result.documents.map { it.id }.toSet()

    fun tomorrow(): String = com.example.model.FreightMarketplaceRules.millisToYangonDateString(System.currentTimeMillis() + DAY)
}

fun <A : ComponentActivity> FreightRule<A>.settle() {
    shadowOf(Looper.getMainLooper()).idle()
    waitForIdle()
}

/** Waits out the splash, signs in on the sign-in screen and opens the freight marketplace card. */
fun <A : ComponentActivity> FreightRule<A>.signInAndOpenFreight(email: String) {
    mainClock.advanceTimeBy(5_000)
    settle()
    onNodeWithTag("auth_email_input").performTextInput(email)
    onNodeWithTag("auth_password_input").performTextInput(FreightTestData.PASSWORD)
    onNodeWithTag("auth_submit_button").performClick()
    settle()
    mainClock.advanceTimeBy(2_000)
    settle()
    onAllNodesWithText("Freight Marketplace")[0].performClick()
    settle()
}
