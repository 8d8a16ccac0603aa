/*
 * Builds the settings screen. onCreate wires the back button, the settings rows, the language
 * picker, the notification row, the version label and the bottom navigation, then readies ads.
 * Most taps hand their action to AdsManager.showInterstitial as a callback rather than running it
 * directly, while the notification row and the navigation tabs act at once. A language change is
 * saved through LanguageManager and the activity is recreated. The notification label is
 * recomputed in onResume so it reflects changes made in system settings.
 */
package com.ixleno.boxmovie

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_settings)

        // Edge-to-edge lets content draw under the system bars, so the root view is padded by
        // their insets. Returning the insets unchanged lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        setupBackButton()
        setupSettingsItems()
        setupLanguageSelection()
        setupNotificationSetting()
        setupAppVersion()
        setupNavigation()

        // Initialize ads
        AdsManager.initialize(this)
        // initialize is called before prepareInterstitial, and both run after every tap handler is
        // set up.
        AdsManager.prepareInterstitial(this)
    }

    private fun setupBackButton() {
        val backButton = findViewById<ImageButton>(R.id.back_button)
        // finish is passed as the callback, so the screen closes only when AdsManager invokes it.
        backButton.setOnClickListener {
            AdsManager.showInterstitial(this) {
                finish()
            }
        }
    }

    /**
     * Every row here passes its action as the callback of showInterstitial, so a row does nothing
     * unless AdsManager calls that callback.
     */
    private fun setupSettingsItems() {
        // My List
        findViewById<View>(R.id.my_list_settings_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                startActivity(Intent(this, MyListActivity::class.java))
            }
        }

        // Watch History
        findViewById<View>(R.id.watch_history_settings_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                startActivity(Intent(this, HistoryActivity::class.java))
            }
        }

        // Rate Us
        findViewById<View>(R.id.rate_us_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                showRatingDialog()
            }
        }

        // Report a Bug
        findViewById<View>(R.id.report_bug_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                openBugReport()
            }
        }

        // Contact Support
        findViewById<View>(R.id.contact_support_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                openContactSupport()
            }
        }

        // Privacy Policy
        findViewById<View>(R.id.privacy_policy_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                openPrivacyPolicy()
            }
        }

        // Terms & Conditions
        findViewById<View>(R.id.terms_conditions_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                openTermsConditions()
            }
        }
    }

    private fun setupLanguageSelection() {
        val languageItem = findViewById<View>(R.id.language_item)
        // The label is filled now from the saved language. After a change, recreate reruns
        // onCreate, which refills it.
        val currentLanguageText = findViewById<TextView>(R.id.current_language_text)
        
        // Set current language
        updateCurrentLanguageDisplay(currentLanguageText)
        
        languageItem.setOnClickListener {
            AdsManager.showInterstitial(this) {
                showLanguageDialog(currentLanguageText)
            }
        }
    }

    private fun updateCurrentLanguageDisplay(textView: TextView) {
        val currentLangCode = LanguageManager.getSavedLanguage(this)
        val currentLang = LanguageManager.getLanguageByCode(currentLangCode)
        // If the saved code matches no known language, the label falls back to English.
        textView.text = currentLang?.displayName ?: "English"
    }

    private fun showLanguageDialog(currentLanguageText: TextView) {
        val languages = LanguageManager.getAllLanguages()
        val currentLangCode = LanguageManager.getSavedLanguage(this)
        
        val languageNames = languages.map { it.displayName }.toTypedArray()
        // indexOfFirst gives -1 when the saved code is not in the list, and the dialog then
        // preselects the first language.
        val currentSelection = languages.indexOfFirst { it.code == currentLangCode }
        
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.select_language))
            .setSingleChoiceItems(languageNames, if (currentSelection >= 0) currentSelection else 0) { dialog, which ->
                val selectedLanguage = languages[which]
                // The locale is saved before recreate, because the rebuilt activity's onCreate
                // reads the saved code to fill the language label.
                LanguageManager.setLocale(this, selectedLanguage.code)
                
                // Recreate activity to apply language change
                recreate()
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun setupNotificationSetting() {
        val notificationItem = findViewById<View>(R.id.notifications_item)
        val statusText = findViewById<TextView>(R.id.notification_status_text)
        
        // Check current notification status
        updateNotificationStatus(statusText)
        
        // Open system notification settings
        notificationItem.setOnClickListener {
            val intent = Intent()
            when {
                // On Android O and later this opens the app's own notification page, addressed by
                // the package extra. Older versions get the general app details screen, addressed
                // by a package: URI.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                }
                else -> {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.parse("package:$packageName")
                }
            }
            startActivity(intent)
        }
    }

    private fun updateNotificationStatus(statusText: TextView) {
        val notificationManager = NotificationManagerCompat.from(this)
        // The status is read from the system's per-app notification switch at call time. Enabled
        // is shown in the primary colour and disabled in the genre text colour.
        if (notificationManager.areNotificationsEnabled()) {
            statusText.text = getString(R.string.notification_enabled)
            statusText.setTextColor(getColor(R.color.primary))
        } else {
            statusText.text = getString(R.string.notification_disabled)
            statusText.setTextColor(getColor(R.color.genre_text_color))
        }
    }

    private fun setupAppVersion() {
        val versionText = findViewById<TextView>(R.id.app_version_text)
        // These are literals rather than values read from the installed package, so the label
        // reads "Version 1.0.2 (3)" until they are edited here.
        val versionName = "1.0.2"
        val versionCode = 3
        versionText.text = "Version $versionName ($versionCode)"
    }

    private fun setupNavigation() {
        val navMovies = findViewById<View>(R.id.nav_movies)
        val navTv = findViewById<View>(R.id.nav_tv)
        val navMyList = findViewById<View>(R.id.nav_my_list)
        val navHistory = findViewById<View>(R.id.nav_history)
        val navSettings = findViewById<View>(R.id.nav_settings)

        navMovies.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one, and finish removes this screen from the back stack.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
        }

        navTv.setOnClickListener {
            val intent = Intent(this, TVShowsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
        }

        navMyList.setOnClickListener {
            // My List and History start without the reorder flag, so each tap creates a new
            // instance before this screen finishes.
            startActivity(Intent(this, MyListActivity::class.java))
            finish()
        }

        navHistory.setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
            finish()
        }

        navSettings.setOnClickListener {
            // Already on settings page
        }

        // Set settings as selected
        selectNavItem(navSettings)
    }

    /**
     * All five tabs are reset first, so only the selected one ends up highlighted. The Elvis chain
     * then shows the first underline ID found inside the selected tab.
     */
    private fun selectNavItem(selectedItem: View) {
        // Reset all nav items
        resetNavItem(findViewById(R.id.nav_movies))
        resetNavItem(findViewById(R.id.nav_tv))
        resetNavItem(findViewById(R.id.nav_my_list))
        resetNavItem(findViewById(R.id.nav_history))
        resetNavItem(findViewById(R.id.nav_settings))

        // Set selected item
        (selectedItem.findViewById<View>(R.id.movies_underline_nav)
            ?: selectedItem.findViewById<View>(R.id.tv_underline_nav)
            ?: selectedItem.findViewById<View>(R.id.my_list_underline_nav)
            ?: selectedItem.findViewById<View>(R.id.history_underline_nav)
            ?: selectedItem.findViewById<View>(R.id.settings_underline_nav))?.visibility = View.VISIBLE

        // The chain stops at the first icon found, because a successful ?.setColorFilter yields
        // Unit, which is non-null. A missing view yields null and falls through to the next ID.
        selectedItem.findViewById<ImageView>(R.id.movies_icon)?.setColorFilter(getColor(R.color.primary))
            ?: selectedItem.findViewById<ImageView>(R.id.tv_icon)?.setColorFilter(getColor(R.color.primary))
            ?: selectedItem.findViewById<ImageView>(R.id.my_list_icon)?.setColorFilter(getColor(R.color.primary))
            ?: selectedItem.findViewById<ImageView>(R.id.history_icon)?.setColorFilter(getColor(R.color.primary))
            ?: selectedItem.findViewById<ImageView>(R.id.settings_icon)?.setColorFilter(getColor(R.color.primary))
    }

    /**
     * Tries every tab's underline and icon ID on the given item, and safe calls skip IDs it does
     * not contain. This lets one routine reset any tab.
     */
    private fun resetNavItem(navItem: View) {
        navItem.findViewById<View>(R.id.movies_underline_nav)?.visibility = View.GONE
        navItem.findViewById<View>(R.id.tv_underline_nav)?.visibility = View.GONE
        navItem.findViewById<View>(R.id.my_list_underline_nav)?.visibility = View.GONE
        navItem.findViewById<View>(R.id.history_underline_nav)?.visibility = View.GONE
        navItem.findViewById<View>(R.id.settings_underline_nav)?.visibility = View.GONE

        navItem.findViewById<ImageView>(R.id.movies_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.tv_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.my_list_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.history_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.settings_icon)?.setColorFilter(getColor(R.color.white))
    }

    /**
     * onResume also runs right after onCreate, so the status is computed twice on first start.
     * Coming back from the system notification page, it picks up any change made there.
     */
    override fun onResume() {
        super.onResume()
        // Update notification status when returning to settings
        findViewById<TextView>(R.id.notification_status_text)?.let { updateNotificationStatus(it) }
    }

    // Action methods
    private fun showRatingDialog() {
        // A new dialog is built on each tap, and its own onCreate does the view setup the first
        // time show is called.
        val ratingDialog = RatingDialog(this)
        ratingDialog.show()
    }

    private fun openPlayStore() {
        try {
            // The web listing is tried only when launching the market-scheme URI throws.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            startActivity(intent)
        } catch (e: Exception) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            startActivity(intent)
        }
    }

    private fun openBugReport() {
        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps. The recipient,
        // subject and starting body come from the extras.
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mailhost.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Bug Report - IxleNo")
            putExtra(Intent.EXTRA_TEXT, "Please describe the bug you encountered:\n\n")
        }

        try {
            // Any launch failure is swallowed, so the tap then does nothing visible.
            startActivity(Intent.createChooser(emailIntent, "Send Bug Report"))
        } catch (e: Exception) {
            // Ignored
        }
    }

    private fun openContactSupport() {
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mailhost.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Support Request - IxleNo")
            putExtra(Intent.EXTRA_TEXT, "Hello,\n\nI need help with:\n\n")
        }

        try {
            startActivity(Intent.createChooser(emailIntent, "Contact Support"))
        } catch (e: Exception) {
            // Ignored
        }
    }

    private fun openPrivacyPolicy() {
        // Opens the shared info dialog with the privacy policy title and body.
        TermsDialog.showInfo(
            this,
            getString(R.string.privacy_policy),
            getString(R.string.privacy_policy_content)
        )
    }

    private fun openTermsConditions() {
        // Same dialog call as openPrivacyPolicy, with the terms title and body.
        TermsDialog.showInfo(
            this,
            getString(R.string.terms_conditions),
            getString(R.string.terms_content)
        )
    }
}
