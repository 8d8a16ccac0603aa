/*
 * Shows a dialog that asks the user to share the app a set number of times and reports when that
 * goal is reached. Each press of the share button builds a plain-text send intent and opens the
 * system chooser. It then records one share in ShareUnlockManager and redraws the progress text
 * and three dots from the stored count. Once the manager reports unlocked, the dialog closes and
 * the onUnlocked callback runs, either at once or through NotificationPromptDialog when
 * NotificationPromptManager allows a prompt. ShareUnlockManager must be initialized beforehand, or
 * the count reads as 0 and shares are not kept.
 */
package com.ixleno.boxmovie

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

/**
 * onUnlocked is invoked only from fireShareIntent, after the unlock flag reads true, so closing
 * the dialog with the later button or by cancelling never calls it.
 */
class ShareToUnlockDialog(
    private val activity: Activity,
    private val onUnlocked: () -> Unit
) : Dialog(activity, R.style.AlertDialogTheme) {

    /**
     * These views are assigned in onCreate, so updateProgressUI and the click handlers must not
     * run before it.
     */
    private lateinit var shareButton: Button
    private lateinit var maybeLaterButton: Button
    private lateinit var progressText: TextView
    private lateinit var dot1: View
    private lateinit var dot2: View
    private lateinit var dot3: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_to_unlock)
        // Cancelling with back closes the dialog the same way as the later button, with no
        // callback.
        setCancelable(true)

        // Initialize views
        shareButton = findViewById(R.id.share_button)
        maybeLaterButton = findViewById(R.id.maybe_later_button)
        progressText = findViewById(R.id.share_progress_text)
        dot1 = findViewById(R.id.dot_1)
        dot2 = findViewById(R.id.dot_2)
        dot3 = findViewById(R.id.dot_3)

        // Update UI with current progress
        updateProgressUI()

        // Share button click listener
        shareButton.setOnClickListener {
            fireShareIntent()
        }

        // Maybe later button click listener
        maybeLaterButton.setOnClickListener {
            dismiss()
        }
    }

    private fun fireShareIntent() {
        val packageName = activity.packageName
        val shareText = activity.getString(R.string.share_message, packageName)

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_unlock_title))
            putExtra(Intent.EXTRA_TEXT, shareText)
        }

        // startActivity returns at once, so the count and the UI below update while the chooser is
        // still showing.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_unlock_button)))

        // Increment share count once the share chooser is launched
        // This is optimistic - actual completion of the share is not verified
        ShareUnlockManager.incrementShareCount()

        // Update UI immediately for responsive feedback
        updateProgressUI()

        // If unlocked, show thank you and dismiss, then optionally show notification prompt
        if (ShareUnlockManager.isUnlocked()) {
            // If the flag was already true before this press, the count stays at its cap and this
            // block still runs, so the callback can fire again.
            Toast.makeText(activity, activity.getString(R.string.share_unlock_success), Toast.LENGTH_SHORT).show()
            dismiss()

            // Show notification prompt if allowed
            if (NotificationPromptManager.shouldShowPrompt()) {
                // Here onUnlocked is deferred to the prompt's callback, so when it runs depends on
                // NotificationPromptDialog.
                val notificationPrompt = NotificationPromptDialog(activity) {
                    onUnlocked()
                }
                notificationPrompt.show()
            } else {
                onUnlocked()
            }
        }
    }

    private fun updateProgressUI() {
        val shareCount = ShareUnlockManager.getShareCount()
        // For example, a stored count of 2 passes 2 and 3 to the format string and fills the first
        // two dots below. Any count of 3 or more fills all three dots, and zero or below leaves
        // all of them empty.
        progressText.text = activity.getString(R.string.share_unlock_progress, shareCount, ShareUnlockManager.REQUIRED_SHARES)

        // Update dots based on progress
        when (shareCount) {
            in Int.MIN_VALUE..0 -> {
                dot1.setBackgroundResource(R.drawable.share_dot_empty)
                dot2.setBackgroundResource(R.drawable.share_dot_empty)
                dot3.setBackgroundResource(R.drawable.share_dot_empty)
            }
            1 -> {
                dot1.setBackgroundResource(R.drawable.share_dot_filled)
                dot2.setBackgroundResource(R.drawable.share_dot_empty)
                dot3.setBackgroundResource(R.drawable.share_dot_empty)
            }
            2 -> {
                dot1.setBackgroundResource(R.drawable.share_dot_filled)
                dot2.setBackgroundResource(R.drawable.share_dot_filled)
                dot3.setBackgroundResource(R.drawable.share_dot_empty)
            }
            else -> {
                dot1.setBackgroundResource(R.drawable.share_dot_filled)
                dot2.setBackgroundResource(R.drawable.share_dot_filled)
                dot3.setBackgroundResource(R.drawable.share_dot_filled)
            }
        }
    }
}
