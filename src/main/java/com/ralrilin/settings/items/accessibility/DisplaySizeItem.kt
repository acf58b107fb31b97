/*
 * Exposes display size as an integer setting in spinner positions. A read takes the current
 * display density and converts it to a position. A write converts a position to a display size and
 * stores it under the secure setting display_density_forced through processSettings.
 */
package com.ralrilin.settings.items.accessibility

import android.content.Context
import com.ralrilin.accessibility2.AccessibilitySettingsUtil
import com.ralrilin.elrarex.models.device_template.custom_settings.SettingsCategory
import com.ralrilin.elrarex.utils.UtilsSingleton
import io.selvarex.elrarex.R

class DisplaySizeItem(private val context: Context) : IntSetting(
    context.getString(R.string.display_size),
    context.getString(R.string.display_size_desc),
    R.drawable.display_size
) {
    override fun getValue(): Int {
        val displayDensity = AccessibilitySettingsUtil.getDisplayDensity(context)
        return AccessibilitySettingsUtil.convertToSpinnerValue(displayDensity)
    }

    /**
     * getValue reads density back through convertToSpinnerValue. That conversion and
     * spinnerValueToDisplaySize must therefore stay matched for a written position to read back
     * the same.
     */
    override fun validate(value: Int): Boolean {
        val displaySize = AccessibilitySettingsUtil.spinnerValueToDisplaySize(value)
        return UtilsSingleton.processSettings(
            context, AccessibilitySettingsUtil.buildKeyPairs(
                "display_density_forced", displaySize, SettingsCategory.SECURE_SETTINGS)
        )
    }
}
