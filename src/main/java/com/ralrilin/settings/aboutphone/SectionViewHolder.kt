/*
 * Holds one about-phone section card: its icon, its title and a nested RecyclerView for the
 * section's rows, all found once in the card view at construction.
 */
package com.ralrilin.settings.aboutphone

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.selvarex.elrarex.R

class SectionViewHolder(root: View) : RecyclerView.ViewHolder(root) {
    private val rootView = root
    val iconView: ImageView = itemView.findViewById(R.id.icon)
    val titleView: TextView = itemView.findViewById(R.id.txtSectionTitle)
    val listView: RecyclerView = itemView.findViewById(R.id.listAboutPhone)
}
