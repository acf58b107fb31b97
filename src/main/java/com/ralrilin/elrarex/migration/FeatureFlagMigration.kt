/*
 * Copies the REMOTE_CONTROL_SUPPORTED DPC parameter into the featureFlagPrefs store as the
 * accessibility remote control feature flag. migrate is the entry point, and the Migration base
 * runs the copy only while the completion flag in the same store is false.
 */
package com.ralrilin.elrarex.migration

import android.content.Context

import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams

import io.selvarex.commons.PrefsHelper

import app.logging2.Logger

object FeatureFlagMigration {
    private val migration = object : Migration() {
        override fun isMigrationDone(context: Context): Boolean {
            val prefs = PrefsHelper.getPreferences(
                context,
                "featureFlagPrefs",
                Context.MODE_PRIVATE
            )
            return prefs.getBooleanOrDefault(
                "IsFeatureFlagRcAccessibilityMigrationComplete",
                false
            )
        }

        override fun migrate(context: Context) {
            val prefs = PrefsHelper.getPreferences(
                context,
                "featureFlagPrefs",
                Context.MODE_PRIVATE
            )
            // An unset parameter reads as false, so the feature flag is then stored as false.
            val isRemoteControlSupported = DpcParams.getBooleanParam(
                context,
                DpcParam.REMOTE_CONTROL_SUPPORTED,
                false
            )
            prefs.edit().putBoolean(
                "isAccessibilityRemoteControlSupportedFeatureFlag",
                isRemoteControlSupported
            )
            // Set after the flag value, so later calls skip the copy and keep the stored value.
            prefs.edit().putBoolean("IsFeatureFlagRcAccessibilityMigrationComplete", true)
            Logger.debug(
                "FeatureFlagMigration",
                "remoteControlAccessibilityFeatureFlagMigration: migrate: Migration Complete, isRemoteControlSupported: $isRemoteControlSupported"
            )
        }
    }

    fun migrate(context: Context) {
        migration.migrateIfNeeded(context)
    }
}
