/*
 * Applies a blueprint described by command parameters, either directly or by starting
 * provisioning. executeImpl needs a callback and a non-empty parameter map, then hands off to
 * provisionBlueprint, which asks the DPC interface whether the device is already provisioned. On a
 * provisioned device, Gson parses the "settings" JSON into Settings, which is wrapped with name,
 * blueprint_id, version_id and version_number into a BlueprintV2, converted, and passed with the
 * callback to applyBlueprint. An unprovisioned device instead subscribes to the ACTIVE and FAILED
 * provisioning states on the EventBus and publishes StartProvisioning with the command, so the
 * outcome arrives later through those subscribers.
 */
package com.ralrilin.command.executor

import app.logging2.Logger

import android.content.Context
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.observer.EventBus
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.blueprint_v2.Settings
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.asStateEvent
import io.reactivex.rxjava3.functions.Consumer
import app.analytics.core.commandFailure
import app.sync.logFailure
class Converge(context: Context) : AbstractExecuter(context) {
    override fun executeImpl(command: Command?, callback: Callback?) {
        // Without a callback nothing can be reported, so the command is dropped after an error
        // log.
        if (callback == null) {
            Logger.error("Converge", "executeImpl: callback null")
            return
        }
        if (command?.params == null) {
            Logger.error("Converge", "executeImpl: command params null")
            callback.onFailure("Invalid command")
            return
        }
        val commandParams = command.params
        // params is non-null here, so this branch only catches an empty map, which is logged and
        // reported as having no parameters.
        if (commandParams?.isNullOrEmpty() != false) {
            val errorMessage = formatMessage("executeImpl: No parameters are provided", command)
            logFailure(errorMessage,
                commandFailure("Converge", "COMMAND", "Converge")
            )
            callback.onFailure("No parameters are provided")
            return
        } else {

            Logger.debug("Converge", "executeImpl: update group = ${commandParams.get("version_number")}")

            provisionBlueprint(command, callback)

        }
    }

    private fun provisionBlueprint(command: Command, callback: Callback) {
        val dpcInterface = CommandUtils.getDpcInterface()
        // Provisioned devices get the blueprint applied directly; otherwise the provisioning flow is started.
        if (dpcInterface.isDeviceProvisioned(context)) {
            val commandParams = command.params
            val serializedBlueprintV2Setting = commandParams.get("settings")
            // Only an absent settings key fails here. An empty string passes on to JSON parsing.
            if (null == serializedBlueprintV2Setting) {
                val errorMessage = "Settings are invalid or not present to proceed with Provisioning.."
                callback.onFailure(errorMessage)
                return
            }

            // Only exceptions of type JsonSyntaxException become a failure result. Any other exception escapes to
            // the caller, and no callback is invoked.
            try {
                val versionNumber = commandParams.get("version_number")
                Logger.debug("Converge", "onCreate: START_PROVISIONING Received BlueprintV2_Setting_String - $serializedBlueprintV2Setting")
                // Only settings is parsed. The other four values are passed as raw strings and may
                // be null if their keys are missing.
                val blueprintV2 = BlueprintV2(
                        commandParams.get("name"),
                        commandParams.get("blueprint_id"),
                        commandParams.get("version_id"),
                        versionNumber,
                        Gson().fromJson(serializedBlueprintV2Setting, Settings::class.java)
                )

                Logger.debug("Converge", "applyBlueprint: Received BlueprintV2 - $blueprintV2")
                // Parsing can leave settings null without throwing. That case is reported here,
                // and the callback is then never handed to applyBlueprint.
                if (null == blueprintV2.settings) {
                    val receivedBlueprintV2Null = "Received BlueprintV2 is null"
                    Logger.error("Converge", "applyBlueprint: $receivedBlueprintV2Null")
                    callback.onFailure(receivedBlueprintV2Null)
                } else {
                    val blueprint = BlueprintV2.getBlueprintObjectFromBlueprintV2(blueprintV2)
                    Logger.debug("Converge", "applyBlueprint: Blueprint object created - $blueprint")
                    // From here the callback is passed to applyBlueprint, and this method reports
                    // nothing further itself.
                    dpcInterface.applyBlueprint(context, command.commandId, versionNumber, blueprint, callback)
                }
            } catch (ex: JsonSyntaxException) {

                Logger.error("Converge", "Invalid Blueprint received.")

                callback.onFailure("Invalid Blueprint Received. Cannot proceed with provisioning.")
            }
        } else {
            val params = command.params
            val settings = params.get("settings")
            // Unlike the provisioned branch, this branch also rejects an empty settings string.
            if (settings != null && settings.isNotEmpty()) {
                // Report the provisioning outcome once, then stop listening.
                EventBus.subscribe(
                        ProvisioningState.ACTIVE.name, this, Consumer<Any> { callback.onSuccess()
                    EventBus.unsubscribe(this)
                }, false)
                // The failure message comes from the event's failure details, and it is null when
                // asStateEvent or its details yield null.
                EventBus.subscribe(
                        ProvisioningState.FAILED.name, this, Consumer<Any> { event ->
                    val stateEvent = event.asStateEvent()
                    callback.onFailure(stateEvent?.failureDetails?.msg)
                    EventBus.unsubscribe(this)
                }, false)
                // Both listeners are registered before publishing, so a state change that follows
                // the publish already finds them in place.
                EventBus.publish("StartProvisioning", command)
            } else {
                val errorMessage = "Settings are invalid or not present to proceed with Provisioning."
                callback.onFailure(errorMessage)
            }
        }
    }

    override fun getTag(): String {
        return "Converge"
    }
}
