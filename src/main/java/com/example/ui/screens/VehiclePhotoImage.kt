package com.example.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.model.VehiclePhotoAsset
import com.example.ui.theme.marketplaceAquaTint
import com.example.ui.theme.marketplaceMutedText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/** The hosted (or picked) source of a photo; null for a bundled preview image. */
internal fun VehiclePhotoAsset.displaySource(preferThumbnail: Boolean): String? =
    if (preferThumbnail) thumbnailUrl ?: fullUrl ?: uriString else fullUrl ?: thumbnailUrl ?: uriString

/** Width / height of the photo when known from its record or an earlier decode. */
internal fun VehiclePhotoAsset.knownAspectRatio(): Float? {
    val w = intrinsicWidthPx
    val h = intrinsicHeightPx
    if (w != null && h != null && w > 0 && h > 0) return w.toFloat() / h
    return VehiclePhotoRatioCache.get(displaySource(false) ?: drawableRes?.toString())
}

/** Decodes a photo's bitmap from its bundled resource, https address or content uri; null on failure. */
internal suspend fun loadVehiclePhotoBitmap(context: Context, photo: VehiclePhotoAsset, preferThumbnail: Boolean = false): Bitmap? =
    withContext(Dispatchers.IO) {
        runCatching {
            val res = photo.drawableRes
            val bitmap = if (res != null) {
                BitmapFactory.decodeResource(context.resources, res)
            } else {
                val source = photo.displaySource(preferThumbnail) ?: return@runCatching null
                val stream = if (source.startsWith("https://") || source.startsWith("http://")) {
                    URL(source).openStream()
                } else {
                    context.contentResolver.openInputStream(Uri.parse(source))
                }
                stream?.use { BitmapFactory.decodeStream(it) }
            }
            if (bitmap != null && bitmap.height > 0) {
                VehiclePhotoRatioCache.put(photo.displaySource(false) ?: res?.toString(), bitmap.width.toFloat() / bitmap.height)
            }
            bitmap
        }.getOrNull()
    }

/**
 * Draws one vehicle photo: bundled preview images straight from resources, hosted or picked ones
 * once decoded, with a placeholder icon meanwhile or when the image cannot be read.
 */
@Composable
internal fun VehiclePhotoImage(
    photo: VehiclePhotoAsset?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    preferThumbnail: Boolean = true,
) {
    val res = photo?.drawableRes
    if (res != null) {
        Image(
            painter = painterResource(res),
            contentDescription = null,
            modifier = modifier,
            contentScale = contentScale,
        )
        return
    }
    val context = LocalContext.current
    val bitmap by produceState<Bitmap?>(initialValue = null, photo?.id, photo?.displaySource(preferThumbnail)) {
        value = photo?.let { loadVehiclePhotoBitmap(context, it, preferThumbnail) }
    }
    val loaded = bitmap
    if (loaded != null) {
        Image(
            bitmap = loaded.asImageBitmap(),
            contentDescription = null,
            modifier = modifier,
            contentScale = contentScale,
        )
    } else {
        Box(modifier = modifier.background(marketplaceAquaTint), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Outlined.Image,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = marketplaceMutedText,
            )
        }
    }
}
