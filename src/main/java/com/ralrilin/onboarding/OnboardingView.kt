package com.ralrilin.onboarding

import android.app.Activity

/**
 * getActivity may return null, so callers must cope with no activity.
 */
interface OnboardingView {

    fun showProgressDialog()
    fun dismissProgressDialog()
    fun runWithMessage(runnable: Runnable, message: String?)
    fun getActivity(): Activity?
    fun finishActivity()

}
