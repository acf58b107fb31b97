/*
 * Dock entry that opens WiFiMenuActivity; it does nothing when it has no context.
 */
package com.ralrilin.dock.menu

import android.content.Context
import android.content.Intent
import com.ralrilin.shoonyasettings.activities.WiFiMenuActivity
import io.selvarex.elrarex.R

class WifiMenuItem(private var context: Context?)
    : DockItem(R.string.wifi, R.drawable.ic_signal_wifi_4_bar) {
    override fun perform() {
        val intent = Intent(context ?: return, WiFiMenuActivity::class.java)

        // A new task is needed because the context may not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        context?.startActivity(intent)
    }
}
