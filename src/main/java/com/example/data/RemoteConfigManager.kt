/*
 * Loads app settings through Firebase Remote Config on a background coroutine and publishes them
 * as an immutable RemoteConfigData snapshot in a StateFlow. initialize runs once per process. If
 * Firebase cannot start, it keeps the built-in defaults; otherwise it registers in-app defaults
 * and fetch settings, publishes a snapshot built from those defaults, and publishes again when
 * fetchAndActivate completes. updateState reads every key, replaces invalid values with fixed
 * fallbacks and swaps in a whole new snapshot. isTrustedUrl checks the https scheme and a host
 * allow-list. Readers should collect configState, because updates replace the object rather than
 * mutate it.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The constructor defaults mirror the defaults map in initialize and the fallbacks in updateState,
 * so all three must change together. isFirebaseInit and isSuccess report how far setup got, and
 * lastUpdated holds the epoch milliseconds of the last updateState call, or zero before any call.
 */
data class RemoteConfigData(
    val contactEmail: String = "support@vendor.example",
    val officialWebsiteUrl: String = "https://vendor.example",
    val officialDownloadPageUrl: String = "",
    val apkDownloadUrl: String = "",
    val vehicleMediaWorkerUrl: String = RemoteConfigManager.DEFAULT_VEHICLE_MEDIA_WORKER_URL,
    val latestVersionCode: Long = 6L,
    val latestVersionName: String = "1.4.1",
    val minimumSupportedVersionCode: Long = 6L,
    val updateMode: String = "none", // "none", "optional", "mandatory"
    val releaseAvailable: Boolean = false,
    val contactViberChatUrl: String = "",
    val contactWhatsappChatUrl: String = "",
    val officialTelegramChannelUrl: String = "",
    val officialFacebookPageUrl: String = "",
    val officialViberChannelUrl: String = "",
    val isFirebaseInit: Boolean = false,
    val isSuccess: Boolean = false,
    val lastUpdated: Long = 0L
) {
    /**
     * Each of these flags is true exactly when its URL is non-empty; updateState trims the value
     * first, so a value of only whitespace reads as disabled.
     */
    val viberChatEnabled: Boolean get() = contactViberChatUrl.isNotEmpty()
    val whatsappChatEnabled: Boolean get() = contactWhatsappChatUrl.isNotEmpty()
    val telegramChannelEnabled: Boolean get() = officialTelegramChannelUrl.isNotEmpty()
    val facebookPageEnabled: Boolean get() = officialFacebookPageUrl.isNotEmpty()
    val viberChannelEnabled: Boolean get() = officialViberChannelUrl.isNotEmpty()

    /**
     * Stricter than resolvedDownloadTargetUrl: the prefix check is case-sensitive, and a blank
     * page URL gives false even when apkDownloadUrl is set.
     */
    val isDownloadPageAvailable: Boolean get() = officialDownloadPageUrl.isNotEmpty() && officialDownloadPageUrl.startsWith("https://")

    /** Download page URL, else the APK URL, else the website's /download path. */
    val resolvedDownloadTargetUrl: String
        get() = when {
            // Uses blank checks, so a whitespace-only value falls through to the next case; with
            // both download URLs blank and a website URL ending in "/", trimEnd prevents a doubled
            // slash before "/download".
            officialDownloadPageUrl.isNotBlank() -> officialDownloadPageUrl
            apkDownloadUrl.isNotBlank() -> apkDownloadUrl
            else -> officialWebsiteUrl.ifBlank { "https://vendor.example" }.trimEnd('/') + "/download"
        }
}

/**
 * Process-wide singleton, so the state flow and the initialized flag are shared by every caller.
 */
object RemoteConfigManager {

    private const val TAG = "RemoteConfigManager"

