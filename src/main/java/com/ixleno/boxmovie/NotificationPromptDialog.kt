/*
 * Shows a modal dialog asking the user to subscribe to notifications. Both buttons dismiss it and
 * call onComplete, and "yes" also records the subscription through NotificationPromptManager.
 */
package com.ixleno.boxmovie

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button

class NotificationPromptDialog(
    private val activity: Activity,
    private val onComplete: () -> Unit
) : Dialog(activity, R.style.AlertDialogTheme) {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notification_prompt)
        // With cancel turned off, back or an outside tap cannot close it, so onComplete is reached
        // only through the two buttons.
        setCancelable(false)
        
        setupViews()
    }
    
    private fun setupViews() {
        val yesButton = findViewById<Button>(R.id.notify_yes_button)
        val laterButton = findViewById<Button>(R.id.notify_later_button)
        
        yesButton.setOnClickListener {
            dismiss()
            // Set before onComplete runs, so that callback already sees isSubscribed return true.
            NotificationPromptManager.setSubscribed()
            onComplete()
        }
        
        laterButton.setOnClickListener {
            dismiss()
            onComplete()
        }
    }
}
