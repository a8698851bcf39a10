/*
 * Builds a timestamped idempotency key from the trip form and asks the licensing repository to
 * consume one calculation under it. consumeTripCalculation takes ids from the form, with
 * placeholder fallbacks, and hands them to ConsumeCalculation, whose run reads the form again for
 * display names.
 */
package com.example

import androidx.compose.runtime.State
import com.example.data.AuthAndLicensingRepository
import com.example.model.CalculationConsumptionResult
import com.example.model.TripFormState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ConsumeCalculation(
    private val licensingRepo: AuthAndLicensingRepository,
    private val idempotencyKey: String,
    private val originId: String,
    private val destId: String,
    private val truck: String,
    private val hp: Int,
    private val formState: State<TripFormState>
) {
    suspend fun run(): CalculationConsumptionResult {
        // Display names are read from formState when run executes, and each missing name falls
        // back to the id passed in.
        return licensingRepo.consumeCalculation(
            idempotencyKey,
            formState.value.originCity?.nameEn ?: originId,
            formState.value.destinationCity?.nameEn ?: destId,
            formState.value.selectedBrand?.displayName ?: truck,
            hp
        )
    }
}

/**
 * Counts the form's calculation against the signed-in account, under the id
 * calc_<origin>_<destination>_<brand>_<hp>_<yyyyMMdd_HHmmss> (the same id saveTripFromForm builds).
 */
suspend fun consumeTripCalculation(
    repository: AuthAndLicensingRepository,
    formState: State<TripFormState>
): CalculationConsumptionResult {
    val originId = formState.value.originCity?.id ?: "unknown"
    val destinationId = formState.value.destinationCity?.id ?: "unknown"
    val truckBrand = formState.value.selectedBrand?.id ?: "truck"
    // With no horsepower selected, 420 goes into both the key and the hp sent.
    val horsepower = formState.value.selectedHorsepower?.value ?: 420
    // Locale.US keeps the digits the same on every device; timestamps only resolve to seconds, so
    // identical selections within one second produce the same key.
    val tripId = "calc_${originId}_${destinationId}_${truckBrand}_${horsepower}" +
        "_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}"
    return ConsumeCalculation(repository, tripId, originId, destinationId, truckBrand, horsepower, formState).run()
}
