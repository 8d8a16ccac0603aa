/*
 * Makes every subclass use the language stored by LanguageManager by replacing the base context
 * with one whose configuration carries that locale before the activity attaches.
 */
package com.ixleno.boxmovie

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val context = wrapContext(newBase, LanguageManager.getCurrentLanguage(newBase))
        super.attachBaseContext(context)
    }

    /**
     * "pt-BR" splits into "pt" and "BR", giving Locale("pt", "BR"), while "en" gives Locale("en").
     * Any parts after the second are ignored.
     */
    private fun wrapContext(context: Context, languageCode: String): Context {
        val parts = languageCode.split("-")
        val locale = if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(languageCode)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
