/*
 * Bound service whose LocalBinder hands local clients the service instance, with a static running
 * flag holding its status. setStatus(true) schedules a notification dispatch one second later
 * through ExecutorUtils, while onDestroy sets the flag to false without dispatching anything.
 */
package com.ralrilin.elrarex.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.ralrilin.elrarex.utils.FgServiceNotifier
import com.ralrilin.elrarex.utils.ExecutorUtils

import app.logging2.Logger

class EsperFgService : Service() {

    private val binder = LocalBinder()

    companion object {
        private const val TAG = "EsperFgService"

        // @JvmField exposes running to Java callers as a plain static field rather than through
        // accessors.
        @JvmField
        var running: Boolean= false

    }

    fun setStatus(status: Boolean) {
        Logger.debug(TAG, "setStatus: $status")
        running= status

        if (status) {
            ExecutorUtils.scheduleDelayed(
                { FgServiceNotifier.dispatchNotification(status) },
                1000
            )
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Logger.debug(TAG, "onCreate:")
    }


    override fun onDestroy() {
        super.onDestroy()
        setStatus(false)
    }

    inner class LocalBinder : Binder() {
        fun getService(): EsperFgService {
            return this@EsperFgService
        }
    }
}
