/*
 * Keeps user feedback as one growing string in private shared preferences, with entries joined by
 * a separator line. prefs is set once, lazily, from the application context. saveFeedback
 * initialises it itself, but getAllFeedback and clearAllFeedback do nothing useful until
 * initialize or saveFeedback has run.
 */
package com.ixleno.boxmovie

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FeedbackManager {
    private const val PREFS_NAME = "feedback_prefs"
    private const val KEY_FEEDBACK_LIST = "feedback_list"
    private const val TAG = "FeedbackManager"
    
    private var prefs: SharedPreferences? = null
    
    fun initialize(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }
    
    fun saveFeedback(context: Context, rating: Int, feedback: String) {
        if (prefs == null) initialize(context)
        
        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        // For example, rating 4 with text "ok" gives "[<timestamp>] Rating: 4 stars - ok".
        val entry = "[$timestamp] Rating: $rating stars - $feedback"
        
        val currentFeedback = prefs?.getString(KEY_FEEDBACK_LIST, "") ?: ""
        // The first entry is stored alone; later ones follow "\n---\n", and every save rewrites
        // the whole string.
        val newFeedback = if (currentFeedback.isEmpty()) {
            entry
        } else {
            "$currentFeedback\n---\n$entry"
        }
        
        prefs?.edit()?.putString(KEY_FEEDBACK_LIST, newFeedback)?.apply()
        Log.d(TAG, "Feedback saved: Rating $rating - $feedback")
    }
    
    fun getAllFeedback(): String {
        // The placeholder is returned both when nothing is stored and when prefs has not been
        // initialised.
        return prefs?.getString(KEY_FEEDBACK_LIST, "No feedback yet") ?: "No feedback yet"
    }
    
    fun clearAllFeedback() {
        prefs?.edit()?.remove(KEY_FEEDBACK_LIST)?.apply()
        Log.d(TAG, "All feedback cleared")
    }
}
