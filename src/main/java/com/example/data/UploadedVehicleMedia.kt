/*
 * Holds the full and thumbnail URLs, object key and intrinsic pixel size of one uploaded vehicle
 * media item.
 */
package com.example.data

data class UploadedVehicleMedia(
    val fullUrl: String,
    val thumbnailUrl: String,
    val objectKey: String,
    val intrinsicWidthPx: Int,
    val intrinsicHeightPx: Int,
)
