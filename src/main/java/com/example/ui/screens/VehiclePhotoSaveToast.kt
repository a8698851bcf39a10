/*
 * Saves the photo, then shows a short toast in the given language that reports success or failure.
 * Because saving suspends, the toast appears only after the save finishes.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehiclePhotoAsset

internal suspend fun saveVehiclePhotoAndShowToast(
    context: Context,
    photo: VehiclePhotoAsset,
    language: AppLanguage,
) {
    val success = saveVehiclePhotoToGallery(context, photo)
    val message =
        if (success) {
            VehicleStrings.imageSavedToast(language)
        } else {
            VehicleStrings.imageSaveFailedToast(language)
        }
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
