package com.ralrilin.elrarex.activities

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.selvarex.elrarex.R

/**
 * Full-screen lock shown while the device is outside its geofence (extra_geofence_enable true);
 * started again with false, it closes.
 */
class GeofenceLockActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            setText(R.string.lockdown_contact_admin_msg)
        })
        setTitle(R.string.device_locked_down)
        finishIfUnlocked(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        finishIfUnlocked(intent)
    }

    private fun finishIfUnlocked(intent: Intent?) {
        if (intent?.getBooleanExtra("extra_geofence_enable", false) != true) finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // the lock stays until the geofence is left
    }
}
