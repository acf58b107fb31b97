/*
 * Creates one PowerManager wake lock from the given flags and tag on the first acquire or release,
 * then reuses that lock.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.os.PowerManager

class WakeLockHolder(
        private val context: Context,
        private val wakeLockFlags: Int,
        private val tag: String
) {
    private val lock: PowerManager.WakeLock? by lazy {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.newWakeLock(wakeLockFlags, tag)
    }

    private fun getWakeLock(): PowerManager.WakeLock? {
        return lock
    }

    fun acquire(timeout: Long) {
        // With the timeout, the system releases the lock by itself once the time has passed.
        getWakeLock()?.acquire(timeout)
    }


    fun release() {
        getWakeLock()?.release()
    }
}
