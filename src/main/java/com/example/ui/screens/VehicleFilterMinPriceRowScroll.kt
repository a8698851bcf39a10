/*
 * Waits 180 milliseconds, then asks the requester to bring the min-price row into view.
 */
package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun VehicleFilterMinPriceRowScroll(priceRowRequester:BringIntoViewRequester): Unit {
    // If the calling coroutine is cancelled during this wait, the scroll never happens.
    delay(180)
    priceRowRequester.bringIntoView()
}
