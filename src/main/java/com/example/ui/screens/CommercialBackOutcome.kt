/*
 * A back action either exits the flow or names a stage plus the updated stage stack.
 */
package com.example.ui.screens

sealed interface CommercialBackOutcome {
    data object ExitFlow : CommercialBackOutcome

    data class PopToStage(val stage: CommercialStage, val updatedStack: List<CommercialStage>) : CommercialBackOutcome
}
