/*
 * Collects the support status of every registered root feature into one model, serializes it to
 * JSON and sends it to the device's feature-flags endpoint, skipping the upload when the JSON
 * matches the last successfully uploaded copy. Callers only invoke updateFeatureFlagsToCloud,
 * which lazily starts a HandlerThread and queues a COLLECT message. The worker then runs
 * collectFeaturesInformation, which may queue UPLOAD, and upload runs on that same thread. The
 * JSON and model pass between those two steps through fields, while the handler and thread
 * references are guarded by lock and torn down by cleanUpWorkerHandler at the end of each path
 * unless another COLLECT is already waiting.
 */
package com.ralrilin.elrarex.featureflags

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.lazy.SingletonHolder
import com.ralrilin.selvarex_monitoring.api.DeviceApi
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.FeatureFlagsGetResponse
import com.ralrilin.elrarex.feature.model.FeatureFlagsModel
import com.ralrilin.elrarex.feature.model.FeatureFlagsResponse
import com.ralrilin.elrarex.feature.model.FeatureModel
import com.ralrilin.elrarex.migration.FeatureFlagMigration
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.elrarex.utils.hasNonBlankTail
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.exception.CommonsException
import retrofit2.Call
import retrofit2.Response

class FeatureFlagsManager private constructor(private val context: Context) {

    /**
     * Both this and handlerThread are null while idle; they are set together in
     * updateFeatureFlagsToCloud and cleared together in cleanUpWorkerHandler, always under lock.
     */
    private var workerHandler: WorkerHandler? = null
    private var handlerThread: HandlerThread? = null
    /**
     * Written by collectFeaturesInformation and read by upload; both run on the worker thread, so
     * an UPLOAD message sees the value computed by the COLLECT that queued it.
     */
    private var featureFlagsJson: String? = null
    /**
     * Reading this before any collection has run would throw, which the message order COLLECT then
     * UPLOAD avoids.
     */
    private lateinit var featureFlagsModel: FeatureFlagsModel
    /**
     * Guards creation, teardown and hasMessages checks on workerHandler, so a caller queuing a
     * COLLECT cannot interleave with the worker quitting its looper.
     */
    private val lock = Any()

    private fun cleanUpWorkerHandler() {
        synchronized(lock) {
            // Only the worker thread reaches this method, and it does so while its handler is
            // still set, which is what the !! relies on.
            val workerHandler = workerHandler!!
            // A newer COLLECT in the queue would be dropped if the looper quit now, so the thread
            // is kept alive to serve it.
            if (workerHandler.hasMessages(COLLECT)) {
                Logger.debug(
                    TAG,
                    "cleanUpWorkerHandler: Not done due to pending request"
                )
                return
            }
            Logger.debug(TAG, "cleanUpWorkerHandler: cleaning")
            // Quitting the looper ends the HandlerThread; nulling both fields makes the next
            // updateFeatureFlagsToCloud build a fresh one.
            handlerThread!!.looper.quit()
            handlerThread = null
            this.workerHandler = null
        }
    }

