/*
 * Outcomes of using up one calculation: success, three refusal reasons, or an error.
 */
package com.example.model

sealed class CalculationConsumptionResult {
    data object Success : CalculationConsumptionResult()
    data object NotAuthenticated : CalculationConsumptionResult()
    data object EmailNotVerified : CalculationConsumptionResult()
    data object TrialExhausted : CalculationConsumptionResult()
    /**
     * This is the only variant that carries a payload, which is a message.
     */
    data class Error(val message: String) : CalculationConsumptionResult()
}
