package com.example.viewmodel

import androidx.lifecycle.ViewModel
import com.example.R
import com.example.data.VehicleMarketplaceRepository
import com.example.localization.VehicleStrings
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePhotoAsset
import com.example.model.VehiclePhotoUploadStatus
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VehicleMarketplaceViewModel(
    private val repository: VehicleMarketplaceRepository
) : ViewModel() {

    /**
     * Preview mode starts out marked as authenticated.
     */
    private val _uiState = MutableStateFlow(
        VehicleMarketplaceUiState(
            isPreviewMode = repository.isPreviewMode,
            isAuthenticated = repository.isPreviewMode
        )
    )

    private var activeOwnerUid: String = ""

    fun appendPickedPhotos(uriStrings: List<String>, language: com.example.localization.AppLanguage) {
        if (uriStrings.isEmpty()) return
        val currentState = _uiState.value
        val currentPhotos = currentState.sellForm.photos
        // Caps the form at 8 photos. With 6 already present and 3 picked, 2 slots remain, the
        // third pick is dropped and `rejected` is true. `coerceAtLeast` keeps the slot count at 0
        // if the list already holds more than 8.
        val availableSlots = (8 - currentPhotos.size).coerceAtLeast(0)
        val rejected = uriStrings.size > availableSlots

        // Reuses the form's submission and ad ids so every photo in one listing uploads under the
        // same pair. New ids are generated only when none is set.
        val currentSubmissionId =
            currentState.sellForm.activeSubmissionId?.takeIf { it.isNotBlank() }
                ?: VehicleMarketplaceRules.newSubmissionId()
        val currentListingId =
            currentState.sellForm.activeAdId?.takeIf { it.isNotBlank() }
                ?: VehicleMarketplaceRules.newAdId()
        val initialStatus = if (repository.isPreviewMode) {
            VehiclePhotoUploadStatus.LOCAL_READY
        } else {
            VehiclePhotoUploadStatus.UPLOADING
        }
        // Ids join the clock time with the batch index, so photos picked in the same call still
        // get distinct ids.
        val newPhotos = uriStrings
            .take(availableSlots)
            .mapIndexed { index, uriString ->
                VehiclePhotoAsset(
                    id = "photo_${System.currentTimeMillis()}_$index",
                    localUri = uriString,
                    isUploaded = false,
                    uploadStatus = initialStatus,
                    errorMessage = null
                )
            }
        _uiState.update { state ->
            val updatedPhotos = currentPhotos + newPhotos
            // Keeps the current cover while that photo is still in the list, otherwise uses the
            // first photo. The cover is null when there are no photos.
            val nextCover = state.sellForm.coverPhotoId
                ?.takeIf { currentCoverId -> updatedPhotos.any { it.id == currentCoverId } }
                ?: updatedPhotos.firstOrNull()?.id
            state.copy(
                sellForm = state.sellForm.copy(
                    photos = updatedPhotos,
                    coverPhotoId = nextCover,
                    activeSubmissionId = currentSubmissionId,
                    activeAdId = currentListingId
                ),
                photoRejectedMessage = if (rejected) {
                    VehicleStrings.ninthPhotoRejectedMessage(language)
                } else {
                    null
                }
            )
        }
        // Preview photos stay LOCAL_READY and are never uploaded.
        if (!repository.isPreviewMode) {
            val ownerUid = resolveLiveOrPreviewUid()
            newPhotos.forEach { photo ->
                launchPhotoUpload(
                    ownerUid = ownerUid,
                    submissionId = currentSubmissionId,
                    adId = currentListingId,
                    photo = photo
                )
            }
        }
    }

    // Without a cached owner uid, live mode falls back to the signed-in Firebase user (or "").
    private fun resolveLiveOrPreviewUid(): String {
        return if (repository.isPreviewMode) {
            activeOwnerUid?.takeIf { it.isNotBlank() } ?: "preview_owner"
        } else {
            activeOwnerUid?.takeIf { it.isNotBlank() }
                ?: runCatching { Firebase.auth.currentUser?.uid }.getOrNull().orEmpty()
        }
    }

    fun addPreviewSamplePhoto(language: com.example.localization.AppLanguage) {
        val current = _uiState.value.sellForm.photos
        // When no photo can be added, only the rejection message is set and the photo list stays
        // unchanged.
        if (!VehicleMarketplaceRules.canAddPhoto(current.size)) {
            _uiState.update { state -> state.copy(photoRejectedMessage = VehicleStrings.ninthPhotoRejectedMessage(language)) }
            return
        }
        val assets = listOf(
            R.drawable.img_home_highway_truck,
            R.drawable.img_splash_truck,
            R.drawable.app_icon_truck_1793433200287
        )
        // Cycles through the three sample images by photo count. For example, a fourth photo (size
        // 3) takes index 0 again.
        val nextAsset = assets[current.size % assets.size]
        _uiState.update { state ->
            val updated = current + VehiclePhotoAsset(
                id = "sample_${System.currentTimeMillis()}_${current.size}",
                drawableRes = nextAsset,
                isUploaded = false,
                uploadStatus = VehiclePhotoUploadStatus.LOCAL_READY,
                errorMessage = null
            )
            val nextCover = state.sellForm.coverPhotoId
                ?.takeIf { cover -> updated.any { it.id == cover } }
                ?: updated.firstOrNull()?.id
            state.copy(sellForm = state.sellForm.copy(photos = updated, coverPhotoId = nextCover))
        }
    }

    fun markPhotoUploading(photoId: String) {
        updatePhotoUploadState(photoId) {
            it.copy(
                isUploaded = false,
                uploadStatus = VehiclePhotoUploadStatus.UPLOADING,
                errorMessage = null
            )
        }
    }

    fun markPhotoUploaded(photoId: String, fullUrl: String, thumbnailUrl: String? = null) {
        val cleanUrl = fullUrl.trim()
        // A blank URL leaves the photo in its previous status.
        if (cleanUrl.isBlank()) return
        updatePhotoUploadState(photoId) {
            it.copy(
                fullUrl = cleanUrl,
                thumbnailUrl = thumbnailUrl?.trim()?.takeIf { thumb -> thumb.isNotBlank() } ?: it.thumbnailUrl,
                uploadStatus = VehiclePhotoUploadStatus.UPLOADED,
                isUploaded = true,
                errorMessage = null
            )
        }
    }

    fun markPhotoUploadFailed(photoId: String, errorMessage: String? = null) {
        updatePhotoUploadState(photoId) {
            it.copy(
                isUploaded = false,
                uploadStatus = VehiclePhotoUploadStatus.FAILED,
                errorMessage = errorMessage?.trim()?.takeIf { message -> message.isNotBlank() }
            )
        }
    }

    fun retryPhotoUpload(photoId: String) {
        val state = _uiState.value
        val photo = state.sellForm.photos.firstOrNull { it.id == photoId } ?: return
        // Only FAILED photos are retried. Any other status is left untouched.
        if (photo.uploadStatus != VehiclePhotoUploadStatus.FAILED) return
        // Preview mode has nothing to upload, so a retry only resets the photo to LOCAL_READY.
        if (repository.isPreviewMode) {
            updatePhotoUploadState(photoId) {
                it.copy(
                    isUploaded = false,
                    uploadStatus = VehiclePhotoUploadStatus.LOCAL_READY,
                    errorMessage = null
                )
            }
            return
        }
        val ownerUid = resolveLiveOrPreviewUid()
        val submissionId =
            state.sellForm.activeSubmissionId?.takeIf { it.isNotBlank() }
                ?: VehicleMarketplaceRules.newSubmissionId()
        val adId = state.sellForm.activeAdId?.takeIf { it.isNotBlank() }
            ?: VehicleMarketplaceRules.newAdId()
        // Stores the ids so later picks and retries reuse them.
        _uiState.update { current ->
            current.copy(
                sellForm = current.sellForm.copy(
                    activeSubmissionId = submissionId,
                    activeAdId = adId
                )
            )
        }
        launchPhotoUpload(ownerUid, submissionId, adId, photo)
    }

    fun retryAllFailedPhotos() {
        val failedIds = _uiState.value.sellForm.photos
            .filter { it.uploadStatus == VehiclePhotoUploadStatus.FAILED }
            .map { it.id }
        // Each retry re-reads the current state before acting.
        failedIds.forEach { retryPhotoUpload(it) }
    }

}