    private fun collectFeaturesInformation() {
        Logger.debug(
            TAG,
            "collectFeaturesInformation: Running migrations before collection"
        )
        // Migration is run on every collection, before any feature definition is instantiated.
        FeatureFlagMigration.migrate(context)

        Logger.debug(TAG, "collectFeaturesInformation:")
        val featureList = ArrayList<FeatureModel>()
        featureFlagsModel = FeatureFlagsModel(featureList)
        // Only root ids are walked here; sub-features enter the model through each definition's
        // child ids in getFeatureModel. Ids whose model cannot be built are logged and left out
        // rather than failing the whole collection.
        for (id in FeatureRegistry.Lookup.rootFeatureIds) {
            val model = getFeatureModel(id)
            if (model != null) {
                featureList.add(model)
            } else {
                Logger.error(
                    TAG,
                    "collectFeaturesInformation: failed to create feature for id $id"
                )
            }
        }
        featureFlagsJson = DpcBaseUtils.toJson(featureFlagsModel)
        if (!TextUtils.isEmpty(featureFlagsJson)) {
            //compare it with the existing stored flags if different upload
            val updatedFlags = storedUpdatedFlags
            // storedUpdatedFlags holds the JSON of the last successful upload, or null when none
            // is stored, in which case the comparison fails and an upload follows.
            if (featureFlagsJson == updatedFlags) {
                Logger.debug(
                    TAG,
                    "collectFeaturesInformation: No change in feature flags status, not updating"
                )
                // With nothing to send, this path ends here and the thread may be torn down.
                cleanUpWorkerHandler()
            } else {
                synchronized(lock) {
                    val workerHandler = workerHandler!!
                    // A queued COLLECT will rebuild the JSON and decide on uploading itself, so
                    // this upload is skipped and the thread is left running for it.
                    if (!workerHandler.hasMessages(COLLECT)) {
                        workerHandler.sendMessage(workerHandler.obtainMessage(UPLOAD))
                    } else {
                        Logger.debug(
                            TAG,
                            "collectFeaturesInformation: not uploading to let pending request update"
                        )
                    }
                }
            }
        } else {
            Logger.error(TAG, "collectFeaturesInformation: Failed to convert to JSON")
            // Serialization gave no text, so there is nothing to upload and the worker is
            // released.
            cleanUpWorkerHandler()
        }
    }

