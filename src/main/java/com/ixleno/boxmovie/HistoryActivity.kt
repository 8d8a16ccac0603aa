/*
 * Shows the user's watch history as a two-column grid that can be filtered to all, completed or
 * not-completed items. onCreate wires the views, adapter, filter tabs, back button and bottom
 * navigation, then loads the list. loadHistory reads from WatchHistoryManager according to
 * currentFilter and switches between the grid and an empty-state message. The filter tabs, the
 * completion toggle on each item and onResume all lead back to loadHistory, so the list is rebuilt
 * from the manager after each change. Opening details and leaving by the back button both go
 * through AdsManager.showInterstitial first.
 */
package com.ixleno.boxmovie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.data.local.WatchHistoryManager
import com.ixleno.boxmovie.ui.adapter.HistoryAdapter

class HistoryActivity : BaseActivity() {

    private lateinit var historyTitle: TextView
    private lateinit var historyRecyclerView: RecyclerView
    private lateinit var emptyStateText: TextView
    private lateinit var historyAdapter: HistoryAdapter
    private lateinit var historyManager: WatchHistoryManager
    /**
     * Read only by loadHistory, where any value other than "completed" or "not_completed" takes
     * the else branches, listing the whole history with the "No watch history yet" message.
     */
    private var currentFilter: String = "all" // "all", "completed", "not_completed"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_history)

        // Pads the root view by the system bar insets so content drawn edge to edge is not hidden
        // under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Must exist before loadHistory, which onCreate calls at its end and onResume calls again.
        historyManager = WatchHistoryManager(this)

        // setupViews has to run first because setupRecyclerView and loadHistory use the lateinit
        // views it assigns.
        setupViews()
        setupRecyclerView()
        setupFilterTabs()
        setupBackButton()
        setupNavigation()
        
        // Initialize and preload interstitial ads
        AdsManager.initialize(this)
        AdsManager.prepareInterstitial(this)
        
