/*
 * Counts rapid repeated clicks and calls the callback once the requested number arrives, with each
 * gap no more than intervalMillis.
 */
package com.ralrilin.elrarex.utils

import app.logging2.Logger

class ClickHandler {
    private var lastClickTime: Long = 0
    private var clickCount = 0
    private val tag: String = "ClickHandler"
    private val intervalMillis: Int = 1000 // one second

    interface Callback {
        fun onSuccess()
    }


    fun registerClick(clicks: Int, callback: Callback) {
        val now = System.currentTimeMillis()
        val delta = now - lastClickTime
        lastClickTime = now

        // The first click after a gap longer than 1000 ms restarts the count at 1 and returns, so
        // it can never trigger the callback, even when clicks is 1. With clicks = 3 and clicks at
        // 0, 400 and 900 ms, the counts are 1, 2 and 3, and the callback fires at 900 ms.
        if (delta > intervalMillis) {
            clickCount = 1
            Logger.debug(tag, "onMultipleClicks: expired, resetting")
            return
        }

        ++clickCount
        Logger.debug(tag, "onMultipleClicks: count = $clickCount")
        if (clickCount >= clicks) {
            // we confirmed clickin
            clickCount = 0
            Logger.debug(tag, "onMultipleClicks: clicking threshold reached")
            callback.onSuccess()
        }
    }

}
