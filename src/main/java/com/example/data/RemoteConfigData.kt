package com.example.data

data class RemoteConfigData(
    val contactEmail: String = "info@vendor.example",
    val officialWebsiteUrl: String = "https://vendor.example",
    val officialDownloadPageUrl: String = "",
    val apkDownloadUrl: String = "",
    val vehicleMediaWorkerUrl: String = "https://media.vendor.example",
    val latestVersionCode: Long = 6L,
    val latestVersionName: String = "1.4.1",
    val minimumSupportedVersionCode: Long = 6L,
    val updateMode: String = "none",
    val releaseAvailable: Boolean = false,
    val viberChatUrl: String = "",
    val whatsappChatUrl: String = "",
    val telegramChannelUrl: String = "",
    val facebookPageUrl: String = "",
    val viberChannelUrl: String = "",
    val isFirebaseInitialized: Boolean = false,
    val isFetchSuccessful: Boolean = false,
    val lastFetchTimeMillis: Long = 0L,
) {
    /**
     * A URL of only spaces still counts as enabled, since these flags check emptiness, not
     * blankness.
     */
    val viberChatEnabled: Boolean get() = viberChatUrl.isNotEmpty()
    val whatsappChatEnabled: Boolean get() = whatsappChatUrl.isNotEmpty()
    val telegramChannelEnabled: Boolean get() = telegramChannelUrl.isNotEmpty()
    val facebookPageEnabled: Boolean get() = facebookPageUrl.isNotEmpty()
    val viberChannelEnabled: Boolean get() = viberChannelUrl.isNotEmpty()

    /**
     * This requires https, while resolvedDownloadTargetUrl accepts any non-blank page URL.
     */
    val isDownloadPageAvailable: Boolean get() = officialDownloadPageUrl.isNotEmpty() && officialDownloadPageUrl.startsWith("https://")

    /** Download page URL, else the APK URL, else the website's /download path. */
    val resolvedDownloadTargetUrl: String
        get() = when {
            officialDownloadPageUrl.isNotBlank() -> officialDownloadPageUrl
            apkDownloadUrl.isNotBlank() -> apkDownloadUrl
            else -> officialWebsiteUrl.ifBlank { "https://vendor.example" }.trimEnd('/') + "/download"
        }
}
