/*
 * Lists the accessibility settings enabled for the user or admin mode and lets them be reset to
 * defaults. onCreate reads the mode, connects the RecyclerView to an adapter that shares the items
 * list, then starts coroutines on the main dispatcher to fill that list and to set the reset
 * button's visibility. A click on the reset button refetches and replaces the list when the reset
 * reports success. The mode string survives recreation through the instance state bundle, and all
 * three fetches pass it with !!, so it must be non-null before they run.
 */
package com.ralrilin.shoonyasettings.activities

import android.os.Bundle
import android.text.TextUtils
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrilin.accessibility.EsperAccessibilitySettingsListAdapter
import com.ralrilin.settings.items.accessibility.BaseSettingItem
import com.ralrilin.accessibility2.AccessibilitySettingsUtil
import com.ralrilin.elrarex.constants.PolicyConstants
import com.ralrilin.elrarex.databinding.AccessibilitySettingsBinding
import io.selvarex.commons.DispatcherAccess
import io.selvarex.elrarex.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

//
// Mode: USER/ADMIN
// Shows the list of all accessibility settings that have been enabled for the mode
//
class EsperAccessibilitySettingsActivity : BaseSettingsActivity() {

    /**
     * Shared with the adapter at construction; it is cleared and refilled in place, and the
     * adapter is then notified of the change.
     */
    private val items: MutableList<BaseSettingItem> = ArrayList()
    private var adapter: EsperAccessibilitySettingsListAdapter? = null
    /**
     * Access level name, USER unless the intent or saved state supplies another; written to and
     * read from the instance state under one key.
     */
    private var userOrAdminMode: String? = null
    lateinit var activityAccessibilityBinding: AccessibilitySettingsBinding

    override fun getLogTag() = "EsperAccessibilitySettingsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityAccessibilityBinding = AccessibilitySettingsBinding.inflate(layoutInflater)
        val view = activityAccessibilityBinding.root
        setContentView(view)
        setTitle(R.string.acessibility_settings)

        // initialize user_or_admin mode
        userOrAdminMode = if (intent != null) {
            // A present intent decides the mode, and a missing extra falls back to USER, so the
            // saved bundle is read here only when there is no intent.
            intent.getStringExtra("user_or_admin_mode") ?: PolicyConstants.AccessLevel.USER.name
        } else if (savedInstanceState != null) {
            savedInstanceState.getString("user_or_admin_mode")
        } else {
            PolicyConstants.AccessLevel.USER.name
        }
        // Setup the adapter for the recyler view
        val spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.displaySize,
                android.R.layout.simple_spinner_item)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The spinner adapter holds the displaySize array entries and is handed to the list
        // adapter together with the items.
        adapter = EsperAccessibilitySettingsListAdapter(this, items, spinnerAdapter)
        activityAccessibilityBinding.accessibilitySettingsList.layoutManager = LinearLayoutManager(this)
        activityAccessibilityBinding.accessibilitySettingsList.adapter = adapter

        // Get the enabled settings async and populate the adapter
        CoroutineScope(DispatcherAccess.provider().main()).launch {
            // Cleared first so that the insert notice below covers exactly the fetched items.
            items.clear()
            val enabledBuiltInSettingsList =
                    AccessibilitySettingsUtil.getEnabledSettingsList(this@EsperAccessibilitySettingsActivity, userOrAdminMode!!)
            items.addAll(enabledBuiltInSettingsList)
            if (items.isEmpty()) {
                // No items to display, show toast
                showToastResource(R.string.esper_settings_no_enabled_settings)
            }
            // Reports the whole list as inserted from position 0: with three enabled settings,
            // positions 0 to 2 are added. With none, the range is empty and the toast above is the
            // only feedback.
            adapter?.notifyItemRangeInserted(0, items.size)
        }

        // setup the reset to default button visibility
        CoroutineScope(DispatcherAccess.provider().main()).launch {
            // The util returns the visibility value itself, so the button shows or hides as it
            // decides for this mode.
            activityAccessibilityBinding.resetToDefaultButton.visibility = AccessibilitySettingsUtil
                .setupResetToDefaultButton(this@EsperAccessibilitySettingsActivity, userOrAdminMode!!)
        }

        // reset to default button click
        activityAccessibilityBinding.resetToDefaultButton.setOnClickListener {
            CoroutineScope(DispatcherAccess.provider().main()).launch {
                // Only a true result refreshes the list; false leaves the items and the adapter
                // untouched.
                if (AccessibilitySettingsUtil.updateResetToDefaultButton(this@EsperAccessibilitySettingsActivity)) {
                    // settings were reset, refresh the list
                    val refreshedSettingsList =
                            AccessibilitySettingsUtil.getEnabledSettingsList(this@EsperAccessibilitySettingsActivity, userOrAdminMode!!)
                    if (!activityAccessibilityBinding.accessibilitySettingsList.isComputingLayout) {
                        // RecyclerView throws IllegalStateException when notified during layout,
                        // so the refresh is skipped then. Items is refetched and the whole list
                        // is reported as changed.
                        items.clear()
                        items.addAll(refreshedSettingsList)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate when the activity is recreated and replaces the mode read there; a
        // missing or empty saved value becomes USER.
        userOrAdminMode = if (!TextUtils.isEmpty(savedInstanceState.getString("user_or_admin_mode")))
            savedInstanceState.getString("user_or_admin_mode")
        else PolicyConstants.AccessLevel.USER.name
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onCreate and onRestoreInstanceState read.
        outState.putString("user_or_admin_mode", userOrAdminMode)
    }
}
