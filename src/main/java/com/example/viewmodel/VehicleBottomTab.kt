package com.example.viewmodel

/** Tabs of the vehicle marketplace bottom navigation, in bar order. */
enum class VehicleBottomTab {
    HOME,
    BUY_TRUCK,
    SELL_MY_CAR,
    MY_ADS,
    MORE,
}
