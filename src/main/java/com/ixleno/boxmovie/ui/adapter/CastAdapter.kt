/*
 * A horizontal row of cast members with photo, name and character; a tap goes to onCastClick.
 */
package com.ixleno.boxmovie.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.ixleno.boxmovie.R
import com.ixleno.boxmovie.data.model.Cast

/**
 * The list is held whole and replaced through updateCast rather than diffed.
 */
class CastAdapter(
    private val onCastClick: (Cast) -> Unit
) : RecyclerView.Adapter<CastAdapter.ViewHolder>() {

    private var cast: List<Cast> = emptyList()

    /**
     * notifyDataSetChanged rebinds every row because the old and new lists are not compared.
     */
    fun updateCast(newCast: List<Cast>) {
        cast = newCast
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_cast, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val member = cast[position]
        holder.name.text = member.name
        // A null character shows as blank rather than "null".
        holder.character.text = member.character.orEmpty()
        // The placeholder shows while loading; a failed load shows the same drawable, and Coil
        // also falls back to the error drawable for a null URL, so a missing profile looks like a
        // failed one.
        holder.photo.load(member.fullProfilePath) {
            placeholder(R.drawable.ic_movies)
            error(R.drawable.ic_movies)
        }
        // The listener is set on each bind, so a recycled row reports the member it now shows.
        holder.itemView.setOnClickListener { onCastClick(member) }
    }

    override fun getItemCount() = cast.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: ImageView = itemView.findViewById(R.id.cast_photo)
        val name: TextView = itemView.findViewById(R.id.cast_name)
        val character: TextView = itemView.findViewById(R.id.cast_character)
    }
}
