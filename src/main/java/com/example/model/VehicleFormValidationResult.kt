/*
 * Per-field error messages; valid exactly when no field has an error.
 */
package com.example.model

data class VehicleFormValidationResult(
    val fieldErrors: Map<VehicleFormField, String> = emptyMap(),
    val firstErrorField: VehicleFormField? = null,
) {
    val isValid: Boolean get() = fieldErrors.isEmpty()
}
