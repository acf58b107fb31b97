/*
 * Defines what the code driving a provisioning onboarding screen can ask of that screen. It covers
 * progress and message updates, click listeners, step and image selection, and result and failure
 * display. It also covers closing, finishing and entering lock task, plus access to the screen's
 * context, activity, extras and command. Implementers decide how each call is shown.
 */
package com.ralrilin.provisioning2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ralrilin.command.Command
import com.ralrilin.elrarex.models.provisioning_models.FailureDetails

interface OnboardingScreen {
    fun setProgressPercent(percent: Int)
    fun setMessageResource(resourceId: Int)
    fun setNextClickListener(listener: View.OnClickListener)
    /**
     * Unlike the next-button listener, this one accepts null.
     */
    fun setSecondaryClickListener(listener: View.OnClickListener?)
    fun close()
    fun dismiss()
    fun finishScreen()
    fun onProvisioningStarted()
    fun enterLockTask()
    fun showResult(success: Boolean, message: String)
    fun showStatus(visible: Boolean, status: String)
    fun showMessage(visible: Boolean, message: String)
    fun clearMessage()
    fun showTitle(title: String)
    fun showImage(position: Int)
    fun showStatusResource(visible: Boolean, textResId: Int)
    fun showFailure(failureDetails: FailureDetails)
    val isWaitingForPermissions: Boolean
    val isProcessing: Boolean
    val context: Context
    val activity: Activity
    val extras: Bundle
    val command: Command
    fun runDelayed(runnable: Runnable, delay: Long)
    fun showStep(index: Int)
    fun setStepEnabled(enabled: Boolean, index: Int)
    fun showGoogleButtons(show: Boolean)
}
