/*
 * Keeps the share-to-unlock progress and an app launch counter in one process-wide
 * SharedPreferences instance. initialize opens an encrypted preferences file keyed by a MasterKey,
 * or a separate plain file if that fails, and later calls reuse whichever was opened. Shares raise
 * a count capped at REQUIRED_SHARES, and the share that reaches the cap also sets a stored
 * unlocked flag, which only resetProgress clears. Until initialize has run, every read returns its
 * default and every write is skipped through the null-safe calls.
 */
package com.ixleno.boxmovie

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * ShareUnlockManager - Manages share-to-unlock functionality using encrypted SharedPreferences
 *
 * Tracks share count and unlock state.
 * User must share 3 times to unlock.
 */
object ShareUnlockManager {
    private const val TAG = "ShareUnlockManager"
    private const val PREFS_NAME = "share_unlock_prefs_encrypted"
    private const val KEY_SHARE_COUNT = "share_count"
    private const val KEY_UNLOCKED = "share_unlocked"
    private const val KEY_APP_OPEN_COUNT = "app_open_count"

    /**
     * Besides capping the stored count, this is the total shown in the dialog's progress text.
     */
    const val REQUIRED_SHARES = 3

    private var prefs: SharedPreferences? = null

    /**
     * Initialize the manager with encrypted SharedPreferences
     */
    fun initialize(context: Context) {
        // Returning early keeps the first instance, so a later call cannot switch between the
        // encrypted and fallback files.
        if (prefs != null) return

        try {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            prefs = EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
            Log.d(TAG, "ShareUnlockManager initialized with encrypted storage")
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing encrypted prefs, falling back to regular prefs: ${e.message}")
            // The fallback file has its own name, so values written to the encrypted file are not
            // read from it, and the count starts from 0 until it is written.
            prefs = context.getSharedPreferences("${PREFS_NAME}_fallback", Context.MODE_PRIVATE)
        }
    }

    /**
     * Get the current share count
     */
    fun getShareCount(): Int {
        return prefs?.getInt(KEY_SHARE_COUNT, 0) ?: 0
    }

    /**
     * Increment the share count by 1, up to the required number of shares
     */
    fun incrementShareCount() {
        val currentCount = getShareCount()
        // For example, a count of 2 becomes 3 and sets the flag. At 3 the call changes nothing, so
        // this method never takes the count past the cap.
        if (currentCount < REQUIRED_SHARES) {
            val newCount = currentCount + 1
            prefs?.edit()?.putInt(KEY_SHARE_COUNT, newCount)?.apply()
            Log.d(TAG, "Share count incremented: $newCount/$REQUIRED_SHARES")

            // Check if unlocked after this share
            if (newCount >= REQUIRED_SHARES) {
                setUnlocked(true)
            }
        }
    }

    /**
     * Check if the share unlock is complete
     */
    fun isUnlocked(): Boolean {
        return prefs?.getBoolean(KEY_UNLOCKED, false) ?: false
    }

    /**
     * Set unlock state (used internally after 3 shares)
     */
    private fun setUnlocked(unlocked: Boolean) {
        prefs?.edit()?.putBoolean(KEY_UNLOCKED, unlocked)?.apply()
        Log.d(TAG, "Share unlocked set to: $unlocked")
    }

    /**
     * Get remaining shares needed
     */
    fun getRemainingShares(): Int {
        // coerceAtLeast keeps the result at 0 or above; for a stored count of 1 it returns 2.
        return (REQUIRED_SHARES - getShareCount()).coerceAtLeast(0)
    }

    /**
     * Increment app open count - used to detect first session
     */
    fun incrementAppOpenCount() {
        val currentCount = prefs?.getInt(KEY_APP_OPEN_COUNT, 0) ?: 0
        prefs?.edit()?.putInt(KEY_APP_OPEN_COUNT, currentCount + 1)?.apply()
        Log.d(TAG, "App open count: ${currentCount + 1}")
    }

    /**
     * Check if this is the first app session
     * @return true if the stored app open count is 0 or 1
     */
    fun isFirstSession(): Boolean {
        // If incrementAppOpenCount runs once per launch before this check, the first launch stores
        // 1 and returns true, and the second stores 2 and returns false.
        val count = prefs?.getInt(KEY_APP_OPEN_COUNT, 0) ?: 0
        return count <= 1
    }

    /**
     * Reset share count and unlock state
     */
    fun resetProgress() {
        // Both keys are written in one edit batch, so they are committed together.
        prefs?.edit()?.apply {
            putInt(KEY_SHARE_COUNT, 0)
            putBoolean(KEY_UNLOCKED, false)
            apply()
        }
        Log.d(TAG, "Share progress reset to 0")
    }
}
