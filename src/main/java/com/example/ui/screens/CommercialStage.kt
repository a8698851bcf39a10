/*
 * Stages of the commercial flow, kept as a back stack by CommercialStageNavigator.
 */
package com.example.ui.screens

enum class CommercialStage {
    TRIAL_EXHAUSTED,
    PLANS,
    INSTRUCTIONS,
    SUBMIT_PAYMENT,
    PENDING_STATUS
}
