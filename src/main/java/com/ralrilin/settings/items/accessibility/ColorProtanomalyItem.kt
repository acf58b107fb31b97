/*
 * Toggles protanomaly color correction. It reads as on only when the daltonizer is enabled and
 * protanomaly is selected. A write builds daltonizer pairs with mode "11" and applies them through
 * UtilsSingleton.processSettings.
 */
package com.ralrilin.settings.items.accessibility

import android.content.Context
import com.ralrilin.accessibility2.AccessibilitySettingsUtil
import com.ralrilin.elrarex.utils.UtilsSingleton
import io.selvarex.elrarex.R

class ColorProtanomalyItem(private val context: Context) : BoolSetting(
    context.getString(R.string.cc_protanomaly),
    context.getString(R.string.cc_protanomaly_desc),
    R.drawable.color_correction
) {
    override fun isEnabled(): Boolean {
        return AccessibilitySettingsUtil.isDaltonizerEnabled(context) && AccessibilitySettingsUtil.isProtanomalyEnabled(context)
    }

    /**
     * The result of processSettings is returned unchanged.
     */
    override fun validate(value: Boolean): Boolean {
        return UtilsSingleton.processSettings(
            context,
            AccessibilitySettingsUtil.buildDaltonizerPairs(value, "11")
        )
    }
}
