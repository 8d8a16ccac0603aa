/*
 * Makes every subclass use the language stored by LanguageManager by replacing the base context
 * with one whose configuration carries that locale before the activity attaches.
 */
package com.ixleno.boxmovie

import android.content.Context
import android.content.res.Configuration
import android.content.Intent
import android.view.View
import android.widget.ImageView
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

    /**
     * Wires the bottom navigation bar for screens that own one of its items (TV, My List):
     * another item opens its screen and this one finishes, as History does. The current item gets
     * its underline and the primary colour.
     */
    protected fun setupBottomNavigation(currentItem: Int, underline: Int, icon: Int) {
        val targets = mapOf(
            R.id.nav_movies to MainActivity::class.java,
            R.id.nav_tv to TVShowsActivity::class.java,
            R.id.nav_my_list to MyListActivity::class.java,
            R.id.nav_history to HistoryActivity::class.java,
            R.id.nav_settings to SettingsActivity::class.java
        )
        for ((item, target) in targets) {
            if (item == currentItem) continue
            findViewById<View>(item).setOnClickListener {
                startActivity(Intent(this, target))
                finish()
            }
        }
        findViewById<View>(underline).visibility = View.VISIBLE
        findViewById<ImageView>(icon).setColorFilter(getColor(R.color.primary))
    }
}
