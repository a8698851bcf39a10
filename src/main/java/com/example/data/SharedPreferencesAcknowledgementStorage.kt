/*
 * Keeps acknowledged keys as one string set in a private preferences file; each write reads the
 * whole set, adds a key and saves a new set.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Persists acknowledgement keys in a dedicated SharedPreferences file.
 */
class SharedPreferencesAcknowledgementStorage(context: Context) : AcknowledgementStorage {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The copy keeps callers away from the instance SharedPreferences returns, which must not be
     * modified.
     */
    override fun readAcknowledgedKeys(): Set<String> =
        prefs.getStringSet(KEY_ACKNOWLEDGED_SET, emptySet())?.toSet() ?: emptySet()

    override fun writeAcknowledgedKey(scopedKey: String) {
        val existing = readAcknowledgedKeys()
        // Adding a key that is already present leaves the set unchanged; apply saves
        // asynchronously.
        val updated = existing.toMutableSet()
        updated.add(scopedKey)
        prefs.edit().putStringSet(KEY_ACKNOWLEDGED_SET, updated).apply()
    }

    companion object {
        private const val PREFS_NAME = "origin_trip_rejected_payment_acks"
        private const val KEY_ACKNOWLEDGED_SET = "acknowledged_keys"
    }
}
