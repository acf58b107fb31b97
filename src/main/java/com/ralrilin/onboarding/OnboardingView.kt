/*
 * Callbacks through which onboarding logic drives its screen: QR scanning, completion, retry
 * prompts and rerouting.
 */
package com.ralrilin.onboarding

import android.app.Activity

interface OnboardingView {

    fun launchQrScanner()
    fun launchOnboardedScreen()
    fun showRetry(runnable: Runnable, message: String?)
    fun getActivity(): Activity?
    fun rerouteProvisioning()

}
