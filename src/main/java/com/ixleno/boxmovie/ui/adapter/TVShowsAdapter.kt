/*
 * Shows TVShow items as poster cards in a RecyclerView, reusing the movie item layout. ListAdapter
 * diffs each submitted list with TVShowDiffCallback, so only rows that changed are bound again.
 * Each bind fills in the title, rating and air date, adds up to two genre chips and loads the
 * poster through Coil. Taps on a card or a chip go back to the caller through the two constructor
 * lambdas.
 */
package com.ixleno.boxmovie.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.ixleno.boxmovie.R
import com.ixleno.boxmovie.data.model.GenreMap
import com.ixleno.boxmovie.data.model.TVShow

/**
 * onGenreClick is optional. When it is null, chips are still drawn but get no listener, so a tap
 * on a chip opens the show like the rest of the card.
 */
class TVShowsAdapter(
    private val onTVShowClick: (TVShow) -> Unit,
    private val onGenreClick: ((String) -> Unit)? = null
) : ListAdapter<TVShow, TVShowsAdapter.TVShowViewHolder>(TVShowDiffCallback()) {

    /**
     * There is only one row type, so viewType is ignored. The holder looks up its views by ID, so
     * those IDs must stay in item_movie.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TVShowViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_movie, parent, false)
        return TVShowViewHolder(view)
    }

    override fun onBindViewHolder(holder: TVShowViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Views are found once when the holder is created. bind runs again each time the row is
     * recycled.
     */
    inner class TVShowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val poster: ImageView = itemView.findViewById(R.id.movie_poster)
        private val title: TextView = itemView.findViewById(R.id.movie_title)
        private val ratingText: TextView = itemView.findViewById(R.id.rating_text)
        private val releaseDate: TextView = itemView.findViewById(R.id.movie_release_date)
        private val genresContainer: LinearLayout = itemView.findViewById(R.id.movie_genres_container)

        fun bind(tvShow: TVShow) {
            title.text = tvShow.name
            // Rounds to one decimal, so 7.46 becomes "7.5". The format uses the default locale, so
            // the decimal mark may be a comma.
            ratingText.text = "%.1f".format(tvShow.voteAverage)
            releaseDate.text = tvShow.firstAirDate ?: "N/A"

            // Настройка жанров для сериалов
            genresContainer.removeAllViews()
            // The container was just emptied because a recycled row still holds chips from its
            // last show. Full genre objects win over bare IDs. Either way at most two names are
            // kept, so three genres give the first two.
            val genres = when {
                !tvShow.genres.isNullOrEmpty() -> tvShow.genres.take(2).map { it.name }
                !tvShow.genreIds.isNullOrEmpty() -> GenreMap.getGenreNames(tvShow.genreIds).take(2)
                else -> emptyList()
            }
            genres.forEachIndexed { index, genreName ->
                val genreTextView = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.genre_chip, genresContainer, false) as TextView
                genreTextView.text = genreName
                // Each chip captures its own genreName, so a tap reports the name shown on that
                // chip.
                if (onGenreClick != null) genreTextView.setOnClickListener { onGenreClick.invoke(genreName) }
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Only chips after the first get a start gap of 8dp, converted to pixels by screen
                // density. At density 2.75 that is 22px.
                if (index > 0) {
                    params.marginStart = (8 * itemView.context.resources.displayMetrics.density).toInt()
                }
                genreTextView.layoutParams = params
                genresContainer.addView(genreTextView)
            }
            // GONE removes the empty container's space from the card.
            genresContainer.visibility = if (genres.isNotEmpty()) View.VISIBLE else View.GONE

            val imageUrl = tvShow.fullPosterPathOriginal
            val imageLoader = Coil.imageLoader(poster.context)
            // The same icon shows while loading and on failure. Hardware bitmaps are turned off,
            // and results go into the memory cache so a row scrolled back into view can reuse
            // them.
            imageLoader.enqueue(
                ImageRequest.Builder(poster.context)
                    .data(imageUrl)
                    .target(poster)
                    .crossfade(true)
                    .placeholder(R.drawable.ic_movies)
                    .error(R.drawable.ic_movies)
                    .size(780, 1170) // W780 * 1.5
                    .allowHardware(false)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .build()
            )

            // The listener is set again on every bind so a recycled view always reports the show
            // it now shows.
            itemView.setOnClickListener {
                onTVShowClick(tvShow)
            }
        }
    }

    /**
     * Rows match by id. A matched row is bound again only when TVShow's equals finds the two items
     * differ.
     */
    class TVShowDiffCallback : DiffUtil.ItemCallback<TVShow>() {
        override fun areItemsTheSame(oldItem: TVShow, newItem: TVShow): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: TVShow, newItem: TVShow): Boolean {
            return oldItem == newItem
        }
    }
}
