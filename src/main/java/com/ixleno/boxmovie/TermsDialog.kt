/*
 * The terms and conditions: asked once on first start (accepting is remembered, declining is left
 * to the caller), and shown for reading from Settings.
 */
package com.ixleno.boxmovie

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Acceptance is a single Boolean in the "terms_prefs" file; nothing here ever writes false, so
 * once accepted it stays accepted until the app's data is cleared.
 */
object TermsDialog {
    private const val PREFS_NAME = "terms_prefs"
    private const val KEY_ACCEPTED = "terms_accepted"

    /**
     * False both when the dialog was never answered and when it was declined.
     */
    fun hasAcceptedTerms(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false)

    /**
     * Not cancellable, so back or an outside tap cannot dismiss it: the user must press a button.
     * Declining writes nothing, so hasAcceptedTerms stays false and the question can be asked
     * again.
     */
    fun show(context: Context, onAccept: () -> Unit, onReject: () -> Unit) {
        AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setTitle(R.string.terms_conditions)
            .setMessage(R.string.terms_content)
            .setCancelable(false)
            .setPositiveButton(R.string.terms_accept) { _, _ ->
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putBoolean(KEY_ACCEPTED, true).apply()
                // apply() writes to disk in the background, but the in-memory preferences are
                // already updated, so hasAcceptedTerms returns true inside onAccept.
                onAccept()
            }
            .setNegativeButton(R.string.terms_decline) { _, _ -> onReject() }
            .show()
    }

    /**
     * A cancellable read-only dialog whose OK button only dismisses it; it stores nothing.
     */
    fun showInfo(context: Context, title: String, content: String) {
        AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
