/*
 * Holds validation error messages keyed by form field; the result is valid only when that map is
 * empty.
 */
package com.example.model

data class FreightFormValidationResult(
    val fieldErrors: Map<FreightFormField, String> = emptyMap(),
    val firstErrorField: FreightFormField? = null,
) {
    val isValid: Boolean
        get() = fieldErrors.isEmpty()
}
