/*
 * Toggles high contrast text. Its state is read through AccessibilitySettingsUtil. A write
 * converts the boolean with toSettingValue and stores it under the secure setting
 * high_text_contrast_enabled via processSettings.
 */
package com.ralrilin.settings.items.accessibility

import android.content.Context
import com.ralrilin.accessibility2.AccessibilitySettingsUtil
import com.ralrilin.elrarex.models.device_template.custom_settings.SettingsCategory
import com.ralrilin.elrarex.utils.UtilsSingleton
import io.selvarex.elrarex.R

class HighContrastTextItem(private val context: Context) : BoolSetting(
    context.getString(R.string.high_contrast_text),
    context.getString(R.string.high_contrast_text_desc),
    R.drawable.high_contrast_text
) {
    override fun isEnabled(): Boolean {
        return AccessibilitySettingsUtil.isHighTextContrastEnabled(context)
    }

    /**
     * This setting goes to the secure category, while MonoAudioItem writes to system settings.
     */
    override fun validate(value: Boolean): Boolean {
        return UtilsSingleton.processSettings(context, AccessibilitySettingsUtil.buildKeyPairs(
            "high_text_contrast_enabled", AccessibilitySettingsUtil.toSettingValue(value),
            SettingsCategory.SECURE_SETTINGS))
    }
}
