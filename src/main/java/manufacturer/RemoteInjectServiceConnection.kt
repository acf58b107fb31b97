/*
 * Binds to the Zebra event-injection service and, once connected, runs a one-shot sequence:
 * authenticate, suppress its popup, close it, then stop and unbind. Construction throws on other
 * manufacturers, so an instance can exist only on Zebra hardware. bindRemoteService starts the
 * work and onServiceConnected does the rest, so remoteService is set only between connect and
 * disconnect. connectionLock guards binding and serviceLock guards remote calls, while the bound
 * flag is also written from the connection callbacks.
 */
package manufacturer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.logging2.Logger
import com.zebra.eventinjectionservice.IRemoteDisplayService
import io.selvarex.commons.CommonsUtils

class RemoteInjectServiceConnection(private val context: Context) : ServiceConnection {
    private val logTag: String = "RemoteInjectServiceConnection"

    /**
     * Held only in bindRemoteService, serialising bind requests.
     */
    private val connectionLock = Any()

    /**
     * True: service bounded
     * False: service unbounded
     */
    private var bound: Boolean = false

    /**
     * Held around each call on remoteService made by authenticateService, suppressPopup and
     * closeRemoteService.
     */
    private val serviceLock = Any()
    private var remoteService: IRemoteDisplayService? = null

    /**
     * Always assigned by init once construction gets past the manufacturer check.
     */
    private val serviceIntent: Intent?

    init {
        // Throws a plain Exception before the intent is built, so no instance is returned on a
        // non-Zebra device.
        if (!ZebraUtils.isZebraDevice(CommonsUtils.getManufacturer())) {
            throw Exception("RemoteInjectServiceConnection class variable cannot be created/initialized for Non-Zebra device")
        }

        serviceIntent = Intent()
        serviceIntent!!.setClassName(
            "com.zebra.eventinjectionservice",
            "com.zebra.remotedisplayservice.RemoteDisplayService"
        )
    }

    /**
     * Returns the service's own authentication answer, or false when no service is connected or
     * the remote call throws; the exception is logged, not rethrown.
     */
    private fun authenticateService(): Boolean {
        synchronized(serviceLock) {
            val service = remoteService
            if (service != null) {
                try {
                    val result = service.authenticate()
                    Logger.debug(logTag, "authenticateService: authentication result = $result")
                    return result
                } catch (e: Exception) {
                    Logger.errorWithThrowable(logTag, "authenticateService: FAILED", e)
                }
            }
        }

        return false
    }

    private fun suppressPopup(suppress: Boolean) {
        synchronized(serviceLock) {
            try {
                remoteService?.suppressPopup(suppress)
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "suppressPopup: FAILED", e)
            }
        }
    }

    /**
     * The started service is stopped before unbinding, because a service both started and bound
     * keeps running after the last unbind until stopped. Does nothing while bound is false; if
     * either call throws, the error is logged and bound stays true.
     */
    private fun unbindRemoteService() {
        if (bound) {
            try {
                serviceIntent?.let { context.stopService(it) }

                context.unbindService(this)
                bound = false
            } catch (e: Exception) {
                Logger.errorWithThrowable(logTag, "unbindService: ", e)
            }
        }
    }

    /**
     * Binds the service intent to the service
     */
    fun bindRemoteService() {
        synchronized(connectionLock) {
            // Bind the service if not yet bound
            if (serviceIntent != null && !bound) {
                try {
                    // bound stays false here; it becomes true only in onServiceConnected.
                    context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)
                    // Starting the service as well as binding it keeps it running until
                    // unbindRemoteService stops it.
                    context.startService(serviceIntent)
                } catch (e: Exception) {
                    Logger.errorWithThrowable(logTag, "bindServiceIntent: ", e)
                    // A failed bind or start leaves bound false, so a later call tries again.
                    bound = false
                }
            }
        }
    }

    /**
     * Close remote Service by finishing it
     * @return true: if successfully finish service
     * false : failed to finish service
     */
    fun closeRemoteService(): Boolean {
        synchronized(serviceLock) {
            val service = remoteService
            if (service != null) {
                try {
                    val result = service.close()
                    Logger.debug(logTag, "close: result = $result")

                    return result
                } catch (e: Exception) {
                    Logger.errorWithThrowable(logTag, "close: FAILED", e)
                }
            }

            return false
        }
    }

    /**
     * The system calls this when the connection is lost; clearing the handle makes later
     * authenticate, suppress and close calls return false or do nothing.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        remoteService = null
        bound = false

        Logger.debug(logTag, "onServiceDisconnected")
    }

    /**
     * Popup suppression and closing run only after authentication succeeds, and the connection is
     * stopped and unbound right after close, so the service stays bound just for this sequence;
     * failed authentication leaves it bound.
     */
    override fun onServiceConnected(componentName: ComponentName?, serviceBinder: IBinder?) {
        try {
            bound = true
            remoteService = IRemoteDisplayService.Stub.asInterface(serviceBinder)

            Logger.debug(logTag, "onServiceConnected")

            if (authenticateService()) {
                suppressPopup(true)

                //close
                closeRemoteService()

                unbindRemoteService()
            } else {
                Logger.error(logTag, "onServiceConnected: authentication failed")
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(logTag, "onServiceConnected: FAILED", e)
        }
    }
}
