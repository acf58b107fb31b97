/*
 * Holds two one-time data migrations and runs them in order through migrateAll. Each checks its
 * own completion flag in a private preference store and, through the Migration base, runs only
 * while that flag is unset. Each sets the flag at the end of migrate whether or not it changed
 * anything. The phone migration clears the stored phone policy and lifts the outgoing-call
 * restriction when both tagged number lists are empty. The kiosk migration makes the configured
 * kiosk app visible if it is hidden.
 */
package com.ralrilin.elrarex.migration

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.UserManager

import com.ralrilin.devicesettings.BlueprintRepository
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.PolicyUtils

import io.selvarex.commons.PrefsHelper

import app.logging2.Logger

object DatabaseMigrations {

    private val phonePolicyMigration = object : Migration() {

        override fun migrate(context: Context) {
            val prefs = PrefsHelper.getPreferences(
                context,
                "localPolicyPrefs",
                Context.MODE_PRIVATE
            )
            val incomingNumbers = BlueprintRepository.getInstance(context).getListByName<Any>("incoming_numbers_with_tags")
            val outgoingNumbers = BlueprintRepository.getInstance(context).getListByName<Any>("outgoing_numbers_with_tags")

            // If both incoming and outgoing whitelist is empty, clear policy phone prefs
            if (incomingNumbers?.isEmpty() ?: false && outgoingNumbers?.isEmpty() ?: false) {
                Logger.debug("InternalDatabaseMigrations", "migrate: clearing phone policy shared prefs")
                prefs.edit().putString("policyPhonePrefs", "")
                clearOutgoingCallRestriction(context)
            }
            // Written even when nothing was cleared, so the check does not repeat.
            prefs.edit().putBoolean("isPhonePolicySharedPrefsMigrationDone", true)
            Logger.debug("InternalDatabaseMigrations", "phonePolicyMigration: migrate: Migration Complete")
        }

        private fun clearOutgoingCallRestriction(context: Context) {
            val devicePolicyManager: DevicePolicyManager? = DpcUtils.getDevicePolicyManager(context)
            // Skipped when no DevicePolicyManager is returned; otherwise the restriction is
            // cleared for the admin component.
            devicePolicyManager?.clearUserRestriction(
                DpcUtils.getAdminComponent(context),
                UserManager.DISALLOW_OUTGOING_CALLS
            )
        }

        override fun isMigrationDone(context: Context): Boolean {
            val prefs = PrefsHelper.getPreferences(
                context,
                "localPolicyPrefs",
                Context.MODE_PRIVATE
            )
            // The default of false makes a fresh install run the migration once.
            return prefs.getBooleanOrDefault(
                "isPhonePolicySharedPrefsMigrationDone",
                false
            )
        }
    }

    private val kioskAppStateMigration = object : Migration() {
        override fun migrate(context: Context) {
            val prefs = PrefsHelper.getPreferences(
                context,
                "isKioskAppIsUpdatingPref",
                Context.MODE_PRIVATE
            )
            val kioskPackageName = PolicyUtils.getKioskAppPackageName(context)
            // A null or empty kiosk package name means there is nothing to show, and only the
            // completion flag is written.
            if (!kioskPackageName.isNullOrEmpty()) {
                if (!ApplicationInfoDaoWrapper.getInstance(context).isVisible(kioskPackageName)) {
                    ApplicationInfoDaoWrapper.getInstance(context).showApp(kioskPackageName)
                }
            }
            prefs.edit()
                .putBoolean("isKioskAppStateSharedPrefsMigrationDone", true)
            Logger.debug(
                "InternalDatabaseMigrations",
                "kioskAppStateMigration: migrate: Migration Complete"
            )
        }

        override fun isMigrationDone(context: Context): Boolean {
            val prefs = PrefsHelper.getPreferences(
                context,
                "isKioskAppIsUpdatingPref",
                Context.MODE_PRIVATE
            )
            return prefs.getBooleanOrDefault(
                "isKioskAppStateSharedPrefsMigrationDone",
                false
            )
        }
    }

    @JvmStatic
    fun migrateAll(context: Context) {
        // The phone migration runs before the kiosk migration, and each is skipped on its own once
        // done.
        phonePolicyMigration.migrateIfNeeded(context)
        kioskAppStateMigration.migrateIfNeeded(context)
    }
}
