/*
 * Shows a listing's photos as a vertical scrolling feed, with a full-screen zoom viewer and a
 * save-to-gallery flow. VehicleVerticalGalleryScreen owns two pieces of state: fullScreenIndex,
 * which overlays the viewer while it is non-null, and pendingSavePhoto, which shows a confirm
 * dialog while it is non-null. Both are passed into the feed items and the viewer, which write
 * them. Confirming the dialog launches the save, and saveVehiclePhotoToGallery encodes a JPEG and
 * inserts it into MediaStore. clampOffset computes how far a zoomed photo may be panned.
 */
package com.example.ui.screens

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.example.localization.AppLanguage
import com.example.localization.VehicleStrings
import com.example.model.VehicleMarketplaceRules
import com.example.model.VehiclePhotoAsset
import com.example.ui.theme.marketplaceBorderStrong
import com.example.ui.theme.marketplaceLayeredCardSurface
import com.example.ui.theme.marketplaceMutedText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

/**
 * The listing's photos one under another, opened at [initialIndex]. A tap opens a photo full
 * screen (pinch or double-tap to zoom, drag to pan); a long press, or the save button, asks to
 * save it to the device gallery.
 */
@Composable
fun VehicleVerticalGalleryScreen(
    photos: List<VehiclePhotoAsset>,
    initialIndex: Int,
    language: AppLanguage,
    onBack: () -> Unit,
    onToggleLanguage: () -> Unit,
) {
    // Recomputed only when photos changes; a list longer than MAX_PHOTOS is cut to its first
    // MAX_PHOTOS entries, and every index below refers to this capped list.
    val cappedPhotos = remember(photos) { photos.take(VehicleMarketplaceRules.MAX_PHOTOS) }
    // Item 0 is the pinch hint, so photo i is item i + 1.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = initialIndex.coerceIn(0, (cappedPhotos.size - 1).coerceAtLeast(0)) + 1,
    )
    // Index into cappedPhotos of the photo shown full screen; null means the viewer is closed.
    val fullScreenIndex = remember { mutableStateOf<Int?>(null) }
    // Photo awaiting save confirmation; non-null shows the dialog further down.
    val pendingSavePhoto = remember { mutableStateOf<VehiclePhotoAsset?>(null) }
    val context = LocalContext.current
    // Tied to this composition, so a save still running is cancelled if the screen leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()

    // A Box rather than the Scaffold alone, so the viewer drawn after the Scaffold covers it,
    // header included.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                VehicleBrandedHeader(
                    title = VehicleStrings.galleryTitle(language),
                    language = language,
                    onBack = onBack,
                    onToggleLanguage = onToggleLanguage,
                )
            },
            containerColor = Color.Transparent,
        ) { innerPadding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("vehicle_gallery_list"),
                state = listState,
                contentPadding = PaddingValues(
                    start = 12.dp,
                    end = 12.dp,
                    top = innerPadding.calculateTopPadding() + 10.dp,
                    bottom = innerPadding.calculateBottomPadding() + 14.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item(key = "gallery_hint") {
                    Text(
                        text = VehicleStrings.galleryPinchHint(language),
                        color = marketplaceMutedText,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The key lambda joins the photo id with its position, so two photos sharing an id
                // still give distinct strings.
                items(
                    count = cappedPhotos.size,
                    key = VehicleGalleryItemKey({ index, photo -> "${photo.id}_$index" }, cappedPhotos),
                    contentType = VehicleGalleryItemContentType(cappedPhotos),
                ) { index ->
                    VehicleGalleryItem(cappedPhotos, cappedPhotos, fullScreenIndex, pendingSavePhoto, index)
                }
            }
        }

        // Read once so the viewer's callbacks capture a fixed index rather than reading the state
        // later.
        val openIndex = fullScreenIndex.value
        // The range check keeps a stale index from opening the viewer after the photo list
        // shrinks.
        if (openIndex != null && openIndex in cappedPhotos.indices) {
            // Back closes the full-screen photo before it leaves the gallery.
            BackHandler { fullScreenIndex.value = null }
            VehicleFullScreenPhotoViewer(
                photo = cappedPhotos[openIndex],
                onClose = { fullScreenIndex.value = null },
                onRequestSave = { pendingSavePhoto.value = cappedPhotos[openIndex] },
            )
        }
    }

    // The dialog sits outside the Box, so it also appears over the full-screen viewer when the
    // save is requested there.
    val photoToSave = pendingSavePhoto.value
    if (photoToSave != null) {
        // Dismissing, cancelling and confirming all clear pendingSavePhoto; confirm clears it
        // before launching, so the dialog closes while the save runs, using the photo captured in
        // photoToSave.
        AlertDialog(
            onDismissRequest = { pendingSavePhoto.value = null },
            title = { Text(VehicleStrings.saveImageAction(language)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingSavePhoto.value = null
                        // On the main dispatcher, so the toast after the save is made on the main thread.
                        coroutineScope.launch(Dispatchers.Main) { saveVehiclePhotoAndShowToast(context, photoToSave, language) }
                    },
                    modifier = Modifier.testTag("vehicle_gallery_save_confirm"),
                ) { Text(VehicleStrings.saveImageAction(language)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingSavePhoto.value = null }) { Text(VehicleStrings.cancelAction(language)) }
            },
        )
    }
}

