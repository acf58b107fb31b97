/*
 * Applies the phone-policy, custom-settings and content parts of a device blueprint stored in the
 * repository, and reports progress by publishing provisioning states. runBlueprint runs the three
 * steps in order, while runState reruns one step chosen by a state name. Each step applies a field
 * only when the ApplyAll flag enables it or the field is locked. The content step records the file
 * list in the file-info database, waits for FileSyncTask, then downloads the files in parallel and
 * counts results down under a lock before signalling completion; errors are written back to the
 * stored content field and start a blueprint revert.
 */
package com.ralrilin.devicesettings

import android.app.Activity
import android.content.Context
import app.logging2.Logger
import app.sync.toBoolean
import com.ralrilin.selvarex_monitoring.api.ResultListener
import com.ralrilin.elrarex.branding.CustomSettingsProcessor
import com.ralrilin.elrarex.branding.ManagedAppConfigurationsProcessor
import com.ralrilin.elrarex.branding.PhonePolicyProcessor
import com.ralrilin.elrarex.database.ElraRexDatabase
import com.ralrilin.elrarex.database.fileinfo.FileInfo
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.blueprint.BlueprintRevision
import com.ralrilin.elrarex.models.device_template.blueprint.Content
import com.ralrilin.elrarex.models.device_template.blueprint.File
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings
import com.ralrilin.elrarex.models.device_template.custom_settings.ManagedAppConfigurations
import com.ralrilin.elrarex.tasks.FileSyncTask
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.tasks.TaskResultCallback
import io.selvarex.commons.UpdateCallback
import io.selvarex.commons.provisioning.ProvisioningState
import kotlin.jvm.internal.Ref

/**
 * The constructor is private, so instances come from getOrCreate in the companion and callers
 * share one active processor.
 */
class MultifunctionalProcessor private constructor(context: Context) : BlueprintProcessor(context) {
    /**
     * Also passed to every getField call in parseBlueprintFields, and reused as the tag value
     * below.
     */
    override val blueprintType: String get() = "MultifunctionalProcessor"

    override val tag: String get() = blueprintType

    /**
     * The phone-policy and custom-settings steps finish before the content step starts.
     * BLUEPRINT_APPLIED is published only from the completion callback, which runs once every
     * content download has reported, or at once when there is nothing to download.
     */
    override fun runBlueprint(data: Map<String, Any?>?) {
        val applyAll = toBoolean(data?.get("ApplyAll"))
        processPhonePolicy(applyAll)
        processCustomSettings(applyAll)
        applyBlueprintInternal(applyAll, object : UpdateCallback {
            override fun onComplete() {
                Logger.debug(TAG, "applyBlueprintInternal: finished processing")
                // A processor that was replaced or deactivated while downloads ran does not
                // publish the final state.
                if (isActive) {
                    publishState(ProvisioningState.BLUEPRINT_APPLIED.name, false)
                }
            }
        })
    }

    /**
     * Reruns just the step named by state and ignores any other state name. Here the ApplyAll flag
     * comes from extras, and the content step runs without a listener, so this path does not
     * publish BLUEPRINT_APPLIED.
     */
    override fun runState(state: String, isRevertedState: Boolean, activity: Activity?, extras: Map<String, Any?>?) {
        val applyAll = toBoolean(extras?.get("ApplyAll"))
        if (state == ProvisioningState.PHONE_POLICY_PROCESSED.name) {
            processPhonePolicy(applyAll)
        } else if (state == ProvisioningState.CUSTOM_SETTINGS_PROCESSED.name) {
            processCustomSettings(applyAll)
        } else if (state == ProvisioningState.CONTENT_PROCESSING_INITIATED.name) {
            applyBlueprintInternal(applyAll)
        }
    }

    /**
     * Gathers up to five fields: the two number-tag lists from connectivity, content from the
     * blueprint root, config_json from settings_app and managed_config from application. A missing
     * section or a null field is skipped, so the result may be empty, and its order follows the
     * order of the checks.
     */
    override fun parseBlueprintFields(blueprint: BlueprintRevision, data: Map<String, Any?>?): List<BlueprintField> {
        val fields = mutableListOf<BlueprintField>()

        Logger.debug(TAG, "getRelevantBlueprintDetails: connectivity = ${blueprint.connectivity}")
        var field = blueprint.connectivity?.getField("incoming_numbers_with_tags", blueprintType, gson)
        if (field != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails" + ": adding incoming_numbers_with_tags field")
            fields.add(field)
        }

        field = blueprint.connectivity?.getField("outgoing_numbers_with_tags", blueprintType, gson)
        if (field != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails" + ": saving outgoing_numbers_with_tags field")
            fields.add(field)
        }

        field = blueprint.getField("content", blueprintType, gson)
        if (field != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails" + ": adding content field")
            fields.add(field)
        }

        Logger.debug(TAG, "getRelevantBlueprintDetails: settings_app = ${blueprint.settings_app}")
        field = blueprint.settings_app?.getField("config_json", blueprintType, gson)
        if (field != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails" + ": adding config_json field")
            fields.add(field)
        }

        Logger.debug(TAG, "getRelevantBlueprintDetails: application = ${blueprint.application}")
        field = blueprint.application?.getField("managed_config", blueprintType, gson)
        if (field != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails: adding managed_config field: $field")
            fields.add(field)
        }

        return fields
    }

