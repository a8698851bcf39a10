// Part of the Firestore stand-in (firebase-firestore is not served by the registry): how values are
// stored, read by field path and compared. Stored as Firestore stores them: whole numbers as Long,
// Float as Double, Date as Timestamp, FieldValue.serverTimestamp() as the time of the write.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.util.Collections
import java.util.Date

internal object FirestoreValues {

    fun documentData(data: Any): Map<String, Any?> {
        // Only maps are taken as document data here, unlike Firestore, which also maps the fields
        // of custom objects.
        require(data is Map<*, *>) { "Stand-in supports only maps as document data, got ${data.javaClass.name}" }
        return normalize(data) as Map<String, Any?>
    }

    fun normalize(value: Any?): Any? = when (value) {
        null, is Boolean, is String, is Long, is Double, is Timestamp -> value
        is Int -> value.toLong()
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Float -> value.toDouble()
        is Date -> Timestamp(value)
        is Enum<*> -> value.name
        is FieldValue.ServerTimestamp -> Timestamp.now()
        is FieldValue.Delete -> throw IllegalArgumentException("FieldValue.delete() can only be used with update()")
        is Map<*, *> -> Collections.unmodifiableMap(LinkedHashMap<String, Any?>().also { out ->
            value.forEach { (k, v) ->
                require(k is String && k.isNotEmpty()) { "Invalid field name: $k" }
                out[k] = normalize(v)
            }
        })
        is Collection<*> -> Collections.unmodifiableList(value.map { normalize(it) })
        is Array<*> -> Collections.unmodifiableList(value.map { normalize(it) })
        else -> throw IllegalArgumentException("Unsupported value type in stand-in: ${value.javaClass.name}")
    }

    /** Update fields as given (field paths may be dotted); FieldValue.delete() is kept to remove the field. */
    fun updateFields(fields: Map<String, Any?>): Map<String, Any?> {
        require(fields.isNotEmpty()) { "Update requires at least one field" }
        return fields.mapValues { (field, v) ->
            require(field.isNotEmpty() && field.split('.').none { it.isEmpty() }) { "Invalid field path: $field" }
            if (v is FieldValue.Delete) v else normalize(v)
        }
    }

    fun fieldPairs(field: String, value: Any?, more: Array<out Any?>): Map<String, Any?> {
        require(more.size % 2 == 0) { "Missing value in call to update(). There must be an even number of arguments that alternate between field names and values" }
        val out = LinkedHashMap<String, Any?>()
        out[field] = value
        for (i in more.indices step 2) {
            val key = more[i]
            require(key is String) { "Excepted field name at argument position ${i + 3} but got $key in call to update." }
            out[key] = more[i + 1]
        }
        return out
    }

    fun applyUpdate(current: Map<String, Any?>, fields: Map<String, Any?>): Map<String, Any?> {
        val doc = mutableCopy(current)
        for ((path, v) in fields) {
            val segments = path.split('.')
            var target = doc
            for (segment in segments.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                target = (target[segment] as? MutableMap<String, Any?>) ?: LinkedHashMap<String, Any?>().also { target[segment] = it }
            }
            if (v is FieldValue.Delete) target.remove(segments.last()) else target[segments.last()] = v
        }
        return normalize(doc) as Map<String, Any?>
    }

    private fun mutableCopy(map: Map<String, Any?>): MutableMap<String, Any?> =
        LinkedHashMap<String, Any?>().also { out ->
            @Suppress("UNCHECKED_CAST")
            map.forEach { (k, v) -> out[k] = if (v is Map<*, *>) mutableCopy(v as Map<String, Any?>) else v }
        }

    fun has(data: Map<String, Any?>, fieldPath: String): Boolean {
        val segments = fieldPath.split('.')
        var current: Any? = data
        for (segment in segments) {
            val map = current as? Map<*, *> ?: return false
            if (!map.containsKey(segment)) return false
            current = map[segment]
        }
        return true
    }

    fun lookup(data: Map<String, Any?>?, fieldPath: String): Any? {
        var current: Any? = data
        for (segment in fieldPath.split('.')) {
            current = (current as? Map<*, *>)?.get(segment) ?: return null
        }
        return current
    }

    fun sameValue(a: Any?, b: Any?): Boolean =
        if (a is Number && b is Number) compare(a, b) == 0 else a == b

    fun sameType(a: Any?, b: Any?): Boolean = typeOrder(a) == typeOrder(b)

    private fun typeOrder(v: Any?): Int = when (v) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        is List<*> -> 8
        is Map<*, *> -> 9
        else -> 10
    }

    /** Firestore's ordering: by type first (null, boolean, number, timestamp, string, array, map), then by value. */
    fun compare(a: Any?, b: Any?): Int {
        val byType = typeOrder(a).compareTo(typeOrder(b))
        if (byType != 0) return byType
        // Maps and any other types fall back to comparing their toString() text, unlike Firestore,
        // which orders maps by their sorted keys and then by their values.
        return when (a) {
            null -> 0
            is Boolean -> a.compareTo(b as Boolean)
            is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
            is Number -> a.toDouble().compareTo((b as Number).toDouble())
            is Timestamp -> a.compareTo(b as Timestamp)
            is String -> a.compareTo(b as String)
            is List<*> -> {
                val other = b as List<*>
                a.zip(other).map { (x, y) -> compare(x, y) }.firstOrNull { it != 0 } ?: a.size.compareTo(other.size)
            }
            else -> a.toString().compareTo(b.toString())
        }
    }
}
