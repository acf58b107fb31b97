/*
 * Shows checkboxes that show or hide the navigation bar and its home, back and recents buttons,
 * backed by NavigationBarManager disable flags. onCreate builds a NavigationBarState and sets each
 * box from the manager's current flags before attaching listeners. After that, each toggle calls
 * setItemVisible, and the restore button clears all flags. NavigationBarState keeps its own set of
 * hidden flags, so showing one item can clear the manager and re-apply the rest. Failures are
 * logged and shown as a toast, and a ServiceException while building the state closes the
 * activity.
 */
package com.ralrilin.shoonyasettings.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import io.selvarex.elrarex.R
import app.logging2.Logger
import esper.service.base.ServiceException
import sdk.platform.service.navigation.NavigationBarManager

class NavigationBarSettingsActivity : BaseSettingsActivity() {
    override fun getLogTag() = "NavBarSettingsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navbar_settings)
        setTitle(R.string.nav_bar_activity_title)

        val navBarState: NavigationBarState
        try {
            navBarState = NavigationBarState(applicationContext)
        } catch (se: ServiceException) {
            Logger.errorWithThrowable("NavBarSettingsActivity", "onCreate", se)
            showToast("ERROR! $se")
            finish()
            return
        }

        val showHome = findViewById<CheckBox>(R.id.show_home_button)
        val showBack = findViewById<CheckBox>(R.id.show_back_button)
        val showRecents = findViewById<CheckBox>(R.id.show_recents_button)
        val showBar = findViewById<CheckBox>(R.id.show_nav_bar)
        val buttonRestoreDefaults = findViewById<View>(R.id.restore_defaults)

        // The boxes are set before the listeners below exist, so loading the current state writes
        // nothing back to the manager.
        showBar.isChecked = navBarState.isItemVisible(NavigationBarManager.disableHomeAndRecent)
        showHome.isChecked = navBarState.isItemVisible(NavigationBarManager.disableHome)
        showBack.isChecked = navBarState.isItemVisible(NavigationBarManager.disableBack)
        showRecents.isChecked = navBarState.isItemVisible(NavigationBarManager.disableRecent)
        // The button boxes can be changed only while the whole bar is shown.
        listOf(showHome, showBack, showRecents).forEach { it.isEnabled = showBar.isChecked }

        // Restoring checks every box after the flags are cleared; each box that changes from
        // unchecked fires its listener, which calls setItemVisible with true again.
        buttonRestoreDefaults.setOnClickListener {
            try {
                navBarState.restoreDefaults()
                showBar.isChecked = true
                showHome.isChecked = true
                showBack.isChecked = true
                showRecents.isChecked = true
            } catch (t: Throwable) {
                Logger.errorWithThrowable("NavBarSettingsActivity", "restoreDefaults.onClick", t)
                showToast("ERROR! $t")
            }
        }

        showHome.setOnCheckedChangeListener { _, isChecked ->
            try {
                navBarState.setItemVisible(NavigationBarManager.disableHome, isChecked)
            } catch (t: Throwable) {
                Logger.errorWithThrowable("NavBarSettingsActivity", "showHome.onClick", t)
                showToast("ERROR! $t")
            }
        }

        showBack.setOnCheckedChangeListener { _, isChecked ->
            try {
                navBarState.setItemVisible(NavigationBarManager.disableBack, isChecked)
            } catch (t: Throwable) {
                Logger.errorWithThrowable("NavBarSettingsActivity", "showBack.onClick", t)
                showToast("ERROR! $t")
            }
        }

        showRecents.setOnCheckedChangeListener { _, isChecked ->
            try {
                navBarState.setItemVisible(NavigationBarManager.disableRecent, isChecked)
            } catch (t: Throwable) {
                Logger.errorWithThrowable("NavBarSettingsActivity", "showRecents.onClick", t)
                showToast("ERROR! $t")
            }
        }

        showBar.setOnCheckedChangeListener { _, isChecked ->
            try {
                navBarState.setItemVisible(NavigationBarManager.disableHomeAndRecent, isChecked)
                // The button boxes follow the bar's box only after the manager call succeeds; on
                // failure they keep their previous enabled state.
                showHome.isEnabled = isChecked
                showBack.isEnabled = isChecked
                showRecents.isEnabled = isChecked
            } catch (t: Throwable) {
                Logger.errorWithThrowable("NavBarSettingsActivity", "showBar.onClick", t)
                showToast("ERROR! $t")
            }
        }
    }

    private class NavigationBarState(context: Context) {
        private val manager: NavigationBarManager = NavigationBarManager.getInstance(context)
        /**
         * Tracks which flags are disabled, so showing one item can re-apply the others after a
         * clear; it is filled from the manager once, at construction.
         */
        private val hiddenItems: MutableSet<Int> = mutableSetOf()

        init {
            if (manager.isDisabled(NavigationBarManager.disableHomeAndRecent)) {
                hiddenItems.add(NavigationBarManager.disableHomeAndRecent)
            }

            if (manager.isDisabled(NavigationBarManager.disableHome)) {
                hiddenItems.add(NavigationBarManager.disableHome)
            }

            if (manager.isDisabled(NavigationBarManager.disableBack)) {
                hiddenItems.add(NavigationBarManager.disableBack)
            }

            if (manager.isDisabled(NavigationBarManager.disableRecent)) {
                hiddenItems.add(NavigationBarManager.disableRecent)
            }
        }

        fun isItemVisible(value: Int): Boolean {
            // Asks the manager directly rather than the hiddenItems set.
            return !manager.isDisabled(value)
        }

        fun setItemVisible(itemToToggle: Int, itemVisible: Boolean) {
            // Example: with home and back hidden, showing home calls setDisabled(0), drops home
            // from the set, then calls setDisabled for back alone.
            if (itemVisible) {
                // clear all flags, then re-apply the items that stay hidden
                manager.setDisabled(0)
                hiddenItems.remove(itemToToggle)
                hiddenItems.forEach {
                    manager.setDisabled(it)
                }
            } else {
                // Hiding adds only this one flag, and the set records it for later re-application.
                manager.setDisabled(itemToToggle)
                hiddenItems.add(itemToToggle)
            }
        }

        fun restoreDefaults() {
            // The set is cleared too, so later show calls re-apply nothing.
            manager.setDisabled(0)
            hiddenItems.clear()
        }
    }
}