    // Remote Config parameter keys
    const val KEY_CONTACT_EMAIL = "contact_email"
    /**
     * Each key names a Remote Config parameter that updateState reads and initialize gives an
     * in-app default, so a new key must be added in both places and in RemoteConfigData.
     */
    const val KEY_OFFICIAL_WEBSITE_URL = "official_website_url"
    const val KEY_OFFICIAL_DOWNLOAD_PAGE_URL = "official_download_page_url"
    const val KEY_APK_DOWNLOAD_URL = "apk_download_url"
    const val KEY_VEHICLE_MEDIA_WORKER_URL = "vehicle_media_worker_url"
    const val KEY_LATEST_VERSION_CODE = "latest_version_code"
    const val KEY_LATEST_VERSION_NAME = "latest_version_name"
    const val KEY_MINIMUM_SUPPORTED_VERSION_CODE = "minimum_supported_version_code"
    const val KEY_UPDATE_MODE = "update_mode"
    const val KEY_RELEASE_AVAILABLE = "release_available"
    const val KEY_CONTACT_VIBER_URL = "contact_viber_url"
    const val KEY_CONTACT_WHATSAPP_URL = "contact_whatsapp_url"
    const val KEY_OFFICIAL_TELEGRAM_URL = "official_telegram_url"
    const val KEY_OFFICIAL_FACEBOOK_URL = "official_facebook_url"
    const val KEY_OFFICIAL_VIBER_CHANNEL_URL = "official_viber_channel_url"

    // Legacy key names, read as fallbacks when the primary key is empty
    const val KEY_LEGACY_VIBER_CHAT_URL = "origin_viber_chat_url"
    const val KEY_LEGACY_WHATSAPP_CHAT_URL = "origin_whatsapp_chat_url"
    const val KEY_LEGACY_TELEGRAM_CHANNEL_URL = "origin_telegram_channel_url"
    const val KEY_LEGACY_FACEBOOK_PAGE_URL = "origin_facebook_page_url"
    const val KEY_LEGACY_VIBER_CHANNEL_URL = "origin_viber_channel_url"

    /**
     * Host allow-lists for isTrustedUrl; a host passes if it equals an entry or is any subdomain
     * of one.
     */
    private val WEBSITE_DOMAINS = listOf("vendor.example", "www.vendor.example")
    private val VIBER_DOMAINS = listOf("viber.com", "chats.viber.com", "msng.link", "invite.viber.com")
    private val WHATSAPP_DOMAINS = listOf("wa.me", "whatsapp.com", "api.whatsapp.com", "chat.whatsapp.com")
    private val TELEGRAM_DOMAINS = listOf("t.me", "telegram.me")
    private val FACEBOOK_DOMAINS = listOf("facebook.com", "www.facebook.com", "m.facebook.com", "fb.me", "fb.com")

    /**
     * Only this object writes this: the setup coroutine, the fetch completion callback and
     * updateForTesting; outside code gets the read-only view below.
     */
    private val _configState = MutableStateFlow(RemoteConfigData())
    /**
     * New collectors receive the current snapshot at once; StateFlow skips a value equal to the
     * previous one, but lastUpdated normally differs between updateState calls.
     */
    val configState: StateFlow<RemoteConfigData> = _configState.asStateFlow()

    /**
     * Serves both as the RemoteConfigData default and as the fallback when the fetched worker URL
     * is empty or fails isTrustedUrl.
     */
    const val DEFAULT_VEHICLE_MEDIA_WORKER_URL = "https://media.vendor.example"

    /**
     * Set before the coroutine starts, so a second call returns at once even if the first setup
     * later fails; nothing resets it.
     */
    private var isInitialized = false

