/*
 * Base class for processors that apply one type of blueprint. Subclasses supply the tag, the type,
 * field parsing from a revision, and the work for a blueprint run or a state. applyBlueprint and
 * executeState queue runBlueprint and runState on one single-thread executor, so those run one at
 * a time in submission order. saveBlueprintDetails parses fields, stores them in the shared
 * repository and publishes BLUEPRINT_FETCHED, while state, failure and revert events go straight
 * to EventBus on the caller's thread. stopProcessing ends the queue and marks the processor
 * inactive.
 */
package com.ralrilin.devicesettings

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.ralrilin.observer.EventBus
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint
import com.ralrilin.elrarex.models.device_template.blueprint.BlueprintRevision
import com.ralrilin.elrarex.models.provisioning_models.FailureDetails
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningFailureDetails
import com.google.gson.Gson
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.StateEvent
import io.selvarex.elrarex.R
import app.logging2.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class BlueprintProcessor(val context: Context) {
    /**
     * A single thread means a queued blueprint run and a queued state never overlap.
     */
    private val executor: ExecutorService

    protected abstract val tag: String
    /**
     * Becomes true during construction and false only through stopProcessing.
     */
    var isActive: Boolean = false
        private set
    protected val repository: BlueprintRepository
    protected val gson: Gson

    abstract val blueprintType: String

    init {
        this.executor = Executors.newSingleThreadExecutor()
        this.repository =
            BlueprintRepository.getInstance(context)
        this.gson = Gson()
        this.isActive = true
        PrefsHelper.getPreferences(context, blueprintType, Context.MODE_PRIVATE)
    }

    fun applyBlueprint(extras: Map<String, Any?>?) {
        val task = object : Runnable {
            override fun run() {
                Logger.debug(tag, "applyBlueprint: extras = $extras")
                this@BlueprintProcessor.runBlueprint(extras)

            }
        }
        // The returned Future is not kept, so an exception from runBlueprint stays inside it.
        // After stopProcessing, submit throws RejectedExecutionException.
        this.executor.submit(task)
    }

    abstract fun runBlueprint(extras: Map<String, Any?>?)

    private fun saveBlueprintFields(
        fields: List<BlueprintField>,
        extras: Map<String, Any?>?
    ) {

        Logger.debug(
            this.tag,
            "saveBlueprintFields: blueprint fields for ${this.blueprintType} :: ${fields.map { it.name_of_field }}"
        )
        // An empty field list is stored as null rather than as an empty list.
        this.repository.addFields(if (fields.isEmpty()) null else fields)

        // Publishes with isSuccess false and transmitEvent true, forwarding the caller's extras.
        publishState(
            ProvisioningState.BLUEPRINT_FETCHED.name,
            isSuccess = false,
            transmitEvent = true,
            extras = extras
        )
    }

    abstract fun parseBlueprintFields(
        data: BlueprintRevision,
        extras: Map<String, Any?>?
    ): List<BlueprintField>

    /**
     * Publishes RevertBlueprint only when the manager has revert enabled and no revert is pending.
     * A null or empty error is replaced by the default blueprint error string.
     */
    protected fun beginBlueprintRevert(error: String?) {
        if (!isRevertEnabled()) {
            Logger.debug(
                this.tag,
                "beginBlueprintRevertProcess: blueprint revert feature disabled or revert already in progress"
            )
        } else {
            Logger.debug(this.tag, "beginBlueprintRevertProcess: reverting blueprint")
            val errorMessage = StringBuilder()
            errorMessage.append(
                if (TextUtils.isEmpty(error))
                    this.context.getString(R.string.blueprint_default_error) else error
            )

            EventBus.publish(
                "RevertBlueprint",
                StateEvent(
                    success = false,
                    updateState = true,
                    extras = null,
                    failureDetails = FailureDetails(errorMessage.toString())
                )
            )
        }
    }

    /**
     * Runs on the caller's thread. With a revision, parsing and storage happen before
     * BLUEPRINT_FETCHED is published. Without one, nothing is stored, and the event goes out with
     * both flags false and no extras.
     */
    fun saveBlueprintDetails(
        blueprint: Blueprint,
        extras: Map<String, Any?>?
    ) {
        Logger.debug(this.tag, "saveBlueprintDetails: saving blueprint details")

        val revision = blueprint.blueprintRevision

        if (revision != null) {
            saveBlueprintFields(parseBlueprintFields(revision, extras), extras)

            Logger.debug(this.tag, "saveBlueprintDetails: blueprint details saved")
        } else {
            Logger.debug(this.tag, "saveBlueprintDetails: blueprint null")

            publishState(
                ProvisioningState.BLUEPRINT_FETCHED.name,
                isSuccess = false,
                transmitEvent = false,
                extras = null
            )
        }
    }

    /**
     * Returns true whatever value is passed, including null.
     */
    protected fun isEnabled(blueprintEnabled: Boolean?): Boolean = true

    private fun isRevertEnabled(): Boolean {
        val blueprintManager =
            BlueprintManager.getInstance(this.context)
        return (blueprintManager.isBlueprintRevertEnabled() && !blueprintManager.isRevertPending())
    }

    /**
     * Returns as soon as the task is queued. transmitEvent appears only in the log line; runState
     * receives the action, isSuccess, activity and extras.
     */
    fun executeState(
        action: String,
        isSuccess: Boolean = true,
        transmitEvent: Boolean = false,
        activity: Activity? = null,
        extras: Map<String, Any?>? = null
    ) {
        val task = object : Runnable {
            override fun run() {
                Logger.debug(
                    tag,
                    "executeState: executing state $action with retry = $transmitEvent"
                )
                this@BlueprintProcessor.runState(
                    action,
                    isSuccess,
                    activity,
                    extras
                )

            }
        }
        this.executor.submit(task)
    }
    protected abstract fun runState(
        action: String,
        isSuccess: Boolean,
        activity: Activity?,
        extras: Map<String, Any?>?
    )

    /**
     * Publishes immediately on the caller's thread. StateEvent receives transmitEvent first and
     * isSuccess second, and the extras are cast unchecked to Map<String, Any>.
     */
    fun publishState(
        action: String,
        isSuccess: Boolean = true,
        transmitEvent: Boolean = true,
        extras: Map<String, Any?>? = null
    ) {
        Logger.debug(
            this.tag,
            "publishState: subject = $action with success = $transmitEvent"
        )
        @Suppress("UNCHECKED_CAST")
        EventBus.publish(action, StateEvent(transmitEvent, isSuccess, extras as Map<String, Any>?))
    }

    /**
     * Failures always go to the FAILED subject with success false and updateState true.
     */
    fun publishFailure(failureDetails: ProvisioningFailureDetails) {
        EventBus.publish(
            ProvisioningState.FAILED.name,
            StateEvent(success = false, updateState = true, extras = null, failureDetails = failureDetails)
        )
    }

    fun stopProcessing() {
        Logger.debug(this.tag, "stopProcessing: called")
        // shutdownNow interrupts a running task and drops queued ones. Any later applyBlueprint or
        // executeState call is rejected.
        this.executor.shutdownNow()
        this.isActive = false
    }
}
