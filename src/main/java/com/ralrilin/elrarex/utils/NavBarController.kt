/*
 * Hides (state 1) or shows (state 0) the navigation bar by broadcasting HIDE_NAVIGATION. It only
 * sends the broadcast when the global "hide_statusbar_mainkey" setting shows the bar is in the
 * other state.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.content.Intent
import android.provider.Settings

object NavBarController {
    fun setBarState(tesContext: Context, state: Int): Boolean {
        val intent = Intent("android.intent.action.HIDE_NAVIGATION")

        // A missing setting reads as 0, which counts as the bar being shown.
        if (0 == Settings.Global.getInt(
                tesContext.contentResolver, "hide_statusbar_mainkey", 0
            ) && state == 1
        ) { // hide nav bar
            intent.putExtra("barState", 1)
            tesContext.sendBroadcast(intent)
            return true
        } else if (1 == Settings.Global.getInt(
                tesContext.contentResolver, "hide_statusbar_mainkey", 0
            ) && state == 0
        ) { // unhide
            intent.putExtra("barState", 0)
            tesContext.sendBroadcast(intent)
            return true
        }
        // Returns false with no broadcast when the bar is already in the requested state or when
        // state is not 0 or 1. For example, setting 1 with state 1 returns false.
        return false
    }
}