/** One photo card of the gallery feed, at the photo's own aspect ratio when it is known. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GalleryFeedPhotoCard(
    photo: VehiclePhotoAsset,
    counterText: String,
    onOpenFullscreen: () -> Unit,
    onRequestSave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = marketplaceLayeredCardSurface,
        border = BorderStroke(1.dp, marketplaceBorderStrong.copy(alpha = 0.8f)),
    ) {
        // Without a known aspect ratio the card falls back to 4:3, e.g. 360dp wide gives 270dp
        // tall. A tap opens full screen and a long press requests a save.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(photo.knownAspectRatio() ?: (4f / 3f))
                .combinedClickable(onClick = onOpenFullscreen, onLongClick = onRequestSave),
        ) {
            // Crop fills the card's box even when the fallback ratio differs from the image.
            VehiclePhotoImage(
                photo = photo,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                preferThumbnail = false,
            )
            Text(
                text = counterText,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.Black.copy(alpha = 0.55f))
                    .padding(horizontal = 7.dp, vertical = 2.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
            )
            // The save button offers the same request as the long press, for users who do not
            // long-press.
            IconButton(
                onClick = onRequestSave,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .testTag("vehicle_gallery_save_button"),
            ) {
                Icon(
                    imageVector = Icons.Default.Download,
                    contentDescription = VehicleStrings.saveImageAction(AppLanguage.ENGLISH),
                    tint = Color.White,
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Color.Black.copy(alpha = 0.45f))
                        .padding(4.dp),
                )
            }
        }
    }
}

/** The photo over the whole screen: pinch or double-tap to zoom, one finger pans a zoomed photo. */
@Composable
private fun VehicleFullScreenPhotoViewer(
    photo: VehiclePhotoAsset,
    onClose: () -> Unit,
    onRequestSave: () -> Unit,
) {
    // Zoom and pan are keyed on photo.id, so showing another photo starts fitted and centred.
    val scale = remember(photo.id) { mutableFloatStateOf(1f) }
    val offset = remember(photo.id) { mutableStateOf(Offset.Zero) }
    // Holds the viewer's measured size from onSizeChanged; the gesture handler receives it
    // alongside scale and offset.
    val containerSize = remember { mutableStateOf(IntSize.Zero) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onSizeChanged { containerSize.value = it }
            .testTag("vehicle_fullscreen_viewer"),
    ) {
        VehiclePhotoImage(
            photo = photo,
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(photo.id) {
                    // Both pointerInput blocks restart when photo.id changes. This one runs the
                    // custom gesture handler on the shared scale, offset and size state, and the
                    // next one detects taps.
                    awaitPointerEventScope { vehicleFullScreenPhotoViewerGestures(scale, offset, containerSize) }
                }
                .pointerInput(photo.id) {
                    detectTapGestures(
                        onDoubleTap = {
                            // Double-tap toggles between fitted and 2.5x.
                            if (scale.floatValue > 1.02f) {
                                scale.floatValue = 1f
                                offset.value = Offset.Zero
                            } else {
                                // Zooming in keeps the current offset.
                                scale.floatValue = 2.5f
                            }
                        },
                        onLongPress = { onRequestSave() },
                    )
                }
                .graphicsLayer {
                    // Applied as a draw-time layer, so zoom and pan do not change layout. Scaling
                    // is around the layer's default centre origin.
                    scaleX = scale.floatValue
                    scaleY = scale.floatValue
                    translationX = offset.value.x
                    translationY = offset.value.y
                }
                .testTag("vehicle_fullscreen_photo"),
            contentScale = ContentScale.Fit,
            preferThumbnail = false,
        )
        IconButton(
            onClick = onClose,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(8.dp)
                .testTag("vehicle_fullscreen_close"),
        ) {
            Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
        }
    }
}

