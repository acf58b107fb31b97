package com.ralrilin.elrarex.activities

import android.app.admin.DevicePolicyManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralrilin.elrarex.utils.DpcUtils
import io.selvarex.elrarex.R

/**
 * Tester opened from the dashboard's packaged apps: shows the managed configuration (application
 * restrictions) this agent has set for the package typed in, one key=value a line.
 */
class ManagedAppConfigTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.managed_app_config_tester)
        val packageInput = EditText(this).apply { hint = "package" }
        val result = TextView(this)
        val show = Button(this).apply {
            text = "Show"
            setOnClickListener { result.text = describe(packageInput.text.toString().trim()) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(packageInput)
            addView(show)
            addView(result)
        })
    }

    private fun describe(packageName: String): String {
        val dpm = getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val restrictions = try {
            dpm.getApplicationRestrictions(DpcUtils.getAdminComponent(this), packageName)
        } catch (e: SecurityException) {
            return "not allowed: ${e.message}"
        }
        if (restrictions.isEmpty) return "no managed configuration for $packageName"
        return restrictions.keySet().sorted().joinToString("\n") { "$it=${restrictions.get(it)}" }
    }
}
