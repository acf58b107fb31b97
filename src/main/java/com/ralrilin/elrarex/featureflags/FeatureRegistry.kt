package com.ralrilin.elrarex.featureflags

import android.text.TextUtils
import com.ralrilin.elrarex.featureflags.provider.Adb
import com.ralrilin.elrarex.featureflags.provider.AppManagementDisable
import com.ralrilin.elrarex.featureflags.provider.AppManagementPermissions
import com.ralrilin.elrarex.featureflags.provider.Bluetooth
import com.ralrilin.elrarex.featureflags.provider.BugReport
import com.ralrilin.elrarex.featureflags.provider.DisplayOrientation
import com.ralrilin.elrarex.featureflags.provider.EnableDisableMobileData
import com.ralrilin.elrarex.featureflags.provider.LocationGps
import com.ralrilin.elrarex.featureflags.provider.LockDown
import com.ralrilin.elrarex.featureflags.provider.ManagedAppConfig
import com.ralrilin.elrarex.featureflags.provider.NotificationManagement
import com.ralrilin.elrarex.featureflags.provider.Reboot
import com.ralrilin.elrarex.featureflags.provider.RemoteControl
import com.ralrilin.elrarex.featureflags.provider.RemoteControlGestureEvent
import com.ralrilin.elrarex.featureflags.provider.RemoteControlKeyEvents
import com.ralrilin.elrarex.featureflags.provider.RemoteControlTouchEvent
import com.ralrilin.elrarex.featureflags.provider.RemoteViewer
import com.ralrilin.elrarex.featureflags.provider.TimeZone
import com.ralrilin.elrarex.featureflags.provider.WiFi
import com.ralrilin.elrarex.featureflags.provider.WiFiApManagement
import com.ralrilin.elrarex.featureflags.provider.WiFiEAP
import com.ralrilin.elrarex.featureflags.provider.WiFiStateManagement
import com.ralrilin.elrarex.featureflags.provider.WifiTethering

/**
 * Maps feature ids to the class names of their feature implementations.
 */
class FeatureRegistry {
    /**
     * Root ids are the top-level features reported on every collect. Sub ids resolve only when
     * some feature lists them in its childIds.
     */
    companion object Lookup {
        /**
         * Both maps are filled once in init and only read afterwards.
         */
        private val rootFeaturesMap = HashMap<String, String>()
        private val subFeaturesMap = HashMap<String, String>()

        init {
            rootFeaturesMap["RemoteViewer"] = RemoteViewer::class.java.name
            rootFeaturesMap["RemoteControl"] = RemoteControl::class.java.name
            rootFeaturesMap["BugReport"] = BugReport::class.java.name
            rootFeaturesMap["AppManagement.Disable"] = AppManagementDisable::class.java.name
            rootFeaturesMap["AppManagement.Permissions"] = AppManagementPermissions::class.java.name
            rootFeaturesMap["Reboot"] = Reboot::class.java.name
            rootFeaturesMap["LockDown"] = LockDown::class.java.name
            rootFeaturesMap["Wifi"] = WiFi::class.java.name
            rootFeaturesMap["LocationGps"] = LocationGps::class.java.name
            rootFeaturesMap["Bluetooth"] = Bluetooth::class.java.name
            rootFeaturesMap["Adb"] = Adb::class.java.name
            rootFeaturesMap["TimeZone"] = TimeZone::class.java.name
            rootFeaturesMap["Display.Orientation"] = DisplayOrientation::class.java.name
            rootFeaturesMap["EnableMobileData"] = EnableDisableMobileData::class.java.name
            rootFeaturesMap["ManagedAppConfig"] = ManagedAppConfig::class.java.name
            rootFeaturesMap["NotificationManagement"] =
                NotificationManagement::class.java.name

            subFeaturesMap["RemoteControl.Touch"] =
                RemoteControlTouchEvent::class.java.name
            subFeaturesMap["RemoteControl.KeyEvents"] =
                RemoteControlKeyEvents::class.java.name
            subFeaturesMap["RemoteControl.Gesture"] =
                RemoteControlGestureEvent::class.java.name

            subFeaturesMap["Wifi.ApManagement"] =
                WiFiApManagement::class.java.name
            subFeaturesMap["Wifi.StateManagement"] =
                WiFiStateManagement::class.java.name
            subFeaturesMap["WifiTethering"] =
                WifiTethering::class.java.name
            subFeaturesMap["Wifi.EAP"] =
                WiFiEAP::class.java.name
        }

        /**
         * The root map is checked before the sub map, so an id present in both resolves to the
         * root class. Empty or unknown ids give null.
         */
        fun getFeatureClassName(featureId: String): String? {
            var className: String? = null
            if (!TextUtils.isEmpty(featureId)) {
                if (rootFeaturesMap.containsKey(featureId)) {
                    className = rootFeaturesMap[featureId]
                }
                if (className == null && subFeaturesMap.containsKey(featureId)) {
                    className = subFeaturesMap[featureId]
                }
            }
            return className
        }

        /**
         * HashMap keys have no defined order, and the collected feature list and its JSON follow
         * this order.
         */
        val rootFeatureIds: Collection<String>
            get() = rootFeaturesMap.keys
    }
}
