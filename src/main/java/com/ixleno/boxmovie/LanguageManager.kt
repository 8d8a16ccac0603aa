/*
 * Keeps the app's chosen language in shared preferences and turns language codes into Locale
 * objects and configurations. setLocale applies a code and either saves it or holds it only in
 * memory for the session, and getCurrentLanguage prefers that session code over the saved one.
 * Preferences are opened lazily by whichever method first needs them, so initialize need not run
 * before the others.
 */
package com.ixleno.boxmovie

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import java.util.Locale

/**
 * Manages app language/locale configuration
 * Handles language persistence and locale updates
 */
object LanguageManager {
    
    private const val PREFS_NAME = "language_prefs"
    private const val KEY_LANGUAGE = "selected_language"
    /**
     * Non-null only after a setLocale call with persist false; any persisting call resets it to
     * null.
     */
    private var sessionLanguageCode: String? = null
    
    /**
     * Created by whichever of initialize, getSavedLanguage or setLocale runs first while it is
     * still null.
     */
    private var prefs: SharedPreferences? = null
    
    /**
     * Supported languages
     */
    enum class Language(val code: String, val displayName: String) {
        ENGLISH("en", "English"),
        ENGLISH_UK("en-GB", "English (UK)"),
        SPANISH("es", "Español"),
        PORTUGUESE("pt", "Português"),
        FRENCH("fr", "Français"),
        GERMAN("de", "Deutsch"),
        ARABIC("ar", "العربية"),
        HINDI("hi", "हिन्दी"),
        BENGALI("bn", "বাংলা"),
        RUSSIAN("ru", "Русский"),
        JAPANESE("ja", "日本語"),
        CHINESE("zh", "中文"),
        ITALIAN("it", "Italiano"),
        INDONESIAN("in", "Bahasa Indonesia"),
        TURKISH("tr", "Türkçe"),
        KOREAN("ko", "한국어")
    }
    
    /**
     * Initialize language manager and apply the saved language
     */
    fun initialize(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val savedLanguage = getSavedLanguage(context)
        setLocale(context, savedLanguage)
    }
    
    /**
     * Get saved language code
     */
    fun getSavedLanguage(context: Context): String {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
        // Falls back to "en" when no language has been saved yet.
        return prefs?.getString(KEY_LANGUAGE, "en") ?: "en"
    }
    
    /**
     * Get current language code
     */
    fun getCurrentLanguage(context: Context): String {
        return sessionLanguageCode ?: getSavedLanguage(context)
    }
    
    /**
     * Set app locale
     */
    fun setLocale(context: Context, languageCode: String, persist: Boolean = true) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
        
        // A non-persisted language is only kept for the current session
        sessionLanguageCode = if (persist) null else languageCode
        
        val locale = buildLocale(languageCode)
        
        // Changes the JVM-wide default locale, affecting formatting across the whole process, not
        // just this context.
        Locale.setDefault(locale)
        
        // A copy, so the live configuration that other screens' resources may share stays as it
        // is; BaseActivity applies the language when a screen attaches.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        context.createConfigurationContext(config)
        
        // Save to preferences only when persisting
        if (persist) {
            // apply makes the new value visible in prefs at once but writes it to disk
            // asynchronously.
            prefs?.edit()?.putString(KEY_LANGUAGE, languageCode)?.apply()
        }
    }
    
    /**
     * Build a configuration for the given language code
     */
    fun updateConfiguration(context: Context, languageCode: String): Configuration {
        val locale = buildLocale(languageCode)
        
        Locale.setDefault(locale)
        
        // Copies the context's configuration so the original object is left unchanged when the
        // locale is set on the copy.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        
        return config
    }
    
    /**
     * Apply language to context
     */
    fun getContext(context: Context, languageCode: String): Context {
        val config = updateConfiguration(context, languageCode)
        return context.createConfigurationContext(config)
    }
    
    /**
     * Get all supported languages
     */
    fun getAllLanguages(): List<Language> {
        return Language.values().toList()
    }
    
    /**
     * Get language enum from code
     */
    fun getLanguageByCode(code: String): Language? {
        // Exact, case-sensitive match on code, so "en-GB" finds ENGLISH_UK while an unlisted code
        // such as "en-US" returns null.
        return Language.values().find { it.code == code }
    }

    // Codes like "en-GB" carry a country part after the dash
    private fun buildLocale(languageCode: String): Locale {
        // For "en-GB" the split gives ["en", "GB"] and yields Locale("en", "GB"); a code without a
        // dash such as "es" gives one part and Locale("es").
        val parts = languageCode.split("-")
        return if (parts.size > 1) {
            Locale(parts[0], parts[1])
        } else {
            Locale(languageCode)
        }
    }
}