    /**
     * Stores the error messages as one string on the saved content field, replacing any earlier
     * message, and starts a revert with the same text. If no content field is stored, nothing is
     * recorded and no revert starts.
     */
    private fun recordContentError(errorFileList: List<String>) {
        val blueprintRepository: BlueprintRepository = BlueprintRepository.getInstance(context)
        val field: BlueprintField? = blueprintRepository.getField("content")
        if (field != null) {
            field.field_error_message = errorFileList.toString()
            blueprintRepository.addOrUpdateField(field)
            beginBlueprintRevert(errorFileList.toString())
        }
    }

    /**
     * Process the content files
     *
     * @param fileList The file list
     * @param listener The state listener to notify when done
     */
    fun processContentFiles(
        fileList: List<File>,
        listener: UpdateCallback?
    ) {
        Logger.debug(TAG, "processContentAndTrackError: called")
        // Counts outstanding downloads. It starts at the list size and each result decrements it:
        // with three files it goes 3, 2, 1, 0, and only the result that reaches 0 runs the
        // completion step, whatever order the downloads finish in.
        val finalCount: Ref.IntRef = Ref.IntRef()
        finalCount.element = fileList.size
        val errorFileList = ArrayList<String>()
        // Guards the counter and errorFileList, because each download result may arrive on a
        // different thread.
        val lock = Any()
        for (file in fileList) {
            ExecutorUtils.runHighPriority(Runnable {
                ContentDownloader(context, file, object : ResultListener {
                    override fun onResult(success: Boolean, errorMessage: String?) {
                        synchronized(lock) {
                            finalCount.element = finalCount.element - 1
                            Logger.debug(
                                TAG,
                                "processContentAndTrackError: file processed: " + file.file_id + ", remaining = " + finalCount.element + " "
                            )
                            // A result that carries an error message still counts as finished.
                            // Only the message is kept, not the file id.
                            if (errorMessage != null) {
                                errorFileList.add(errorMessage)
                            }
                            if (finalCount.element == 0) {
                                if (!errorFileList.isEmpty()) {
                                    recordContentError(errorFileList)
                                }
                                // Runs once per batch, after any errors have been recorded and the
                                // revert has begun.
                                listener?.onComplete()
                            }
                        }
                    }
                }).execute()
            })
        }
    }

    /**
     * Process the phone policy of the blueprint
     *
     * @param forceProcess Whether to force process this field or not.
     */
    fun processPhonePolicy(forceProcess: Boolean?) {
        // isEnabled turns the force flag into applyAll; when it is false, only fields marked
        // locked are applied.
        val applyAll = isEnabled(forceProcess)
        val phoneFields = repository.getAllFieldsForSection("phone")

        // With no phone section stored, no policy is saved, but PHONE_POLICY_PROCESSED is still
        // published below.
        if (phoneFields != null) {
            val filteredFields: MutableList<BlueprintField> = ArrayList<BlueprintField>()
            for (field in phoneFields) {
                if (applyAll || field.locked == true) {
                    filteredFields.add(field)
                }
            }

            Logger.debug(TAG, "processPhonePolicy: populate phone policy")
            val phonePolicy = PhonePolicy()
            // Only the three names below set the policy and other phone fields are ignored. A
            // setting whose field was filtered out keeps whatever value the new PhonePolicy starts
            // with.
            for (field in filteredFields) {
                when (field.name_of_field) {
                    "allow_ussd_codes" -> phonePolicy.setAllowUssdCodes(
                        repository.getBooleanValue(
                            field
                        )
                    )

                    "outgoing_numbers_with_tags" -> phonePolicy.setOutgoingNumbersWithTags(
                        repository.getListValue(
                            field
                        )
                    )

                    "incoming_numbers_with_tags" -> phonePolicy.setIncomingNumbersWithTags(
                        repository.getListValue(
                            field
                        )
                    )
                    else -> {}
                }
            }

            Logger.debug(TAG, "processPhonePolicy: initiating phone policy processor")
            // The policy is saved even when no field passed the filter.
            PhonePolicyProcessor(phonePolicy, context).savePolicy()
        }
        publishState(ProvisioningState.PHONE_POLICY_PROCESSED.name, false)
    }

