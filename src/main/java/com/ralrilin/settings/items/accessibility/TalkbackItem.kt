/*
 * Toggles TalkBack. Its state is read through isTalkbackEnabled. A write builds accessibility
 * service pairs from a component name and applies them through processSettings.
 */
package com.ralrilin.settings.items.accessibility

import android.content.Context
import com.ralrilin.accessibility2.AccessibilitySettingsUtil
import com.ralrilin.elrarex.utils.UtilsSingleton
import io.selvarex.elrarex.R

class TalkbackItem(private val context: Context) : BoolSetting(
    context.getString(R.string.talkback),
    context.getString(R.string.talkback_desc),
    R.drawable.talkback
) {
    override fun isEnabled(): Boolean {
        return AccessibilitySettingsUtil.isTalkbackEnabled(context)
    }

    override fun validate(value: Boolean): Boolean {
        // Enabling passes the TalkBack service component and disabling passes an empty name.
        // Either way the second builder argument is false, whereas TextToSpeechItem passes true.
        val componentName = if (value) "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService" else ""
        return UtilsSingleton.processSettings(
            context,
            AccessibilitySettingsUtil.buildAccessibilityServicePairs(componentName, false)
        )
    }
}