    /**
     * Runs on the worker thread for each UPLOAD message; every path through it ends in
     * cleanUpWorkerHandler.
     */
    private fun upload() {
        //noinspection HardCodedStringLiteral
        Logger.debug(TAG, "upload:")
        if (TextUtils.isEmpty(featureFlagsJson)) {
            //noinspection HardCodedStringLiteral
            Logger.error(TAG, "upload: Invalid feature flags")
            cleanUpWorkerHandler()
            return
        }
        val baseUrl =
            CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context))
        val deviceUrl = DeviceUtils.getEnvironmentUrlFromContext(context)
        // A device URL without a usable tail counts as no endpoint; the failure is reported as
        // handled and the upload is abandoned.
        if (!deviceUrl.hasNonBlankTail()) {
            val ex = CommonsException("invalid endpoint")
            logFailureThrowable(
                "upload: " + ex.message, ex,
                handledRuntimeExceptionFailure(
                    "FeatureFlags",
                    "Feature Flag",
                    "Upload Feature Flag"
                )
            )
            cleanUpWorkerHandler()
            return
        }
        // The Retrofit client is built from the environment base URL, while each request below
        // passes its own URL from buildFeatureFlagsUrl.
        val selvarexMonitorAPI = HttpClientFactory.getClient(baseUrl)
            .create(DeviceApi::class.java)
        val authToken =
            CommonsUtils.buildAuthorizationHeader(DpcBaseUtils.getAuthDetailsBundle(context))

        var response: Response<FeatureFlagsResponse?>? = null
        val url = buildFeatureFlagsUrl()
        // A stored id of 0 or less means no server record is known yet, so a GET looks one up
        // before the choice between PATCH and POST.
        var resourceId = storedResourceId
        //get resource id if any
        if (resourceId <= 0) {
            val getCall = selvarexMonitorAPI.getFeatureFlags(authToken, url)
            var getResponse: Response<FeatureFlagsGetResponse?>? = null
            try {
                // Network or parsing errors are only logged and leave getResponse null, which
                // falls through to a POST.
                getResponse = getCall.execute()
            } catch (th: Throwable) {
                Logger.errorWithThrowable(
                    TAG,
                    "upload: error occurred while get", th)
            }
            if (getResponse != null && getResponse.isSuccessful) {
                val results = getResponse.body()?.results
                val count = results?.size ?: 0
                // Only the first result is used, and only if its id is positive: results with ids
                // 42 then 7 give 42, while an empty list or an id of 0 leaves resourceId unchanged
                // and leads to a POST.
                if (count > 0 && (results?.get(0)?.resourceId ?: 0) > 0) {
                    resourceId = results?.get(0)?.resourceId ?: 0
                    storeResourceId(resourceId)
                    Logger.debug(
                        TAG,
                        "upload: get success, resource id: $resourceId"
                    )
                } else {
                    Logger.error(
                        TAG,
                        "upload: get failed. Invalid resource id"
                    )
                }
            } else {
                Logger.debug(TAG, "upload: get failed.")
            }
        }
        Logger.debug(TAG, "upload: Feature flags json: $featureFlagsJson")
        var patchUrl = ""
        val uploadCall: Call<FeatureFlagsResponse?>
        if (resourceId > 0) {
            // For url "d/feature-flags/" and id 42 this yields "d/feature-flags/42/"; patchUrl
            // staying empty is what later marks the POST case.
            patchUrl = url + resourceId + "/"
            uploadCall = selvarexMonitorAPI.patchFeatureFlags(authToken, patchUrl, featureFlagsModel)
        } else {
            Logger.debug(TAG, "upload: post")
            uploadCall = selvarexMonitorAPI.postFeatureFlags(authToken, url, featureFlagsModel)
        }

        try {
            response = uploadCall.execute()
        } catch (th: Throwable) {
            Logger.errorWithThrowable(
                TAG,
                "upload: Error occurred " + th.localizedMessage, th)
        }
        // Success needs both a successful HTTP response and a positive resourceId in the body;
        // only then is the JSON recorded as uploaded, so a failed attempt leaves the next
        // collection free to try again.
        if (response != null && response.isSuccessful) {
            val responseObj = response.body()
            val id = responseObj?.resourceId ?: 0
            if (id > 0) {
                Logger.debug(TAG, "upload: Success, resource id: $id")
                putUpdatedFeatureFlags(featureFlagsJson!!)
                // After a POST the returned id is always stored; after a PATCH only when the
                // server answers with a different id, so patching 42 and getting 42 back stores
                // nothing.
                if (patchUrl.isEmpty() || id != resourceId) {
                    storeResourceId(id)
                }
            } else {
                Logger.error(TAG, "upload: Failed. Invalid API resource id")
            }
        } else {
            Logger.error(
                TAG, "upload: Failed. response code: " +
                        (if (response == null) -1 else response.code())
            )
        }
        // Teardown is attempted whatever the outcome; a COLLECT queued in the meantime keeps the
        // thread alive.
        cleanUpWorkerHandler()
    }

    /**
     * Callable from any thread because all handler state is touched under lock; repeated calls
     * while a COLLECT is still queued collapse into that one request.
     */
    fun updateFeatureFlagsToCloud() {
        Logger.debug(TAG, "updateFeatureFlagsToCloud:")
        synchronized(lock) {
            // A null handler means no worker is running, so a new HandlerThread is started and its
            // looper is bound to a WorkerHandler.
            if (workerHandler == null) {
                handlerThread = HandlerThread(TAG)
                handlerThread!!.start()
                // getLooper waits until the started thread has prepared its looper, so the handler
                // is not created with a null looper.
                val looper = handlerThread!!.getLooper()
                workerHandler = WorkerHandler(looper)
            }
            if (!workerHandler!!.hasMessages(COLLECT)) {
                Logger.debug(
                    TAG,
                    "updateFeatureFlagsToCloud: Queuing request"
                )
                workerHandler!!.sendMessage(workerHandler!!.obtainMessage(COLLECT))
            } else {
                Logger.debug(
                    TAG,
                    "updateFeatureFlagsToCloud: earlier request is in queue, ignoring current"
                )
            }
        }
    }

    /**
     * A slash is appended only when missing, so "x" and "x/" both give "x/feature-flags/"; the
     * trailing slash lets upload append the resource id directly.
     */
    private fun buildFeatureFlagsUrl(): String {
        val deviceUrl = CommonsUtils.getSavedDeviceUrl(context)
        val sbUrl = StringBuilder(deviceUrl)
        if (!deviceUrl.endsWith("/")) {
            sbUrl.append("/")
        }
        sbUrl.append("feature-flags/")
        return sbUrl.toString()
    }

    /**
     * Returns null for an empty or unknown id, or when the class cannot be built. The class needs
     * a public constructor taking a Context and must implement FeatureDefinition.
     */
    private fun getFeatureModel(featureId: String): FeatureModel? {
        var model: FeatureModel? = null
        if (TextUtils.isEmpty(featureId)) {
            Logger.error(TAG, "getFeatureModel: null or empty feature id")
        } else {
            val className = FeatureRegistry.Lookup.getFeatureClassName(featureId)
            if (TextUtils.isEmpty(className)) {
                Logger.error(
                    TAG, "getFeatureModel: Class not found for "
                            + featureId
                )
            } else {
                try {
                    // Exceptions thrown by the definition's own methods below are caught by the
                    // same handler as reflection failures, so they also yield null.
                    val clazz = Class.forName(className!!)
                    val featureDefinition =
                        clazz.getConstructor(Context::class.java)
                            .newInstance(context) as FeatureDefinition
                    var subFeatures: ArrayList<FeatureModel>? = null
                    val childIds = featureDefinition.getChildIds()
                    // A null child list leaves subFeatures null, which differs from an empty list
                    // when children are declared but none could be built.
                    if (childIds != null) {
                        subFeatures = ArrayList()
                        for (subId in childIds) {
                            // Each child id is resolved through the registry just like a root id,
                            // so children may have children of their own; unbuildable children are
                            // logged and skipped.
                            getFeatureModel(subId)?.let {
                                subFeatures.add(it)
                            } ?: Logger.error(
                                TAG, "getFeatureModel: failed to create sub feature for id "
                                        + subId
                            )
                        }
                    }
                    val supportedStatus = featureDefinition.isSupported()
                    model = FeatureModel(
                        featureDefinition.id,
                        featureDefinition.version,
                        supportedStatus,
                        if (supportedStatus) null else featureDefinition.getRequirement(),
                        subFeatures
                    )
                } catch (th: Throwable) {
                    Logger.errorWithThrowable(TAG, "getFeatureModel:", th)
                }
            }
        }
        return model
    }

    /**
     * Returns 0 when nothing is stored, which upload treats as no known server record.
     */
    private val storedResourceId: Int
        get() = PrefsHelper.getPreferences(
            context, "feature_flags",
            0
        ).getIntOrDefault(
            "resource_id", 0
        )

    /**
     * Returns null when nothing is stored, so it never equals freshly built non-empty JSON.
     */
    private val storedUpdatedFlags: String?
        get() = PrefsHelper.getPreferences(
            context, "feature_flags",
            0
        ).getStringOrDefault(
            "updated", null
        )


    private fun storeResourceId(resourceId: Int) {
        PrefsHelper.getPreferences(context, "feature_flags", Context.MODE_PRIVATE)
            .edit().putInt("resource_id", resourceId)
    }

    /**
     * Empty input returns false without writing; otherwise the result is whatever
     * editor.isEditable() reports.
     */
    private fun putUpdatedFeatureFlags(featureFlags: String): Boolean {
        var status = false
        if (TextUtils.isEmpty(featureFlags)) {
            Logger.error(
                TAG,
                "putUpdatedFeatureFlags: attempt is made to store null for feature flags"
            )
        } else {
            val preferences = PrefsHelper.getPreferences(
                context, "feature_flags",
                0
            )
            val editor = preferences.edit()
            editor.putString("updated", featureFlags)
            status = editor.isEditable()
        }
        return status
    }

    /**
     * Runs on the handler thread's looper; message codes other than COLLECT and UPLOAD are
     * ignored.
     */
    inner class WorkerHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                COLLECT -> collectFeaturesInformation()
                UPLOAD -> upload()
            }
        }
    }

    /**
     * The constructor reference is handed to SingletonHolder, which outside code must go through
     * because the constructor is private.
     */
    companion object : SingletonHolder<FeatureFlagsManager, Context>(::FeatureFlagsManager) {

        private const val TAG = "FeatureFlags"
        /**
         * COLLECT also serves as the marker for a pending request in every hasMessages check
         * above.
         */
        private const val COLLECT = 1
        private const val UPLOAD = 2
    }
}
