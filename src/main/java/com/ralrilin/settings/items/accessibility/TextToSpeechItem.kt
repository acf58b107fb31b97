/*
 * Toggles Select to Speak, shown as text to speech. Its state is read through
 * isSelectToSpeakEnabled. A write builds accessibility service pairs from a component name and
 * applies them through processSettings.
 */
package com.ralrilin.settings.items.accessibility

import android.content.Context
import com.ralrilin.accessibility2.AccessibilitySettingsUtil
import com.ralrilin.elrarex.utils.UtilsSingleton
import io.selvarex.elrarex.R

class TextToSpeechItem(private val context: Context) : BoolSetting(
    context.getString(R.string.txt_to_speech),
    context.getString(R.string.tts_desc),
    R.drawable.tts
) {
    override fun isEnabled(): Boolean {
        return AccessibilitySettingsUtil.isSelectToSpeakEnabled(context)
    }

    override fun validate(value: Boolean): Boolean {
        // Enabling passes the SelectToSpeakService component from the TalkBack package, and
        // disabling passes an empty name. The second builder argument is true here, while
        // TalkbackItem passes false.
        val componentName = if (value) "com.google.android.marvin.talkback/com.google.android.accessibility.selecttospeak.SelectToSpeakService" else ""
        return UtilsSingleton.processSettings(
            context,
            AccessibilitySettingsUtil.buildAccessibilityServicePairs(componentName, true)
        )
    }
}
