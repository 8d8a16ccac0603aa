/*
 * The row of category headers above the movie grid. The tapped header is highlighted and handed
 * to onCategoryClick; the first one starts highlighted, matching the initial "popular" load.
 */
package com.ixleno.boxmovie.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixleno.boxmovie.R

data class Category(val id: String, val name: String)

class CategoriesAdapter(
    private val categories: List<Category>,
    private val onCategoryClick: (Category) -> Unit
) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

    private var selected = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = holder.name
        name.text = categories[position].name
        name.setTextColor(name.context.getColor(if (position == selected) R.color.primary else R.color.search_text_hint))
        name.setOnClickListener {
            val previous = selected
            selected = holder.bindingAdapterPosition
            notifyItemChanged(previous)
            notifyItemChanged(selected)
            onCategoryClick(categories[selected])
        }
    }

    override fun getItemCount() = categories.size

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
