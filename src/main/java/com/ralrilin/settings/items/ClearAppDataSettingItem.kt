/*
 * Opens the in-app clear-app-data screen, either with a plain start or for a result with request
 * code 501 and the caller's extras.
 */
package com.ralrilin.settings.items

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.ralrilin.shoonyasettings.activities.ClearAppDataActivity

import io.selvarex.elrarex.R

import app.logging2.Logger

class ClearAppDataSettingItem(context: Context) :
    SettingItem(context.getString(R.string.clear_app_data),
        context.getString(R.string.clear_app_data_desc),
        R.drawable.ic_baseline_delete_sweep) {

    /**
     * available is declared further down, but this getter only runs after construction, so it
     * reads the value that was set.
     */
    override fun isAvailable(): Boolean = available

    override fun launch(context: Context?) {
        // A null context starts nothing.
        if(context != null) {
            context.startActivity(Intent(context, activityClass))
        }
    }

    override fun launchForResult(context: Context?, bundle: Bundle) {
        // Only an Activity can receive a result, so any other context is logged and nothing
        // starts.
        if (!isActivityContext(context)) {
            Logger.debug(tag, "launchSettingsIntent: activityContext is not instance of Activity")
            return
        }
        val intent = Intent(context, activityClass)
        intent.putExtras(bundle)
        (context as Activity).startActivityForResult(intent, 501)
    }

    private val tag = "ClearAppDataSettingItem"
    private val activityClass = ClearAppDataActivity::class.java
    private val available = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
