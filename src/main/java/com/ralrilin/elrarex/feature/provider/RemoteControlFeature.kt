/*
 * Describes the RemoteControl feature. Its version depends on the installed remote viewer app's
 * version code and a Knox check, its requirement is a single supervisor-access leaf, and it lists
 * three child feature ids. A companion helper reports whether the helper app's accessibility
 * service is enabled. It reads ACCESSIBILITY_ENABLED first and only then scans
 * ENABLED_ACCESSIBILITY_SERVICES.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import app.logging2.Logger
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.PolicyChecks

class RemoteControlFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "RemoteControl"

    /**
     * Branches are tested top-down, so the higher threshold must come first. A version code of
     * 20010000 or more with Knox support gives 3. The same code without Knox falls through to the
     * second branch and gives 2. Anything below 20000000 gives 1.
     */
    override val version: Int
        get() {
            val remoteViewerVersion = AppUtils.getAppVersionCode(context, "io.esper.remoteviewer")
            return when {
                remoteViewerVersion >= 20010000 && PolicyChecks.isKnoxSupported(context) -> 3
                remoteViewerVersion >= 20000000 -> 2
                else -> 1
            }
        }

    override fun getRequirement(): RequirementModel {
        // Only Supervisor
        return RequirementModel(FeatureGroup.SUPERVISOR_ACCESS_NEEDED.code, null)
    }

    /**
     * RemoteControl.Gesture and RemoteControl.KeyEvents are the ids of RemoteGestureFeature and
     * RemoteKeyEventsFeature. A new mutable list is built on every call.
     */
    override fun getChildIds(): MutableList<String>? {
        return mutableListOf("RemoteControl.Touch", "RemoteControl.KeyEvents", "RemoteControl.Gesture")
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isRemoteControlAllowed(context)
    }

    companion object {

        @JvmStatic
        fun isRemoteControlAvailable(context: Context): Boolean {
            return RemoteControlFeature.isAccessibilityServiceEnabled(context)
        }

        /**
         * Checks if the remote accessibility service is enabled in the accessibility settings
         */
        private fun isAccessibilityServiceEnabled(context: Context): Boolean {
            // Below API 24 (N), the check returns false without reading any settings.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return false
            }
            // check whether accessibility is enabled at all
            var accessibilityEnabled = 0
            try {
                accessibilityEnabled = Settings.Secure.getInt(context.applicationContext.contentResolver,
                    Settings.Secure.ACCESSIBILITY_ENABLED)
                Logger.debug("RemoteControl", "isAccessibilityAvailable: $accessibilityEnabled")
            } catch (e: Settings.SettingNotFoundException) {
                Logger.error("RemoteControl",
                    "Error finding setting, default accessibility to not found: " + e.message)
            }

            // Enabled services are stored as one colon-separated string of component names, so the
            // splitter walks them one at a time.
            val stringColonSplitter = TextUtils.SimpleStringSplitter(':')
            if (accessibilityEnabled == 1) {
                Logger.debug("RemoteControl", "isAccessibilityAvailable: Accessibility Is Enabled")
                val settingValue = Settings.Secure.getString(
                    context.applicationContext.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                // A null setting skips the scan and falls through to false.
                if (settingValue != null) {
                    stringColonSplitter.setString(settingValue)
                    while (stringColonSplitter.hasNext()) {
                        val accessibilityService = stringColonSplitter.next()
                        Logger.debug("RemoteControl",
                            "isAccessibilityAvailable: AccessibilityService :: $accessibilityService " + "io.selvarex.helper/io.selvarex.helper.services.EsperRemoteAccessibilityService")

                        // This is a case-insensitive substring match, so an entry whose text
                        // contains the helper service component counts even if its letter case
                        // differs.
                        if (accessibilityService.contains("io.selvarex.helper/io.selvarex.helper.services.EsperRemoteAccessibilityService", true)) {
                            Logger.debug("RemoteControl", "isAccessibilityAvailable: accessibility is switched on!")
                            return true
                        }
                    }
                }
            } else {
                Logger.debug("RemoteControl", "isAccessibilityAvailable: accessibility is disabled")
            }
            return false
        }
    }

}