        loadHistory()
    }

    private fun setupViews() {
        historyTitle = findViewById(R.id.history_title)
        historyRecyclerView = findViewById(R.id.history_recycler_view)
        emptyStateText = findViewById(R.id.empty_state_text)

        // Apply gradient to title
        setupGradientTitle()
    }

    private fun setupGradientTitle() {
        // Deferred with post so it runs once the view is attached. The gradient runs horizontally
        // from x=0 to the measured text width: for a title measuring 200 px the color moves from
        // primary at 0 to rating_gradient_end at 200, and CLAMP keeps the end color past that.
        historyTitle.post {
            val paint = historyTitle.paint
            val textWidth = paint.measureText(historyTitle.text.toString())
            val startColor = getColor(R.color.primary)
            val endColor = getColor(R.color.rating_gradient_end)

            val textShader = android.graphics.LinearGradient(
                0f, 0f, textWidth, 0f,
                intArrayOf(startColor, endColor),
                null,
                android.graphics.Shader.TileMode.CLAMP
            )
            paint.shader = textShader
            // Assigning a shader to the paint does not by itself redraw the view, so invalidate
            // makes the title draw with it.
            historyTitle.invalidate()
        }
    }

    private fun setupRecyclerView() {
        historyRecyclerView.layoutManager = GridLayoutManager(this, 2)
        historyAdapter = HistoryAdapter(
            onItemClick = { historyItem ->
                // Show ad before navigating to details
                AdsManager.showInterstitial(this) {
                    if (historyItem.mediaType == "movie") {
                        val intent = Intent(this, MovieDetailsActivity::class.java)
                        intent.putExtra("movie_id", historyItem.id)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, TVShowDetailsActivity::class.java)
                        intent.putExtra("tv_show_id", historyItem.id)
                        startActivity(intent)
                    }
                }
            },
            onToggleCompleted = { historyItem ->
                historyManager.markCompleted(
                    historyItem.id,
                    historyItem.mediaType,
                    !historyItem.isCompleted
                )
                loadHistory() // Refresh list
            }
        )
        historyRecyclerView.adapter = historyAdapter
    }

    /**
     * The tabs and underlines are looked up once and captured by all three click listeners, which
     * differ only in the filter string they pass.
     */
    private fun setupFilterTabs() {
        val tabAll = findViewById<TextView>(R.id.tab_all)
        val tabCompleted = findViewById<TextView>(R.id.tab_completed)
        val tabNotCompleted = findViewById<TextView>(R.id.tab_not_completed)
        val underlineAll = findViewById<View>(R.id.tab_all_underline)
        val underlineCompleted = findViewById<View>(R.id.tab_completed_underline)
        val underlineNotCompleted = findViewById<View>(R.id.tab_not_completed_underline)

        tabAll.setOnClickListener {
            selectTab(tabAll, tabCompleted, tabNotCompleted,
                underlineAll, underlineCompleted, underlineNotCompleted, "all")
        }

        tabCompleted.setOnClickListener {
            selectTab(tabAll, tabCompleted, tabNotCompleted,
                underlineAll, underlineCompleted, underlineNotCompleted, "completed")
        }

        tabNotCompleted.setOnClickListener {
            selectTab(tabAll, tabCompleted, tabNotCompleted,
                underlineAll, underlineCompleted, underlineNotCompleted, "not_completed")
        }
    }

    private fun selectTab(
        tabAll: TextView,
        tabCompleted: TextView,
        tabNotCompleted: TextView,
        underlineAll: View,
        underlineCompleted: View,
        underlineNotCompleted: View,
        filter: String
    ) {
        // Stored before loadHistory runs so it reads the new filter. Each tab is styled by its own
        // comparison with filter, so exactly one tab is highlighted for each of the three known
        // values.
        currentFilter = filter

        // Update text colors
        tabAll.setTextColor(if (filter == "all") getColor(R.color.primary) else getColor(R.color.search_text_hint))
        tabCompleted.setTextColor(if (filter == "completed") getColor(R.color.primary) else getColor(R.color.search_text_hint))
        tabNotCompleted.setTextColor(if (filter == "not_completed") getColor(R.color.primary) else getColor(R.color.search_text_hint))

        // Update underlines
        underlineAll.visibility = if (filter == "all") View.VISIBLE else View.GONE
        underlineCompleted.visibility = if (filter == "completed") View.VISIBLE else View.GONE
        underlineNotCompleted.visibility = if (filter == "not_completed") View.VISIBLE else View.GONE

        loadHistory()
    }

    private fun loadHistory() {
        val historyList = when (currentFilter) {
            "completed" -> historyManager.getCompletedHistory()
            "not_completed" -> historyManager.getNotCompletedHistory()
            else -> historyManager.getHistory()
        }

        // When empty, the grid is hidden and submitList is not called, so the adapter keeps its
        // previous items until a non-empty list arrives.
        if (historyList.isEmpty()) {
            historyRecyclerView.visibility = View.GONE
            emptyStateText.visibility = View.VISIBLE
            // The message follows the active filter, e.g. the completed tab with no finished items
            // shows "No completed items".
            emptyStateText.text = when (currentFilter) {
                "completed" -> "No completed items"
                "not_completed" -> "No items in progress"
                else -> "No watch history yet"
            }
        } else {
            historyRecyclerView.visibility = View.VISIBLE
            emptyStateText.visibility = View.GONE
            historyAdapter.submitList(historyList)
        }
    }

    private fun setupBackButton() {
        findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            // finish runs only from the interstitial callback, so the screen closes once
            // AdsManager calls it back.
            AdsManager.showInterstitial(this) {
                finish()
            }
        }
    }

    /**
     * Reloads so the list reflects what the manager holds when the user returns from a screen
     * started here.
     */
    override fun onResume() {
        super.onResume()
        // Refresh list on resume
        loadHistory()
    }

    /**
     * Each destination starts its activity and finishes this one, so History is not left on the
     * back stack beneath it.
     */
    private fun setupNavigation() {
        val navMovies = findViewById<View>(R.id.nav_movies)
        val navTv = findViewById<View>(R.id.nav_tv)
        val navMyList = findViewById<View>(R.id.nav_my_list)
        val navHistory = findViewById<View>(R.id.nav_history)
        val navSettings = findViewById<View>(R.id.nav_settings)

        navTv.setOnClickListener {
            // Simply navigate to TV list
            val intent = Intent(this, TVShowsActivity::class.java)
            startActivity(intent)
            finish()
        }

        navMovies.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        navMyList.setOnClickListener {
            val intent = Intent(this, MyListActivity::class.java)
            startActivity(intent)
            finish()
        }

        navHistory.setOnClickListener {
            // Already on History screen
        }

        navSettings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Highlight Watch History on startup
        selectNavItem(navHistory)
    }

    /**
     * Resets all five nav items to the unselected look first, then highlights only the chosen one.
     */
    private fun selectNavItem(selectedItem: View) {
        resetNavItem(findViewById(R.id.nav_movies))
        resetNavItem(findViewById(R.id.nav_tv))
        resetNavItem(findViewById(R.id.nav_my_list))
        resetNavItem(findViewById(R.id.nav_history))
        resetNavItem(findViewById(R.id.nav_settings))

        // findViewById searches the item's own subtree, so the chain stops at the first of these
        // ids present inside selectedItem; if none is there, the ?. call below leaves it
        // unchanged.
        val underline = selectedItem.findViewById<View>(R.id.movies_underline_nav)
            ?: selectedItem.findViewById<View>(R.id.tv_underline_nav)
            ?: selectedItem.findViewById<View>(R.id.my_list_underline_nav)
            ?: selectedItem.findViewById<View>(R.id.history_underline_nav)
            ?: selectedItem.findViewById<View>(R.id.settings_underline_nav)

        underline?.visibility = View.VISIBLE

        // Same lookup for the icon, tinted primary here while resetNavItem tints unselected icons
        // white.
        val icon = selectedItem.findViewById<ImageView>(R.id.movies_icon)
            ?: selectedItem.findViewById<ImageView>(R.id.tv_icon)
            ?: selectedItem.findViewById<ImageView>(R.id.my_list_icon)
            ?: selectedItem.findViewById<ImageView>(R.id.history_icon)
            ?: selectedItem.findViewById<ImageView>(R.id.settings_icon)

        icon?.setColorFilter(getColor(R.color.primary))
    }

    /**
     * Tries every known underline and icon id because any nav item may be passed in; ids absent
     * from item give null and are skipped.
     */
    private fun resetNavItem(item: View) {
        item.findViewById<View>(R.id.movies_underline_nav)?.visibility = View.GONE
        item.findViewById<View>(R.id.tv_underline_nav)?.visibility = View.GONE
        item.findViewById<View>(R.id.my_list_underline_nav)?.visibility = View.GONE
        item.findViewById<View>(R.id.history_underline_nav)?.visibility = View.GONE
        item.findViewById<View>(R.id.settings_underline_nav)?.visibility = View.GONE

        item.findViewById<ImageView>(R.id.movies_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<ImageView>(R.id.tv_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<ImageView>(R.id.my_list_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<ImageView>(R.id.history_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<ImageView>(R.id.settings_icon)?.setColorFilter(getColor(R.color.white))
    }
}
