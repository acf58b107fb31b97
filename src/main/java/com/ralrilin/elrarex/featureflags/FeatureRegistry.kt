/*
 * Holds a fixed table from feature ids to the fully qualified names of their implementation
 * classes, split into root features and sub-features. The manager walks rootFeatureIds to start
 * building its model and calls getFeatureClassName for every id, root or child, then instantiates
 * the returned class reflectively. Both maps are filled once in the companion's init block, and
 * nothing in the class changes them afterwards.
 */
package com.ralrilin.elrarex.featureflags

import android.text.TextUtils
import com.ralrilin.elrarex.feature.provider.AdbFeature
import com.ralrilin.elrarex.feature.provider.AppDisableFeature
import com.ralrilin.elrarex.feature.provider.AppPermissionsFeature
import com.ralrilin.elrarex.feature.provider.BluetoothFeature
import com.ralrilin.elrarex.feature.provider.BugReportFeature
import com.ralrilin.elrarex.feature.provider.OrientationFeature
import com.ralrilin.elrarex.feature.provider.MobileDataFeature
import com.ralrilin.elrarex.feature.provider.LocationGpsFeature
import com.ralrilin.elrarex.feature.provider.LockDownFeature
import com.ralrilin.elrarex.feature.provider.ManagedAppConfigFeature
import com.ralrilin.elrarex.feature.provider.NotificationFeature
import com.ralrilin.elrarex.feature.provider.RebootFeature
import com.ralrilin.elrarex.feature.provider.RemoteControlFeature
import com.ralrilin.elrarex.feature.provider.RemoteGestureFeature
import com.ralrilin.elrarex.feature.provider.RemoteKeyEventsFeature
import com.ralrilin.elrarex.feature.provider.TouchFeature
import com.ralrilin.elrarex.feature.provider.RemoteViewerFeature
import com.ralrilin.elrarex.feature.provider.TimeZoneFeature
import com.ralrilin.elrarex.feature.provider.WifiFeature
import com.ralrilin.elrarex.feature.provider.WifiApManagementFeature
import com.ralrilin.elrarex.feature.provider.WifiEapFeature
import com.ralrilin.elrarex.feature.provider.WifiStateManagementFeature
import com.ralrilin.elrarex.feature.provider.WifiTetheringFeature

/**
 * Maps feature ids to the class names of their feature implementations.
 */
class FeatureRegistry {
    companion object Lookup {
        /**
         * Each id here is a starting point for every collection run.
         */
        private val rootFeaturesMap = HashMap<String, String>()
        /**
         * Sub-feature ids are never enumerated; they are reached only when a definition names them
         * as children.
         */
        private val subFeaturesMap = HashMap<String, String>()

        init {
            // Values come from class references, so each name matches a class on the compile
            // classpath.
            rootFeaturesMap["RemoteViewer"] = RemoteViewerFeature::class.java.name
            rootFeaturesMap["RemoteControl"] = RemoteControlFeature::class.java.name
            rootFeaturesMap["BugReport"] = BugReportFeature::class.java.name
            rootFeaturesMap["AppManagement.Disable"] = AppDisableFeature::class.java.name
            rootFeaturesMap["AppManagement.Permissions"] = AppPermissionsFeature::class.java.name
            rootFeaturesMap["Reboot"] = RebootFeature::class.java.name
            rootFeaturesMap["LockDown"] = LockDownFeature::class.java.name
            rootFeaturesMap["Wifi"] = WifiFeature::class.java.name
            rootFeaturesMap["LocationGps"] = LocationGpsFeature::class.java.name
            rootFeaturesMap["Bluetooth"] = BluetoothFeature::class.java.name
            rootFeaturesMap["Adb"] = AdbFeature::class.java.name
            rootFeaturesMap["TimeZone"] = TimeZoneFeature::class.java.name
            rootFeaturesMap["Display.Orientation"] = OrientationFeature::class.java.name
            rootFeaturesMap["EnableMobileData"] = MobileDataFeature::class.java.name
            rootFeaturesMap["ManagedAppConfig"] = ManagedAppConfigFeature::class.java.name
            rootFeaturesMap["NotificationManagement"] =
                NotificationFeature::class.java.name

            subFeaturesMap["RemoteControl.Touch"] =
                TouchFeature::class.java.name
            subFeaturesMap["RemoteControl.KeyEvents"] =
                RemoteKeyEventsFeature::class.java.name
            subFeaturesMap["RemoteControl.Gesture"] =
                RemoteGestureFeature::class.java.name

            subFeaturesMap["Wifi.ApManagement"] =
                WifiApManagementFeature::class.java.name
            subFeaturesMap["Wifi.StateManagement"] =
                WifiStateManagementFeature::class.java.name
            subFeaturesMap["WifiTethering"] =
                WifiTetheringFeature::class.java.name
            subFeaturesMap["Wifi.EAP"] =
                WifiEapFeature::class.java.name
        }

        fun getFeatureClassName(featureId: String): String? {
            var className: String? = null
            if (!TextUtils.isEmpty(featureId)) {
                // Root entries are checked first, so an id present in both maps resolves to the
                // root class; empty or unknown ids give null.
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
         * This is the key set of a HashMap, so its iteration order is not the insertion order
         * above, and callers should not rely on it.
         */
        val rootFeatureIds: Collection<String>
            get() = rootFeaturesMap.keys
    }
}