/**
 * Keeps a zoomed photo covering its container: at [scale] the photo may move at most half of the
 * extra width (and height) either way, so no empty edge comes into view.
 */
internal fun clampOffset(containerSize: MutableState<IntSize>, offset: Offset, scale: Float): Offset {
    // Worked example: a 1000x2000 container at scale 2.5 gives maxX 750 and maxY 1500, so an
    // offset of (900, -100) becomes (750, -100).
    val size = containerSize.value
    // At scale 1 or below the bound is clamped up to 0, which pins the offset to zero. It also
    // keeps the range non-empty, since coerceIn throws when the minimum exceeds the maximum.
    val maxX = (size.width * (scale - 1f) / 2f).coerceAtLeast(0f)
    val maxY = (size.height * (scale - 1f) / 2f).coerceAtLeast(0f)
    return Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY))
}

/**
 * Writes the photo as a JPEG into the device's Pictures collection. True once the image is
 * stored; false when it could not be read or written.
 */
internal suspend fun saveVehiclePhotoToGallery(context: Context, photo: VehiclePhotoAsset): Boolean {
    // The bitmap is loaded before switching to IO; a null result ends the save with false.
    val bitmap = loadVehiclePhotoBitmap(context, photo, preferThumbnail = false) ?: return false
    // Encoding and ContentResolver work run on the IO dispatcher. The outer runCatching turns any
    // exception into false.
    return withContext(Dispatchers.IO) {
        runCatching {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                // The photo id plus the current milliseconds gives a different file name for each
                // save of the same photo.
                put(MediaStore.Images.Media.DISPLAY_NAME, "vehicle_${photo.id}_${System.currentTimeMillis()}.jpg")
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // RELATIVE_PATH and IS_PENDING exist only from Android Q. The pending flag keeps
                // the new entry hidden from other apps until it is cleared after writing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
            }
            // Encoding into memory before the insert means a failed compression leaves no empty
            // MediaStore entry.
            val jpeg = ByteArrayOutputStream()
            // JPEG at quality 95; compress returns false when the bitmap cannot be encoded.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg)) return@runCatching false
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@runCatching false
            // Counts as written only when the stream opened and the write finished: a null stream
            // or an exception gives false.
            val written = runCatching { resolver.openOutputStream(uri)?.use { it.write(jpeg.toByteArray()); true } == true }.getOrDefault(false)
            if (!written) {
                // The inserted row is deleted so a failed write does not leave an empty image in
                // the collection.
                resolver.delete(uri, null, null)
                return@runCatching false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing IS_PENDING publishes the finished image on Q and later.
                resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
            }
            true
        }.getOrDefault(false)
    }
}
