/*
 * Reports integrity checks as passing: each of the three methods returns true without inspecting
 * anything, and only the Context overload of isHardwareStable writes a debug log first.
 */
package com.ixleno.boxmovie

import android.content.Context
import android.util.Log

object SecurityUtils {
    private const val TAG = "HardwareIntegrity"

    /**
     * Hardware integrity check is disabled and always returns true.
     */
    fun isHardwareStable(context: Context): Boolean {
        Log.d(TAG, "Hardware check disabled - always passing")
        return true
    }

    /**
     * Always returns true.
     */
    fun isHardwareStable(): Boolean {
        return true
    }

    /**
     * Always returns true.
     */
    fun isSystemSecure(context: Context): Boolean {
        return true
    }
}
