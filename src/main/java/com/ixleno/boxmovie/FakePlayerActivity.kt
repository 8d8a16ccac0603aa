/*
 * Plays a movie or TV episode by loading a third-party embed page, built from intent extras, in a
 * full-screen web view. onCreate checks the id, builds the URL, configures the web view and starts
 * the load. A loading overlay is hidden by whichever comes first: full page progress, a finished
 * load from an embed host, or a 12-second main-handler timer. Navigation is allowed only to URLs
 * containing listed host fragments, and popups go into a hidden web view held in popupView.
 */
package com.ixleno.boxmovie

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class FakePlayerActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var loadingContainer: LinearLayout
    /**
     * Carries only the spinner timeout; onDestroy clears all its pending callbacks so the timeout
     * cannot touch views after the activity is gone.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /** The hidden web view of the latest popup; a new popup replaces it. */
    private var popupView: WebView? = null

    /**
     * Keys callers put on the launching intent; the movie id is required and the rest are
     * optional.
     */
    companion object {
        private const val TAG = "FakePlayerActivity"
        
        const val EXTRA_MOVIE_ID = "movie_id"
        const val EXTRA_MEDIA_TYPE = "media_type"
        const val EXTRA_SEASON = "season"
        const val EXTRA_EPISODE = "episode"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fake_player)
        
        // Enable edge-to-edge / immersive mode
        enterImmersiveMode()
        
        webView = findViewById(R.id.player_webview)
        loadingContainer = findViewById(R.id.loading_container)
        
        // -1 is the default when the extra is absent, so a missing id closes the activity before
        // any web view setup; an id actually sent as -1 is handled the same way.
        val movieId = intent.getIntExtra(EXTRA_MOVIE_ID, -1)
        if (movieId == -1) {
            Toast.makeText(this, "Invalid movie", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        // Build embed URL
        val mediaType = intent.getStringExtra(EXTRA_MEDIA_TYPE) ?: "movie"
        // Both default to -1, which buildEmbedUrl ignores because it only uses season and episode
        // when both are above zero.
        val season = intent.getIntExtra(EXTRA_SEASON, -1)
        val episode = intent.getIntExtra(EXTRA_EPISODE, -1)
        
        val embedUrl = buildEmbedUrl(mediaType, movieId, season, episode)
        Log.d(TAG, "Loading embed URL: $embedUrl")
        
        // Setup WebView
        setupWebView()
        
        // Load the URL
        webView.loadUrl(embedUrl)
        
        // Timeout fallback - hide loading after 12 seconds
        mainHandler.postDelayed({
            // The check makes the timeout a no-op when onPageFinished or onProgressChanged has
            // already hidden the overlay.
            if (loadingContainer.visibility == View.VISIBLE) {
                Log.d(TAG, "Spinner timeout - hiding loading overlay")
                loadingContainer.visibility = View.GONE
            }
        }, 12000)
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = false
            displayZoomControls = false
            setSupportZoom(false)
            mediaPlaybackRequiresUserGesture = false
            // Together with setSupportMultipleWindows, this makes window.open and similar requests
            // reach onCreateWindow instead of replacing the main page.
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            // Lets an https page load http subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        
        // Enable cookies
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are enabled per web view, so frames from other hosts inside the
        // embed page can keep their own cookies.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d(TAG, "Page started: $url")
            }
            
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(TAG, "Page finished: $url")
                
                // A null URL becomes an empty string, matches no host, and leaves the overlay to
                // the progress or timeout paths.
                val lowerUrl = url?.lowercase() ?: ""
                if (lowerUrl.contains("vsembed.ru") || lowerUrl.contains("vidsrc-embed.ru")) {
                    // Hide loading spinner
                    loadingContainer.visibility = View.GONE
                    
                    // Try to skip overlay
                    skipAds(view)
                }
            }
            
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request or URL returns false, so the web view loads it itself; matching
                // below is a substring test on the whole lowercased URL, not a host comparison.
                val url = request?.url?.toString()?.lowercase() ?: return false
                
                // Allow known hosts and player URLs
                if (url.contains("vsembed.ru") ||
                    url.contains("vidsrc-embed.ru") ||
                    url.contains("vidsrc.") ||
                    url.contains("vidplay.") ||
                    url.contains("filemoon.") ||
                    url.contains("vidstream.") ||
                    url.contains("rabbitstream.") ||
                    url.contains("dokicloud.") ||
                    url.contains("megacloud.") ||
                    url.contains("cloudflare.com") ||
                    url.contains("challenges.cloudflare.com")) {
                    Log.d(TAG, "Allowing player URL: ${request?.url}")
                    // Returning false lets the web view carry out the navigation normally.
                    return false
                }
                
                // Block everything else
                Log.d(TAG, "Blocked non-player URL: ${request?.url}")
                // Returning true cancels the navigation, so the current page stays loaded.
                return true
            }
            
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Errors are only logged; hiding the overlay is left to the progress,
                // page-finished or timeout paths.
                Log.e(TAG, "WebView error: ${error?.description} for ${request?.url}")
            }
        }
        
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Runs for any page reaching 100, not only embed hosts, so the overlay can vanish
                // before the player page itself has finished.
                if (newProgress >= 100) {
                    loadingContainer.visibility = View.GONE
                }
            }
            
            // Handle pop-ups
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                Log.d(TAG, "onCreateWindow called")
                
                // The previous popup's web view is removed and destroyed before a new one is made
                popupView?.let { (it.parent as? ViewGroup)?.removeView(it); it.destroy() }
                val popupView = WebView(this@FakePlayerActivity).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // A plain WebViewClient has no URL filter, so the popup loads whatever it is
                    // given without the main view's allow list.
                    webViewClient = WebViewClient()
                    // Zero width and height keep the popup in the view hierarchy while nothing of
                    // it is visible.
                    layoutParams = ViewGroup.LayoutParams(0, 0) // Hidden popup WebView
                }
                
                // Add to layout
                val parent = webView.parent as? ViewGroup
                // If the main view has no ViewGroup parent, the popup is not attached but still
                // receives the transport.
                parent?.addView(popupView)
                
                // Set up the transport
                val transport = resultMsg?.obj as? WebView.WebViewTransport
                // Putting the new view in the transport and sending the message lets the page's
                // window request load into it; returning true reports that a window was created.
                transport?.webView = popupView
                resultMsg?.sendToTarget()
                this@FakePlayerActivity.popupView = popupView
                
                return true
            }
        }
    }
    
    /**
     * Injects script that, after 3 and again after 5 seconds, scans every button, link, div and
     * span and clicks any whose lowercased text contains skip, continue or close. A container
     * whose nested text matches is clicked too, so one label can trigger several clicks. The
     * second pass reaches elements added after the first, and the null callback discards any
     * result.
     */
    private fun skipAds(view: WebView?) {
        view?.evaluateJavascript("""
            setTimeout(function() {
                var btns = document.querySelectorAll('button, a, div, span');
                for(var i = 0; i < btns.length; i++) {
                    var text = btns[i].textContent.toLowerCase();
                    if(text.includes('skip') || text.includes('continue') || text.includes('close')) {
                        btns[i].click();
                    }
                }
            }, 3000);
            setTimeout(function() {
                var btns = document.querySelectorAll('button, a, div, span');
                for(var i = 0; i < btns.length; i++) {
                    var text = btns[i].textContent.toLowerCase();
                    if(text.includes('skip') || text.includes('continue') || text.includes('close')) {
                        btns[i].click();
                    }
                }
            }, 5000);
        """.trimIndent(), null)
    }
    
    /**
     * For example "tv", id 1399, season 1, episode 2 gives .../embed/tv/1399/1-2; tv with either
     * number missing gives .../embed/tv/1399; any other media type, even an unknown string, takes
     * the movie path.
     */
    private fun buildEmbedUrl(mediaType: String, mediaId: Int, season: Int, episode: Int): String {
        return when {
            mediaType == "tv" && season > 0 && episode > 0 -> {
                "https://vidsrc-embed.ru/embed/tv/$mediaId/$season-$episode"
            }
            mediaType == "tv" -> {
                "https://vidsrc-embed.ru/embed/tv/$mediaId"
            }
            else -> {
                "https://vidsrc-embed.ru/embed/movie/$mediaId"
            }
        }
    }
    
    /**
     * Keeps the screen on, lays content out behind the system bars and hides them; a swipe shows
     * them only temporarily.
     */
    private fun enterImmersiveMode() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
    
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hiding is repeated each time focus returns, since the bars may have been shown while
        // focus was elsewhere.
        if (hasFocus) {
            enterImmersiveMode()
        }
    }
    
    override fun onPause() {
        webView.onPause()
        super.onPause()
    }
    
    override fun onResume() {
        super.onResume()
        webView.onResume()
    }
    
    @Deprecated("Use onBackPressedDispatcher instead")
    override fun onBackPressed() {
        // Back walks the web view's history first and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
    
    override fun onDestroy() {
        // The pending timeout is removed before the web views are destroyed so it cannot run
        // against torn-down views.
        mainHandler.removeCallbacksAndMessages(null)
        webView.destroy()
        popupView?.destroy()
        super.onDestroy()
    }
}
