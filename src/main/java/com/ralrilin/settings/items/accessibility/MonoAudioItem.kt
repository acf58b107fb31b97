/*
 * Toggles mono audio. Its state is read through AccessibilitySettingsUtil. A write converts the
 * boolean with toSettingValue and stores it under the system setting master_mono through
 * processSettings.
 */
package com.ralrilin.settings.items.accessibility

import android.content.Context
import com.ralrilin.accessibility2.AccessibilitySettingsUtil
import com.ralrilin.elrarex.models.device_template.custom_settings.SettingsCategory
import com.ralrilin.elrarex.utils.UtilsSingleton
import io.selvarex.elrarex.R

class MonoAudioItem(private val context: Context) : BoolSetting(
    context.getString(R.string.mono_audio),
    context.getString(R.string.mono_audio_desc),
    R.drawable.mono_audio
) {
    override fun isEnabled(): Boolean {
        return AccessibilitySettingsUtil.isMonoAudioEnabled(context)
    }

    /**
     * The result of processSettings is returned unchanged to the caller.
     */
    override fun validate(value: Boolean): Boolean {
        return UtilsSingleton.processSettings(
            context,
            AccessibilitySettingsUtil.buildKeyPairs("master_mono", AccessibilitySettingsUtil.toSettingValue(value), SettingsCategory.SYSTEM_SETTINGS)
        )
    }
}
