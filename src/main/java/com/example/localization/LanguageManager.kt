/*
 * Stores the user's chosen AppLanguage in a private SharedPreferences file and reads it back, with
 * ENGLISH as the default.
 */
package com.example.localization

import android.content.Context
import android.content.SharedPreferences

object LanguageManager {
    private const val PREFS_NAME = "origin_trip_prefs"
    private const val KEY_LANGUAGE = "app_language"

    private var sharedPreferences: SharedPreferences? = null

    /**
     * The preferences handle is created once from the application context. Later calls return
     * early and ignore their context.
     */
    fun initialize(context: Context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.applicationContext.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
            )
        }
    }

    /**
     * A missing or unrecognised stored value gives ENGLISH; values are stored by enum name, so
     * renaming a constant loses saved choices.
     */
    fun getSavedLanguage(context: Context): AppLanguage {
        initialize(context)
        return when (sharedPreferences?.getString(KEY_LANGUAGE, null)) {
            AppLanguage.BURMESE.name -> AppLanguage.BURMESE
            AppLanguage.ENGLISH.name -> AppLanguage.ENGLISH
            else -> AppLanguage.ENGLISH
        }
    }

    fun saveLanguage(context: Context, language: AppLanguage) {
        initialize(context)
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        sharedPreferences?.edit()?.putString(KEY_LANGUAGE, language.name)?.apply()
    }
}
