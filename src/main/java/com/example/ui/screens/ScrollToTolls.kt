/*
 * Scrolls the requester's attached element into view once a 180-millisecond pause has elapsed.
 */
package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun scrollToTolls(
    tollsRequester: BringIntoViewRequester
) {
    // If cancellation arrives during this wait, the scroll never runs.
    kotlinx.coroutines.delay(180)
    tollsRequester.bringIntoView()
}
