package com.example.viewmodel

/**
 * Tabs of the freight marketplace's bottom navigation bar.
 */
enum class FreightBottomTab {
    HOME,
    SEARCH,
    POST,
    MY_ADS,
    ACCOUNT
}