    /**
     * Process the custom settings
     *
     * @param forceProcess Whether to force process these fields or not.
     */
    fun processCustomSettings(forceProcess: Boolean?) {
        // Each of the two fields is decided on its own, enabled either by the force flag or by
        // being locked.
        var field = repository.getField("config_json")
        if (field != null && (isEnabled(forceProcess) || field.locked == true)) {
            Logger.debug(TAG, "processCustomSettings: config_json field = $field")
            // The stored value is cast to CustomSettings, and a null value skips processing.
            val customSettings = repository.getObjectValue(field) as CustomSettings?
            if (customSettings != null) {
                Logger.debug(TAG, "processCustomSettings: process custom settings")
                CustomSettingsProcessor(context, customSettings).process()
            }
        }

        field = repository.getField("managed_config")
        if (field != null && (isEnabled(forceProcess) || field.locked == true)) {
            Logger.debug(TAG, "processCustomSettings: managed_config string = $field")
            val configList = repository.getListValue<ManagedAppConfigurations>(field)
            if (configList != null) {
                Logger.debug(TAG, "processCustomSettings: managed_config configList = $configList")
                // Each managed app configuration gets its own processor, run in list order.
                for (config in configList) {
                    ManagedAppConfigurationsProcessor(context, config).process()
                }
            }
        }
        // Published whether or not either field was applied.
        publishState(ProvisioningState.CUSTOM_SETTINGS_PROCESSED.name)
    }

    /**
     * Apply the blueprint by downloading the files
     *
     * @param applyAll Whether to apply this field or not
     */
    fun applyBlueprintInternal(applyAll: Boolean?, listener: UpdateCallback? = null) {
        // This list is used here only to fill the file-info database before syncing. It stays null
        // when content is missing, neither enabled nor locked, or has no value, and that null is
        // passed to FileSyncTask.
        val field: BlueprintField? = repository.getField("content")
        var fileList: List<File>? = null
        if (field != null && (isEnabled(applyAll) || field.locked == true)) {
            val content = repository.getObjectValue(field) as Content?
            if (content != null) {
                fileList = content.files
            }
        }
        if (fileList != null && !fileList.isEmpty()) {
            updateFileInfoDb(fileList)
        }
        FileSyncTask.initBlueprintSync(context, fileList, object : TaskResultCallback {
            override fun onResult(errorFileList: List<String?>?) {
                // Sync errors are appended to any message already on the content field, so an
                // existing [a] plus new errors [b] gives "[a], [b]". The revert then starts with
                // the new errors only.
                if (errorFileList != null && !errorFileList.isEmpty()) {
                    val field = repository.getField("content")
                    if (field != null) {
                        if (field.field_error_message.isNullOrEmpty()) {
                            field.field_error_message = errorFileList.toString()
                        } else {
                            field.field_error_message = field.field_error_message + ", " + errorFileList
                        }
                        repository.addOrUpdateField(field)
                        beginBlueprintRevert(errorFileList.toString())
                    }
                }

                // The content field is read again from the repository instead of reusing the
                // earlier list, and the same enabled-or-locked test decides whether downloads
                // start.
                val contentField = repository.getField("content")
                val fileList: List<File>?
                if (contentField != null && (isEnabled(applyAll) || contentField.locked == true)) {
                    // The state moves before the downloads are started, so it never follows the
                    // BLUEPRINT_APPLIED that the listener publishes.
                    publishState(ProvisioningState.CONTENT_PROCESSING_INITIATED.name)
                    val content = repository.getObjectValue(contentField) as Content?
                    if (content != null) {
                        fileList = content.files
                        if (fileList != null && !fileList.isEmpty()) {
                            processContentFiles(fileList, listener)
                        } else {
                            // A missing or empty file list still completes the listener, so
                            // BLUEPRINT_APPLIED can follow from runBlueprint.
                            listener?.onComplete()
                        }
                    } else {
                        listener?.onComplete()
                    }
                } else {
                    // When content is not applied, the state still advances and the listener
                    // completes at once.
                    publishState(ProvisioningState.CONTENT_PROCESSING_INITIATED.name)
                    listener?.onComplete()
                }
            }
        })
    }

    /**
     * Runs on the calling thread: FileInfo.fromFileList turns the blueprint files into database
     * rows, which are inserted in one insertAll call.
     */
    fun updateFileInfoDb(fileList: List<File>) {
        Logger.debug(TAG, "updateFileInfoDB: Updating File Info DB")
        val fileInfoDao = ElraRexDatabase.getInstance(context).fileInfoDao()
        fileInfoDao.insertAll(FileInfo.fromFileList(fileList))
    }

    companion object {
        private const val TAG = "MultifunctionalProcessor"

        /**
         * The shared processor that getOrCreate returns; replaceInstance can also set it directly
         * or clear it with null.
         */
        private var instance: MultifunctionalProcessor? = null

        fun peekInstance(): MultifunctionalProcessor? {
            return instance
        }

        fun replaceInstance(processor: MultifunctionalProcessor?) {
            instance = processor
        }

        /**
         * Creates a new processor when there is none or the current one is no longer active, and
         * otherwise keeps the existing one. The check and the replacement both happen while the
         * companion's lock is held.
         */
        fun getOrCreate(context: Context): MultifunctionalProcessor {
            synchronized(this) {
                val current = peekInstance()
                if (current == null || !current.isActive) {
                    replaceInstance(MultifunctionalProcessor(context))
                }
            }
            return peekInstance()!!
        }
    }
}
