/*
 * Steps a progress bar and applies device policy restrictions, each gated by API level.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.os.Build
import android.widget.ProgressBar
import com.ralrilin.elrarex.branding.DevicePolicyProcessor

class ProgressSetup{
    fun showProgressSteps(progressBar: ProgressBar?) {
        if (progressBar != null) {
            var progress = 0
            // Three steps animate the bar to 33, 66 and 99, and a null bar is skipped.
            for(i in 0..2) {
                progress += 33
                ProgressAnimationUtils.animateProgress(progressBar, progress)
            }
        }
    }

    fun applyPlatformPolicies(context: Context) {
        // Each restriction has its own minimum API level: screen capture from Lollipop, NFC beam
        // from Lollipop MR1 and safe boot from M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PolicyUtils.setScreenCaptureDisabled(context, true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            DevicePolicyProcessor(null, context).disallowNfcBeam()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DevicePolicyProcessor(null, context).disallowSafeBoot()
        }
    }

}
