package com.ralrilin.devicesettings

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import app.logging2.Logger
import com.ralrilin.command.executor.AbstractExecuter
import com.ralrilin.elrarex.database.BlueprintBackup
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint
import com.ralrilin.elrarex.models.device_template.blueprint.constants.IS_PROVISIONING
import com.ralrilin.elrarex.models.device_template.blueprint.constants.IS_REVERTING
import com.ralrilin.elrarex.models.device_template.blueprint.constants.SHOULD_APPLY_BLUEPRINT
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.onboarding.api.OnboardingRepository
import io.selvarex.commons.CommonsUtils
import com.ralrilin.observer.EventBus
import com.ralrilin.observer.Observable
import com.ralrilin.observer.StateObservable
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.StateEvent
import io.reactivex.rxjava3.functions.Consumer

/**
 * Drives the blueprint processors (security, application, system, multifunctional) over the
 * blueprint kept by BlueprintRepository: saveBlueprint stores each processor's fields,
 * applyBlueprint starts them, and the states they publish on the EventBus move stateObservable.
 * A command that applied the blueprint hears the result through its callback. The fields of the
 * blueprint before are kept in BlueprintBackup; a processor's revert restores and applies them.
 */
class BlueprintManager private constructor(context: Context) {

    private val context: Context = context.applicationContext
    private val repository = BlueprintRepository.getInstance(this.context)
    private val state = StateObservable<ProvisioningState?>(null)
    private var pendingProcessors = 0
    private var commandCallback: AbstractExecuter.Callback? = null

    val stateObservable: Observable<ProvisioningState?> get() = state

    /** The GMS route stays open unless the blueprint turns managed Google Play off. */
    val isGmsEnabled: Boolean
        get() = repository.getStringValue("managed_google_play_disabled")?.toBoolean() != true

    init {
        EventBus.subscribe(ProvisioningState.BLUEPRINT_APPLIED.name, TAG, Consumer<Any> { onProcessorApplied() })
        EventBus.subscribe(ProvisioningState.FAILED.name, TAG, Consumer<Any> { onFailed(it) })
        EventBus.subscribe("RevertBlueprint", TAG, Consumer<Any> { onRevert(it) })
    }

