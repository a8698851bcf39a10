package com.example.data

import android.content.Context

/**
 * Remembers which rejected payment requests a user has already acknowledged, so the rejection
 * popup shows once per user and request. Keys are scoped by user id through [scopedKey].
 */
class RejectedPaymentAcknowledgementStore(private val storage: AcknowledgementStorage) {

    /** Production store, kept in SharedPreferences across app starts. */
    constructor(context: Context) : this(SharedPreferencesAcknowledgementStorage(context))

    /** Every scoped key acknowledged so far. */
    fun acknowledgedKeys(): Set<String> = storage.readAcknowledgedKeys()

    /**
     * Stores the acknowledgement of [requestId] for [ownerId] and returns the full stored set of
     * scoped keys.
     */
    fun acknowledge(ownerId: String, requestId: String): Set<String> {
        storage.writeAcknowledgedKey(scopedKey(ownerId, requestId))
        return storage.readAcknowledgedKeys()
    }

    companion object {
        fun scopedKey(userId: String, requestId: String): String = "$userId:$requestId"
    }
}
