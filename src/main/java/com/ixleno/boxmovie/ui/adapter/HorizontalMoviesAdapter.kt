/*
 * A horizontal row of small poster cards with titles, for the details screens' "More like this".
 */
package com.ixleno.boxmovie.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.ixleno.boxmovie.R
import com.ixleno.boxmovie.data.model.Movie

/**
 * Reuses MoviesAdapter's diff, so a movie with the same id is the same card and any field change
 * rebinds it.
 */
class HorizontalMoviesAdapter(
    private val onMovieClick: (Movie) -> Unit
) : ListAdapter<Movie, HorizontalMoviesAdapter.ViewHolder>(MoviesAdapter.MovieDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_movie_horizontal, parent, false)
    )

    /**
     * Only title and poster are shown; the poster loads at "original" size, even for these small
     * cards.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val movie = getItem(position)
        holder.title.text = movie.title
        holder.poster.load(movie.fullPosterPathOriginal) {
            placeholder(R.drawable.ic_movies)
            error(R.drawable.ic_movies)
        }
        // Set on each bind so a recycled card reports its current movie.
        holder.itemView.setOnClickListener { onMovieClick(movie) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poster: ImageView = itemView.findViewById(R.id.movie_poster)
        val title: TextView = itemView.findViewById(R.id.movie_title)
    }
}
