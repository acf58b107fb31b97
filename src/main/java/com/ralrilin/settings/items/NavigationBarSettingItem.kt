/*
 * Opens the in-app navigation bar settings screen and builds its intent from the context given at
 * construction. isAvailable is not overridden here, so availability comes from the base class.
 */
package com.ralrilin.settings.items

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ralrilin.shoonyasettings.activities.NavigationBarSettingsActivity

import io.selvarex.elrarex.R

import app.logging2.Logger

class NavigationBarSettingItem(private val context: Context) :
    SettingItem(
        context.getString(R.string.navigation_bar),
        context.getString(R.string.navigation_bar_item_desc),
        R.drawable.ic_baseline_menu_open
    ) {

    private val tag = "NavigationBarSettingsItem"
    private val activityClass = NavigationBarSettingsActivity::class.java

    /**
     * The intent is built from the stored context but started through activityContext.
     */
    override fun launch(activityContext: Context) {
        val intent = Intent(context, activityClass)
        activityContext.startActivity(intent)

    }

    /**
     * A context that is not an Activity is logged and ignored; otherwise the screen starts for a
     * result with request code 501 and the bundle's extras.
     */
    override fun launchForResult(context: Context?, bundle: Bundle) {
        if (!isActivityContext(context)) {
            Logger.debug(tag, "launchSettingsIntent: activityContext is not instance of Activity")
            return
        }

        val intent = Intent(this.context, activityClass)
        intent.putExtras(bundle)
        (context as Activity).startActivityForResult(intent, 501)
    }

}
