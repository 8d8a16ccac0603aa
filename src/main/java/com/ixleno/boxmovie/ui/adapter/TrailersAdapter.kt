/*
 * Lists trailer videos from a list fixed at construction, one row per video with a thumbnail and a
 * name. The adapter has no way to change its list, so showing other trailers takes a new adapter.
 * Each thumbnail is fetched through Coil from the YouTube image host using the video's key, and a
 * tap on a row passes its Video to onTrailerClick.
 */
package com.ixleno.boxmovie.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.ixleno.boxmovie.R
import com.ixleno.boxmovie.data.model.Video

class TrailersAdapter(
    private val trailers: List<Video>,
    private val onTrailerClick: (Video) -> Unit
) : RecyclerView.Adapter<TrailersAdapter.TrailerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trailer, parent, false)
        return TrailerViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrailerViewHolder, position: Int) {
        // RecyclerView only asks for positions below getItemCount, so the index stays in range.
        holder.bind(trailers[position])
    }

    override fun getItemCount() = trailers.size

    inner class TrailerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumbnail: ImageView = itemView.findViewById(R.id.trailer_thumbnail)
        private val name: TextView = itemView.findViewById(R.id.trailer_name)

        fun bind(video: Video) {
            name.text = video.name
            // The address depends only on video.key and asks for the maxresdefault image.
            val thumbnailUrl = "https://img.youtube.com/vi/${video.key}/maxresdefault.jpg"

            val imageLoader = Coil.imageLoader(thumbnail.context)
            // The launcher foreground icon shows while loading and also on failure, for example
            // when that image size does not exist.
            imageLoader.enqueue(
                ImageRequest.Builder(thumbnail.context)
                    .data(thumbnailUrl)
                    .target(thumbnail)
                    .crossfade(true)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .error(R.drawable.ic_launcher_foreground)
                    .build()
            )

            // This listener replaces the one from the row's previous video.
            itemView.setOnClickListener {
                onTrailerClick(video)
            }
        }
    }
}
