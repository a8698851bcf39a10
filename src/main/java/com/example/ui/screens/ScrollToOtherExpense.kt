/*
 * Waits a fixed 180 milliseconds, then asks the given requester to bring its element into view.
 */
package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun scrollToOtherExpense(
    otherExpenseRequester: BringIntoViewRequester
) {
    // A cancelled coroutine stops here, so no scroll happens.
    kotlinx.coroutines.delay(180)
    otherExpenseRequester.bringIntoView()
}
