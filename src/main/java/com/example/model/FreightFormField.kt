/*
 * Names each input on the freight form, used as keys for per-field validation errors.
 */
package com.example.model

enum class FreightFormField {
    ORIGIN_CITY,
    DESTINATION_CITY,
    LOADING_DATE,
    CARGO_CATEGORY,
    TRUCK_TYPE,
    PRICING_MODE,
    BAG_WEIGHT,
    FREIGHT_PRICE,
    CONTACT_PHONE,
    CARGO_WEIGHT,
}
