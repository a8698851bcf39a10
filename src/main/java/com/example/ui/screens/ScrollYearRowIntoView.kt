package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

/** Waits 180 ms, then scrolls the year row into view. */
@OptIn(ExperimentalFoundationApi::class)
suspend fun scrollYearRowIntoView(yearRowRequester: BringIntoViewRequester) {
    // Cancelling the calling coroutine during this wait skips the scroll.
    delay(180L)
    yearRowRequester.bringIntoView()
}
