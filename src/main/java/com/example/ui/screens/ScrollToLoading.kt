/*
 * Pauses for 180 milliseconds, then scrolls the requester's attached element into view.
 */
package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun scrollToLoading(
    loadingRequester: BringIntoViewRequester
) {
    // Cancelling the caller during this wait skips the scroll.
    kotlinx.coroutines.delay(180)
    loadingRequester.bringIntoView()
}
