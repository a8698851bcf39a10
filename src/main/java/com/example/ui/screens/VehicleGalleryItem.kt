/*
 * Renders one gallery row as a photo card whose counter shows its 1-based position against the
 * size of cappedPhotos. Taps only record state: the index to open full screen, or the photo
 * waiting to be saved.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.model.VehiclePhotoAsset

@Composable
internal fun LazyItemScope.VehicleGalleryItem(
    items: List<VehiclePhotoAsset>,
    cappedPhotos: List<VehiclePhotoAsset>,
    fullScreenIndex: MutableState<Int?>,
    pendingSavePhoto: MutableState<VehiclePhotoAsset?>,
    index: Int,
) {
    val photo = items[index]
    GalleryFeedPhotoCard(
        photo = photo,
        counterText = "${index + 1} / ${cappedPhotos.size}",
        onOpenFullscreen = { fullScreenIndex.value = index },
        onRequestSave = { pendingSavePhoto.value = photo },
        modifier = Modifier.testTag("vehicle_gallery_item_$index"),
    )
}
