/*
 * Models cargo picker list rows as group headings or category items, each with a key string.
 */
package com.example.ui.screens

import com.example.model.FreightCargoCategory
import com.example.model.FreightCargoGroup

internal sealed interface CargoPickerListRow {
    val key: String

    data class GroupHeading(val group: FreightCargoGroup) : CargoPickerListRow {
        /**
         * Heading keys prefix the group name with group_, while category rows use the bare id.
         */
        override val key: String = "group_${group.name}"
    }

    data class CategoryItem(val category: FreightCargoCategory) : CargoPickerListRow {
        override val key: String = category.id
    }
}
