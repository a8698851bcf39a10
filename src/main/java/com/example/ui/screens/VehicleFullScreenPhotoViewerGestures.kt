/*
 * Drives pinch-zoom and pan for a full-screen photo by writing to shared scale and offset state,
 * with containerSize used for clamping. Each gesture runs from the first down until every pointer
 * lifts. Two or more fingers zoom and pan, one finger pans only while zoomed, and a scale near 1
 * snaps back on release.
 */
package com.example.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.unit.IntSize

internal suspend fun AwaitPointerEventScope.vehicleFullScreenPhotoViewerGestures(
    scale: MutableFloatState,
    offset: MutableState<Offset>,
    containerSize: MutableState<IntSize>,
) {
    while (true) {
        // Passing requireUnconsumed = false lets a gesture start even when another handler has
        // already consumed the down.
        awaitFirstDown(requireUnconsumed = false)
        do {
            val event = awaitPointerEvent()
            val pressed = event.changes.count { it.pressed }
            if (pressed >= 2) {
                val zoom = event.calculateZoom()
                val pan = event.calculatePan()
                // Scale stays within [1, 4]; for example, 3.5 times a zoom of 1.5 gives 5.25,
                // which is clamped to 4.
                val newScale = (scale.floatValue * zoom).coerceIn(1f, 4f)
                scale.floatValue = newScale
                offset.value =
                    if (newScale <= 1.02f) {
                        Offset.Zero
                    } else {
                        clampOffset(containerSize, offset.value + pan, newScale)
                    }
                event.changes.forEach { if (it.positionChanged()) it.consume() }
            } else if (pressed == 1 && scale.floatValue > 1.02f) {
                val pan = event.calculatePan()
                // A zero pan leaves the changes unconsumed, so other handlers still receive them.
                if (pan != Offset.Zero) {
                    offset.value = clampOffset(containerSize, offset.value + pan, scale.floatValue)
                    event.changes.forEach { if (it.positionChanged()) it.consume() }
                }
            }
        } while (event.changes.any { it.pressed })

        // Snap back to the unzoomed state when the gesture ends close to scale 1
        if (scale.floatValue <= 1.02f) {
            scale.floatValue = 1f
            offset.value = Offset.Zero
        }
    }
}
