/*
 * Small device and policy checks for the settings screens. They cover whether the session is
 * USER-mode and limited to saved networks, whether admin and user setting lists hold the same
 * kinds of items, and whether the device or its installed keyboards are Samsung.
 */
package com.ralrilin.accessibility2

import android.content.Context
import android.os.Build
import app.logging2.Logger
import com.ralrilin.lazy.AdminChecker
import com.ralrilin.settings.items.SettingItem
import com.ralrilin.wifi.DeviceWiFiApi
import com.ralrilin.elrarex.constants.PolicyConstants
import com.ralrilin.shoonyasettings.activities.MainActivity

object SettingsUtils {
    private const val TAG = "SettingsUtils"

    @JvmStatic
    fun isSavedNetworksOnlySession(context: Context): Boolean {
        // True only in USER mode while isUseOnlySavedAp() is true, and that call reads the stored
        // use-only-saved-access-points flag. No manufacturer check happens here.
        return MainActivity.currentMode == PolicyConstants.AccessLevel.USER.name && DeviceWiFiApi.getApi(
            context).isUseOnlySavedAp()
    }

    /**
     * Compares by runtime class, not by item instance, and returns true when every admin item's
     * class also occurs among the user items. Counts and order are ignored, and an empty admin
     * list gives true. For example, user [A, B] with admin [A] gives true, while admin [A, C]
     * stops at C and returns false.
     */
    fun containsOnlyCommonSettings(
        adminSettings: List<SettingItem>,
        userSettings: List<SettingItem>
    ): Boolean {
        val setOfClasses: MutableSet<Class<*>> = HashSet()
        for (settingItem in userSettings) {
            setOfClasses.add(settingItem.javaClass)
        }
        for (settingItem in adminSettings) {
            if (!setOfClasses.contains(settingItem.javaClass)) {
                Logger.debug(
                    TAG,
                    "containsOnlyCommonSettings: adminSettings and userSettings are different for item: "
                            + settingItem.javaClass.simpleName
                )
                return false
            }
        }
        Logger.debug(TAG, "containsOnlyCommonSettings: adminSettings and userSettings are same")
        return true
    }

    /**
     * Case-insensitive match of the SAMSUNG enum name against either the build brand or the
     * manufacturer.
     */
    fun isSamsungDevice(): Boolean {
        return PolicyConstants.Manufacturer.SAMSUNG.name.equals(
            Build.BRAND,
            ignoreCase = true
        ) || PolicyConstants.Manufacturer.SAMSUNG.name.equals(
            Build.MANUFACTURER,
            ignoreCase = true
        )
    }

    fun hasSamsungKeyboard(context: Context): Boolean {
        val samsungKeyboardPkgNames = listOf(
            "com.samsung.android.honeyboard",
            "com.sec.android.inputmethod"
        )
        // Returns at the first installed package, so either package alone is enough.
        for (pkg in samsungKeyboardPkgNames) {
            if (AdminChecker.isPackageInstalled(context, pkg)) {
                return true
            }
        }
        return false
    }

}
