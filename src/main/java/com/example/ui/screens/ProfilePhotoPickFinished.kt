/*
 * Clears the profile updating flag when a photo pick ends.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

fun finishProfilePhotoPick(
    isUpdatingProfile: MutableState<Boolean>,
) {
    isUpdatingProfile.value = false
}
