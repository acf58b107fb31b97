/*
 * Shows one row per app, with its icon, label and a clear button. A tap on the button clears that
 * app's data and reports progress through the activity's AppClearListener. The order is: onStart
 * is called, install events for the package are ignored, then the result stops the ignoring and
 * calls onSuccess or onFailure, and finally the kiosk app is relaunched on a background executor.
 * Below Android 6 no clearing is attempted, and failure is reported right away.
 */
package com.ralrilin.accessibility

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.settings.items.SettingItemInfo
import com.ralrilin.elrarex.receivers.AppInstallReceiver
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.shoonyasettings.activities.ClearAppDataActivity
import io.selvarex.elrarex.R

class ClearAppDataListAdapter(private val context: Context, private val appList: List<SettingItemInfo>, private val clearAppDataUICallback: ClearAppDataActivity.AppClearListener): RecyclerView.Adapter<ClearAppDataListAdapter.ViewHolder>() {

    private val TAG = "ClearAppDataListAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_clear_data_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = appList[position]
        // Glide loads the icon asynchronously and shows ic_android until the load finishes.
        Glide.with(context).load(app.icon)
            .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_android))
            .into(holder.iconView)
        holder.nameView.text = app.label
        holder.clearButton.setOnClickListener {

            // The label is passed along as the app name used in the success and failure callbacks.
            clearAppData(app.packageName, app.label)

        }
    }

    private fun clearAppData(packageName: String, appName: String) {

        // onStart is called before any work starts; each branch below later reports onSuccess or
        // onFailure once the outcome is known.
        clearAppDataUICallback.onStart()

        // Ignore app install events for this package while its data is cleared
        AppInstallReceiver.startIgnoring(packageName)

        // The clear call is made only on Android 6 (M) and later; older versions take the else
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppUtils.clearAppData(context, packageName, object:
                CommandUtils.ResultCallback {
                override fun onResult(success: Boolean, reason: String?) {

                    // Stop ignoring the appinstall event
                    AppInstallReceiver.stopIgnoring(packageName)

                    if (success) {
                        clearAppDataUICallback.onSuccess(appName)
                    } else {
                        clearAppDataUICallback.onFailure(appName, reason)
                    }

                    // The relaunch runs after both success and failure, off the result callback's
                    // thread, once the UI has been told the outcome.
                    ExecutorUtils.runDefault(Runnable { AppUtils.relaunchKioskApp(context, packageName) })

                }

            })
        } else {
            // This is paired with startIgnoring above so the package is not left ignored when no
            // clearing happens.
            AppInstallReceiver.stopIgnoring(packageName)
            clearAppDataUICallback.onFailure(appName, "Device below Android 6 doesn't support clearing data")
        }
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val iconView: ImageView = itemView.findViewById(R.id.app_icon)
        val nameView: TextView = itemView.findViewById(R.id.app_name)
        val clearButton: ImageView = itemView.findViewById(R.id.clear_app_button)
    }
}
