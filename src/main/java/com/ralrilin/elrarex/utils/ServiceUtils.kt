/*
 * Enables the app's device-admin service and starts its foreground service.
 * enableDeviceAdminService sets the admin service component to enabled, and on Android 13+ it
 * first disables the component if it is already enabled. startEsperForegroundServiceSafely binds
 * to the foreground service. The shared serviceConnection then starts it as a foreground service,
 * posts its notification, sets its status and unbinds. startServiceOrSubscribe either notifies a
 * listener right away or subscribes it to FgServiceNotifier while the service is not running.
 */
package com.ralrilin.elrarex.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import app.logging2.Logger
import com.ralrilin.SelvarexApplication
import com.ralrilin.observer.Observable
import com.ralrilin.elrarex.services.EsperDeviceAdminService
import com.ralrilin.elrarex.services.EsperFgService

object ServiceUtils {
    private const val TAG = "ServiceUtils"

    @JvmStatic
    fun enableDeviceAdminService(context: Context?) {
        Logger.debug(TAG, "enableDeviceAdminService: called")
        // Nothing happens below API 26 or with a null context, and a null packageManager also
        // skips the work.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        context.packageManager?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // on Android 13+, switch the component off first if it is already enabled
                val wasEnabled = getComponentEnabledSetting(
                    ComponentName(
                        context,
                        EsperDeviceAdminService::class.java
                    )
                )
                Logger.debug(TAG, "enableDeviceAdminService: " +
                        "EsperDeviceAdminService Enabled: " +
                        (wasEnabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                )
                if (wasEnabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    setComponentEnabledSetting(
                        ComponentName(
                            context,
                            EsperDeviceAdminService::class.java
                        ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }
            }
            // On Android 13+ an enabled component therefore goes disabled and then enabled again;
            // DONT_KILL_APP keeps the app process alive through both changes.
            setComponentEnabledSetting(
                ComponentName(
                    context,
                    EsperDeviceAdminService::class.java
                ), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }

    /**
     * The same connection object is used by every bind call. It unbinds itself after a successful
     * connection, so each bind runs the start sequence once.
     */
    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, serviceBinder: IBinder) {
            // We've bound to EsperForegroundService, cast the IBinder and get EsperForegroundService instance
            try {
                Logger.debug(TAG, "onServiceConnected: ")
                val applicationContext = SelvarexApplication.context
                // The cast throws if the binder is not a LocalBinder. That failure, like any other
                // in this sequence, is caught and logged, and unbindService is then not reached.
                val binder =
                    serviceBinder as EsperFgService.LocalBinder
                val esperForegroundService = binder.getService()
                Logger.debug(TAG,"onServiceConnected: calling -> context.startForegroundService")
                // startForegroundService is called before startForeground so the service is
                // started and not only bound, which keeps it alive after the unbind below.
                applicationContext.startForegroundService(
                    Intent(
                        applicationContext,
                        EsperFgService::class.java
                    )
                )
                Logger.debug(TAG,"onServiceConnected: called -> context.startForegroundService")
                Logger.debug(TAG,"onServiceConnected: calling -> esperForegroundService.startForeground")
                esperForegroundService.startForeground(
                    1234, DpcBaseUtils.createForegroundNotification(applicationContext)
                )
                esperForegroundService.setStatus(true)
                Logger.debug(TAG,"onServiceConnected: called -> esperForegroundService.startForeground")
                applicationContext.unbindService(this)
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "onServiceConnected: ", e)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.debug(TAG,"onServiceDisconnected: Service is disconnected..")
        }

        override fun onBindingDied(name: ComponentName?) {
            Logger.debug(TAG,"onBindingDied: Binding has dead.")
        }

        override fun onNullBinding(name: ComponentName?) {
            Logger.debug(TAG,"onNullBinding: Bind was null.")
        }
    }

    @JvmStatic
    fun startEsperForegroundServiceSafely() {
        val context: Context? = SelvarexApplication.context
        Logger.debug(TAG,"startEsperForegroundServiceSafely: called")
        Logger.debug(TAG,"startEsperForegroundServiceSafely: context != null: " + (context != null))
        Logger.debug(
            TAG,
            "startEsperForegroundServiceSafely: Build.VERSION.SDK_INT >= Build.VERSION_CODES.O: " +
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        )
        Logger.debug(
            TAG,
            "startEsperForegroundServiceSafely: !EsperFgService.isServiceStarted: " + !EsperFgService.running
        )
        // Don't start EsperForegroundService on older APIs.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !EsperFgService.running) {
            // BIND_AUTO_CREATE creates the service if needed; the rest of the start sequence runs
            // in serviceConnection.onServiceConnected.
            Logger.debug(TAG,"startEsperForegroundServiceSafely: binding")
            context.bindService(
                Intent(context, EsperFgService::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        } else if (EsperFgService.running) {
            // Reached whenever running is true, even below API 26 or when context is null, and the
            // context is passed on as it is. When running is false and the bind checks fail,
            // nothing happens.
            DpcBaseUtils.notifyForegroundService(context)
        }
    }

    @JvmStatic
    fun startServiceOrSubscribe(changeListener: Observable.Observer<Boolean>) {
        // service not started yet, wait for notification and check later
        // when the service will start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !EsperFgService.running) {
            // On API 26+ while the service is not yet running, the listener waits in
            // FgServiceNotifier. Otherwise, on every pre-26 device as well, it receives
            // onChanged(false, true) at once.
            Logger.debug(
                TAG,
                "startServiceOrSubscribe: service not started, subscribing"
            )
            FgServiceNotifier.subscribe(changeListener)
        } else {
            Logger.debug(
                TAG,
                "startServiceOrSubscribe: service started thus notifying immediately"
            )
            changeListener.onChanged(false, true)
        }
    }
}
