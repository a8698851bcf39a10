/*
 * Names the photo upload states: locally ready, uploading, uploaded and failed.
 */
package com.example.model

enum class VehiclePhotoUploadStatus {
    LOCAL_READY,
    UPLOADING,
    UPLOADED,
    FAILED,
}
