/*
 * Distinguishes brands by origin, with exactly two possible values.
 */
package com.example.model

enum class BrandOrigin {
    CHINESE, JAPANESE;
}
