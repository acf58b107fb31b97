/*
 * Runs enterprise account enrollment as a chain of event-driven steps. It first asks the DPC
 * interface to upgrade Play services, then to generate an auth token, then either clears existing
 * AFW accounts or adds the account directly. Before triggering each step it subscribes on the
 * EventBus to that step's completion event. Each handler unsubscribes itself and arms the next
 * stage, so the stages listen one after another. A command id kept in preferences under a
 * class-wide lock stops a command with a different id from starting while one is in flight. That
 * id is cleared whenever the chain ends.
 */
package com.ralrilin.command.executor

import android.content.Context
import android.os.Build
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.observer.EventBus
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.StateEvent
import io.reactivex.rxjava3.functions.Consumer

class AddEmmAccount(context: Context) : AbstractExecuter(context) {
    companion object {
        /**
         * Shared by every instance, so reading and writing emmCommandId happen atomically across
         * concurrent executors.
         */
        private val mLock = Any()
    }

    private val prefs: SharedDataWrapper = PrefsHelper.getPreferences(context, "googleEMMPrefs", Context.MODE_PRIVATE)

    private fun clearCommandIdFromPrefs() {
        // The stored id is read only for the log line.
        val emmCommandId = prefs.getStringOrDefault("emmCommandId", "")
        Logger.debug(getTag(), "clearCommandIdFromPrefs: Clearing command id [$emmCommandId] from prefs")
        prefs.edit().putString("emmCommandId", "")
    }

    private fun startEnrollment(executerCallback: Callback) {
        // Subscribing first puts the listener in place before the upgrade can report back.
        subscribeToPlayServicesUpgraded(executerCallback)
        CommandUtils.getDpcInterface().upgradePlayServices(context)
    }

    private fun subscribeToPlayServicesUpgraded(executerCallback: Callback) {
        Logger.debug(getTag(), "subscribeToTokenGeneratedEvent: Subscribing to PLAY_SERVICES_UPGRADED event...")

        EventBus.subscribe(ProvisioningState.GOOGLE_PLAY_CONFIGURATION.name, this, Consumer<Any> { o ->
            unsubscribeEvent(ProvisioningState.GOOGLE_PLAY_CONFIGURATION.name, this)
            if (o is StateEvent) {
                Logger.debug(getTag(), "subscribeToPlayServicesUpgradedEvent: data = $o")
                if (!o.success) {
                    executerCallback.onFailure("Play services upgrade failed ")
                    clearCommandIdFromPrefs()
                    return@Consumer
                }
            }

            // Same ordering as above: arm the token listener, then trigger token generation.
            subscribeToTokenGenerated(executerCallback)
            CommandUtils.getDpcInterface().generateAuthToken(context)
        }, false)
    }

    private fun subscribeToTokenGenerated(executorCallback: Callback) {
        Logger.debug(getTag(), "subscribeToTokenGeneratedEvent: Subscribing to ${ProvisioningState.TOKEN_GENERATED.name} event...")

        EventBus.subscribe(ProvisioningState.TOKEN_GENERATED.name, this, Consumer<Any> { o ->
            unsubscribeEvent(ProvisioningState.TOKEN_GENERATED.name, this)
            if (o is StateEvent) {
                Logger.debug(getTag(), "subscribeToTokenGeneratedEvent: data = $o")
                if (!o.success) {
                    executorCallback.onFailure("Auth token generation failed")
                    clearCommandIdFromPrefs()
                    return@Consumer
                }
            }

            subscribeToAfwAccountAdded(executorCallback)
            // Unless the DPC interface says to skip, this publishes ClearAFWAccount instead of
            // calling addAfwAccount itself. The AFW_ACCOUNT_ADDED listener armed on the previous
            // line waits in either case.
            if (!CommandUtils.getDpcInterface().shouldSkipClearingAccounts(context)) {
                Logger.debug(getTag(), "subscribeToTokenGeneratedEvent: Publishing CLEAR_EXISTING_AFW_ACCOUNTS event...")
                EventBus.publish("ClearAFWAccount")
            } else {
                Logger.debug(getTag(), "subscribeToTokenGeneratedEvent: Skipping clearing of existing accounts and directly initiating adding AFW account...")
                CommandUtils.getDpcInterface().addAfwAccount(context)
            }
        }, false)
    }

