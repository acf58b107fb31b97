/*
 * Asks a separate supervisor service to add a package to the power-save whitelist, which exempts
 * it from battery optimizations. exemptPackage is the entry point: it checks supervisor
 * permissions and the API level, then the whitelist routine checks the current exemption and
 * supervisor support and queues a callback on SupervisorManager. The addition itself happens
 * inside that callback once it receives an event injector, not during the exemptPackage call.
 */
package com.ralrilin.elrarex.manager

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.RemoteException
import app.logging2.Logger
import com.ralrilin.eventinjector.EventInjector

class BatteryRestrictionsManager(private val context: Context) {

    private val TAG = "BatteryRestrictionsManager"

    @TargetApi(Build.VERSION_CODES.M)
    private fun addPackageToPowerSavingWhitelist(packageName: String) {
        val powerService = context.getSystemService(Context.POWER_SERVICE)
        // A missing service and a service that is not a PowerManager both become null here, which
        // ends the attempt with an error log.
        val powerManager = if (powerService is PowerManager) powerService else null
        if(powerManager == null){
            Logger.error(TAG,"addPackageToPowerSavingWhitelist: PowerManager is null, skipping..")
        } else if (!powerManager.isIgnoringBatteryOptimizations(packageName)
            && SupervisorManager.isPowerSavingExemptionSupported(context)) {
            // Reached only when the package is not yet exempt and the supervisor supports the
            // exemption. The first test short-circuits, so an already exempt package never queries
            // support.
            SupervisorManager.getInstance(context)
                .enqueueOnRemoteService(object : SupervisorManager.SupervisorCallback {
                    override fun onSupervisorBound(eventInjector: EventInjector?) {
                        if (eventInjector != null) {
                            executeAdditionToPermanentPowerSavingListUsingSupervisor(packageName, eventInjector)
                        } else {
                            Logger.debug(TAG, "addPackageToPowerSavingWhitelist: eventInjector is null")
                        }
                    }
                }, true)
        } else {
            Logger.debug(TAG,
                "addPackageToPowerSavingWhitelist: is already added to whitelist or the installed version of supervisor is not compatible"
            )
        }
    }

    /**
     * TargetApi only silences lint; the SDK_INT check in exemptFromRestrictionUsingSupervisor is
     * what keeps this and the whitelist routine off devices older than M.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun executeAdditionToPermanentPowerSavingListUsingSupervisor(packageName: String, eventInjector: EventInjector) {
        // The supervisor step is this single addPowerSaveWhitelist call. Its result is only logged, and a
        // RemoteException is logged rather than rethrown.
        try {
            val result = eventInjector.addPowerSaveWhitelist(packageName)
            Logger.debug(
                TAG,
                "executeAdditionToPermanentPowerSavingListUsingSupervisor: result: $result"
            )
        } catch (remoteException: RemoteException) {
            Logger.errorWithThrowable(
                TAG,
                "executeAdditionToPermanentPowerSavingListUsingSupervisor: remoteException: ",
                remoteException
            )
        }
    }

    private fun exemptFromRestrictionUsingSupervisor(packageName: String) {
        // When the supervisor lacks its required permissions, the package is left unexempted and
        // only a debug line is logged.
        if (SupervisorManager.lacksRequiredPermissions(context)) {
            Logger.debug(TAG, "exemptFromRestrictionUsingSupervisor: supervisor not available, skipping..")
        } else {
            Logger.debug(TAG, "exemptFromRestrictionUsingSupervisor: supervisor available")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                addPackageToPowerSavingWhitelist(packageName)
            }
        }
    }

    fun exemptPackage(packageName: String) {
        exemptFromRestrictionUsingSupervisor(packageName)
    }

}
