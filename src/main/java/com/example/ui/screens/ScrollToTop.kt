/*
 * Suspends until the scroll position jumps, without animation, to offset zero.
 */
package com.example.ui.screens

import androidx.compose.foundation.ScrollState

suspend fun scrollToTop(scrollState: ScrollState) {
    scrollState.scrollTo(0)
}
