/*
 * Pairs a vehicle photo asset with an integer position held in originalIndex.
 */
package com.example.ui.screens

import com.example.model.VehiclePhotoAsset

internal data class CollagePhotoTile(val photo: VehiclePhotoAsset, val originalIndex: Int)
