package com.example.viewmodel

/** My Ads sub-tabs. */
enum class VehicleMyAdsSubTab {
    ACTIVE,
    HIDDEN,
    SOLD,
}
