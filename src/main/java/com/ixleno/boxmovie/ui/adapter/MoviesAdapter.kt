/*
 * Shows Movie items as poster cards in a grid, with title, rating, release date and up to two
 * genre chips, on the same item layout as TVShowsAdapter. A tap on a card goes to onMovieClick.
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
import coil.load
import com.ixleno.boxmovie.R
import com.ixleno.boxmovie.data.model.GenreMap
import com.ixleno.boxmovie.data.model.Movie

/**
 * ListAdapter diffs each submitted list on a background thread and rebinds only the cards that
 * changed.
 */
class MoviesAdapter(
    private val onMovieClick: (Movie) -> Unit
) : ListAdapter<Movie, MoviesAdapter.MovieViewHolder>(MovieDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MovieViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false)
    )

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * An inner class, so bind can reach the adapter's onMovieClick.
     */
    inner class MovieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val poster: ImageView = itemView.findViewById(R.id.movie_poster)
        private val title: TextView = itemView.findViewById(R.id.movie_title)
        private val ratingText: TextView = itemView.findViewById(R.id.rating_text)
        private val releaseDate: TextView = itemView.findViewById(R.id.movie_release_date)
        private val genresContainer: LinearLayout = itemView.findViewById(R.id.movie_genres_container)

        fun bind(movie: Movie) {
            title.text = movie.title
            // One decimal, rounded: 7.256 shows "7.3". The format uses the device locale, so some
            // locales show a comma instead.
            ratingText.text = "%.1f".format(movie.voteAverage)
            // A missing date shows "N/A".
            releaseDate.text = movie.releaseDate ?: "N/A"

            // Holders are recycled, so chips from the previous movie must go before new ones are
            // added.
            genresContainer.removeAllViews()
            // Details' genres win over list genre ids; ids not in GenreMap are dropped, e.g. [28,
            // 99999, 35] gives Action and Comedy. A non-null but empty genres list does not fall
            // back to the ids.
            val genres = movie.genres?.map { it.name } ?: GenreMap.getGenreNames(movie.genreIds.orEmpty())
            genres.take(2).forEach { genreName ->
                val chip = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.genre_chip, genresContainer, false) as TextView
                chip.text = genreName
                genresContainer.addView(chip)
            }
            // With no genre names at all the empty chip row is hidden, so it takes no space.
            genresContainer.visibility = if (genres.isNotEmpty()) View.VISIBLE else View.GONE

            poster.load(movie.fullPosterPathOriginal) {
                placeholder(R.drawable.ic_movies)
                error(R.drawable.ic_movies)
            }
            // Set on each bind so a recycled card reports its current movie.
            itemView.setOnClickListener { onMovieClick(movie) }
        }
    }

    /**
     * Same id means same card; data class equality decides whether its content changed and must be
     * rebound.
     */
    class MovieDiffCallback : DiffUtil.ItemCallback<Movie>() {
        override fun areItemsTheSame(oldItem: Movie, newItem: Movie) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Movie, newItem: Movie) = oldItem == newItem
    }
}
