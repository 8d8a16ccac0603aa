/*
 * Watch history cards: poster, title, what was watched (the episode for a show) and a button that
 * marks the item completed or not. A tap on the card goes to onItemClick, on the button to
 * onToggleCompleted.
 */
package com.ixleno.boxmovie.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.ixleno.boxmovie.R
import com.ixleno.boxmovie.data.api.ApiClient
import com.ixleno.boxmovie.data.local.WatchHistoryItem

/**
 * Items are immutable; a toggle only changes what is shown once the caller submits a new list.
 */
class HistoryAdapter(
    private val onItemClick: (WatchHistoryItem) -> Unit,
    private val onToggleCompleted: (WatchHistoryItem) -> Unit
) : ListAdapter<WatchHistoryItem, HistoryAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        // Only mediaType "tv" shows season and episode, e.g. "Season 2 · Episode 5"; any other
        // type shows "Movie".
        holder.info.text = if (item.mediaType == "tv") "Season ${item.season} · Episode ${item.episode}" else "Movie"
        // The label reflects the bound item only; after onToggleCompleted the caller has to store
        // the flipped flag and submit a new list for it to change.
        holder.toggle.text = if (item.isCompleted) "Completed" else "Mark completed"
        // Poster at size "w500"; a null path gives a null URL and the error drawable.
        holder.poster.load(ApiClient.imageUrl("w500", item.posterPath)) {
            placeholder(R.drawable.ic_movies)
            error(R.drawable.ic_movies)
        }
        holder.itemView.setOnClickListener { onItemClick(item) }
        // Both callbacks get the item as it was when bound, so its isCompleted is the value before
        // the toggle.
        holder.toggle.setOnClickListener { onToggleCompleted(item) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poster: ImageView = itemView.findViewById(R.id.history_poster)
        val title: TextView = itemView.findViewById(R.id.history_item_title)
        val info: TextView = itemView.findViewById(R.id.history_item_info)
        val toggle: Button = itemView.findViewById(R.id.completed_button)
    }

    /**
     * Identity is id plus mediaType, as in WatchHistoryManager, so a movie and a show with the
     * same id are separate rows; any change in the data class, such as isCompleted, episode or
     * watchedAt, rebinds the row.
     */
    class DiffCallback : DiffUtil.ItemCallback<WatchHistoryItem>() {
        override fun areItemsTheSame(oldItem: WatchHistoryItem, newItem: WatchHistoryItem) =
            oldItem.id == newItem.id && oldItem.mediaType == newItem.mediaType
        override fun areContentsTheSame(oldItem: WatchHistoryItem, newItem: WatchHistoryItem) = oldItem == newItem
    }
}
