package com.example.ui.screens

internal object VehiclePhotoRatioCache {
    private const val MAX_ENTRIES = 256

    // Access-ordered map, so the least recently used ratio is evicted first
    private val cache = object : LinkedHashMap<String, Float>(64, 0.75f, true) {
        // Runs after each insert, keeping at most 256 entries.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Float>?): Boolean = size > MAX_ENTRIES
    }

    /**
     * Reads also lock, because in access order get reorders the map.
     */
    @Synchronized
    fun get(key: String?): Float? = key?.let { cache[it] }

    @Synchronized
    fun put(key: String?, ratio: Float) {
        // Null or blank keys and ratios at or below zero are ignored.
        if (!key.isNullOrBlank() && ratio > 0f) cache[key] = ratio
    }
}
