/*
 * Renders one feed row by casting items[index] to VehicleListing and showing it in a compact
 * summary card whose click reports that listing.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.localization.AppLanguage
import com.example.model.VehicleListing

@Composable
internal fun LazyItemScope.VehicleBuyTruckFeedOtherListItem(
    items: List<Any>,
    index: Int,
    language: AppLanguage,
    onListingClick: (VehicleListing) -> Unit,
): Unit {
    // Throws ClassCastException if the entry at this index is not a VehicleListing.
    val listing = items[index] as VehicleListing
    // Keyed on both the callback and the listing, so the card keeps the same lambda across
    // recompositions until either changes.
    val vehicleBuyTruckFeedRowClick =
        remember(onListingClick, listing) {
            { onListingClick(listing) }
        }
    VehicleCompactSummaryCard(listing, language, vehicleBuyTruckFeedRowClick)
}
