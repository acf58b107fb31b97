package com.ralrilin.elrarex.activities

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.selvarex.elrarex.R

/**
 * Full-screen lock that DeviceLockdownUtils starts while lockdown is on. It shows the stored
 * LOCKDOWN_MESSAGE, or the contact-admin text when none was stored; lifting the lockdown starts
 * the dashboard with CLEAR_TASK, which closes it.
 */
class DeviceLockdownActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val message = intent.getStringExtra("LOCKDOWN_MESSAGE")
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            if (message.isNullOrEmpty()) setText(R.string.lockdown_contact_admin_msg) else text = message
        })
        setTitle(R.string.device_locked_down)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // the lock stays until lockdown is lifted
    }
}
