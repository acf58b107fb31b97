/*
 * Relays an OTA request or a post-reboot status check to an external OTA manager service and turns
 * its replies into command status broadcasts. An accepted request stores the intent's extras and
 * binds to the manager. On connection a Messenger message is sent whose replyTo is this service's
 * messenger, so replies arrive on OtaHandler running on a private HandlerThread. For an OTA the
 * manager is also started with an install action carrying the filtered extras. Waiting-for-reboot,
 * success and failure replies are reported for the stored commandId and then run cleanUp, which
 * stops the manager, unbinds, quits the thread and stops this service.
 */
package com.ralrilin.elrarex.services

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import androidx.annotation.VisibleForTesting

import com.ralrilin.SelvarexApplication
import com.ralrilin.command.CommandProcessor
import com.ralrilin.command.control.OtaErrorCode
import com.ralrilin.elrarex.utils.CommandStatusUtils

import app.logging2.Logger

import java.lang.ref.WeakReference

class DeploySystemOtaService : Service() {
    /**
     * Built in onCreate on handlerThread's looper; it receives the manager's replies through
     * messenger and also runs the delayed timeoutRunnable.
     */
    private lateinit var handler: OtaHandler
    private lateinit var messenger: Messenger
    /**
     * Set from the manager's binder on connection and cleared on disconnect; null means there is
     * no channel to the manager.
     */
    private var serviceMessenger: Messenger? = null

    /**
     * Filled by applyIntentExtras before each bind and read when the manager is started with the
     * install action.
     */
    private lateinit var extras: Bundle
    /**
     * Sent to the manager only with the status-check message.
     */
    private lateinit var targetVersion: String

    /**
     * Non-null while the manager has been started and not yet stopped by cleanUp;
     * onServiceConnectedImpl checks it so the manager is not started twice.
     */
    private var otaManagerIntent: Intent? = null
    private var bindIntent: Intent? = null

    /**
     * Set when an OTA request is accepted; a second OTA request while it is true is rejected with
     * ANOTHER_UPGRADE_IN_PROGRESS. It is cleared in onDestroy.
     */
    private var otaInProgress = false
    /**
     * Selects status-check or OTA behaviour in the connection, binding-not-supported and progress
     * paths.
     */
    private var statusCheckOnly = false
    private var statusCheckInProgress = false
    private var isBound = false

    /**
     * Long.MIN_VALUE is also the fallback when an intent carries no commandId.
     */
    private var commandId = Long.MIN_VALUE

    private lateinit var handlerThread: HandlerThread
    /**
     * Runs onBindingNotSupported if no connection arrives in time; it is posted only below Android
     * 9.
     */
    private val timeoutRunnable = Runnable { onBindingNotSupported() }

    /**
     * Built once, using the variant for the running SDK, and reused for both bind and unbind,
     * because unbindService must get the same connection instance.
     */
    private val serviceConnection = createServiceConnection()

    override fun onCreate() {
        super.onCreate()
        Logger.debug(TAG, "onCreate: ")

        handlerThread = HandlerThread("${TAG}HandlerThread").apply { start() }
        handler = OtaHandler(this, getLooper())
        messenger = Messenger(handler)
    }

