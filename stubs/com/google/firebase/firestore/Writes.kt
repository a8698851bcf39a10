// Stand-in for Firestore's WriteBatch, Transaction and FieldValue (firebase-firestore is not
// served by the registry). Batches and transactions apply all their writes together or none.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

sealed class FieldValue {
    internal object ServerTimestamp : FieldValue()
    internal object Delete : FieldValue()

    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp

        @JvmStatic
        fun delete(): FieldValue = Delete
    }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = ArrayList<PendingWrite>()
    private var committed = false

    fun set(documentRef: DocumentReference, data: Any): WriteBatch = add(PendingWrite.Set(documentRef.path, FirestoreValues.documentData(data)))

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        add(PendingWrite.Update(documentRef.path, FirestoreValues.updateFields(data)))

    fun commit(): Task<Void> {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        committed = true
        return try {
            firestore.store.write(writes)
            Tasks.forResult(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    private fun add(w: PendingWrite): WriteBatch {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        writes += w
        return this
    }
}

/** Reads see the store as committed; writes are kept and applied when the update function returns. */
class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    internal val writes = ArrayList<PendingWrite>()

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    /**
     * Reads are allowed after writes here, unlike Firestore, which requires all of a transaction's
     * reads to come before its writes. A read does not see the transaction's own pending writes.
     */
    fun get(documentRef: DocumentReference): DocumentSnapshot = documentRef.snapshot()

    fun set(documentRef: DocumentReference, data: Any): Transaction {
        writes += PendingWrite.Set(documentRef.path, FirestoreValues.documentData(data))
        return this
    }

    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): Transaction {
        writes += PendingWrite.Update(documentRef.path, FirestoreValues.updateFields(FirestoreValues.fieldPairs(field, value, moreFieldsAndValues)))
        return this
    }

    fun delete(documentRef: DocumentReference): Transaction {
        writes += PendingWrite.Delete(documentRef.path)
        return this
    }
}
