/*
 * Orders listings newest first by comparing createdAtMillis with the arguments swapped.
 */
package com.example.data

import com.example.model.VehicleListing

class CreatedAtDescendingComparator<T> : Comparator<VehicleListing> {
    override fun compare(left: VehicleListing, right: VehicleListing): Int =
        compareValues(right.createdAtMillis, left.createdAtMillis)
}
