/*
 * Cleans, converts and suggests units for the empty-weight value, kept as text. sanitizeInput
 * reduces raw entry to digits and one dot; convertWeightDisplay rescales between TON and KG by
 * 1000 and renders through formatCleanDecimal; suggestUnit and isAmbiguousWeight use the same
 * thresholds, so values above 60 and below 1000 get no unit and are flagged instead.
 */
package com.example.model

import java.math.BigDecimal

/**
 * Shared conversion and parsing rules for the vehicle empty weight field.
 */
object VehicleEmptyWeightHelper {

    private val KG_PER_TON = BigDecimal("1000")
    private val SMART_TON_MAX = BigDecimal("60")
    private val SMART_KG_MIN = BigDecimal("1000")

    /**
     * Keeps digits and only the first dot, dropping signs, spaces and later dots, so "1.2.3"
     * becomes "1.23".
     */
    fun sanitizeInput(raw: String): String {
        val sb = StringBuilder(raw.length)
        var dotSeen = false
        for (ch in raw) {
            when {
                ch.isDigit() -> sb.append(ch)
                ch == '.' && !dotSeen -> {
                    sb.append(ch)
                    dotSeen = true
                }
            }
        }
        return sb.toString()
    }

    fun formatCleanDecimal(value: BigDecimal): String {
        val stripped = value.stripTrailingZeros()
        // Any zero gives "0"; toPlainString avoids exponent form, so 1500, stripped to 1.5E+3,
        // prints as "1500".
        return if (stripped.compareTo(BigDecimal.ZERO) == 0) "0" else stripped.toPlainString()
    }

    fun convertWeightDisplay(
        input: String,
        fromUnit: EmptyWeightUnit,
        toUnit: EmptyWeightUnit,
    ): String {
        if (fromUnit == toUnit) return input
        if (input.isBlank()) return input

        // A half-typed trailing dot such as "12." is dropped before parsing; text that still fails
        // to parse comes back unchanged.
        val value = input.trim().removeSuffix(".").toBigDecimalOrNull() ?: return input
        val converted = when {
            fromUnit == EmptyWeightUnit.TON && toUnit == EmptyWeightUnit.KG ->
                value.multiply(KG_PER_TON)
            fromUnit == EmptyWeightUnit.KG && toUnit == EmptyWeightUnit.TON ->
                value.divide(KG_PER_TON)
            else -> value
        }
        return formatCleanDecimal(converted)
    }

    /**
     * Only suggest obvious units. Positive values up to 60 suggest TON; 1000 and above suggest KG.
     * Values in between return null.
     */
    fun suggestUnit(input: String): EmptyWeightUnit? {
        val trimmed = input.trim()
        if (trimmed.isEmpty() || trimmed.endsWith(".")) return null
        val value = trimmed.toBigDecimalOrNull() ?: return null
        if (value <= BigDecimal.ZERO) return null
        return when {
            // Example: 12 gives TON, 12000 gives KG, 500 gives null.
            value <= SMART_TON_MAX -> EmptyWeightUnit.TON
            value >= SMART_KG_MIN -> EmptyWeightUnit.KG
            else -> null
        }
    }

    fun isAmbiguousWeight(input: String): Boolean {
        val trimmed = input.trim()
        if (trimmed.isEmpty() || trimmed.endsWith(".")) return false
        val value = trimmed.toBigDecimalOrNull() ?: return false
        // Both bounds are exclusive, so 60 and 1000 are not ambiguous, matching suggestUnit.
        return value > SMART_TON_MAX && value < SMART_KG_MIN
    }
}
