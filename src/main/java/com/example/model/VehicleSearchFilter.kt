/*
 * Holds vehicle search criteria as sets of chosen categories and regions plus the raw, unparsed
 * text of the price (in lakh) and year bounds, and reports whether any criterion is set and how
 * many criterion groups are active.
 */
package com.example.model

data class VehicleSearchFilter(
    val selectedCategories: Set<VehicleCategory> = emptySet(),
    val selectedRegions: Set<MyanmarStateRegion> = emptySet(),
    val minPriceLakhInput: String = "",
    val maxPriceLakhInput: String = "",
    val minYearInput: String = "",
    val maxYearInput: String = ""
) {
    /**
     * Text inputs count only when not blank, so whitespace-only input leaves this false.
     */
    val hasAnyFilter: Boolean
        get() = selectedCategories.isNotEmpty() ||
            selectedRegions.isNotEmpty() ||
            minPriceLakhInput.isNotBlank() ||
            maxPriceLakhInput.isNotBlank() ||
            minYearInput.isNotBlank() ||
            maxYearInput.isNotBlank()

    // Price bounds and year bounds each count as a single group.
    val activeGroupCount: Int
        get() = listOf(
            selectedCategories.isNotEmpty(),
            selectedRegions.isNotEmpty(),
            minPriceLakhInput.isNotBlank() || maxPriceLakhInput.isNotBlank(),
            minYearInput.isNotBlank() || maxYearInput.isNotBlank()
        ).count { it }
}
