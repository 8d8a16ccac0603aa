/*
 * Keeps lists of objects as JSON strings in one private SharedPreferences file, one key a list.
 */
package com.ixleno.boxmovie.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class JsonListStore(context: Context, name: String) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val gson = Gson()

    inline fun <reified T> read(key: String): List<T> = read(key, object : TypeToken<List<T>>() {})

    fun <T> read(key: String, type: TypeToken<List<T>>): List<T> =
        prefs.getString(key, null)?.let { gson.fromJson(it, type) } ?: emptyList()

    fun write(key: String, items: List<Any>) {
        prefs.edit().putString(key, gson.toJson(items)).apply()
    }
}
