/*
 * Provides a date and time entry that opens either the in-app DateAndTimeActivity or the system
 * date settings screen. Availability is fixed at construction. The entry is always available
 * before Android P; from P on, it is available only if SupervisorManager reports date/time support
 * or Knox is supported and activated. Both launch methods pick the same target: the in-app
 * activity when Knox is active, or on P and later when policy hides Android settings. In every
 * other case the target is ACTION_DATE_SETTINGS.
 */
package com.ralrilin.settings.items

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import app.logging2.Logger
import com.elrarex.knox.KnoxUtils
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.shoonyasettings.activities.DateAndTimeActivity
import io.selvarex.elrarex.R

class DateAndTimeItem(private val context: Context) : SettingItem(
    context.getString(R.string.date_and_time),
    context.getString(R.string.date_and_time_settings_desc),
    R.drawable.ic_time
) {
    private val tag = "DateAndTimeSettingItem"
    /**
     * This is evaluated once, when the item is built. Later Knox activation or a support change
     * does not alter isAvailable until a new item is created.
     */
    private val supported = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
            SupervisorManager.isDateTimeSupported(context) ||
            (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context))

    override fun isAvailable(): Boolean {
        return this.supported
    }

    private val activityClass = DateAndTimeActivity::class.java

    override fun launch(context: Context?) {
        // The checks use the item's own context. The parameter context starts the activity, and
        // when it is null nothing is started.
        val intent = if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(this.context)) {
            Intent(context, activityClass)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            !PolicyUtils.isAndroidSettingsVisible(this.context)) {
            Intent(context, activityClass)
        } else {
            Intent(Settings.ACTION_DATE_SETTINGS)
        }
        context?.startActivity(intent)
    }

    override fun launchForResult(context: Context?, bundle: Bundle) {
        if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(this.context)) {
            // startActivityForResult needs an Activity. With any other context the call is logged
            // and dropped, and the result returns under request code 501.
            if (!isActivityContext(context)) {
                Logger.debug(tag, "launchSettingsIntent: activityContext is not instance of Activity")
                return
            }
            val intent = Intent(context, activityClass)
            intent.putExtras(bundle)
            (context as Activity).startActivityForResult(intent, 501)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            !PolicyUtils.isAndroidSettingsVisible(this.context)) {
            if (!isActivityContext(context)) {
                Logger.debug(tag, "launchSettingsIntent: activityContext is not instance of Activity")
                return
            }
            val intent = Intent(context, activityClass)
            intent.putExtras(bundle)
            (context as Activity).startActivityForResult(intent, 501)
        } else {
            // The system screen is started without the bundle and is not awaited for a result. A
            // null context starts nothing.
            val intent = Intent(Settings.ACTION_DATE_SETTINGS)
            context?.startActivity(intent)
        }
    }
}
