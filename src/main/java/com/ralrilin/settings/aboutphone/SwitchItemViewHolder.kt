/*
 * Holds a setting row that has a switch; the row's title, description and icon come from a shared
 * item list that the holder keeps for its whole life.
 */
package com.ralrilin.settings.aboutphone

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralrilin.settings.items.accessibility.BaseSettingItem

import io.selvarex.elrarex.R

class SwitchItemViewHolder(itemView: View, private val items: List<BaseSettingItem>) :
    RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val iconView: ImageView = itemView.findViewById(R.id.icon)
    /**
     * Public, and bind never sets its checked state, so the toggle state must be applied outside
     * this class.
     */
    val statusSwitch: SwitchCompat = itemView.findViewById(R.id.switch_status)

    /**
     * Reads items[position], so position must be a valid index into the list given at
     * construction; an out-of-range value throws.
     */
    fun bind(position: Int) {
        val item = items[position]
        titleView.text = item.title
        descriptionView.text = item.description
        iconView.setImageResource(item.icon)
    }
}
