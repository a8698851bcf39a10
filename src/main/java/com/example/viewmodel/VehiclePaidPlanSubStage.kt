package com.example.viewmodel

/** Stages of sell step 3 for a paid plan: pick a plan, read its explanation, enter the transfer. */
enum class VehiclePaidPlanSubStage {
    SELECT_PLAN,
    PLAN_EXPLANATION,
    TRANSFER_INSTRUCTIONS,
}
