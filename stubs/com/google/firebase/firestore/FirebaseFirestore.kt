// Stand-in for Cloud Firestore (firebase-firestore is not served by the registry): an in-memory
// document store kept for the life of the process, one per database id. Writes are applied at
// once, tasks are returned already complete, and snapshot listeners are called on the writing
// thread. FirestoreStandIn.reset() clears it between tests.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

class FirebaseFirestore private constructor(internal val store: FirestoreStore) {

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun batch(): WriteBatch = WriteBatch(this)

    /** Runs [updateFunction] once with all other access held off, then applies its writes together. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> =
        store.locked {
            try {
                val transaction = Transaction(this)
                val result = updateFunction.apply(transaction)
                store.write(transaction.writes)
                Tasks.forResult(result)
            } catch (e: Exception) {
                Tasks.forException(e)
            }
        }

    companion object {
        private const val DEFAULT_DATABASE = "(default)"
        private val instances = HashMap<String, FirebaseFirestore>()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = getInstance(DEFAULT_DATABASE)

        @JvmStatic
        fun getInstance(database: String): FirebaseFirestore = synchronized(instances) {
            instances.getOrPut(database) { FirebaseFirestore(FirestoreStore()) }
        }

        internal fun resetAll() = synchronized(instances) { instances.values.forEach { it.store.reset() } }
    }
}

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()

fun Firebase.firestore(database: String): FirebaseFirestore = FirebaseFirestore.getInstance(database)

/** For tests: empties every database and drops its listeners. */
object FirestoreStandIn {
    fun reset() = FirebaseFirestore.resetAll()
}

/** One database: collection path -> (document id -> fields). */
internal class FirestoreStore {
    private val lock = java.util.concurrent.locks.ReentrantLock()
    private val collections = HashMap<String, java.util.TreeMap<String, Map<String, Any?>>>()
    private val listeners = ArrayList<ListenerEntry>()

    fun <T> locked(block: () -> T): T {
        lock.lock()
        try {
            return block()
        } finally {
            lock.unlock()
        }
    }

    fun reset() = locked {
        collections.clear()
        listeners.forEach { it.active = false }
        listeners.clear()
    }

    fun read(path: String): Map<String, Any?>? = locked {
        collections[parentOf(path)]?.get(idOf(path))
    }

    /** Documents directly in the collection, in document-id order. */
    fun readCollection(collectionPath: String): List<Pair<String, Map<String, Any?>>> = locked {
        collections[collectionPath]?.map { (id, data) -> "$collectionPath/$id" to data }.orEmpty()
    }

    /**
     * Applies the writes all together (none of them when one fails, e.g. an update of a missing
     * document), then tells each listener whose result changed.
     */
    fun write(writes: List<PendingWrite>) = locked {
        val staged = LinkedHashMap<String, Map<String, Any?>?>()
        for (w in writes) {
            val current = if (staged.containsKey(w.path)) staged[w.path] else read(w.path)
            staged[w.path] = when (w) {
                is PendingWrite.Set -> w.data
                is PendingWrite.Delete -> null
                is PendingWrite.Update -> FirestoreValues.applyUpdate(
                    current ?: throw FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: ${w.path}",
                        FirebaseFirestoreException.Code.NOT_FOUND
                    ),
                    w.fields
                )
            }
        }
        for ((path, data) in staged) {
            if (data == null) {
                collections[parentOf(path)]?.remove(idOf(path))
            } else {
                collections.getOrPut(parentOf(path)) { java.util.TreeMap() }[idOf(path)] = data
            }
        }
        notifyListeners()
    }

    fun addListener(entry: ListenerEntry): ListenerRegistration = locked {
        listeners += entry
        entry.deliverIfChanged()
        ListenerRegistration {
            locked {
                entry.active = false
                listeners.remove(entry)
            }
        }
    }

    // Each entry is checked just before it is called, so a listener that writes in turn never
    // makes a later one receive an older state.
    private fun notifyListeners() {
        for (entry in listeners.toList()) {
            if (entry.active) entry.deliverIfChanged()
        }
    }

    private fun parentOf(path: String) = path.substringBeforeLast('/')
    private fun idOf(path: String) = path.substringAfterLast('/')
}

internal sealed class PendingWrite(val path: String) {
    class Set(path: String, val data: Map<String, Any?>) : PendingWrite(path)
    class Update(path: String, val fields: Map<String, Any?>) : PendingWrite(path)
    class Delete(path: String) : PendingWrite(path)
}

internal abstract class ListenerEntry {
    @Volatile
    var active = true
    abstract fun deliverIfChanged()
}
