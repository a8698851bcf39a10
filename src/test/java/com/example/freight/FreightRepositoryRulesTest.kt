/*
 * Exercises FreightMarketplaceRepository over FirestoreFreightMarketplaceBackend: what publish,
 * detail access and delete write or return in the public and detail collections. Each test starts
 * from emptied backends, and the current Firebase sign-in decides who acts, so each signUp
 * switches to the new account. draft() builds a valid post that cases vary with copy, and docCount
 * reads collection sizes straight from Firestore to show what was or wasn't written. The last test
 * drives FreightMarketplaceViewModel with a routing provider it controls, so that two searches
 * answer out of order.
 */
package com.example.freight

import android.os.Looper
import com.example.AppTestSupport
import com.example.data.FirestoreFreightMarketplaceBackend
import com.example.data.FreightMarketplaceRepository
import com.example.data.MyanmarCities
import com.example.data.RoutePoint
import com.example.localization.AppLanguage
import com.example.model.City
import com.example.model.FreightCargoCategories
import com.example.model.FreightDetailAccessResult
import com.example.model.FreightFullDetail
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPostDraft
import com.example.model.FreightPricingMode
import com.example.model.FreightTruckType
import com.example.viewmodel.FreightMarketplaceViewModel
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The repository over the Firestore backend, on the Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
class FreightRepositoryRulesTest {
    private val en = AppLanguage.ENGLISH
    /**
     * JUnit creates a new test instance, and so a new repository, for each test method.
     */
    private val repository = FreightMarketplaceRepository(FirestoreFreightMarketplaceBackend())
    /**
     * A getter, so each use reads the instance current after the reset.
     */
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun reset() = AppTestSupport.resetBackends()

    /** Registers a verified trial account through the app's account repository; it is then signed in. */
    private fun signUp(email: String): String = AppTestSupport.verifiedTrialUser(email).currentUser!!.uid

    /**
     * A valid draft with tomorrow's Yangon date; each call draws a fresh submission id, so two
     * drafts publish as two ads.
     */
    private fun draft() = FreightPostDraft(
        submissionId = FreightMarketplaceRules.newSubmissionId(),
        originCity = MyanmarCities.getCityById("yangon"),
        destinationCity = MyanmarCities.getCityById("mandalay"),
        loadingDate = FreightMarketplaceRules.millisToYangonDateString(System.currentTimeMillis() + 86_400_000L),
        cargoCategory = FreightCargoCategories.getById("sesame"),
        truckType = FreightTruckType.TWENTY_TWO_WHEEL,
        pricingMode = FreightPricingMode.PER_TON,
        freightPriceInput = "45000",
        contactPhoneInput = "09 7902 23344",
        cargoWeightInput = "30",
    )

    /**
     * Blocks until the query answers, so it works inside the tests' runBlocking bodies.
     */
    private fun docCount(collection: String) = runBlocking { db.collection(collection).get().await().size() }

    @Test
    fun invalidOrSignedOutPublishWritesNothing() = runBlocking {
        // Before any sign-in, even a valid draft fails to publish.
        assertTrue(repository.publishFreightAd(draft(), en).isFailure)

        signUp("owner@example.com")
        val badPhone = repository.publishFreightAd(draft().copy(contactPhoneInput = "12345"), en)
        assertTrue(badPhone.exceptionOrNull()!!.message!!.contains("phone"))
        val noPrice = repository.publishFreightAd(draft().copy(freightPriceInput = ""), en)
        assertTrue(noPrice.isFailure)
        // None of the failed publishes left a document in either collection.
        assertEquals(0, docCount(FirestoreFreightMarketplaceBackend.PUBLIC_COLLECTION))
        assertEquals(0, docCount(FirestoreFreightMarketplaceBackend.DETAIL_COLLECTION))
    }

    @Test
    fun publishWritesBothDocumentsWithServerTimeAndThreeMonthExpiry() = runBlocking {
        val uid = signUp("owner@example.com")
        val draft = draft()
        // Wall-clock readings bracket the call; the stored posting time must fall between them,
        // and the expiry between three months from each bound.
        val before = System.currentTimeMillis()
        val detail = repository.publishFreightAd(draft, en).getOrThrow()
        val after = System.currentTimeMillis()

        assertEquals(draft.submissionId, detail.adId)
        assertEquals(uid, detail.ownerId)
        // The stored phone is the input '09 7902 23344' without its spaces.
        assertEquals("09790223344", detail.contactPhone)
        // The price text "45000" is stored as a Long number of MMK.
        assertEquals(45_000L, detail.freightPriceMmk)
        assertTrue(detail.postedAtMillis in before..after)
        assertTrue(detail.expiresAtMillis in FreightMarketplaceRules.threeMonthsExpiryMillis(before)..FreightMarketplaceRules.threeMonthsExpiryMillis(after))

        val public = db.collection(FirestoreFreightMarketplaceBackend.PUBLIC_COLLECTION).document(draft.submissionId).get().await()
        assertTrue(public.exists())
        // The public document carries no owner, price or phone.
        assertFalse(public.contains("ownerId") || public.contains("freightPriceMmk") || public.contains("contactPhone"))
        // The public copy carries the same expiry as the detail, to the millisecond.
        assertEquals(detail.expiresAtMillis, public.getTimestamp("expiresAt")!!.toDate().time)

        // Publishing the same submission again returns the stored pair instead of a second ad.
        assertEquals(detail, repository.publishFreightAd(draft, en).getOrThrow())
        // The repeat publish left a single public document.
        assertEquals(1, docCount(FirestoreFreightMarketplaceBackend.PUBLIC_COLLECTION))
        // The owner's ad list holds exactly that one ad.
        assertEquals(listOf(detail), repository.loadMyFreightAds().getOrThrow())
    }

