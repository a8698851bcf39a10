package com.example.model

import kotlin.text.Regex
import kotlin.text.RegexOption

object CityNameValidator {
    private val myanmarCharRegex = Regex("[\\u1000-\\u109F\\uAA60-\\uAA7F\\uA9E0-\\uA9FF]")
    private val latinCharRegex = Regex("[A-Za-z]")
    /**
     * With IGNORE_CASE, any value beginning with "osm" matches, as do comma or space separated
     * numbers like "21.97, 96.09".
     */
    private val technicalIdRegex = Regex("^(osm[_\\s-]?.*|\\d+(\\.\\d+)?(\\s*,?\\s*\\d+(\\.\\d+)?)*)$", RegexOption.IGNORE_CASE)
    /**
     * Two numbers split by whitespace, the first optionally negative, e.g. "-21.9 96.1".
     */
    private val pureCoordsRegex = Regex("^-?\\d+(\\.\\d+)?\\s+\\d+(\\.\\d+)?$")

    fun containsMyanmarScript(text: String?): Boolean {
        // Null or blank text never counts as containing the script.
        return !text.isNullOrBlank() && myanmarCharRegex.containsMatchIn(text)
    }

    fun containsLatinScript(text: String?): Boolean {
        return !text.isNullOrBlank() && latinCharRegex.containsMatchIn(text)
    }

    /**
     * Returns true if the given text string is a purely technical name, ID, or coordinate format.
     * e.g., "osm_1620126967", "21.97, 96.09", "123456".
     */
    fun isTechnicalIdString(text: String?): Boolean {
        val value = text?.trim()
        // Null or blank is not technical; isAuthenticDisplayName rejects it on its own check.
        if (value.isNullOrEmpty()) return false
        return technicalIdRegex.matches(value) || 
               pureCoordsRegex.matches(value) ||
               value.startsWith("osm_", ignoreCase = true) ||
               value.startsWith("osm photon", ignoreCase = true) ||
               value.startsWith("osm ", ignoreCase = true)
    }

    /**
     * Returns true if the text represents an authentic, final human-readable city or place name.
     */
    fun isAuthenticDisplayName(text: String?): Boolean {
        val value = text?.trim()
        if (value.isNullOrEmpty()) return false
        if (isTechnicalIdString(value)) return false
        // Text with no Latin or Myanmar letter, e.g. only punctuation, is rejected.
        return containsLatinScript(value) || containsMyanmarScript(value)
    }

    /**
     * Returns true if the text represents an authentic, final English name (Latin characters).
     */
    fun isAuthenticEnglishName(text: String?): Boolean {
        val value = text?.trim()
        // Must be an authentic display name, contain Latin characters, and NOT contain Myanmar characters
        if (!isAuthenticDisplayName(value)) return false
        // Mixed-script text fails, e.g. a Latin name with Myanmar characters appended.
        return containsLatinScript(value) && !containsMyanmarScript(value)
    }

    /**
     * Returns true if the text represents an authentic, final Myanmar city name (Myanmar Unicode).
     */
    fun isAuthenticMyanmarName(text: String?): Boolean {
        val value = text?.trim()
        if (!isAuthenticDisplayName(value)) return false
        // Latin characters may appear alongside Myanmar script, unlike the English check.
        return containsMyanmarScript(value)
    }
}
