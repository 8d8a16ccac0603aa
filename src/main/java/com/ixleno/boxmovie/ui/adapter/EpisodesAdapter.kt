/*
 * The episodes of the chosen season, one row each with number, name and overview; a tap goes to
 * onEpisodeClick.
 */
package com.ixleno.boxmovie.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.R
import com.ixleno.boxmovie.data.model.Episode

/**
 * var because updateEpisodes swaps in another season's list.
 */
class EpisodesAdapter(
    private var episodes: List<Episode>,
    private val onEpisodeClick: (Episode) -> Unit
) : RecyclerView.Adapter<EpisodesAdapter.ViewHolder>() {

    /**
     * Replaces the whole list and rebinds every row, with no diffing.
     */
    fun updateEpisodes(newEpisodes: List<Episode>) {
        episodes = newEpisodes
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val episode = episodes[position]
        // Uses the API's episode number, not the row position: episode 3 named "Pilot" shows "3.
        // Pilot".
        holder.title.text = "${episode.episodeNumber}. ${episode.name}"
        holder.overview.text = episode.overview.orEmpty()
        // Set on each bind so a recycled row reports its current episode.
        holder.itemView.setOnClickListener { onEpisodeClick(episode) }
    }

    override fun getItemCount() = episodes.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.episode_title)
        val overview: TextView = itemView.findViewById(R.id.episode_overview)
    }
}
