package com.example.viewmodel

/** Screens inside the More tab; back from PLAN_DETAIL goes to PLANS_BENEFITS, the others to MENU. */
enum class VehicleMoreSubScreen {
    MENU,
    MY_PROFILE,
    NOTIFICATIONS,
    PAYMENT_HISTORY,
    PLANS_BENEFITS,
    PLAN_DETAIL,
    POLICIES_TERMS,
}
