/*
 * Wraps a setting row view for a RecyclerView; the constructor finds the title, description and
 * icon views in the row, and the class has no member that sets their content.
 */
package com.ralrilin.settings.aboutphone

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralrilin.settings.items.accessibility.BaseSettingItem

import io.selvarex.elrarex.R

class GenericItemViewHolder(itemView: View, items: List<BaseSettingItem>) :
    RecyclerView.ViewHolder(itemView) {

    init {
        // Views are looked up but not kept
        val title: TextView = itemView.findViewById(R.id.title)
        val description: TextView = itemView.findViewById(R.id.description)
        val icon: ImageView = itemView.findViewById(R.id.icon)
    }
}
