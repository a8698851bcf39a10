/*
 * An IllegalStateException subtype carrying only a message, so callers can catch it separately.
 */
package com.example.data

class FreightSchemaBlockedException(message: String) : IllegalStateException(message)
