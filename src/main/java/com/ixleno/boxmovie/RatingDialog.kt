/*
 * Shows a five-star rating prompt and routes the score. A tap repaints the stars at once, and 300
 * ms later the dialog closes and opens either a feedback form (1 to 3 stars) or the store listing
 * (4 or 5). The star views are kept in one ordered list, so a list index plus one is the rating.
 * The last tapped score stays in a field so the feedback submit handler can save it with the text.
 */
package com.ixleno.boxmovie

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText

class RatingDialog(context: Context) : Dialog(context, R.style.AlertDialogTheme) {

    /**
     * Last tapped rating from 1 to 5. It stays 0 until a star is tapped and is read later by the
     * feedback submit handler.
     */
    private var selectedRating = 0
    private lateinit var star1: ImageView
    private lateinit var star2: ImageView
    private lateinit var star3: ImageView
    private lateinit var star4: ImageView
    private lateinit var star5: ImageView
    private lateinit var closeButton: Button
    private val stars = mutableListOf<ImageView>()
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rating)

        // Initialize views
        star1 = findViewById(R.id.star_1)
        star2 = findViewById(R.id.star_2)
        star3 = findViewById(R.id.star_3)
        star4 = findViewById(R.id.star_4)
        star5 = findViewById(R.id.star_5)
        closeButton = findViewById(R.id.close_button)

        // The order must run star_1 to star_5, because list position decides both the rating and
        // which stars get filled.
        stars.addAll(listOf(star1, star2, star3, star4, star5))

        // Set up click listeners for each star
        stars.forEachIndexed { index, star ->
            star.setOnClickListener {
                // Indexes are 0-based, so the fifth star (index 4) gives a rating of 5.
                val rating = index + 1
                handleStarClick(rating)
            }
        }

        closeButton.setOnClickListener {
            dismiss()
        }

        setCancelable(true)
    }

    private fun handleStarClick(rating: Int) {
        selectedRating = rating

        // Update star appearance
        updateStarDisplay(rating)

        // Process the rating after a short delay; only the latest tap's rating is processed
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // Runs on the main thread after 300 ms, so the filled stars stay visible briefly
            // before this dialog is dismissed.
            processRating(rating)
        }, 300)
    }

    // A close before the delay ends drops the pending rating
    override fun onStop() {
        handler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    private fun updateStarDisplay(rating: Int) {
        // For rating 3, indexes 0 to 2 get the filled icon and 3 and 4 the outline, so a lower tap
        // clears earlier fills.
        stars.forEachIndexed { index, star ->
            if (index < rating) {
                star.setImageResource(R.drawable.ic_star_filled)
            } else {
                star.setImageResource(R.drawable.ic_star_outline)
            }
        }
    }

    private fun processRating(rating: Int) {
        // The two branches cover every integer. Each one dismisses this dialog before opening the
        // next screen.
        when {
            rating <= 3 -> {
                // Show feedback dialog for ratings 1-3
                dismiss()
                showFeedbackDialog()
            }
            rating >= 4 -> {
                // Open Play Store for ratings 4-5
                dismiss()
                openPlayStore()
            }
        }
    }

    private fun showFeedbackDialog() {
        val feedbackDialog = Dialog(context, R.style.AlertDialogTheme)
        feedbackDialog.setContentView(R.layout.dialog_feedback)

        val feedbackInput = feedbackDialog.findViewById<TextInputEditText>(R.id.feedback_input)
        val submitButton = feedbackDialog.findViewById<Button>(R.id.submit_button)
        val cancelButton = feedbackDialog.findViewById<Button>(R.id.cancel_button)

        submitButton.setOnClickListener {
            val feedback = feedbackInput.text.toString().trim()
            // Trimming turns whitespace-only input into an empty string, which is rejected with a
            // toast while the form stays open.
            if (feedback.isNotEmpty()) {
                // Save feedback
                FeedbackManager.saveFeedback(context, selectedRating, feedback)
                Toast.makeText(context, "Thank you for your feedback!", Toast.LENGTH_SHORT).show()
                feedbackDialog.dismiss()
            } else {
                Toast.makeText(context, "Please enter your feedback", Toast.LENGTH_SHORT).show()
            }
        }

        cancelButton.setOnClickListener {
            feedbackDialog.dismiss()
        }

        feedbackDialog.show()
    }

    private fun openPlayStore() {
        try {
            val packageName = context.packageName
            // If no installed app handles the market scheme, startActivity throws and the web
            // listing for the same package is tried instead.
            val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            context.startActivity(playStoreIntent)
        } catch (e: Exception) {
            try {
                val packageName = context.packageName
                val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                context.startActivity(webIntent)
            } catch (ex: Exception) {
                Toast.makeText(context, "Unable to open Play Store", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