    override fun onDestroy() {
        Logger.debug(TAG, "onDestroy:")
        otaInProgress = false
        // Dropping a pending timeout keeps onBindingNotSupported from running after destruction.
        handler.removeCallbacks(timeoutRunnable)
        handlerThread.quit()

        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // A null intent, or one without an action, goes to the default implementation and nothing
        // is bound.
        if (intent == null || TextUtils.isEmpty(intent.action)) {
            Logger.error(TAG, "onStartCommand: invalid intent")
            return super.onStartCommand(intent, flags, startId)
        }

        when (intent.action) {
            ACTION_TRIGGER_OTA_UPDATE -> {
                Logger.debug(TAG, "onStartCommand: ACTION_TRIGGER_OTA_UPDATE")
                if (otaInProgress) {
                    Logger.error(TAG, "onStartCommand: Another OTA Update is in progress, reporting failure")
                    // The rejected command's id is read from this intent, because the stored
                    // commandId belongs to the OTA already running.
                    CommandStatusUtils.broadcastCommandStatus(
                        this,
                        intent.getLongExtra(
                            "commandId",
                            Long.MIN_VALUE
                        ), false, getStatusMessage(OtaErrorCode.ANOTHER_UPGRADE_IN_PROGRESS)
                    )
                    // START_REDELIVER_INTENT asks the system to redeliver the last intent if the
                    // process is killed before the service stops itself.
                    return START_REDELIVER_INTENT
                }

                // When getCommandCount(DEPLOY_SYSTEM_OTA, 1) is above zero, the request is
                // answered with failure and ANOTHER_UPGRADE_IN_PROGRESS, and the service stops
                // without binding.
                if(isDeploySystemOtaEnabled()) {
                    val commandIdExtra = intent.getLongExtra("commandId", Long.MIN_VALUE)
                    CommandStatusUtils.broadcastCommandStatus(
                        this,
                        commandIdExtra,
                        false,
                        getStatusMessage(OtaErrorCode.ANOTHER_UPGRADE_IN_PROGRESS)
                    )
                    stopSelfService()
                } else {
                    // These flags must be set before binding, because the connection callbacks
                    // read statusCheckOnly to choose the message and to decide whether to start
                    // the manager.
                    otaInProgress = true
                    statusCheckOnly = false
                    applyIntentExtras(intent)

                    bindToOtaManagerService()
                }
                return START_REDELIVER_INTENT
            }

            ACTION_CHECK_STATUS_AFTER_REBOOT -> {
                Logger.debug(TAG, "onStartCommand: ACTION_CHECK_STATUS_AFTER_REBOOT")
                if (statusCheckInProgress) {
                    // Block another attempt.
                    Logger.debug(TAG, "onStartCommand: Another OTA status check is in progress, reporting failure")
                    CommandStatusUtils.broadcastCommandStatus(
                        this,
                        intent.getLongExtra(
                            "commandId",
                            Long.MIN_VALUE
                        ), false, getStatusMessage(OtaErrorCode.ANOTHER_UPGRADE_IN_PROGRESS)
                    )
                    return START_REDELIVER_INTENT
                }
                // This path makes no database check; a status check sends the target version and
                // never starts the manager itself.
                statusCheckInProgress = true
                statusCheckOnly = true
                applyIntentExtras(intent)

                bindToOtaManagerService()
                return START_REDELIVER_INTENT
            }

            else -> {
                Logger.error(TAG, "onStartCommand: unknown action: ${intent.action}")
                return super.onStartCommand(intent, flags, startId)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun applyIntentExtras(intent: Intent) {
        // A missing Bundle becomes an empty one, a missing target version becomes an empty string
        // and a missing commandId becomes Long.MIN_VALUE.
        extras = intent.extras?: Bundle()
        targetVersion = intent.getStringExtra(
            "targetVersionNumber"
        ) ?: ""
        commandId = intent.getLongExtra(
            "commandId",
            Long.MIN_VALUE
        )
    }

    private fun bindToOtaManagerService() {
        Logger.debug(TAG, "bindToEsperOtaMgrService: ")
        // The bind intent is built once and kept; unbindFromOtaManagerService treats a null
        // bindIntent as never bound.
        if (bindIntent == null) {
            bindIntent = Intent().apply {
                component = ComponentName.unflattenFromString(OTA_MANAGER_COMPONENT)
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // onNullBinding() is not available before Android 9; if no connection
            // arrives within the delay, treat the binding as not supported.
            handler.postDelayed(timeoutRunnable, BIND_RACE_CONDITION_DELAY_MS)
        }
        // isBound keeps bindService's result, so cleanUp unbinds only after a bind that returned
        // true.
        isBound = bindOtaService(bindIntent, serviceConnection, BIND_AUTO_CREATE)
    }

    @Suppress("DEPRECATION")
    private fun createServiceConnection(): ServiceConnection {
        // From Android 9, onNullBinding reports the unsupported case directly and no timeout is
        // posted. Below that, onServiceConnected cancels the timeout first. onBindingDied is
        // overridden only from Android 8.
        return when {
            // Android 9.0 (API level 28) or later
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName, service: IBinder) =
                        onServiceConnectedImpl(name, service)

                    override fun onServiceDisconnected(name: ComponentName) =
                        onServiceDisconnectedImpl(name)

                    override fun onBindingDied(name: ComponentName) = onBindingDiedImpl(name)

                    override fun onNullBinding(name: ComponentName) = onBindingNotSupported()
                }
            }

            // Android 8.0 (API level 26) or later
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName, service: IBinder) {
                        handler.removeCallbacks(timeoutRunnable)
                        onServiceConnectedImpl(name, service)
                    }

                    override fun onServiceDisconnected(name: ComponentName) =
                        onServiceDisconnectedImpl(name)

                    override fun onBindingDied(name: ComponentName) = onBindingDiedImpl(name)
                }
            }

