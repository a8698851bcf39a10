// Stand-in for Firestore's small types (firebase-firestore is not served by the registry): Source,
// MetadataChanges, EventListener, ListenerRegistration and FirebaseFirestoreException.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

enum class Source { DEFAULT, SERVER, CACHE }

enum class MetadataChanges { EXCLUDE, INCLUDE }

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code { NOT_FOUND, INVALID_ARGUMENT, UNAVAILABLE, ABORTED }
}
