/*
 * Opens language settings, choosing between the in-app language screen and the system locale
 * screen. On P and later the in-app screen is used unless settings access is at system level; in
 * every other case the system locale action is used. Availability is fixed at construction.
 */
package com.ralrilin.settings.items

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import com.elrarex.knox.KnoxUtils
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.shoonyasettings.activities.LanguageActivity

import io.selvarex.elrarex.R

import app.logging2.Logger

class LanguageSettingItem(private val context: Context) :
    SettingItem(context.getString(R.string.language),
        context.getString(R.string.language_settings_desc),
        R.drawable.ic_language) {


    /**
     * True below P, when the supervisor reports locale support, or when the device management
     * extension is both supported and activated.
     */
    private val available = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
            SupervisorManager.isLocaleSupported(context)
            || KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context)
    private val tag = "LanguageSettingItem"
    private val activityClass = LanguageActivity::class.java


    override fun isAvailable(): Boolean = available

    override fun launch(context: Context?) {

        // The system-level policy check uses the context stored at construction, while the intent
        // is built and started with the passed context.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            && !PolicyUtils.isSettingsAccessSystemLevel(this.context)) {
            Intent(context, LanguageActivity::class.java)
        } else Intent(Settings.ACTION_LOCALE_SETTINGS)
        context?.startActivity(intent)
    }

    /**
     * Only the in-app branch returns a result, with request code 501 and the bundle's extras; the
     * system branch starts the locale screen without a result and drops the bundle.
     */
    override fun launchForResult(context: Context?, bundle: Bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            && !PolicyUtils.isSettingsAccessSystemLevel(this.context)) {
            // This check sits only in the in-app branch, so a context that is not an Activity
            // still opens the system screen on the other path.
            if (!isActivityContext(context)) {
                Logger.debug(tag, "launchSettingsIntent: activityContext is not instance of Activity")
                return
            }

            val intent = Intent(context, activityClass)
            intent.putExtras(bundle)
            (context as Activity).startActivityForResult(intent, 501)
        } else {
            val intent = Intent(Settings.ACTION_LOCALE_SETTINGS)
            context?.startActivity(intent)
        }

    }

}
