/*
 * Opens the system input method subtype settings screen. The entry is available before Android P,
 * or on a Samsung device that has a Samsung keyboard, as evaluated once at construction.
 */
package com.ralrilin.settings.items

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.ralrilin.accessibility2.SettingsUtils
import io.selvarex.elrarex.R

class KeyboardSettingsItem(context: Context) : SettingItem(
    context.getString(R.string.keyboard_settings),
    context.getString(R.string.keyboard_settings_desc),
    R.drawable.ic_keyboard
) {
    private val supported = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P ||
            (SettingsUtils.isSamsungDevice() && SettingsUtils.hasSamsungKeyboard(context))

    override fun isAvailable(): Boolean {
        return supported
    }

    override fun launch(context: Context?) {
        context?.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS))
    }

    /**
     * The bundle is ignored, and no result is awaited.
     */
    override fun launchForResult(context: Context?, bundle: Bundle) {
        launch(context)
    }
}
