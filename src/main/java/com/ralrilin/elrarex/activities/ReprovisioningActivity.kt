package com.ralrilin.elrarex.activities

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.logging2.Logger
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.ReprovisioningUtils
import com.ralrilin.elrarex.utils.ResultCallback
import io.selvarex.elrarex.R

/**
 * Started by the ReProvision command once the app data is wiped (ReprovisionCommandId names the
 * command): clears the remaining app-side state, removes the managed accounts and hands over to
 * onboarding, which finishes the re-provisioning and reports it.
 */
class ReprovisioningActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            setText(R.string.preparing_for_provision)
        })
        val commandId = intent.getStringExtra("ReprovisionCommandId")
        Logger.debug(TAG, "onCreate: re-provisioning for command $commandId")
        ExecutorUtils.runIo {
            ReprovisioningUtils.clearAppData(applicationContext, commandId, System.currentTimeMillis())
            runOnUiThread {
                ReprovisioningUtils.prepareForReProvisioning(this, object : ResultCallback {
                    override fun onSuccess() {
                        Logger.debug(TAG, "prepareForReProvisioning: done")
                        runOnUiThread { startOnboarding() }
                    }

                    override fun onFailure(throwable: Throwable?) {
                        Logger.error(TAG, "prepareForReProvisioning: failed: ${throwable?.message}")
                        runOnUiThread { startOnboarding() }
                    }
                })
            }
        }
    }

    private fun startOnboarding() {
        startActivity(Intent(this, MainActivity2::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    companion object {
        private const val TAG = "ReprovisioningActivity"
    }
}
