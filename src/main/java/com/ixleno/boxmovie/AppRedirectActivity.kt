/*
 * Shown instead of the app when config.json blocks it and names a new package: it says so and
 * sends the user to that package's store page (the web page where no store app is there).
 */
package com.ixleno.boxmovie

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

class AppRedirectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_redirect)
        val newPackage = AdsControlManager.getNewPackage()
        findViewById<TextView>(R.id.redirect_message).text = getString(R.string.redirect_message)
        findViewById<Button>(R.id.redirect_button).setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$newPackage")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$newPackage")))
            }
        }
    }
}
