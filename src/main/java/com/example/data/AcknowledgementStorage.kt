/*
 * Contract for reading and saving a set of acknowledged scoped string keys.
 */
package com.example.data

interface AcknowledgementStorage {
    fun readAcknowledgedKeys(): Set<String>
    fun writeAcknowledgedKey(scopedKey: String)
}
