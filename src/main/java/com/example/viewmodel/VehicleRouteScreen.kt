package com.example.viewmodel

/** Full screens of the vehicle marketplace; MAIN_TABS shows the tab selected in VehicleBottomTab. */
enum class VehicleRouteScreen {
    MAIN_TABS,
    LISTING_DETAIL,
    OWNER_AD_DETAIL,
    PHOTO_GALLERY,
    BUY_FILTER,
}
