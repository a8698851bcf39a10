/*
 * Keeps acknowledged keys only in memory; the linked set ignores duplicate writes and reads return
 * a copied snapshot.
 */
package com.example.data

class InMemoryAcknowledgementStorage : AcknowledgementStorage {

    private val keys = linkedSetOf<String>()

    override fun readAcknowledgedKeys(): Set<String> = keys.toSet()

    override fun writeAcknowledgedKey(scopedKey: String) {
        keys += scopedKey
    }
}
