/*
 * A file-private IllegalStateException that keeps an integer status code beside its message.
 */
package com.example.data

private class HttpStatusException(
    val statusCode: Int,
    message: String,
) : IllegalStateException(message)