    /**
     * Returns immediately and fills the state asynchronously: first with defaults, then with the
     * fetched values. The context is used only to find or start the default FirebaseApp.
     */
    fun initialize(context: Context) {
        if (isInitialized) return
        isInitialized = true

        // Run initialization on a background Dispatchers.IO coroutine scope
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Try to initialize FirebaseApp if available
                val app: FirebaseApp? = try {
                    // Reuses an existing default app rather than initializing it twice;
                    // initializeApp can return null when no Firebase options are found, which
                    // leads to the early exit below.
                    if (FirebaseApp.getApps(context).isEmpty()) {
                        FirebaseApp.initializeApp(context)
                    } else {
                        FirebaseApp.getInstance()
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "FirebaseApp initialization unavailable (${e.message}). Safe local defaults active.")
                    null
                }

                // Without an app, only the two status flags are cleared; every other field keeps
                // the current snapshot's values, which start as the RemoteConfigData defaults.
                if (app == null) {
                    _configState.value = _configState.value.copy(isFirebaseInit = false, isSuccess = false)
                    return@launch
                }

                val remoteConfig = FirebaseRemoteConfig.getInstance(app)

                // Valid default parameters fallback
                val defaults = mapOf(
                    KEY_CONTACT_EMAIL to "support@vendor.example",
                    KEY_OFFICIAL_WEBSITE_URL to "https://vendor.example",
                    KEY_OFFICIAL_DOWNLOAD_PAGE_URL to "",
                    KEY_APK_DOWNLOAD_URL to "",
                    KEY_VEHICLE_MEDIA_WORKER_URL to DEFAULT_VEHICLE_MEDIA_WORKER_URL,
                    KEY_LATEST_VERSION_CODE to 6L,
                    KEY_LATEST_VERSION_NAME to "1.4.1",
                    KEY_MINIMUM_SUPPORTED_VERSION_CODE to 6L,
                    KEY_UPDATE_MODE to "none",
                    KEY_RELEASE_AVAILABLE to false,
                    KEY_CONTACT_VIBER_URL to "",
                    KEY_CONTACT_WHATSAPP_URL to "",
                    KEY_OFFICIAL_TELEGRAM_URL to "",
                    KEY_OFFICIAL_FACEBOOK_URL to "",
                    KEY_OFFICIAL_VIBER_CHANNEL_URL to "",
                    KEY_LEGACY_VIBER_CHAT_URL to "",
                    KEY_LEGACY_WHATSAPP_CHAT_URL to "",
                    KEY_LEGACY_TELEGRAM_CHANNEL_URL to "",
                    KEY_LEGACY_FACEBOOK_PAGE_URL to "",
                    KEY_LEGACY_VIBER_CHANNEL_URL to ""
                )
                // Registers the values that getString, getLong and getBoolean return for keys the
                // server lacks; the legacy keys default to empty, so the fallback lookup yields an
                // empty string.
                remoteConfig.setDefaultsAsync(defaults)

                // Fetches within an hour of the last successful one are served from the cache. A
                // fetch that exceeds the timeout fails the task and ends up in the failure branch
                // below.
                val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600) // 1 hour
                    .setFetchTimeoutInSeconds(15) // 15 seconds timeout
                    .build()
                remoteConfig.setConfigSettingsAsync(configSettings)

                // Update state immediately with defaults
                updateState(remoteConfig, isFirebaseInit = true, isSuccess = false)

