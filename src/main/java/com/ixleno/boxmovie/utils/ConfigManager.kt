/*
 * Loads the app configuration once from the bundled config.json asset, parses it with Gson and
 * caches it in a process-wide singleton. Later loadConfig calls return the cached value. If
 * reading or parsing fails, a hard-coded default is cached and returned instead, so the file is
 * not read again.
 */
package com.ixleno.boxmovie.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object ConfigManager {
    /**
     * Stays null until the first loadConfig call, which always sets it.
     */
    private var config: AppConfig? = null
    private const val TAG = "ConfigManager"
    private const val CONFIG_FILE = "config.json"

    fun loadConfig(context: Context): AppConfig {
        if (config != null) {
            return config!!
        }
        return try {
            val inputStream = context.assets.open(CONFIG_FILE)
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
            val json = reader.use { it.readText() }
            val gson = Gson()
            val loaded = gson.fromJson(json, AppConfig::class.java)
            config = loaded
            Log.d(TAG, "Config loaded successfully")
            loaded
        } catch (e: IOException) {
            Log.e(TAG, "Error loading config, using defaults", e)
            config = getDefaultConfig()
            config!!
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing config, using defaults", e)
            config = getDefaultConfig()
            config!!
        }
    }

    /**
     * Built only after a failed load; several string settings here are left empty.
     */
    private fun getDefaultConfig(): AppConfig {
        return AppConfig(
            appInfo = AppInfo("Movie App", "1.0.0", "com.ixleno.boxmovie"),
            appStatus = AppStatus("off", "", ""),
            aiMovieConfig = AIMovieConfig(false, AIApiSettings("", "", "", "", 30)),
            trailerMovieConfig = TrailerMovieConfig(
                true,
                TmdbConfig("", "en-US", false),
                MetaConfig("", "", false),
                AdsConfig(true, "1df9762029318df5d1049c6665a57cd78db1915052c617bd", "ca-app-pub-0000000000000000~0000000000", true, true, false, 1, 5)
            ),
            features = Features(true, true)
        )
    }
}
