/*
 * Stores a single subscribed flag in a private SharedPreferences file. initialize must run before
 * the flag is used: until then prefs is null, isSubscribed returns false and setSubscribed
 * silently drops the write. shouldShowPrompt is true while the user has not subscribed.
 */
package com.ixleno.boxmovie

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * Manager to handle the notification subscription prompt
 */
object NotificationPromptManager {
    private const val PREFS_NAME = "notification_prompt_prefs"
    private const val KEY_SUBSCRIBED = "notification_subscribed"
    
    private const val TAG = "NotifPromptManager"
    
    private var prefs: SharedPreferences? = null
    
    /**
     * Initialize the manager
     */
    fun initialize(context: Context) {
        // Repeat calls keep the first SharedPreferences instance and ignore the new context.
        if (prefs != null) return
        
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        
        Log.d(TAG, "NotificationPromptManager initialized")
    }
    
    /**
     * Check if user should see notification prompt: only while not subscribed
     */
    fun shouldShowPrompt(): Boolean {
        return !isSubscribed()
    }
    
    /**
     * Check if user is already subscribed
     */
    fun isSubscribed(): Boolean {
        return prefs?.getBoolean(KEY_SUBSCRIBED, false) ?: false
    }
    
    /**
     * Set user as subscribed
     */
    fun setSubscribed() {
        // apply writes to disk asynchronously, but the new value is visible to isSubscribed
        // immediately.
        prefs?.edit()?.putBoolean(KEY_SUBSCRIBED, true)?.apply()
        Log.d(TAG, "User marked as subscribed to notifications")
    }
}
