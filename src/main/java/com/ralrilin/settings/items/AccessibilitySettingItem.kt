/*
 * Offers an accessibility settings entry whose target depends on the OS level, the supervisor's
 * permissions and the device vendor. The availability flag is computed once at construction, while
 * launch checks its conditions again each time it is called. launchForResult ignores its bundle
 * and just calls launch.
 */
package com.ralrilin.settings.items

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import com.ralrilin.lazy.AdminChecker
import com.ralrilin.accessibility2.AccessibilitySettingsUtil
import com.ralrilin.accessibility2.SettingsUtils
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.shoonyasettings.activities.EsperAccessibilitySettingsActivity

import io.selvarex.elrarex.R

class AccessibilitySettingItem(context: Context,
                               private val currentMode : String) :
    SettingItem(context.getString(R.string.acessibility_settings),
        context.getString(R.string.accessibility_settings_desc),
        R.drawable.ic_accessibility) {

    private val tag = "AccessibilitySettingsItem"
    /**
     * Because && binds tighter than ||, this reads as (below P and the system accessibility screen
     * resolvable) or (vendor device with its accessibility package installed) or the supervisor
     * holding its required permissions.
     */
    private val available =
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.P &&
                DpcUtils.isIntentResolvable(
            context,
            Settings.ACTION_ACCESSIBILITY_SETTINGS
        )) || SettingsUtils.isSamsungDevice() && AdminChecker.isPackageInstalled(context, "com.samsung.accessibility")|| !SupervisorManager.lacksRequiredPermissions(context)

    override fun isAvailable(): Boolean = available

    override fun launch(activityContext: Context) {

        // Branches are tried in order: the system screen below P, then the in-app screen with
        // currentMode passed as user_or_admin_mode, then the vendor screen; if none matches,
        // nothing starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P &&
            DpcUtils.isIntentResolvable(activityContext, Settings.ACTION_ACCESSIBILITY_SETTINGS)
        ){
            activityContext.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        } else if(!SupervisorManager.lacksRequiredPermissions(activityContext)){
            val intent = Intent(activityContext, EsperAccessibilitySettingsActivity::class.java)
            intent.putExtra("user_or_admin_mode", currentMode)

            activityContext.startActivity(intent)

        } else if (SettingsUtils.isSamsungDevice()){
            if (DpcUtils.isIntentResolvable(activityContext, "com.samsung.accessibility")) {
                AccessibilitySettingsUtil.openSamsungAccessibility(activityContext)
            }
        }

    }

    /**
     * The bundle is dropped and no result is requested; this behaves exactly like launch.
     */
    override fun launchForResult(activityContext: Context, bundle: Bundle) {
        launch(activityContext)
    }

}
