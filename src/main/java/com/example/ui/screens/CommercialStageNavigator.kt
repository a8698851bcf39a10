/*
 * Pure helpers that treat a list of CommercialStage values as a back stack, returning the
 * resulting list or outcome without modifying the input list.
 */
package com.example.ui.screens

object CommercialStageNavigator {
    fun pushStage(
        currentStack: List<CommercialStage>,
        targetStage: CommercialStage
    ): List<CommercialStage> {
        // Pushing the stage already on top returns the same list, so repeated navigation to one
        // stage adds no duplicate entry.
        return if (currentStack.lastOrNull() == targetStage) {
            currentStack
        } else {
            currentStack + targetStage
        }
    }

    fun navigateBack(
        currentStack: List<CommercialStage>,
        hasPendingLock: Boolean
    ): CommercialBackOutcome {
        if (currentStack.size <= 1) {
            return CommercialBackOutcome.ExitFlow
        }
        var nextStack = currentStack.dropLast(1)
        // While a payment is pending, skip back past trailing submit-payment stages
        if (hasPendingLock) {
            // With the lock, [PLANS, INSTRUCTIONS, SUBMIT_PAYMENT, PENDING_STATUS] drops
            // PENDING_STATUS, then trims SUBMIT_PAYMENT, giving PopToStage(INSTRUCTIONS, [PLANS,
            // INSTRUCTIONS]); a remainder of only SUBMIT_PAYMENT entries empties and exits.
            val lastNonSubmitIndex = nextStack.indexOfLast { it != CommercialStage.SUBMIT_PAYMENT }
            nextStack = if (lastNonSubmitIndex >= 0) {
                nextStack.take(lastNonSubmitIndex + 1)
            } else {
                emptyList()
            }
        }
        val nextStage = nextStack.lastOrNull() ?: return CommercialBackOutcome.ExitFlow
        return CommercialBackOutcome.PopToStage(nextStage, nextStack)
    }
}
