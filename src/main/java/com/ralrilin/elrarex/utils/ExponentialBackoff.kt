/*
 * Hands out doubling delays: each read of nextBackOff returns the stored delay and then doubles
 * it, so a start of 100 yields 100, 200, 400.
 */
package com.ralrilin.elrarex.utils

import app.logging2.Logger

class ExponentialBackoff(private var backOff: Long) {
    val nextBackOff: Long
        get() {
            val currentBackOff = backOff
            backOff += backOff
            Logger.debug(
                TAG,
                "getBackOff: backoff = $currentBackOff , next backOff = $backOff"
            )
            return currentBackOff
        }

    companion object {
        private const val TAG = "ExponentialBackoff"
    }
}
