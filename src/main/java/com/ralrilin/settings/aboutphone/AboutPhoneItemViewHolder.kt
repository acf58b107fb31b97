/*
 * Holds one row of an about-phone list, resolving its title and value text views once, when the
 * holder is created.
 */
package com.ralrilin.settings.aboutphone

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.selvarex.elrarex.R

class AboutPhoneItemViewHolder(root: View) : RecyclerView.ViewHolder(root) {
    val titleView: TextView = itemView.findViewById(R.id.txtAboutPhoneTitle)
    val valueView: TextView = itemView.findViewById(R.id.txtAboutPhoneValue)
}