    @Test
    fun fullDetailOnlyForOwnerOrUnexpiredActiveSubscription() = runBlocking {
        signUp("owner@example.com")
        val adId = repository.publishFreightAd(draft(), en).getOrThrow().adId
        // The owner gets Authorized with isOwner true.
        assertEquals(true, (repository.fetchFullDetail(adId) as FreightDetailAccessResult.Authorized).isOwner)

        // signUp signs the new account in, so the next fetch is made as a viewer without a
        // subscription and gets only the public summary.
        val viewer = signUp("viewer@example.com")
        assertEquals(adId, (repository.fetchFullDetail(adId) as FreightDetailAccessResult.AccessLocked).publicSummary!!.adId)

        // The administrator activates the subscription outside the app.
        val users = db.collection("users").document(viewer)
        // An ACTIVE status with an expiry one day ahead makes the viewer's subscription current.
        users.update(mapOf("subscriptionStatus" to "ACTIVE", "subscriptionExpiresAt" to Timestamp(Date(System.currentTimeMillis() + 86_400_000L)))).await()
        val authorized = repository.fetchFullDetail(adId) as FreightDetailAccessResult.Authorized
        assertFalse(authorized.isOwner)
        assertEquals("09790223344", authorized.detail.contactPhone)

        // Moving the expiry one second into the past locks the detail again, though the status is
        // still ACTIVE.
        users.update(mapOf("subscriptionExpiresAt" to Timestamp(Date(System.currentTimeMillis() - 1_000L)))).await()
        assertTrue(repository.fetchFullDetail(adId) is FreightDetailAccessResult.AccessLocked)
        // An unknown id yields ExpiredOrUnavailable rather than AccessLocked.
        assertEquals(FreightDetailAccessResult.ExpiredOrUnavailable, repository.fetchFullDetail("ad_missing"))
    }

    @Test
    fun deleteRemovesOnlyOwnAdPairs() = runBlocking {
        signUp("owner@example.com")
        val first: FreightFullDetail = repository.publishFreightAd(draft(), en).getOrThrow()
        val second = repository.publishFreightAd(draft(), en).getOrThrow()
        signUp("other@example.com")
        // Another user's delete reports the owner's ad in failedAdIds and leaves both detail
        // documents in place.
        val foreign = repository.deleteOwnedAds(listOf(first.adId), en)
        assertEquals(setOf(first.adId), foreign.failedAdIds)
        assertEquals(2, docCount(FirestoreFreightMarketplaceBackend.DETAIL_COLLECTION))

        // Signs the owner back in with the shared test password.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("owner@example.com", "secret1").await()
        val own = repository.deleteOwnedAds(listOf(first.adId, second.adId), en)
        assertTrue(own.isFullSuccess)
        // Both pairs are gone from both collections.
        assertEquals(0, docCount(FirestoreFreightMarketplaceBackend.PUBLIC_COLLECTION))
        assertEquals(0, docCount(FirestoreFreightMarketplaceBackend.DETAIL_COLLECTION))
    }

    @Test
    fun lateAnswerOfAnEarlierSearchDoesNotReplaceTheNewerResults() {
        val owner = signUp("owner@example.com")
        FreightTestData.seedAd("ad_ygn_mdy", owner, "yangon", "mandalay", postedAgoMillis = 60_000L)
        // The first search is between two places far from every highway hub, so it waits for the routing service.
        val route = CompletableDeferred<List<RoutePoint>?>()
        val vm = FreightMarketplaceViewModel(
            FreightMarketplaceRepository(FirestoreFreightMarketplaceBackend(), osrmCorridorProvider = { _, _, _, _ -> route.await() })
        )
        vm.selectSearchOrigin(City("osm_a", "Place A", "မြို့", 27.90, 98.60, "Region", "တိုင်း"))
        vm.selectSearchDestination(City("osm_b", "Place B", "မြို့", 27.40, 98.20, "Region", "တိုင်း"))
        vm.executeSearch(en)
        vm.selectSearchOrigin(MyanmarCities.getCityById("yangon")!!)
        vm.selectSearchDestination(MyanmarCities.getCityById("mandalay")!!)
        vm.executeSearch(en)
        // Idling the main looper lets the second search, which gets no routing answer from the
        // provider, finish first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ad_ygn_mdy"), vm.uiState.value.searchAllResults.map { it.adId })

        // Completing the first search's routing with null lets it finish late; the results must
        // still be the second search's.
        route.complete(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ad_ygn_mdy"), vm.uiState.value.searchAllResults.map { it.adId })
    }
}
