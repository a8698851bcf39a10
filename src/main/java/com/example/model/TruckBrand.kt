/*
 * Defines truck brands with a stable id, a display name and an origin. ALL_BRANDS is a fixed
 * catalogue of 14 brands: 10 Chinese followed by 4 Japanese.
 */
package com.example.model

/**
 * The id is a short lowercase key meant for matching and storage; displayName is shown to users
 * and may combine sub-brands.
 */
data class TruckBrand(
    val id: String,
    val displayName: String,
    val origin: BrandOrigin
) {
    companion object {
        /**
         * List order is the grouping by origin, so anything shown in this order lists Chinese
         * brands first; ids must stay unique for lookups by id.
         */
        val ALL_BRANDS = listOf(
            // Chinese
            TruckBrand("sinotruk", "Sinotruk (HOWO / SITRAK)", BrandOrigin.CHINESE),
            TruckBrand("dongfeng", "Dongfeng", BrandOrigin.CHINESE),
            TruckBrand("faw", "FAW", BrandOrigin.CHINESE),
            TruckBrand("beiben", "Beiben", BrandOrigin.CHINESE),
            TruckBrand("shacman", "Shacman", BrandOrigin.CHINESE),
            TruckBrand("foton", "Foton", BrandOrigin.CHINESE),
            TruckBrand("jac", "JAC", BrandOrigin.CHINESE),
            TruckBrand("camc", "CAMC", BrandOrigin.CHINESE),
            TruckBrand("dayun", "Dayun", BrandOrigin.CHINESE),
            TruckBrand("chenglong", "Chenglong", BrandOrigin.CHINESE),
            // Japanese
            TruckBrand("hino", "Hino", BrandOrigin.JAPANESE),
            TruckBrand("isuzu", "Isuzu", BrandOrigin.JAPANESE),
            TruckBrand("fuso", "Mitsubishi Fuso", BrandOrigin.JAPANESE),
            TruckBrand("ud", "UD Trucks", BrandOrigin.JAPANESE)
        )
    }
}
