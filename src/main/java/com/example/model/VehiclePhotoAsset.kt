package com.example.model

/**
 * One photo of a vehicle listing: a picked local image (uriString), a bundled preview image
 * (drawableRes), or a hosted image (fullUrl / thumbnailUrl) once uploaded.
 */
data class VehiclePhotoAsset(
    val id: String,
    val uriString: String? = null,
    val drawableRes: Int? = null,
    val thumbnailUrl: String? = null,
    val fullUrl: String? = null,
    val isUploaded: Boolean = false,
    val uploadStatus: VehiclePhotoUploadStatus = VehiclePhotoUploadStatus.LOCAL_READY,
    val errorMessage: String? = null,
    val intrinsicWidthPx: Int? = null,
    val intrinsicHeightPx: Int? = null,
)
