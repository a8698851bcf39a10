/*
 * Each outcome of sending a Telegram notification is one case of a closed set, so a `when` over it
 * must handle all seven. Every case except a network failure carries an HTTP status code and
 * message.
 */
package com.example.data

sealed class TelegramNotificationResult {
  data class Success(
    val statusCode: Int,
    val message: String
  ) : TelegramNotificationResult()

  /**
   * This case has no status code; only the error name is required, and the other fields fall back
   * to generic labels.
   */
  data class NetworkFailure(
    val errorName: String,
    val diagnosticCategory: String = "network_io_error",
    val lastPhase: String = "unknown",
    val socketReason: String = "unknown_socket_error"
  ) : TelegramNotificationResult()

  data class AuthError(
    val statusCode: Int,
    val message: String
  ) : TelegramNotificationResult()

  data class ServiceUnavailable(
    val statusCode: Int,
    val message: String
  ) : TelegramNotificationResult()

  data class ConflictError(
    val statusCode: Int,
    val message: String
  ) : TelegramNotificationResult()

  data class VerificationError(
    val statusCode: Int,
    val message: String
  ) : TelegramNotificationResult()

  data class OtherHttpError(
    val statusCode: Int,
    val message: String
  ) : TelegramNotificationResult()
}