    private fun subscribeToAfwAccountAdded(executorCallback: Callback) {
        Logger.debug(getTag(), "subscribeToAFWAccountAddedEvent: Subscribing to AFW_ACCOUNT_ADD_SUCCESS event...")
        // Final stage. Unlike the earlier stages, a payload that is not a StateEvent counts as
        // failure. Unsubscribing and clearing the stored id happen after the callback in every
        // branch.
        EventBus.subscribe(ProvisioningState.AFW_ACCOUNT_ADDED.name, this, Consumer<Any> { o ->
            if (o is StateEvent) {
                Logger.debug(getTag(), "subscribeToAFWAccountAddedEvent: data = $o")
                if (o.success) {
                    executorCallback.onSuccess()
                } else {
                    var errorMsg: String = "AFW account addition failed"
                    // When the StatusCodeError extra is present, it replaces the default message.
                    // An exception while reading it is logged and the default message is kept.
                    try {
                        // If the extra is absent, the default message is kept.
                        errorMsg = o.extras?.get("StatusCodeError")?.toString() ?: errorMsg
                    } catch (e: Exception) {
                        Logger.errorWithThrowable(getTag(), "subscribeToAFWAccountAddedEvent: Exception", e)
                    }
                    executorCallback.onFailure(errorMsg)
                }
            } else {
                executorCallback.onFailure("Something went wrong.")
            }
            unsubscribeEvent(ProvisioningState.AFW_ACCOUNT_ADDED.name, this)
            clearCommandIdFromPrefs()
        }, false)

    }

    private fun unsubscribeEvent(eventName: String, eventListener: Any) {
        Logger.debug(getTag(), "unsubscribeAFWAccountAddedEvent: Unsubscribing $eventName event...")
        EventBus.unsubscribeSubject(eventName, eventListener)
    }

    protected override fun getTag() : String {
        return "AddEmmAccount"
    }

    protected override fun executeImpl(command: Command?, executerCallback: Callback?) {
        // Without a callback there is nothing to report to, so the command is dropped after
        // logging.
        if (executerCallback == null ) {
            Logger.debug(getTag(), "executeImpl: Callback Object is Null")
            return
        }
        if (command == null ) {
            Logger.debug(getTag(), "executeImpl: Command Object is Null")
            executerCallback.onFailure("Command Object is Null")
            return
        }
        // Below API level 23 the command fails immediately, before any preference is touched.
        if (CommonsUtils.getSdkVersion() < Build.VERSION_CODES.M) {
            Logger.debug(getTag(), "executeImpl: Command not supported below Android M")
            executerCallback.onFailure("Command not supported below Android M")
            return
        }
        var previousId: String
        // For example, if the stored id is empty or equals the command's id, the id is written and
        // enrollment starts, so a retry of the same command proceeds. If "abc" is stored and the
        // command id is "xyz", the command fails as already in progress. The check and the write
        // share mLock, so two commands cannot both see an empty slot.
        synchronized(mLock) {
            previousId = prefs.getStringOrDefault("emmCommandId", "") ?: ""
            if (previousId == "" || previousId == command.getCommandId()) {
                prefs.edit().putString("emmCommandId", command.getCommandId())
            } else {
                Logger.debug(getTag(), "executeImpl: Command with another id [$previousId] is already running... ")
                executerCallback.onFailure("EMM enrollment already in progress on device side")
                return
            }
        }
        Logger.debug(getTag(), "executeImpl: Initiating adding of EMM account...")
        startEnrollment(executerCallback)
    }
}
