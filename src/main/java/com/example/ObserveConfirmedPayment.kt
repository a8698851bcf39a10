/*
 * Fetches the user's latest server-confirmed payment and writes it into Compose state only when it
 * is confirmed.
 */
package com.example

import androidx.compose.runtime.MutableState
import com.example.data.AuthAndLicensingRepository
import com.example.data.ServerPaymentObservation

suspend fun observeConfirmedPayment(
    licensingRepository: AuthAndLicensingRepository,
    currentUserId: String,
    serverPaymentObservation: MutableState<ServerPaymentObservation?>
) {
    val observation = licensingRepository.fetchServerConfirmedLatestPayment(currentUserId)
    // Other results are dropped, so the state keeps its previous value.
    if (observation is ServerPaymentObservation.Confirmed) {
        serverPaymentObservation.value = observation
    }
}
