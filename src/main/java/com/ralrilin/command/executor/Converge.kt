package com.ralrilin.command.executor

import android.content.Context
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.observer.EventBus
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.blueprint_v2.Settings
import h.a.d.f_2
import h.a.d.t
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.asStateEvent
import j.b.b.d.c
import app.analytics.core.FailureEvents
import lib.app.analytics.sync.logFailure
import lib.app.logging.output.d
import lib.app.logging.output.e

/**
 * Applies a blueprint from the command params. A provisioned device gets it applied directly;
 * otherwise provisioning is started with the command.
 */
class Converge(context: Context) : AbstractExecuter(context) {
    override fun executeImpl(command: Command?, callback: Callback?) {
        // Without a callback no result can be reported, so nothing is attempted.
        if (callback == null) {
            "Converge".e("executeImpl: callback null")
            return
        }
        if (command?.params == null) {
            "Converge".e("executeImpl: command params null")
            callback.onFailure("Invalid command")
            return
        }
        val commandParams = command.params
        // This test rejects both a null map and an empty one. After the check above, only an empty
        // map can fail here.
        if (commandParams?.isNullOrEmpty() != false) {
            val errorMessage = appendCommandDetails("executeImpl: No parameters are provided", command)
            logFailure(errorMessage,
                FailureEvents.commandFailure("Converge", "COMMAND", "Converge")
            )
            callback.onFailure("No parameters are provided")
            return
        } else {

            "Converge".d("executeImpl: update group = ${commandParams.get("version_number")}")

            provisionBlueprint(command, callback)

        }
    }

    private fun provisionBlueprint(command: Command, b: Callback) {
        val dpcInterface = CommandUtils.getDpcInterface()
        // Provisioned devices get the blueprint applied directly; otherwise the provisioning flow is started.
        if (dpcInterface.isDeviceProvisioned(context)) {
            val commandParams = command.params
            // Only a missing value is rejected here. An empty settings string goes on to parsing,
            // unlike in the unprovisioned branch.
            val serializedBlueprintV2Setting = commandParams.get("settings")
            if (null == serializedBlueprintV2Setting) {
                val errorMessage = "Settings are invalid or not present to proceed with Provisioning.."
                b.onFailure(errorMessage)
                return
            }

            // Only exceptions of type t become a failure result. Any other exception escapes to
            // the caller, and no callback is invoked.
            try {
                val versionNumber = commandParams.get("version_number")
                "Converge".d("onCreate: START_PROVISIONING Received BlueprintV2_Setting_String - $serializedBlueprintV2Setting")
                val blueprintV2 = BlueprintV2(
                        commandParams.get("name"),
                        commandParams.get("blueprint_id"),
                        commandParams.get("version_id"),
                        versionNumber,
                        f_2().i(serializedBlueprintV2Setting, Settings::class.java)
                )

                "Converge".d("applyBlueprint: Received BlueprintV2 - $blueprintV2")
                // A parsed blueprint without settings is rejected before it is converted and
                // applied.
                if (null == blueprintV2.settings) {
                    val receivedBlueprintV2Null = "Received BlueprintV2 is null"
                    "Converge".e("applyBlueprint: $receivedBlueprintV2Null")
                    b.onFailure(receivedBlueprintV2Null)
                } else {
                    val blueprint = BlueprintV2.getBlueprintObjectFromBlueprintV2(blueprintV2)
                    "Converge".d("applyBlueprint: Blueprint object created - $blueprint")
                    // The callback is handed on, so the result is reported by applyBlueprint
                    // rather than by this method.
                    dpcInterface.applyBlueprint(context, command.commandId, versionNumber, blueprint, b)
                }
            } catch (ex: t) {

                "Converge".e("Invalid Blueprint received.")

                b.onFailure("Invalid Blueprint Received. Cannot proceed with provisioning.")
            }
        } else {
            val params = command.params
            val BP = params.get("settings")
            // In this branch both a missing and an empty settings string are rejected.
            if (BP != null && BP.isNotEmpty()) {
                // Report the provisioning outcome once, then stop listening.
                EventBus.subscribe(
                        ProvisioningState.ACTIVE.name, this, c<Any?> { b.onSuccess()
                    EventBus.unsubscribe(this)
                }, false)
                EventBus.subscribe(
                        ProvisioningState.FAILED.name, this, c<Any?> { o ->
                    val stateEvent = o.asStateEvent
                    // A FAILED event without failure details passes null to onFailure.
                    b.onFailure(stateEvent?.FailureDetails?.msg)
                    EventBus.unsubscribe(this)
                }, false)
                // Both listeners are registered before publishing. This way an ACTIVE or FAILED
                // event raised while StartProvisioning is handled still reaches the callback.
                EventBus.publish("StartProvisioning", command)
            } else {
                val errorMessage = "Settings are invalid or not present to proceed with Provisioning."
                b.onFailure(errorMessage)
            }
        }
    }

    override fun getTag(): String {
        return "Converge"
    }
}