    private fun prefs() = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)

    private fun processors(): List<BlueprintProcessor> = listOf(
        SecurityProcessor.getOrCreate(context),
        ApplicationProcessor.getInstance(context),
        SystemProcessor.getOrCreate(context),
        MultifunctionalProcessor.getOrCreate(context)
    )

    fun isProvisioning(): Boolean = prefs().getBoolean(IS_PROVISIONING, false)

    fun isRevertPending(): Boolean = prefs().getBoolean(IS_REVERTING, false)

    /** A blueprint revision must be stored (saveBlueprint keeps the one before in BlueprintBackup). */
    fun isBlueprintRevertEnabled(): Boolean = repository.hasRevision()

    fun getBlueprintFields(): List<BlueprintField> = repository.getAllFields()

    /** Each processor stores its part of the revision; clearFirst drops the fields of the old one. */
    fun saveBlueprint(context: Context, blueprint: Blueprint, isCommand: Boolean, clearFirst: Boolean) {
        Logger.debug(TAG, "saveBlueprint: isCommand = $isCommand, clearFirst = $clearFirst")
        BlueprintBackup.copyBlueprintToBackup(context)
        if (clearFirst) {
            repository.clearAllFields()
        }
        blueprint.blueprintRevision?.let { repository.addFields(it.getFields(listOf("id", "name", "revision_id"), null)) }
        processors().forEach { it.saveBlueprintDetails(blueprint, null) }
        prefs().edit().putBoolean(SHOULD_APPLY_BLUEPRINT, true).apply()
        state.setValue(ProvisioningState.BLUEPRINT_FETCHED)
    }

    fun applyBlueprint(context: Context, uiCallback: Any?, applyAll: Boolean) {
        applyBlueprint(mapOf("ApplyAll" to applyAll, "IsProvisioning" to (uiCallback != null)))
    }

    private fun applyBlueprint(extras: Map<String, Any?>) {
        Logger.debug(TAG, "applyBlueprint: extras = $extras")
        val all = processors()
        synchronized(this) { pendingProcessors = all.size }
        prefs().edit().putBoolean(IS_PROVISIONING, true).putBoolean(SHOULD_APPLY_BLUEPRINT, true).apply()
        state.setValue(ProvisioningState.POLICY_APPLICATION_IN_PROGRESS)
        EventBus.publish(if (isRevertPending()) "RevertingBlueprint" else "ApplyingBlueprint")
        all.forEach { it.applyBlueprint(extras) }
    }

    /** Applies the stored blueprint again when its last run did not finish. */
    fun reapplyBlueprintIfNeeded(context: Context) {
        if (prefs().getBoolean(SHOULD_APPLY_BLUEPRINT, false) && repository.hasRevision()) {
            applyBlueprint(context, null, true)
        } else {
            state.setValue(ProvisioningState.BLUEPRINT_RESTORED)
        }
    }

    fun applyBlueprintFromCommand(context: Context, commandId: String?, blueprintName: String?, blueprint: Blueprint, callback: AbstractExecuter.Callback?) {
        Logger.debug(TAG, "applyBlueprintFromCommand: commandId = $commandId, blueprint = $blueprintName")
        commandCallback = callback
        saveBlueprint(context, blueprint, true, true)
        applyBlueprint(context, null, true)
    }

    /**
     * The update-blueprint command: fetches the group's blueprint from the server off the main thread,
     * stores it (dropping the old fields when the group changed) and applies it; the command hears the
     * result through its callback.
     */
    fun updateBlueprint(context: Context, commandId: String?, groupUrlUpdated: Boolean, revisionId: String, applyAll: Boolean, callback: AbstractExecuter.Callback?) {
        Logger.debug(TAG, "updateBlueprint: commandId = $commandId, revision = $revisionId, groupUrlUpdated = $groupUrlUpdated")
        ExecutorUtils.runDefault {
            val blueprint = OnboardingRepository.fetchBlueprint(context, DpcBaseUtils.getGroupUrl(context),
                CommonsUtils.getAuthorizationHeader(context))?.results?.firstOrNull()
            if (blueprint == null) {
                callback?.onFailure(Throwable("Couldn't fetch blueprint revision $revisionId"))
                return@runDefault
            }
            commandCallback = callback
            saveBlueprint(context, blueprint, true, groupUrlUpdated)
            applyBlueprint(context, null, applyAll)
        }
    }

    /** Applies the stored blueprint for one setting (or one app permission) on behalf of a command. */
    fun applyCommand(context: Context, settingName: String?, isNonRuntimePermission: Boolean?, permission: String?, permValue: Boolean?, callback: AbstractExecuter.Callback?) {
        Logger.debug(TAG, "applyCommand: setting = $settingName, permission = $permission")
        commandCallback = callback
        applyBlueprint(mapOf("ApplyAll" to false, "SettingName" to settingName, "IsNonRuntimePermission" to isNonRuntimePermission,
            "Permission" to permission, "PermissionValue" to permValue))
    }

    private fun onProcessorApplied() {
        val done = synchronized(this) { pendingProcessors > 0 && --pendingProcessors == 0 }
        if (!done) return
        val reverted = isRevertPending()
        prefs().edit().putBoolean(IS_PROVISIONING, false).putBoolean(SHOULD_APPLY_BLUEPRINT, false).putBoolean(IS_REVERTING, false).apply()
        state.setValue(ProvisioningState.BLUEPRINT_APPLIED)
        EventBus.publish(if (reverted) "BlueprintRevertSuccessful" else "BlueprintApplicationSuccessful")
        commandCallback?.let { commandCallback = null; it.onSuccess() }
    }

    /** A processor's failure: the command fails, and the fields kept before this blueprint are restored and applied. */
    private fun onRevert(event: Any?) {
        val restored = !isRevertPending() && BlueprintBackup.restoreBlueprintFromBackup(context)
        onFailed(event)
        if (restored) {
            prefs().edit().putBoolean(IS_REVERTING, true).apply()
            applyBlueprint(mapOf("ApplyAll" to true, "IsProvisioning" to false))
        }
    }

    private fun onFailed(event: Any?) {
        synchronized(this) { pendingProcessors = 0 }
        val reverting = isRevertPending()
        prefs().edit().putBoolean(IS_PROVISIONING, false).putBoolean(IS_REVERTING, false).apply()
        state.setValue(ProvisioningState.FAILED)
        EventBus.publish(if (reverting) "BlueprintRevertFailed" else "BlueprintApplicationFailed")
        val message = (event as? StateEvent)?.failureDetails?.msg ?: "blueprint failed"
        commandCallback?.let { commandCallback = null; it.onFailure(Throwable(message)) }
    }

    companion object {
        private const val TAG = "BlueprintManager"

        @Volatile
        private var instance: BlueprintManager? = null

        @JvmStatic
        fun getInstance(context: Context): BlueprintManager =
            instance ?: synchronized(this) { instance ?: BlueprintManager(context).also { instance = it } }

        @JvmStatic
        fun get(context: Context): BlueprintManager = getInstance(context)

        @JvmStatic
        fun getOrCreate(context: Context): BlueprintManager = getInstance(context)

        @JvmStatic
        fun getAdminComponent(context: Context): ComponentName = DpcUtils.getAdminComponent(context)

        @JvmStatic
        fun getDevicePolicyManager(context: Context): DevicePolicyManager = DpcUtils.getDevicePolicyManager(context)
    }
}
