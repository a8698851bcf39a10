/*
 * Names each sell-form input; validation results use these as keys for per-field error messages.
 */
package com.example.model

enum class VehicleFormField {
    CATEGORY,
    TITLE,
    MODEL_YEAR,
    PRICE_LAKH,
    CONDITION,
    SELLING_REGION,
    ISSUING_REGION,
    ENGINE_MODEL,
    HORSEPOWER,
    GEARBOX,
    AXLE_WHEEL_CONFIG,
    TRAILER_TYPE,
    TRAILER_AXLES,
    EMPTY_WEIGHT,
    CONTACT_PHONE,
    PHOTOS,
    TRANSACTION_LAST_4,
    RECEIPT_IMAGE,
}
