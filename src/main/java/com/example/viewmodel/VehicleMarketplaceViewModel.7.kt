package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.VehicleMarketplaceRepository
import com.example.localization.AppLanguage
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePostFormState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VehicleMarketplaceViewModel(
    private val repository: VehicleMarketplaceRepository,
) : ViewModel() {

    private var activeOwnerUid: String = ""

    private val _uiState = MutableStateFlow(VehicleMarketplaceUiState())

    fun submitCurrentListing(language: AppLanguage) {
        // Validation and the launched submit both use this one snapshot, so edits made after the
        // call are not part of this submission.
        val current = _uiState.value
        // Ignores the call while isSubmittingListing is true, so a repeated tap cannot start a
        // second submission.
        if (current.isSubmittingListing) return

        // Vehicle info is checked before payment evidence, so the user is sent back to the
        // earliest failing step.
        val infoResult = VehicleMarketplaceRules.validateVehicleInfoStep(current.sellForm, language)
        // Returns to step 1 and sets triedInfoContinue so the field errors become visible.
        if (!infoResult.isValid) {
            _uiState.update {
                it.copy(
                    sellStep = 1,
                    paidValidation = infoResult,
                    triedInfoContinue = true,
                )
            }
            return
        }

        val evidenceResult = VehicleMarketplaceRules.validatePaidEvidenceStep(current.sellForm, language)
        // Returns to step 3 and opens the transfer instructions, where the evidence is entered.
        if (!evidenceResult.isValid) {
            _uiState.update {
                it.copy(
                    sellStep = 3,
                    paidPlanSubStage = VehiclePaidPlanSubStage.TRANSFER_INSTRUCTIONS,
                    paidValidation = evidenceResult,
                    triedInfoContinue = true,
                )
            }
            return
        }

        // Preview mode submits without a signed-in owner. Sign-in is checked only after validation
        // passes, so form errors are shown first.
        if (!repository.isPreviewMode && activeOwnerUid.isBlank()) {
            _uiState.update {
                it.copy(
                    submitError = if (language == AppLanguage.BURMESE) {
                        "ကြော်ငြာတင်ရန် အကောင့်ဝင်ရောက်ပါ။"
                    } else {
                        "Please sign in to submit your listing."
                    },
                )
            }
            return
        }

        viewModelScope.launch {
            submitListingAfterValidation(current, language)
        }
    }

    /**
     * Simulates an app interrupt with partial form data and saves it as an incomplete upload attempt.
     */
    fun simulateInterruptAndCreateIncompleteAttempt(language: AppLanguage) {
        viewModelScope.launch {
            val form = _uiState.value.sellForm
            // A blank title is replaced so the saved attempt still has a title to show.
            val partialForm = if (form.title.isBlank()) {
                form.copy(title = "Draft Interrupted Truck")
            } else {
                form
            }
            repository.saveIncompleteAttempt(activeOwnerUid, partialForm).fold(
                onSuccess = { attempt ->
                    _uiState.update {
                        it.copy(
                            routeScreen = VehicleRouteScreen.MAIN_TABS,
                            activeTab = VehicleBottomTab.MY_ADS,
                            incompleteAttempt = attempt,
                            userSnack = if (language == AppLanguage.BURMESE) {
                                "Upload Incomplete မှတ်တမ်းတင်ပြီး — ၃၀ မိနစ်အတွင်း Resume စမ်းနိုင်ပါပြီ"
                            } else {
                                "Saved as Upload Incomplete — ready to Resume or test >30m cleanup."
                            },
                        )
                    }
                    loadMyAds()
                    loadNotifications()
                },
                onFailure = {},
            )
        }
    }

    fun resumeIncompleteAttempt() {
        val attempt = _uiState.value.incompleteAttempt ?: return
        // Prefers the full form snapshot. Otherwise it rebuilds a form from the attempt's fields,
        // keeping the submission, ad and payment-request ids it already created.
        val resumeForm = attempt.formSnapshot ?: VehiclePostFormState(
            category = attempt.category,
            title = attempt.title,
            planTier = attempt.planTier,
            createdSubmissionId = attempt.submissionId,
            createdAdId = attempt.adId,
            createdPaymentRequestId = attempt.paymentRequestId,
        )
        // Resumes at step 4 with plan selection open.
        _uiState.update {
            it.copy(
                routeScreen = VehicleRouteScreen.MAIN_TABS,
                activeTab = VehicleBottomTab.SELL_MY_CAR,
                sellStep = 4,
                sellForm = resumeForm,
                paidPlanSubStage = VehiclePaidPlanSubStage.SELECT_PLAN,
            )
        }
    }

    /** QA / demo: runs the incomplete-attempt cleanup as if 31 minutes had passed. */
    fun simulateThirtyMinuteCleanup(language: AppLanguage) {
        viewModelScope.launch {
            // 31 minutes ahead, just past the 30-minute window
            val afterRetentionMs = System.currentTimeMillis() + 1_860_000L
            val removed = repository.runIncompleteCleanup(activeOwnerUid, afterRetentionMs)
            // Loads with the same shifted time as the cleanup, so the list matches what was
            // purged.
            loadMyAds(afterRetentionMs)
            loadNotifications()
            _uiState.update {
                it.copy(
                    userSnack = if (language == AppLanguage.BURMESE) {
                        "မိနစ် ၃၀ ကျော် ဖျက်သိမ်းစမ်းသပ်မှု: $removed ခု ရှင်းလင်းပြီး"
                    } else {
                        "Simulated >30m cleanup: purged $removed abandoned incomplete attempt(s)."
                    },
                )
            }
        }
    }

    fun selectMyAdsSubTab(tab: VehicleMyAdsSubTab) {
        _uiState.update { it.copy(myAdsSubTab = tab) }
    }

    fun loadMyAds(nowMillis: Long = System.currentTimeMillis()) {
        // A non-preview session with no owner clears listings and any incomplete attempt instead
        // of querying.
        if (!repository.isPreviewMode && activeOwnerUid.isBlank()) {
            _uiState.update {
                it.copy(
                    myListings = emptyList(),
                    incompleteAttempt = null,
                    isLoadingMyAds = false,
                )
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMyAds = true) }
            repository.loadMyAdsAndUploadAttempt(activeOwnerUid, nowMillis).fold(
                onSuccess = { snapshot ->
                    _uiState.update {
                        it.copy(
                            myListings = snapshot.myListings,
                            incompleteAttempt = snapshot.incompleteAttempt,
                            isLoadingMyAds = false,
                        )
                    }
                },
                onFailure = {
                    _uiState.update { it.copy(isLoadingMyAds = false) }
                },
            )
        }
    }
}
