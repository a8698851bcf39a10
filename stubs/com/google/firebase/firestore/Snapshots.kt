// Stand-in for Firestore's DocumentSnapshot, QuerySnapshot and SnapshotMetadata (firebase-firestore
// is not served by the registry). Getters read a field path ("a.b" reads into maps) and, like
// Firestore, throw when the stored value has another type.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

class SnapshotMetadata internal constructor(val isFromCache: Boolean) {
    fun hasPendingWrites(): Boolean = false
}

class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    /** The document's fields, or null when it does not exist. */
    val data: Map<String, Any?>?,
    val metadata: SnapshotMetadata
) {
    val id: String get() = reference.id

    fun exists(): Boolean = data != null

    fun contains(field: String): Boolean = data != null && FirestoreValues.has(data, field)

    fun get(field: String): Any? = FirestoreValues.lookup(data, field)

    fun getString(field: String): String? = typed(field)

    fun getBoolean(field: String): Boolean? = typed(field)

    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()

    fun getDouble(field: String): Double? = typed<Number>(field)?.toDouble()

    fun getTimestamp(field: String): Timestamp? = typed(field)

    private inline fun <reified T> typed(field: String): T? {
        val value = get(field) ?: return null
        return value as? T ?: throw RuntimeException("Field '$field' is not a ${T::class.java.name}")
    }
}

class QuerySnapshot internal constructor(
    val documents: List<DocumentSnapshot>,
    val metadata: SnapshotMetadata
) {
    val isEmpty: Boolean get() = documents.isEmpty()

    fun size(): Int = documents.size
}
