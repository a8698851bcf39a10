// Stand-in for Firestore's Query, CollectionReference and DocumentReference (firebase-firestore is
// not served by the registry): references into the in-memory store of FirebaseFirestore.kt.
// Queries run over the stored documents: equality and range filters, orderBy, limit, startAfter.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Filter> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null,
    private val startAfter: List<Any?>? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    internal class Filter(val field: String, val matches: (Any?) -> Boolean)

    fun whereEqualTo(field: String, value: Any?): Query {
        val wanted = FirestoreValues.normalize(value)
        return copy(filters = filters + Filter(field) { FirestoreValues.sameValue(it, wanted) })
    }

    /** Like Firestore, a range filter only matches values of the same type as [value]. */
    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query {
        val bound = FirestoreValues.normalize(value)
        return copy(filters = filters + Filter(field) { FirestoreValues.sameType(it, bound) && FirestoreValues.compare(it, bound) >= 0 })
    }

    fun orderBy(field: String, direction: Direction): Query = copy(orders = orders + (field to direction))

    fun orderBy(fieldPath: FieldPath, direction: Direction): Query = orderBy(fieldPath.name, direction)

    fun limit(limit: Long): Query {
        require(limit > 0) { "Invalid Query. Query limit ($limit) is invalid. Limit must be positive." }
        return copy(limit = limit)
    }

    /** Starts after the documents whose orderBy values equal [fieldValues] (in orderBy order). */
    fun startAfter(vararg fieldValues: Any?): Query {
        require(fieldValues.size <= orders.size) { "Too many arguments provided to startAfter(). The number of arguments must be less than or equal to the number of orderBy() clauses." }
        return copy(startAfter = fieldValues.map { FirestoreValues.normalize(it) })
    }

    private fun copy(
        filters: List<Filter> = this.filters,
        orders: List<Pair<String, Direction>> = this.orders,
        limit: Long? = this.limit,
        startAfter: List<Any?>? = this.startAfter
    ) = Query(firestore, collectionPath, filters, orders, limit, startAfter)

    fun get(): Task<QuerySnapshot> = get(Source.DEFAULT)

    /**
     * Every source reads the same in-memory store and never fails. Source.CACHE only sets
     * isFromCache, whereas Firestore would read its local cache for it.
     */
    fun get(source: Source): Task<QuerySnapshot> =
        Tasks.forResult(QuerySnapshot(run(), SnapshotMetadata(isFromCache = source == Source.CACHE)))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        addSnapshotListener(MetadataChanges.EXCLUDE, listener)

    // The stand-in has no cache, so there are no metadata-only changes to include.
    @Suppress("UNUSED_PARAMETER")
    fun addSnapshotListener(metadataChanges: MetadataChanges, listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.store.addListener(object : ListenerEntry() {
            var last: List<Pair<String, Map<String, Any?>>>? = null
            override fun deliverIfChanged() {
                val docs = run()
                val now = docs.map { it.reference.path to it.data!! }
                if (now == last) return
                last = now
                // The error argument is always null here. Firestore can report errors to the
                // listener, such as a denied permission.
                listener.onEvent(QuerySnapshot(docs, SnapshotMetadata(isFromCache = false)), null)
            }
        })

    /** Matching documents: those lacking a filtered or orderBy field are left out, as Firestore does. */
    internal fun run(): List<DocumentSnapshot> {
        // Any mix of filters and orders runs here without an index, unlike Firestore, where some
        // combinations fail until a composite index exists.
        var docs = firestore.store.readCollection(collectionPath).filter { doc ->
            filters.all { f -> has(doc, f.field) && f.matches(valueOf(doc, f.field)) } &&
                orders.all { (field, _) -> has(doc, field) }
        }
        // Ties are broken by document id, in the direction of the last orderBy.
        val byId = orders.lastOrNull()?.second ?: Direction.ASCENDING
        val keys = orders + (FieldPath.DOCUMENT_ID to byId)
        docs = docs.sortedWith { a, b -> compareOn(keys, a, keys.map { valueOf(b, it.first) }) }
        startAfter?.let { cursor -> docs = docs.filter { compareOn(orders.take(cursor.size), it, cursor) > 0 } }
        if (limit != null) docs = docs.take(limit.toInt())
        return docs.map { (path, data) -> DocumentSnapshot(DocumentReference(firestore, path), data, SnapshotMetadata(false)) }
    }

    private fun compareOn(keys: List<Pair<String, Direction>>, doc: Pair<String, Map<String, Any?>>, values: List<Any?>): Int {
        for ((i, key) in keys.withIndex()) {
            val c = FirestoreValues.compare(valueOf(doc, key.first), values[i])
            if (c != 0) return if (key.second == Direction.DESCENDING) -c else c
        }
        return 0
    }

    private fun has(doc: Pair<String, Map<String, Any?>>, field: String) =
        field == FieldPath.DOCUMENT_ID || FirestoreValues.has(doc.second, field)

    private fun valueOf(doc: Pair<String, Map<String, Any?>>, field: String): Any? =
        if (field == FieldPath.DOCUMENT_ID) doc.first.substringAfterLast('/') else FirestoreValues.lookup(doc.second, field)
}

class FieldPath private constructor(internal val name: String) {
    companion object {
        internal const val DOCUMENT_ID = "__name__"

        @JvmStatic
        fun documentId(): FieldPath = FieldPath(DOCUMENT_ID)
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    init {
        require(path.isNotEmpty() && path.split('/').let { s -> s.size % 2 == 1 && s.none { it.isEmpty() } }) {
            "Invalid collection reference. Collection references must have an odd number of segments, but $path has a different number"
        }
    }

    val id: String get() = collectionPath.substringAfterLast('/')

    fun document(documentPath: String): DocumentReference {
        require(documentPath.isNotEmpty()) { "Provided document path must not be empty." }
        return DocumentReference(firestore, "$collectionPath/$documentPath")
    }
}

class DocumentReference internal constructor(internal val firestore: FirebaseFirestore, val path: String) {
    init {
        require(path.split('/').let { s -> s.size % 2 == 0 && s.none { it.isEmpty() } }) {
            "Invalid document reference. Document references must have an even number of segments, but $path has a different number"
        }
    }

    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = get(Source.DEFAULT)

    fun get(source: Source): Task<DocumentSnapshot> =
        Tasks.forResult(DocumentSnapshot(this, firestore.store.read(path), SnapshotMetadata(isFromCache = source == Source.CACHE)))

    fun set(data: Any): Task<Void> = write(PendingWrite.Set(path, FirestoreValues.documentData(data)))

    fun update(data: Map<String, Any?>): Task<Void> = write(PendingWrite.Update(path, FirestoreValues.updateFields(data)))

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        write(PendingWrite.Update(path, FirestoreValues.updateFields(FirestoreValues.fieldPairs(field, value, moreFieldsAndValues))))

    fun delete(): Task<Void> = write(PendingWrite.Delete(path))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.store.addListener(object : ListenerEntry() {
            var delivered = false
            var last: Map<String, Any?>? = null
            override fun deliverIfChanged() {
                val snap = snapshot()
                if (delivered && snap.data == last) return
                delivered = true
                last = snap.data
                listener.onEvent(snap, null)
            }
        })

    internal fun snapshot() = DocumentSnapshot(this, firestore.store.read(path), SnapshotMetadata(false))

    private fun write(w: PendingWrite): Task<Void> = try {
        firestore.store.write(listOf(w))
        Tasks.forResult(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    override fun equals(other: Any?) = other is DocumentReference && other.firestore === firestore && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = "DocumentReference($path)"
}
