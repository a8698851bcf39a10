package com.example

import androidx.compose.runtime.State
import com.example.data.AuthAndLicensingRepository
import com.example.model.TripFormState

private class ConsumeCalculation(
    private val licensingRepo: AuthAndLicensingRepository,
    private val idempotencyKey: String,
    private val originId: String,
    private val destId: String,
    private val truck: String,
    private val hp: Int,
    private val formState: State<TripFormState>
) {
    suspend fun run() {
        // Form values are read when this runs, not when it is built. The constructor ids and truck
        // are used only where the matching form field is null.
        licensingRepo.consumeCalculation(
            idempotencyKey,
            formState.value.originCity?.nameEn ?: originId,
            formState.value.destinationCity?.nameEn ?: destId,
            formState.value.selectedBrand?.displayName ?: truck,
            hp
        )
    }
}