                // Asynchronously fetch and activate in background
                remoteConfig.fetchAndActivate()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            Log.i(TAG, "Firebase Remote Config fetch succeeded.")
                            // A successful task rebuilds the whole snapshot from the values that
                            // are now active.
                            updateState(remoteConfig, isFirebaseInit = true, isSuccess = true)
                        } else {
                            Log.w(TAG, "Firebase Remote Config fetch failed: ${task.exception?.message}")
                            // On failure the snapshot is still rebuilt from the previously active
                            // values, which refreshes lastUpdated and keeps isFirebaseInit true.
                            updateState(remoteConfig, isFirebaseInit = true, isSuccess = false)
                        }
                    }

            } catch (e: Exception) {
                // Any other setup exception clears both flags but keeps the previously published
                // values; isInitialized stays true, so initialize will not retry.
                Log.w(TAG, "RemoteConfigManager setup caught exception: ${e.message}")
                _configState.value = _configState.value.copy(isFirebaseInit = false, isSuccess = false)
            }
        }
    }

    /**
     * Returns the trimmed primary value, else the trimmed legacy value, else an empty string; e.g.
     * primary "  " and legacy " x " gives "x".
     */
    private fun getUrlWithFallback(remoteConfig: FirebaseRemoteConfig, primaryKey: String, fallbackKey: String): String {
        val primary = remoteConfig.getString(primaryKey).trim()
        if (primary.isNotEmpty()) {
            return primary
        }
        return remoteConfig.getString(fallbackKey).trim()
    }

    /**
     * Reads every key from the active values, substitutes fallbacks for invalid ones and publishes
     * one new object, so observers never see a partial update. It is called once with defaults and
     * once after the fetch completes.
     */
    private fun updateState(remoteConfig: FirebaseRemoteConfig, isFirebaseInit: Boolean, isSuccess: Boolean) {
        // Keeps any non-empty trimmed value that contains an @; e.g. "help" falls back to the
        // default address, while "a@" is kept.
        val contactEmail = remoteConfig.getString(KEY_CONTACT_EMAIL).trim()
            .takeIf { it.isNotEmpty() && it.contains("@") }
            ?: "support@vendor.example"

        // The site URL must be https with a host on the website list; otherwise the built-in site
        // URL is used.
        val officialWebsiteUrl = remoteConfig.getString(KEY_OFFICIAL_WEBSITE_URL).trim()
            .takeIf { it.isNotEmpty() && isTrustedUrl(it, ServiceType.WEBSITE) }
            ?: "https://vendor.example"

        // Both download URLs use the website host list and fall back to empty, which
        // resolvedDownloadTargetUrl treats as absent.
        val officialDownloadPageUrl = remoteConfig.getString(KEY_OFFICIAL_DOWNLOAD_PAGE_URL).trim()
            .takeIf { it.isNotEmpty() && isTrustedUrl(it, ServiceType.DOWNLOAD_PAGE) }
            ?: ""

        val apkDownloadUrl = remoteConfig.getString(KEY_APK_DOWNLOAD_URL).trim()
            .takeIf { it.isNotEmpty() && isTrustedUrl(it, ServiceType.DOWNLOAD_PAGE) }
            ?: ""

        val vehicleMediaWorkerUrl = remoteConfig.getString(KEY_VEHICLE_MEDIA_WORKER_URL).trim()
            .trimEnd('/')
            .takeIf { it.isNotEmpty() && isTrustedUrl(it, ServiceType.WORKER) }
            ?: DEFAULT_VEHICLE_MEDIA_WORKER_URL

        // A zero or negative result falls back to the default, and so does any exception from the
        // lookup.
        val latestVersionCode = try {
            remoteConfig.getLong(KEY_LATEST_VERSION_CODE).takeIf { it > 0 } ?: 6L
        } catch (e: Exception) {
            6L
        }

        val latestVersionName = remoteConfig.getString(KEY_LATEST_VERSION_NAME).trim()
            .takeIf { it.isNotEmpty() } ?: "1.4.1"

        // Uses the same positive-or-default rule; this code and latestVersionCode are validated
        // independently of each other.
        val minimumSupportedVersionCode = try {
            remoteConfig.getLong(KEY_MINIMUM_SUPPORTED_VERSION_CODE).takeIf { it > 0 } ?: 6L
        } catch (e: Exception) {
            6L
        }

        // The value is trimmed and lowercased with a locale-independent rule before comparison, so
        // " Mandatory " becomes "mandatory"; anything else, including empty, becomes "none".
        val updateModeRaw = remoteConfig.getString(KEY_UPDATE_MODE).trim().lowercase(Locale.ROOT)
        val updateMode = if (updateModeRaw in listOf("none", "optional", "mandatory")) {
            updateModeRaw
        } else {
            "none"
        }

        // Any exception from the lookup leaves releaseAvailable false.
        val releaseAvailable = try {
            remoteConfig.getBoolean(KEY_RELEASE_AVAILABLE)
        } catch (e: Exception) {
            false
        }

        // Contact and channel links only go through trimming and the legacy fallback; an empty
        // result turns off the matching Enabled flag.
        val contactViberChatUrl = getUrlWithFallback(remoteConfig, KEY_CONTACT_VIBER_URL, KEY_LEGACY_VIBER_CHAT_URL)
        val contactWhatsappChatUrl = getUrlWithFallback(remoteConfig, KEY_CONTACT_WHATSAPP_URL, KEY_LEGACY_WHATSAPP_CHAT_URL)
        val officialTelegramChannelUrl = getUrlWithFallback(remoteConfig, KEY_OFFICIAL_TELEGRAM_URL, KEY_LEGACY_TELEGRAM_CHANNEL_URL)
        val officialFacebookPageUrl = getUrlWithFallback(remoteConfig, KEY_OFFICIAL_FACEBOOK_URL, KEY_LEGACY_FACEBOOK_PAGE_URL)
        val officialViberChannelUrl = getUrlWithFallback(remoteConfig, KEY_OFFICIAL_VIBER_CHANNEL_URL, KEY_LEGACY_VIBER_CHANNEL_URL)

        // Builds a fresh object instead of copying the old one, so every field, including the
        // status flags passed in, comes from this call.
        _configState.value = RemoteConfigData(
            contactEmail = contactEmail,
            officialWebsiteUrl = officialWebsiteUrl,
            officialDownloadPageUrl = officialDownloadPageUrl,
            apkDownloadUrl = apkDownloadUrl,
            vehicleMediaWorkerUrl = vehicleMediaWorkerUrl,
            latestVersionCode = latestVersionCode,
            latestVersionName = latestVersionName,
            minimumSupportedVersionCode = minimumSupportedVersionCode,
            updateMode = updateMode,
            releaseAvailable = releaseAvailable,
            contactViberChatUrl = contactViberChatUrl,
            contactWhatsappChatUrl = contactWhatsappChatUrl,
            officialTelegramChannelUrl = officialTelegramChannelUrl,
            officialFacebookPageUrl = officialFacebookPageUrl,
            officialViberChannelUrl = officialViberChannelUrl,
            isFirebaseInit = isFirebaseInit,
            isSuccess = isSuccess,
            lastUpdated = System.currentTimeMillis()
        )
    }

    /**
     * Selects which host allow-list isTrustedUrl applies; WEBSITE, DOWNLOAD_PAGE and WORKER share
     * one list.
     */
    enum class ServiceType {
        WEBSITE, DOWNLOAD_PAGE, WORKER, VIBER, WHATSAPP, TELEGRAM, FACEBOOK
    }

    fun isTrustedUrl(url: String, service: ServiceType): Boolean {
        if (!url.startsWith("https://", ignoreCase = true)) return false

        val allowedDomains = when (service) {
            ServiceType.WEBSITE -> WEBSITE_DOMAINS
            ServiceType.DOWNLOAD_PAGE -> WEBSITE_DOMAINS
            ServiceType.WORKER -> WEBSITE_DOMAINS
            ServiceType.VIBER -> VIBER_DOMAINS
            ServiceType.WHATSAPP -> WHATSAPP_DOMAINS
            ServiceType.TELEGRAM -> TELEGRAM_DOMAINS
            ServiceType.FACEBOOK -> FACEBOOK_DOMAINS
        }

        return try {
            val uri = URI(url)
            val host = uri.host?.lowercase(Locale.ROOT) ?: return false
            allowedDomains.any { domain ->
                host == domain || host.endsWith(".$domain")
            }
        } catch (e: Exception) {
            // Malformed input, such as text containing spaces, makes the URI constructor throw,
            // and that is reported as untrusted.
            false
        }
    }

    /**
     * Hook for unit testing to update state data directly.
     */
    fun updateForTesting(data: RemoteConfigData) {
        // Replaces the snapshot wholesale without touching isInitialized, so a later initialize
        // call can still overwrite it.
        _configState.value = data
    }
}
