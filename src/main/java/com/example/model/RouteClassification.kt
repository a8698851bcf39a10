/*
 * Tags a route's grade with a string code and hands fuel-efficiency lookups to Horsepower.
 */
package com.example.model

enum class RouteClassification(val code: String) {
    NORMAL("NORMAL"),
    UPHILL("UPHILL"),
    DOWNHILL("DOWNHILL");

    /**
     * Has no table of its own: it returns whatever the given Horsepower reports for this grade.
     */
    fun getEfficiencyKmPerLiter(horsepower: Horsepower): Double {
        return horsepower.getEfficiencyKmPerLiter(this)
    }
}
