/*
 * Keeps a fixed list of wheel and axle layouts, each tied to the vehicle categories it suits, with
 * trailer axle options also carrying an axle count. Callers filter the list by category, map a
 * stored or typed label back to its option, or get the label for a trailer axle count.
 */
package com.example.model

object VehicleWheelAxleCatalog {
    /**
     * Used by the 4 x 2 through 6 x 4 options; TRAILER is absent.
     */
    private val poweredAll = setOf(
        VehicleCategory.LIGHT_TRUCK,
        VehicleCategory.HEAVY_TRUCK,
        VehicleCategory.TRACTOR_TRAILER_SET,
        VehicleCategory.TRACTOR_UNIT,
        VehicleCategory.TRANSPORTER
    )
    private val heavyMultiWheel = setOf(
        VehicleCategory.HEAVY_TRUCK,
        VehicleCategory.TRACTOR_TRAILER_SET,
        VehicleCategory.TRANSPORTER
    )
    private val trailerApplicable = setOf(
        VehicleCategory.TRAILER,
        VehicleCategory.TRACTOR_TRAILER_SET
    )

    /**
     * List order sets the order optionsForCategory returns and which match first() and
     * firstOrNull() pick.
     */
    val ALL_OPTIONS: List<VehicleWheelAxleOption> = listOf(
        VehicleWheelAxleOption("4 x 2 wheels", poweredAll),
        VehicleWheelAxleOption("4 x 4 wheels", poweredAll),
        VehicleWheelAxleOption("6 x 2 wheels", poweredAll),
        VehicleWheelAxleOption("6 x 4 wheels", poweredAll),
        VehicleWheelAxleOption(
            "8 x 2 wheels",
            setOf(
                VehicleCategory.HEAVY_TRUCK,
                VehicleCategory.TRACTOR_TRAILER_SET,
                VehicleCategory.TRACTOR_UNIT,
                VehicleCategory.TRANSPORTER
            )
        ),
        VehicleWheelAxleOption(
            "8 x 4 wheels",
            setOf(
                VehicleCategory.HEAVY_TRUCK,
                VehicleCategory.TRACTOR_TRAILER_SET,
                VehicleCategory.TRACTOR_UNIT,
                VehicleCategory.TRANSPORTER
            )
        ),
        VehicleWheelAxleOption("2 Axles ( Trailer )", trailerApplicable, TrailerAxleCount.TWO),
        VehicleWheelAxleOption("3 Axles ( Trailer )", trailerApplicable, TrailerAxleCount.THREE),
        VehicleWheelAxleOption("4 Axles ( Trailer )", trailerApplicable, TrailerAxleCount.FOUR),
        VehicleWheelAxleOption("14 Wheels", heavyMultiWheel),
        VehicleWheelAxleOption("18 Wheels", heavyMultiWheel),
        VehicleWheelAxleOption("22 Wheels", heavyMultiWheel)
    )

    /**
     * Keeps list order; e.g. TRAILER yields only the three axle options.
     */
    fun optionsForCategory(category: VehicleCategory): List<VehicleWheelAxleOption> {
        return ALL_OPTIONS.filter { category in it.applicableCategories }
    }

    /**
     * Null gives null; outer spaces and letter case are ignored, but inner spacing must match, as
     * in "2 Axles ( Trailer )".
     */
    fun fromLabel(label: String?): VehicleWheelAxleOption? {
        val normalized = label?.trim() ?: return null
        return ALL_OPTIONS.firstOrNull { it.label.equals(normalized, ignoreCase = true) }
    }

    /**
     * Throws NoSuchElementException if no option carries the given count.
     */
    fun labelForTrailerAxles(axles: TrailerAxleCount): String {
        return ALL_OPTIONS.first { it.trailerAxleCount == axles }.label
    }
}
