/*
 * A notification for one owner carrying text in both languages and optional links to an ad or
 * submission; title and body return the Burmese text only for BURMESE.
 */
package com.example.model

import com.example.localization.AppLanguage

data class VehicleNotificationItem(
    val id: String,
    val ownerUid: String,
    val type: VehicleNotificationType,
    val titleEn: String,
    val titleMy: String,
    val bodyEn: String,
    val bodyMy: String,
    val timestampMillis: Long,
    val relatedAdId: String? = null,
    val relatedSubmissionId: String? = null,
    val isRead: Boolean = false,
    val isPreviewExample: Boolean = true,
) {
    fun title(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) titleMy else titleEn

    fun body(language: AppLanguage): String =
        if (language == AppLanguage.BURMESE) bodyMy else bodyEn
}