            // It means VERSION_CODES < O
            else -> {
                object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName, service: IBinder) {
                        handler.removeCallbacks(timeoutRunnable)
                        onServiceConnectedImpl(name, service)
                    }

                    override fun onServiceDisconnected(name: ComponentName) =
                        onServiceDisconnectedImpl(name)
                }
            }
        }
    }

    private fun onBindingDiedImpl(name: ComponentName) {
        Logger.debug(TAG, "onBindingDiedImpl: ")
        // Case: It worked, but it crashed and a death message was received.
        unbindFromOtaManagerService()
        bindToOtaManagerService()
    }

    private fun onBindingNotSupported() {
        // Case: It failed. onServiceConnectedImpl() is never called.

        Logger.debug(TAG, "onBindingNotSupported: ")
        // For a status check this method only logs; nothing is reported or started.
        if (!statusCheckOnly) {
            // Install the OTA manually.
            reportSuccess(OtaErrorCode.OTA_STATUS_NOT_SUPPORTED.getMessage(this))
            // reportSuccess runs cleanUp first, which quits the handler thread and calls stopSelf,
            // and only then is the manager started with the install action.
            startOtaManagerService()
        }
    }

    private fun onServiceConnectedImpl(name: ComponentName, service: IBinder) {
        Logger.debug(TAG, "onServiceConnectedImpl: ")
        serviceMessenger = Messenger(service)
        // Codes sent to the manager are 1 for an OTA and 3 for a status check; these values
        // overlap the reply codes, which travel the other way.
        val messageCode = if (statusCheckOnly) {
            MSG_CHECK_OTA_STATUS_AFTER_REBOOT
        } else {
            MSG_APPLY_OTA_UPDATE
        }
        val message = Message.obtain(null, messageCode)
        if (statusCheckOnly) {
            // add target version number
            message.data = Bundle().apply {
                putString(
                    "targetVersionNumber",
                    targetVersion
                )
            }
        }
        // replyTo lets the manager answer through messenger, which hands each reply to OtaHandler.
        message.replyTo = messenger
        try {
            serviceMessenger?.send(message)
        } catch (e: RemoteException) {
            Logger.errorWithThrowable(
                TAG, "onServiceConnectedImpl: failed to send Message.what: $messageCode", e
            )
        }
        // A reconnect after onBindingDied finds otaManagerIntent set and skips starting the
        // manager again.
        if (statusCheckOnly || otaManagerIntent != null) {
            Logger.debug(TAG, "onServiceConnectedImpl: not starting the service")
        } else {
            // Start the main service process
            startOtaManagerService()
        }
    }

    private fun onServiceDisconnectedImpl(name: ComponentName) {
        Logger.debug(TAG, "onServiceDisconnectedImpl: ")
        // The binding itself stays registered; if the framework reconnects, onServiceConnectedImpl
        // runs again and resends the message.
        serviceMessenger = null
    }

    private fun startOtaManagerService() {
        Logger.debug(TAG, "startEsperOtaManagerService: ")
        val intent = Intent().apply {
            component = ComponentName.unflattenFromString(OTA_MANAGER_COMPONENT)
            action = ACTION_INSTALL_OTA
        }
        // The command bookkeeping keys are removed from the stored extras Bundle itself, and the
        // rest is forwarded to the manager.
        removedExtraKeys.forEach { extras.remove(it) }
        intent.putExtras(extras)
        // Starting the manager and recording its intent happen under the service's lock, matching
        // cleanUp, which stops and clears it under the same lock.
        synchronized(this) {
            startOtaService(intent)
            otaManagerIntent = intent
        }
    }

    private fun unbindFromOtaManagerService() {
        Logger.debug(TAG, "unbindToEsperOtaManagerService: ")
        // A null bindIntent means bindToOtaManagerService never ran, so there is no connection to
        // release.
        if (bindIntent == null) {
            // return immediately for a safety.
            return
        }
        unbindOtaService(serviceConnection)
        isBound = false
    }

    class OtaHandler(
        service: DeploySystemOtaService, looper: Looper
    ) : Handler(looper) {
        /**
         * A weak reference lets a queued reply avoid keeping a destroyed service alive; replies
         * that arrive after the service is collected are dropped.
         */
        private val serviceRef = WeakReference(service)
        override fun handleMessage(msg: Message) {
            serviceRef.get()?.apply {
                // Codes other than these four are ignored. Every case except progress ends in
                // cleanUp through its report method.
                when (msg.what) {
                    MSG_OTA_UPDATE_PROGRESS -> {
                        if (statusCheckOnly) {
                            Logger.error(TAG, "Received progress post the reboot")
                        } else {
                            // arg1 carries the progress value, and the data Bundle's "message"
                            // string carries the details, which default to empty.
                            reportProgress(msg.arg1, msg.data?.getString("message") ?: "")
                        }
                    }

                    MSG_OTA_UPDATE_WAITING_FOR_REBOOT -> {
                        Logger.debug(TAG, "handleMessage: MSG_OTA_UPDATE_WAITING_FOR_REBOOT")
                        reportReboot()
                    }

                    MSG_OTA_UPDATE_SUCCESS -> {
                        Logger.debug(TAG, "handleMessage: MSG_OTA_UPDATE_SUCCESS")
                        // The manager's reason string becomes the broadcast status message;
                        // without data it is empty.
                        reportSuccess(msg.data?.getString("reason", "") ?: "")
                    }

                    MSG_OTA_UPDATE_FAIL -> {
                        Logger.debug(TAG, "handleMessage: MSG_OTA_UPDATE_FAIL")
                        reportFailure(msg.data?.getString("reason", "") ?: "")
                    }
                }
            }
        }
    }

    private fun reportProgress(progress: Int, details: String) {
        Logger.debug(
            TAG,
            "reportProgress: progress: $progress, details: $details, mCommandId: $commandId"
        )
        // Progress is broadcast for the stored commandId and does not end the service.
        CommandProcessor.broadcastProgress(this, commandId, progress, details)
    }

    private fun reportReboot() {
        Logger.debug(TAG, "reportReboot: , mCommandId: $commandId")
        // The command is marked as waiting for reboot rather than reported as finished.
        CommandStatusUtils.updateCommandAsWaitForReboot(this, commandId)
        cleanUp()
    }

    private fun reportSuccess(reason: String) {
        Logger.debug(TAG, "reportSuccess: mCommandId: $commandId")
        CommandStatusUtils.broadcastCommandStatus(this, commandId, true, reason)
        cleanUp()
    }

    private fun reportFailure(reason: String) {
        Logger.debug(TAG, "reportFailure: reason: $reason, mCommandId: $commandId")
        CommandStatusUtils.broadcastCommandStatus(this, commandId, false, reason)
        cleanUp()
    }

    /**
     * Stops the started manager, unbinds if bound, cancels the timeout, quits the handler thread
     * and stops this service.
     */
    private fun cleanUp() {
        Logger.debug(TAG, "cleanUp: ")
        synchronized(this) {
            otaManagerIntent?.let {
                stopOtaService(it)
                otaManagerIntent = null
            }
        }
        try {
            if (isBound) {
                // isBound is cleared before unbinding, so an unbind that throws is not retried by
                // a later cleanUp.
                isBound = false
                unbindOtaService(serviceConnection)
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "cleanUp: unbinding failed", e)
        }
        handler.removeCallbacks(timeoutRunnable)
        // quit discards messages still queued on the thread, so replies that arrive later are not
        // handled.
        handlerThread.quit()
        stopSelfService()
    }

    private fun isDeploySystemOtaEnabled(): Boolean {
        // The count query runs on the calling thread, which in onStartCommand is the main thread.
        return SelvarexApplication.database.
        commandDao().getCommandCount(DEPLOY_SYSTEM_OTA, 1)  > 0
    }


    /**
     * Thin public wrappers, marked for tests, that the service calls instead of the framework
     * methods directly.
     */
    @VisibleForTesting
    public fun startOtaService(intent: Intent?) = startService(intent)

    @VisibleForTesting
    public fun stopSelfService() = stopSelf()

    @VisibleForTesting
    public fun stopOtaService(intent: Intent?) = stopService(intent)

    @VisibleForTesting
    public fun unbindOtaService(serviceConnection: ServiceConnection) = unbindService(serviceConnection)

    /**
     * The !! throws NullPointerException on a null intent; bindToOtaManagerService assigns
     * bindIntent before calling this.
     */
    @VisibleForTesting
    public fun bindOtaService(intent: Intent?, serviceConnection: ServiceConnection, flag: Int) =
        bindService(intent!!, serviceConnection, flag)

    @VisibleForTesting
    public fun getStatusMessage(statusCode: OtaErrorCode): String {
        return statusCode.getMessage(this)
    }

    /**
     * Reads handlerThread's looper, so it must be called only after onCreate has started
     * handlerThread.
     */
    @VisibleForTesting
    public fun getLooper(): Looper = handlerThread.looper

    companion object {
        private const val TAG = "DeploySystemOtaService"

        const val ACTION_TRIGGER_OTA_UPDATE =
            "com.ralrilin.elrarex.services.DeploySystemOtaService.ACTION_TRIGGER_OTA_UPDATE"
        const val ACTION_CHECK_STATUS_AFTER_REBOOT =
            "com.ralrilin.elrarex.services.DeploySystemOtaService.ACTION_CHECK_STATUS_AFTER_REBOOT"

        private const val OTA_MANAGER_COMPONENT =
            "io.esper.otamanager/io.esper.otamanager.OTAUpdateService"
        private const val ACTION_INSTALL_OTA = "io.esper.otamanager.INSTALL_OTA"
        private const val BIND_RACE_CONDITION_DELAY_MS = 3000L
        private const val DEPLOY_SYSTEM_OTA = "DEPLOY_SYSTEM_OTA"

        // Messages sent to the OTA manager
        private const val MSG_APPLY_OTA_UPDATE = 1
        private const val MSG_CHECK_OTA_STATUS_AFTER_REBOOT = 3

        // Messages received from the OTA manager
        private const val MSG_OTA_UPDATE_PROGRESS = 1
        private const val MSG_OTA_UPDATE_SUCCESS = 2
        private const val MSG_OTA_UPDATE_FAIL = 3
        private const val MSG_OTA_UPDATE_WAITING_FOR_REBOOT = 4

        private val removedExtraKeys: Set<String> =
            setOf(
                "commandUrl",
                "commandId",
                "command",
                "commandType",
                "commandTopicBase",
                "executeOnWifi"
            )
    }
}
