/*
 * Handles blueprint update commands in one of two ways, chosen by the DPC's canApplyBlueprint.
 * When a blueprint can be applied, a changed group URL is stored, a revision ID is required, and
 * the DPC's updateBlueprint receives whether the URL changed, the applyAll flag and the callback.
 * Otherwise the command starts provisioning: listeners for the ACTIVE and FAILED provisioning
 * states complete the callback, then the command is published on "StartProvisioning".
 */
package com.ralrilin.command.executor

import android.content.Context
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.observer.EventBus
import com.ralrilin.elrarex.utils.DpcBaseUtils
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.asStateEvent
import io.reactivex.rxjava3.functions.Consumer

class UpdateBlueprint(context: Context): AbstractExecuter(context) {

    private val tagName = "UpdateBlueprint"
    /**
     * Parameter keys read from command.params.
     */
    private val groupUrlKey = "groupUrl"
    private val revisionIdKey = "blueprintRevisionId"
    private val applyAllKey = "applyAll"

    private fun applyBlueprint(command: Command, callback: Callback) {
        val canApplyBlueprint = CommandUtils.getDpcInterface().canApplyBlueprint(context)
        // Set only when a non-empty URL differs from the stored one, telling the DPC the group
        // changed.
        var groupUrlUpdated = false
        if (canApplyBlueprint) {
            // takeIf treats an empty value like a missing one, so it never overwrites the stored
            // URL.
            val groupUrl = command.params?.get(groupUrlKey).takeIf { !it.isNullOrEmpty() }
            if (groupUrl != null) {
                if (groupUrl != DpcBaseUtils.getGroupUrl(context)) {
                    Logger.debug(tagName, "Group url changed: $groupUrl")
                    DpcBaseUtils.setGroupUrl(context, groupUrl)
                    groupUrlUpdated = true
                }
            }
            // This check comes after the URL is saved, so a command missing its revision ID still
            // leaves a new group URL stored.
            val revisionId = command.params?.get(revisionIdKey)
            if (revisionId == null) {
                callback.onFailure("Revision ID of blueprint is not present.")
                return
            }
            CommandUtils.getDpcInterface().updateBlueprint(
                context
                , command.commandId
                , groupUrlUpdated
                , revisionId
                , command.params?.get(applyAllKey).toBoolean()
                , callback)
            return
        } else {
            val groupUrl = command.params?.get(groupUrlKey)
            if (groupUrl.isNullOrEmpty()) {
                callback.onFailure("Group Url is invalid or not present to proceed with Provisioning.")
                return
            } else {
                // Both listeners are registered before the publish, so a state event raised while
                // provisioning starts already has a receiver.
                EventBus.subscribe(ProvisioningState.ACTIVE.name, this, Consumer<Any> {
                    callback.onSuccess()
                    EventBus.unsubscribe(this)
                }, false)
                EventBus.subscribe(ProvisioningState.FAILED.name, this, Consumer<Any> {
                    // The message is null when the event carries no state failure details.
                    callback.onFailure(it.asStateEvent()?.failureDetails?.msg)
                    EventBus.unsubscribe(this)
                }, false)
                EventBus.publish("StartProvisioning", command)
                return
            }
        }
    }

    override fun executeImpl(command: Command?, executerCallback: Callback?) {
        val callback = executerCallback ?: run {
            Logger.error(tagName, "executeImpl: callback null")
            return
        }
        // Covers both a null command and a command whose params are null.
        if (command?.params == null) {
            Logger.error(tagName, "executeImpl: callback null")
            callback.onFailure("Invalid command")
            return
        }

        Logger.debug(tagName, "executeImpl: update group = ${command.params?.get(groupUrlKey)}")
        applyBlueprint(command, callback)
    }

    override fun getTag(): String {
        return tagName
    }
}
