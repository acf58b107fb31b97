/*
 * Shows a fixed list of apps in a RecyclerView, one row each with an icon, a name and a status
 * mark for installed or waiting. Each bind picks an icon source: the item's iconUrl if set,
 * otherwise the installed package's icon from PackageManager. Glide then loads it into the row
 * with the given placeholder. Rows flagged isGPlay get a click that launches the package through
 * PlaystoreWorkaround. Every other row has its listener cleared. With a null context no icon is
 * loaded and clicks do nothing.
 */
package com.ralrilin.elrarex.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.logging2.Logger
import com.bumptech.glide.Glide
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.utils.PlaystoreWorkaround
import io.selvarex.elrarex.R

class AppInstallStatusListAdapter internal constructor(
        private val context: Context?,
        val appList: List<ApplicationInfo>,
        private val placeholderResId: Int) :
        RecyclerView.Adapter<AppInstallStatusListAdapter.AppInstallViewHolder>() {

    // inflates the layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppInstallViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.app_install_status_item, parent, false)
        return AppInstallViewHolder(view)
    }

    override fun getItemCount() = appList.size

    // binds the data
    override fun onBindViewHolder(holder: AppInstallViewHolder, position: Int) {
        val appInfo = appList[holder.adapterPosition]

        // Adds the app icon
        var appIconObject: Any? = null
        // The package icon is looked up only for an installed app with a non-empty package name.
        // Otherwise the model stays null and Glide shows the placeholder.
        if (appInfo.iconUrl == null) {
            if (appInfo.isAppInstalled!! && !TextUtils.isEmpty(appInfo.packageName))
                try {
                    appIconObject = context?.packageManager?.getApplicationIcon(appInfo.packageName!!)
                } catch (e: PackageManager.NameNotFoundException) {
                    // A missing package only costs the icon; the row is still bound with the
                    // placeholder.
                    Logger.error(TAG, "onBindViewHolder: Error occurred while fetching App Icon")
                }
        }
        else
            appIconObject = appInfo.iconUrl

        context?.let {
            // Glide takes either the Drawable from PackageManager or the URL string as its model.
            Glide.with(it).load(appIconObject).placeholder(placeholderResId).into(holder.iconView)
        }


        // Adds the app name
        Logger.debug(TAG, "onBindViewHolder: packageName: ${appInfo.packageName}")
        if (appInfo.isGPlay == true) {
            Logger.debug(TAG, "onBindViewHolder: packageName: ${appInfo.packageName} is G-PLAY")
            // if G-Play workaround is needed
            holder.itemView.setOnClickListener {
                context?.let {
                    PlaystoreWorkaround.getInstance(it)
                            .launchAndReorder(appInfo.packageName, false)
                }
            }
        } else {
            // Recycled holders may still carry a G-Play row's listener, so it must be cleared
            // here.
            holder.itemView.setOnClickListener(null)
        }

        holder.nameView.text = appInfo.applicationName

        // An installed app gets black text and a check mark; any other app gets light grey text
        // and a waiting icon.
        if (appInfo.isAppInstalled!!) {
            holder.nameView.setTextColor(Color.BLACK)
            holder.statusView.setImageResource(R.drawable.ic_icon_check)
        } else {
            holder.nameView.setTextColor(Color.LTGRAY)
            holder.statusView.setImageResource(R.drawable.ic_icon_waiting)
        }
    }

    // stores and recycles views as they are scrolled off screen
    inner class AppInstallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The child views are looked up once per holder and reused on every bind.
         */
        val iconView: ImageView = itemView.findViewById(R.id.app_install_status_item_app_icon)
        val nameView: TextView = itemView.findViewById(R.id.app_install_status_item_app_name)
        val statusView: ImageView = itemView.findViewById(R.id.app_install_status_item_status_logo)
    }

    companion object {
        private const val TAG = "AppInstallStatusListAdapter"
    }
}
