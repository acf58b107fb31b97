/*
 * Receives the result of an AppOps permission request and logs it. permissionTarget should be set
 * before the request so that both messages name the target; if it is left unset, they print null.
 */
package com.ralrilin.tesseractAidlExecutor

import app.analytics.core.systemAccessFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import com.ralrilin.elrarex.utils.AppOpsUtils

class RequestAppOpsPermissionCallback : AppOpsUtils.OpsResultCallback {
    var permissionTarget: Any? = null

    override fun onSuccess() {
        Logger.debug(
            TAG,
            "getProperty: Successfully granted AppOps permission: $permissionTarget"
        )
    }

    /**
     * Failures go through logFailureThrowable, which also receives a PERMISSION system-access
     * event, rather than a plain Logger call.
     */
    override fun onFailure(t: Throwable) {
        logFailureThrowable(
            "getProperty: AppOpsPermission: $permissionTarget, onFailure ${t.message}",
            t,
            systemAccessFailure(
                tag = TAG,
                feature = "PERMISSION",
                detail = "App Ops Permission Failure"
            )
        )
    }

    companion object {
        private const val TAG = "GetAppOpsPermission"
    }
}
