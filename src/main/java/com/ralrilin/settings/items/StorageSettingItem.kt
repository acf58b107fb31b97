/*
 * Opens the in-app storage screen, either with a plain start or for a result with request code 501
 * and the caller's extras. It is available on Lollipop and later, and this is checked once at
 * construction.
 */
package com.ralrilin.settings.items

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.ralrilin.shoonyasettings.activities.StorageActivity

import io.selvarex.elrarex.R

import app.logging2.Logger

class StorageSettingItem(context: Context) :
    SettingItem(context.getString(R.string.storage),
        context.getString(R.string.storage_desc),
        R.drawable.ic_storage) {


    private val available = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    private val tag = "StorageSettingItem"
    private val activityClass = StorageActivity::class.java

    override fun isAvailable(): Boolean = available

    override fun launch(context: Context?) {
        // A null context starts nothing.
        if(context != null) {
            context.startActivity(Intent(context, StorageActivity::class.java))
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

}
