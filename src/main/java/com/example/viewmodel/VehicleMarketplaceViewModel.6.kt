package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.VehicleMarketplaceRepository
import com.example.localization.AppLanguage
import com.example.model.VehicleFormValidationResult
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePhotoUploadStatus
import com.example.model.VehiclePlanTier
import com.example.model.WalletChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VehicleMarketplaceViewModel : ViewModel() {
    private val repository = VehicleMarketplaceRepository()
    private val _uiState = MutableStateFlow(VehicleMarketplaceUiState())

    private fun launchPhotoUpload(
        ownerUid: String,
        submissionId: String,
        adId: String,
        photo: VehiclePhotoAsset
    ) {
        // A blank owner falls back to the resolved uid. If that is blank too, the photo is marked
        // failed and no upload starts.
        val resolvedUid = ownerUid.ifBlank { resolveLiveOrPreviewUid() }
        if (resolvedUid.isBlank()) {
            markPhotoUploadFailed(photo.id, "Sign in required to upload photos")
            return
        }
        viewModelScope.launch {
            markPhotoUploading(photo.id)
            repository.uploadVehiclePhoto(resolvedUid, submissionId, adId, photo)
                .onSuccess { uploaded ->
                    updatePhotoUploadState(photo.id) { current ->
                        mergeUploadedPhoto(current, uploaded)
                    }
                }.onFailure { error ->
                    markPhotoUploadFailed(photo.id, error.localizedMessage ?: "Photo upload failed")
                }
        }
    }

    // Prefers the uploaded values and falls back to the local ones where the upload returned none.
    private fun mergeUploadedPhoto(
        current: VehiclePhotoAsset,
        uploaded: VehiclePhotoAsset
    ): VehiclePhotoAsset = current.copy(
        thumbnailUrl = uploaded.thumbnailUrl ?: current.thumbnailUrl,
        fullUrl = uploaded.fullUrl ?: current.fullUrl,
        isUploaded = true,
        uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
        uploadError = null,
        intrinsicWidthPx = uploaded.intrinsicWidthPx ?: current.intrinsicWidthPx,
        intrinsicHeightPx = uploaded.intrinsicHeightPx ?: current.intrinsicHeightPx
    )

    private fun updatePhotoUploadState(
        photoId: String,
        transform: (VehiclePhotoAsset) -> VehiclePhotoAsset
    ) {
        // A photo removed while its upload was running is not in the list any more, so the state
        // is returned unchanged and the upload result is dropped.
        _uiState.update { state ->
            val hasPhoto = state.sellForm.photos.any { it.id == photoId }
            if (!hasPhoto) return@update state
            state.copy(
                sellForm = state.sellForm.copy(
                    photos = state.sellForm.photos.map { photo ->
                        if (photo.id == photoId) transform(photo) else photo
                    }
                )
            )
        }
    }

    /**
     * An unknown id is ignored, so the cover always names a photo in the list.
     */
    fun setSellCoverPhoto(photoId: String) = _uiState.update { state ->
        if (state.sellForm.photos.none { it.id == photoId }) return@update state
        state.copy(sellForm = state.sellForm.copy(coverPhotoId = photoId))
    }

    fun removeSellPhoto(photoId: String) = _uiState.update { state ->
        val photos = state.sellForm.photos.filterNot { it.id == photoId }
        // The cover is kept if it is still in the list, otherwise it moves to the first remaining
        // photo, and it becomes null once no photos are left.
        val cover = state.sellForm.coverPhotoId
            ?.takeIf { current -> photos.any { it.id == current } }
            ?: photos.firstOrNull()?.id
        state.copy(
            sellForm = state.sellForm.copy(photos = photos, coverPhotoId = cover),
            photoError = null
        )
    }

    fun proceedFromSellStep2() {
        _uiState.update {
            it.copy(
                step = 3,
                photoError = null,
                subStage = VehiclePaidPlanSubStage.SELECT_PLAN
            )
        }
    }

    fun selectSellPlan(tier: VehiclePlanTier) {
        if (tier.isPaid()) {
            // Paid plans show the plan explanation first instead of jumping to the preview.
            _uiState.update {
                it.copy(
                    sellForm = it.sellForm.copy(plan = tier),
                    subStage = VehiclePaidPlanSubStage.PLAN_EXPLANATION,
                    paidPlanError = null,
                )
            }
            return
        }
        // Every non-paid tier is stored as FREE and goes straight to step 4.
        _uiState.update {
            it.copy(
                step = 4,
                sellForm = it.sellForm.copy(plan = VehiclePlanTier.FREE),
                subStage = VehiclePaidPlanSubStage.SELECT_PLAN,
                paidPlanError = null,
            )
        }
    }

    fun openPaidTransferInstructions() {
        // Earlier validation is cleared so old errors don't show on the transfer screen.
        _uiState.update {
            it.copy(
                subStage = VehiclePaidPlanSubStage.TRANSFER_INSTRUCTIONS,
                validation = VehicleFormValidationResult(),
                showErrors = false,
            )
        }
    }

    fun selectSellWallet(wallet: WalletChannel) {
        _uiState.update {
            it.copy(sellForm = it.sellForm.copy(wallet = wallet))
        }
    }

    fun updatePaidEvidence(
        last4: String? = null,
        receiptUri: String? = null,
        receiptName: String? = null
    ) {
        _uiState.update {
            it.copy(
                sellForm = it.sellForm.copy(
                    transactionLast4 = last4?.filter { ch -> ch.isDigit() }?.take(4) ?: it.sellForm.transactionLast4,
                    receiptPhotoUri = receiptUri ?: it.sellForm.receiptPhotoUri,
                    receiptFileName = receiptName ?: it.sellForm.receiptFileName
                ),
                showErrors = false
            )
        }
    }

    fun proceedToFinalPreview(language: AppLanguage) {
        // This validates a snapshot read before the update, so the step only advances when that
        // snapshot passed.
        val validation = VehicleMarketplaceRules.validatePaidEvidenceStep(
            _uiState.value.sellForm,
            language
        )
        if (!validation.isValid) {
            _uiState.update { it.copy(validation = validation, showErrors = true) }
            return
        }
        _uiState.update {
            it.copy(
                step = 4,
                validation = VehicleFormValidationResult(),
                showErrors = false
            )
        }
    }

}
