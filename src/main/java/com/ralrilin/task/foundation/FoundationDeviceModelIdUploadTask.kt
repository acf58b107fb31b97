/*
 * Uploads device details once on devices that report an EEA version, checking at most once an hour
 * through the AbstractTask gate. Each run sorts the device into one case and sets the functional
 * flag that isFunctional returns. Once that flag is false, later runIfApplicable calls skip the
 * task.
 */
package com.ralrilin.task.foundation

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.task.AbstractTask
import io.selvarex.commons.FoundationInfo
import java.util.concurrent.TimeUnit

internal object FoundationDeviceModelIdUploadTask : AbstractTask("FOUNDATION_DEVICE_MODEL_ID_UPLOAD_TASK") {
    private const val LOG_TAG = "FoundationDeviceModelIdUploadTask"

    /**
     * This lives in the singleton, so a false value lasts for the process lifetime. It starts true
     * so the first check can happen.
     */
    private var functional = true

    override suspend fun isFunctional(context: Context?): Boolean = functional

    /**
     * This is 3,600,000 ms. With the default zero grace period, shouldRun needs a full hour since
     * the last recorded start.
     */
    override fun getMinimumThresholdInterval(context: Context): Long = TimeUnit.HOURS.toMillis(1)

    override suspend fun run(context: Context) {
        var reason: String
        // Only the "about to upload" case triggers an upload
        var shouldUpload = false
        // The cases are tested in order. A missing model id keeps the task functional, so it is
        // retried after the next interval.
        when {
            !FoundationInfo.hasEeaVersion() -> {
                reason = "Not a foundation device"
                functional = false
            }
            FoundationInfo.getDeviceModelId(context).isEmpty() -> {
                reason = "Foundation device model id is not available"
                functional = true
            }
            !FoundationInfo.getDeviceModelFlag(context, false) -> {
                reason = "About to upload device properties"
                functional = true
                shouldUpload = true
            }
            else -> {
                reason = "Foundation device model id is already uploaded"
                functional = false
            }
        }
        Logger.debug(LOG_TAG, "run: $reason, functional: $functional")
        if (shouldUpload) {
            DpcUtils.updateDeviceDetails(context)
        }
    }
}
