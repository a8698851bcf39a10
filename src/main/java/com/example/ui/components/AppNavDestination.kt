package com.example.ui.components

/**
 * Destinations reachable from the app's navigation shell.
 */
enum class AppNavDestination {
    /**
     * Declaration order sets each entry's ordinal, so reordering changes ordinal values.
     */
    HOME_DASHBOARD,
    CALCULATOR,
    ACCOUNT,
    SUBSCRIPTION_PLANS,
    LANGUAGE_DIALOG,
    ABOUT_APP,
    VERSION_HISTORY,
    DISCLAIMER,
    CONTACT_US,
    VEHICLE_MARKETPLACE,
    FREIGHT_MARKETPLACE,
}
