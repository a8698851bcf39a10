package com.example.data

import com.example.model.VehicleNotificationItem
import kotlin.comparisons.compareValues

/** Orders notifications newest first. */
internal val vehicleNotificationsNewestFirst: Comparator<VehicleNotificationItem> =
    Comparator { first, second -> compareValues(second.timestampMillis, first.timestampMillis) }
