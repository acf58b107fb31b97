package com.ralrilin.elrarex.activities

import android.Manifest
import android.accounts.AccountManager
import android.accounts.OnAccountsUpdateListener
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import android.os.PersistableBundle
import android.provider.Settings
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import manufacturer.ZebraUtils
import com.alviza.installer.InstallManager
import com.alviza.installer.updater.PostProvisioningUpdater
import com.alviza.installer.updater.Updater
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.elrarex.knox.KnoxUtils
import com.ralrilin.SelvarexApplication
import com.ralrilin.command.Command
import com.ralrilin.command.CommandProcessor
import com.ralrilin.command.control.AppStateUtils
import com.ralrilin.command.executor.AbstractExecuter
import com.ralrilin.commons.DeviceModelChecker
import com.ralrilin.commons.FinishableActivity
import com.ralrilin.commons.GlideImageLoader
import com.ralrilin.commons.ImageLoader
import com.ralrilin.dock.DockService
import com.ralrilin.observer.EventBus
import com.ralrilin.observer.Observable
import com.ralrilin.devicesettings.ApplicationProcessor
import com.ralrilin.onboardingandmanagement.provisioning.OnboardedAndProvisioningActivity
import com.ralrilin.security2.SecurityAnalysis
import com.ralrilin.selvarex_monitoring.MonitoringManager
import com.ralrilin.selvarex_monitoring.status.SafetyNetChecker
import com.ralrilin.selvarex_monitoring.telemetry.TelDpcDataProviderImp
import com.ralrilin.elrarex.adapters.AppListAdapter
import com.ralrilin.elrarex.branding.CustomSettingsProcessor
import com.ralrilin.elrarex.branding.DeviceSettingProcessor
import com.ralrilin.elrarex.branding.SecurityPolicyProcessor
import com.ralrilin.elrarex.constants.PolicyConstants.ComplianceState
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import com.ralrilin.elrarex.databinding.DashboardBinding
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import com.ralrilin.elrarex.featureflags.FeatureFlagsManager
import com.ralrilin.elrarex.manager.SpecialAccessManager
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.manager.WidgetManager
import com.ralrilin.elrarex.models.PathStatus
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings
import com.ralrilin.elrarex.tasks.PostProvisionFixupTask
import com.ralrilin.elrarex.utils.AdbUtils
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.CSDKUtils
import com.ralrilin.elrarex.utils.ClickHandler
import com.ralrilin.elrarex.utils.CommandStatusUtils
import com.ralrilin.elrarex.utils.DasNotifier
import com.ralrilin.elrarex.utils.AnalyticsUtils
import com.ralrilin.elrarex.utils.EmmUtils
import com.ralrilin.elrarex.utils.LogArchiver
import com.ralrilin.elrarex.utils.isActivityAlive
import com.ralrilin.elrarex.utils.DeviceLockdownUtils
import com.ralrilin.elrarex.utils.DisplayUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.FgServiceNotifier
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.FirebaseUtils
import com.ralrilin.elrarex.utils.NoneState
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.elrarex.utils.ReprovisioningUtils
import com.ralrilin.elrarex.utils.ServiceUtils
import com.ralrilin.elrarex.utils.SelvarexHelperBridge
import com.ralrilin.elrarex.utils.TemplateUtils
import com.ralrilin.elrarex.utils.collectLatestDashboardFlow
import com.ralrilin.elrarex.viewmodels.BaseDashboardViewModel
import com.ralrilin.elrarex.viewmodels.BaseDashboardViewModelFactory
import com.ralrilin.packagesync.SyncCallback
import com.ralrilin.packagesync.PackageSyncManager
import app.analytics.core.commandFailure
import app.analytics.core.handledRuntimeExceptionFailure
import app.analytics.core.systemAccessFailure
import app.sync.logEvent
import app.sync.logFailure
import app.sync.logFailureThrowable
import io.esper.analytics.models.LogBuider
import remoteconfig.RemoteManager
import app.logging2.Logger
import io.esper.telemetry.init.TelemetryManager
import io.reactivex.rxjava3.functions.Consumer
import io.selvarex.commons.BaseActivity
import io.selvarex.commons.BaseReceiver
import io.selvarex.commons.CommonConstants.DpcEvent
import io.selvarex.commons.CommonConstants.TaskStatus
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.DispatcherAccess
import io.selvarex.commons.FileUtils2
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper
import io.selvarex.commons.SharedDataStore
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.elrarex.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Implements OnMapReadyCallback so the embedded map fragment can call back into onMapReady.
 * Implements ServiceConnection so the activity itself is the connection for the supervisor bind,
 * which is why onDestroy passes this to unbindService.
 */
class DashboardActivity : BaseActivity(), OnMapReadyCallback, ServiceConnection {
    /**
     * Resolved in onCreate before background setup starts; setLockTaskPackages does nothing while
     * this or devicePolicyManager is still null.
     */
    private var adminComponent: ComponentName? = null
    /**
     * Set to this in onCreate and handed to InstallManager for both install and uninstall
     * requests; it stays null on the path where onCreate redirects an unprovisioned device.
     */
    private var hostActivity: Activity? = null
    /**
     * Window content view used as the anchor for every snackbar in this class. While it is null,
     * each rootView?.let block yields no snackbar and the later margin and action calls act on
     * null.
     */
    private var rootView: View? = null
    private var appListAdapter: AppListAdapter? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Latest install request taken from the INSTALL broadcast. onActivityResult reads its
     * commandObjectId when REQUEST_INSTALL comes back cancelled, and each new request overwrites
     * it, so only the most recent install can be reported as denied.
     */
    private var installDetailsMap: HashMap<String, String>? = null
    /**
     * Latest uninstall request, filled by the Uninstall event-bus subscription and read by
     * onActivityResult for a cancelled REQUEST_UNINSTALL in the same way as installDetailsMap.
     */
    private var uninstallDetailsMap: HashMap<String, String>? = null
    /**
     * Keyed by storageRequestCounter. It links one storage permission request to the id of the
     * command that asked for it, so onActivityResult can publish that id together with the granted
     * URI.
     */
    private var commandIdMap: HashMap<Int, Long>? = null
    /**
     * Uses the same key as commandIdMap and holds the destination path before translation. A
     * request that came from a PathStatus has an entry here but none in commandIdMap, so its
     * published commandId is null.
     */
    private var destinationPathMap: HashMap<Int, String?>? = null
    /**
     * Last known result of the write-settings check. processOnCreateExtras loads it from
     * preferences, and processOnResumeExtrasAll compares each new result with it to detect a
     * change, then stores the new value.
     */
    private var systemWritePermitted = false
    /**
     * Preferences that hold the SPK_APP_LAUNCHED_ON_START flag. processOnCreateExtras assigns it
     * before the reboot listener is subscribed, and the forced launch path reads it with !! five
     * seconds after starting the app.
     */
    private var launchOnStartPrefs: SharedDataWrapper? = null
    /**
     * Glide-backed loader created in onCreate. The app list adapter shares it, and
     * refreshWallpaper uses it to decode the wallpaper at display size.
     */
    private var imageLoader: ImageLoader? = null
    /**
     * Checked before lock-task and compliance decisions: while the device is locked, compliance UI
     * is skipped, and on P and later lock task may be started before the keyguard is gone.
     */
    private var keyguardManager: KeyguardManager? = null
    /**
     * Becomes true once launchKioskApp has started the kiosk app, and false when it finds no kiosk
     * intent. While true, it stops processOnCreateExtras and launchKioskAppAfterBroadcast from
     * launching the kiosk again, allows DockService to start, and makes policy-change broadcasts
     * relaunch the dashboard.
     */
    private var dockConditionMet: Boolean = false
    /**
     * Accessibility dialog shown for the ACCESSIBILITY_SETTINGS_INACCESSIBLE state. It is kept so
     * that a dialog already on screen is not stacked with a second one, and so that onDestroy can
     * dismiss it.
     */
    private var compliancePrompt: AlertDialog? = null
    /**
     * Built once by showUpdateDialog and then reused. Later update-found callbacks only show it
     * again when it is not already showing, and the dialog keeps the package name given when it
     * was first built.
     */
    private var updateDialog: AlertDialog? = null
    /**
     * OTA progress bar. While it is visible, each progress broadcast only changes its text, so a
     * stream of progress values updates one bar instead of creating a new one each time.
     */
    private var installSnackbar: Snackbar? = null
    /**
     * Bar for the current compliance violation. While it is shown, both resume paths skip
     * refreshDeviceLockDownStatus, so the same violation is not posted again on every resume.
     */
    private var complianceSnackbar: Snackbar? = null
    /**
     * Prompt to activate the reset-password token. Its resolve action opens the biometric prompt,
     * and a successful authentication dismisses it.
     */
    private var resetTokenSnackbar: Snackbar? = null
    /**
     * Latest blueprint status bar created by showStatusSnackbar. onSaveInstanceState saves its
     * text and duration when it is visible, so onCreate can show the same message again after the
     * activity is recreated.
     */
    private var activeAlertSnackbar: Snackbar? = null
    /**
     * Created by ensureWidgetManager, or by processOnCreateExtras when a widget class was saved
     * earlier. onStart and onStop start and stop its host listening only when it exists.
     */
    private var widgetManager: WidgetManager? = null
    /**
     * Captured in onCreate and used later to enable or disable this activity's launcher component.
     */
    private var cachedPackageManager: PackageManager? = null
    /**
     * Inflated at the very start of onCreate. Every view access goes through it with null-checked
     * calls, so code that runs before inflation or after a redirect leaves the UI untouched.
     */
    private var viewBinding: DashboardBinding? = null
    // Counter used to build unique request codes for storage permission requests
    private var storageRequestCounter: Int = 0
    /**
     * Created in onCreate and passed to LogArchiver when the device name is tapped; the !! in that
     * click listener depends on this order.
     */
    private var clickHandler: ClickHandler? = null
    /**
     * Source of the app list and status text flows collected in onCreate; successful blueprint
     * apply and revert events send it NoneState.
     */
    private var dashboardViewModel: BaseDashboardViewModel? = null
    /**
     * Used for the lock-task allowlist, the lock-task permission check in launchKioskApp and the
     * framework password sufficiency test.
     */
    private var devicePolicyManager: DevicePolicyManager? = null
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread for an activity. The account listener and the delayed supervisor rebind are delivered
     * through it.
     */
    private val mainHandler = Handler()
    /**
     * Bundle keys under which onSaveInstanceState stores the status bar's text and duration;
     * onCreate reads the same keys back.
     */
    private val snackBarMessageKey = "SNACK_BAR_MESSAGE"
    private val snackBarDurationKey = "SNACK_BAR_DURATION"

    /**
     * Counts instances in the companion so the log shows how many dashboards this process has
     * created; the count only goes up.
     */
    init {
        Logger.debug(TAG, "Dashboard: ${++instanceCount}")
    }

    /**
     * Registered for both added and removed packages, but only an added package triggers work. On
     * a background executor it refreshes the awaiting-install bar, because the newly added app may
     * be one of the policy apps, and then recomputes lock-task state.
     */
    private val appInstallReceiver = object : BaseReceiver() {
        override fun onPreReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) {
                if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
                    ExecutorUtils.runDefault {
                        showPolicyAppsAwaitingInstall()
                        refreshKioskMode()
                    }
                }
                return
            }
            Logger.warn(
                TAG,
                "appInstallReceiver: either context or intent is null. [ context: " + context + " | intent: " + intent + " ]"
            )
        }
    }

    /**
     * Turns OTA state broadcasts into a snackbar and a command status. A fresh indefinite bar is
     * made on every broadcast but is only passed on for display when a message was set, which
     * happens for INITIATED, SUCCESS and FAILURE. IN_PROGRESS leaves the message empty and uses
     * installSnackbar instead.
     */
    private val otaProgressReceiver = object : BaseReceiver() {
        override fun onPreReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) {
                val action = intent.action
                if (action != null && "OTA_IN_PROGRESS" == action) {
                    // Compared with TaskStatus names. A missing or unknown state sets no message,
                    // so nothing is shown for that broadcast.
                    val taskStatus = intent.getStringExtra("otaState")

                    // The command id comes from the OTA preferences, not from the broadcast. It is
                    // -1 when nothing was stored, and -1 is still passed to the progress and
                    // failure reports.
                    val sharedPrefs = PrefsHelper.getPreferences(
                        context,
                        "OtaCommandPrefs",
                        Context.MODE_PRIVATE
                    )
                    val commandObjectId = sharedPrefs.getLongOrDefault("commandObjectId", -1L)
                    var message: CharSequence = ""
                    val snackBar = rootView?.let {
                        Snackbar.make(it, "", Snackbar.LENGTH_INDEFINITE)
                    }

                    if (taskStatus == TaskStatus.INITIATED.name) {
                        message = "Initiating OTA"
                    } else if (taskStatus == TaskStatus.IN_PROGRESS.name) {
                        // -1 when the extra is missing, and that value is still forwarded and
                        // displayed, for example as "OTA installation in-progress - -1 %".
                        val otaProgress = intent.getIntExtra("otaProgress", -1)
                        CommandProcessor.broadcastProgress(
                            context,
                            commandObjectId,
                            otaProgress
                        )
                        // A bar that is already visible only gets new text. Otherwise a new bar is
                        // made, and it is only positioned and shown while the activity is alive.
                        if (installSnackbar != null && installSnackbar?.isShown == true) {
                            installSnackbar?.setText("OTA installation in-progress - $otaProgress %")
                        } else {
                            installSnackbar = rootView?.let {
                                Snackbar.make(
                                    it,
                                    "OTA installation in-progress - $otaProgress %",
                                    Snackbar.LENGTH_INDEFINITE
                                )
                            }
                            if (this@DashboardActivity.isActivityAlive()) {
                                DpcUtils.adjustSnackbarMargins(installSnackbar, 0, 150)
                            }
                        }
                    } else if (taskStatus == TaskStatus.SUCCESS.name) {
                        // On success the bar gets an OK action built on the same bar, and the text
                        // notes that the update takes effect later.
                        snackBar?.setAction(
                            "OK",
                            SnackbarDismissListener(
                                snackBar
                            )
                        )
                        message =
                            "OTA installation successful! Update will be activated later."
                    } else if (taskStatus == TaskStatus.FAILURE.name) {
                        // The screen text uses "Unknown" when the reason is empty. The status
                        // broadcast below embeds the extra exactly as received.
                        val otaFailureReason =
                            intent.getStringExtra("otaFailureReason")
                        message = if (TextUtils.isEmpty(otaFailureReason)) {
                            "OTA installation failed. Error: Unknown"
                        } else {
                            "OTA installation failed. Error: $otaFailureReason"
                        }
                        snackBar?.setAction("OK", SnackbarDismissListener(snackBar))
                        // Reports the OTA command as failed, using the id read from preferences.
                        CommandStatusUtils.broadcastCommandStatus(
                            context, commandObjectId, false,
                            "OTA installation failed. Error: $otaFailureReason"
                        )
                    }
                    // The text is set even when it is empty, but the bar only reaches the screen
                    // when the activity is alive and the message is not empty.
                    snackBar?.setText(message)
                    if (this@DashboardActivity.isActivityAlive() && message.isNotEmpty()) {
                        DpcUtils.adjustSnackbarMargins(snackBar, 0, 150)
                    }
                }
                return
            }
            Logger.warn(
                TAG,
                "inboundsurfaceCommandReceiver: either context or intent is null. [ context: " + context + " | intent: " + intent + " ]"
            )
        }
    }

    /**
     * Registered with LocalBroadcastManager in processOnCreateExtras and dispatched on the action
     * name. The filter also includes screenshot, video stream, OTA and uninstall actions, which
     * have no branch here and so do nothing. SHOW_DPC_UPDATE_DIALOG is only added to the filter
     * below Android M.
     */
    private val commandReceiver = object : BaseReceiver() {
        @Suppress("UNCHECKED_CAST")
        override fun onPreReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) {
                val action = intent.action
                if (action != null) {
                    Logger.debug(TAG, "onReceiveIntent: $action")
                    when (action) {
                        "INSTALL" -> {
                            // The extra is cast without a type check. commandObjectId is parsed
                            // with toLong, so a non-numeric id throws here; a missing id becomes
                            // -1. The second InstallManager argument is 0 on this install path and
                            // 1 on the uninstall path.
                            installDetailsMap =
                                intent.getSerializableExtra("installDetailsMap") as HashMap<String, String>?
                            val commandIdString = installDetailsMap?.let { it["commandObjectId"] }
                            val commandId = if (commandIdString == null) -1L else commandIdString.toLong()
                            val info = CommonsUtils.toApplicationInfo(installDetailsMap)
                            InstallManager(hostActivity, 0, info, null, commandId).run()
                        }

                        "SHOW_DPC_UPDATE_DIALOG" -> {
                            // The update check runs on a background executor. When an update is
                            // found, the dialog is built or reused and shown on the UI thread, but
                            // only while the activity is alive. A failure is logged as a command
                            // failure and shows nothing.
                            ExecutorUtils.runDefault {
                                Updater.getInstance(context)
                                    .checkSelfUpdate(context, object : PostProvisioningUpdater.UpdateInfoCallback {
                                        override fun onUpdateFound(packageName: String) {
                                            runIfActive {
                                                showUpdateDialog(packageName)
                                                val dialog = updateDialog
                                                if (dialog != null && !dialog.isShowing) {
                                                    updateDialog?.show()
                                                }
                                            }
                                        }

                                        override fun onFailure(message: String) {
                                            logFailure(
                                                "DPC not updated : $message",
                                                commandFailure("Dashboard", "command", "DPC update")
                                            )
                                        }
                                    })
                            }
                        }

                        "PASSWORD_RESET" -> {
                            // The bar uses a short duration because it only confirms the reset; it
                            // is displayed only while the activity is alive.
                            val snackbar = rootView?.let {
                                Snackbar.make(
                                    it,
                                    this@DashboardActivity.getString(R.string.password_updated_successfully),
                                    Snackbar.LENGTH_SHORT
                                )
                            }
                            if (this@DashboardActivity.isActivityAlive()) {
                                DpcUtils.adjustSnackbarMargins(snackbar, 0, 150)
                            }
                        }

                        "REFRESH_WALLPAPER" -> {
                            ExecutorUtils.runDefault {
                                refreshWallpaper()
                            }
                        }

                        "POLICY_CHANGE_STARTED" -> {
                            // The bar is indefinite and the screen is kept on for the whole
                            // switch. The SUCCEED and FAILED branches replace the bar and turn
                            // keep-screen-on off again.
                            val snackbar = rootView?.let {
                                Snackbar.make(
                                    it,
                                    getString(R.string.switching_policy),
                                    Snackbar.LENGTH_INDEFINITE
                                )
                            }
                            if (this@DashboardActivity.isActivityAlive()) {
                                // relaunch the dashboard when a policy change starts
                                if (dockConditionMet) DpcUtils.reLaunchDashboard(context)
                                DpcUtils.adjustSnackbarMargins(snackbar, 0, 150)
                                DpcUtils.setKeepScreenOn(true, this@DashboardActivity)
                            }
                        }

                        "POLICY_CHANGE_SUCCEED" -> {
                            // After a successful switch, the resume extras (lock-task state,
                            // compliance and the lock-task allowlist) run again on a background
                            // executor, because the new policy can change all three. When the
                            // kiosk app had been launched, the dashboard is relaunched even if
                            // this instance is no longer alive.
                            val snackbar = rootView?.let {
                                Snackbar.make(
                                    it,
                                    getString(R.string.policy_switch_successful),
                                    Snackbar.LENGTH_SHORT
                                )
                            }
                            if (this@DashboardActivity.isActivityAlive()) {
                                DpcUtils.adjustSnackbarMargins(snackbar, 0, 150)
                                DpcUtils.setKeepScreenOn(false, this@DashboardActivity)
                                ExecutorUtils.runDefault {
                                    processOnResumeExtras()
                                }
                            }
                            if (dockConditionMet) {
                                Logger.debug(
                                    TAG,
                                    "surfaceCommandReceiver: onReceiveIntent - POLICY_CHANGE_SUCCEED: Re-Launching Dashboard to show resolve snackbar"
                                )
                                DpcUtils.reLaunchDashboard(context)
                            }
                        }

                        "RELOAD_APP_LIST" -> {
                            // Runs on the high-priority executor. It only makes AppStateUtils
                            // forget the cached state of the package named in the intent, so that
                            // state is looked up again.
                            ExecutorUtils.runHighPriority {
                                updateAppState(intent)
                            }
                        }

                        "DB_MIGRATION_COMPLETE" -> {
                            // processOnCreateExtras skips the kiosk launch while a migration is
                            // running or has ever started, so this broadcast is where the kiosk
                            // app gets launched instead. After that, the app state named in the
                            // intent is cleared.
                            ExecutorUtils.runDefault {
                                launchKioskAppAfterBroadcast()
                                updateAppState(intent)
                            }
                        }

                        "UPDATE_SECURITY_STATE" -> {
                            // With Google Play services available, a SafetyNet check is started;
                            // without them, a local security analysis is computed and saved.
                            if (DpcUtils.isGooglePlayServicesAvailable(context)) {
                                SafetyNetChecker(this@DashboardActivity, this@DashboardActivity).checkSafetyNet()
                                Logger.debug(
                                    TAG,
                                    "onReceiveIntent: started security processor"
                                )
                            } else {
                                SecurityAnalysis.getInstance().analyseAndSaveResult(context)
                            }
                        }

                        "POLICY_CHANGE_FAILED" -> {
                            // Mirrors the success branch: a short bar, keep-screen-on turned off,
                            // and a dashboard relaunch when the kiosk app had been launched, but
                            // without re-running the resume extras.
                            val snackbar = rootView?.let {
                                Snackbar.make(
                                    it,
                                    this@DashboardActivity.getString(R.string.policy_switch_failed),
                                    Snackbar.LENGTH_SHORT
                                )
                            }
                            if (this@DashboardActivity.isActivityAlive()) {
                                DpcUtils.adjustSnackbarMargins(snackbar, 0, 150)
                                DpcUtils.setKeepScreenOn(false, this@DashboardActivity)
                            }
                            // relaunch the dashboard when a policy change fails
                            if (dockConditionMet) {
                                Logger.debug(
                                    TAG,
                                    "surfaceCommandReceiver: onReceiveIntent - POLICY_CHANGE_FAILED: Re-Launching Dashboard"
                                )
                                DpcUtils.reLaunchDashboard(context)
                            }
                        }
                    }
                }
                return
            }
            Logger.warn(
                TAG,
                "surfaceCommandReceiver: either context or intent is null. [ context: " + context + " | intent: " + intent + " ]"
            )
        }
    }

    /**
     * Registered in processOnCreateExtras with updateImmediately set to true, so it runs once at
     * registration and again on every account change. Every call clears the Google EMM-available
     * flag.
     */
    private val accountsUpdateListener = OnAccountsUpdateListener {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DpcUtils.setGoogleEmmAvailable(this@DashboardActivity, false)
        }
    }

    /**
     * Receives events from onTouchEvent. Only a long press is handled, and it opens the widget
     * picker only when the remote widget-picker flag is on; that flag is off by default.
     */
    private val gestureDetector = GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            val isWidgetPickerEnabled = RemoteManager.getInstance(this@DashboardActivity)
                .getBoolean("esper.dpc.dashboard.enableWidgetPicker", false)

            Logger.debug(TAG, "onLongPress: isWidgetPickerEnabled = $isWidgetPickerEnabled")
            if (isWidgetPickerEnabled) {
                selectWidget()
            }
        }
    })

    /**
     * Passed to DasNotifier.subscribeOrLaunchApp. When it reports true, the launch-on-start app is
     * started; launchAppOnReboot unsubscribes this listener first, so a later report does not
     * launch the app again.
     */
    private val launchOnRebootListener = object : Observable.Observer<Boolean> {
        override fun onChanged(oldValue: Boolean?, isDasStarted: Boolean) {
            if (isDasStarted) {
                Logger.debug(
                    TAG,
                    "launchAppOnRebootListener: trying to start launch on start app"
                )
                launchAppOnReboot()
            }
        }
    }

    /**
     * Used only for the reversed layout. It pins the widget holder's top to the content root's top
     * and its bottom to the app list's top, so the widget fills the space above the list. Each
     * connect is skipped when one of its views is missing from the binding.
     */
    private fun applyWidgetContainerConstraints(constraintSet: ConstraintSet) {
        val container = viewBinding?.widgetHolder
        if (container != null) {
            val contentRoot = viewBinding?.contentRoot
            if (contentRoot != null) {
                constraintSet.connect(container.id, ConstraintSet.TOP, contentRoot.id, ConstraintSet.TOP)
            }
        }
        val widgetContainer = viewBinding?.widgetHolder
        if (widgetContainer != null) {
            val appList = viewBinding?.appList
            if (appList != null) {
                constraintSet.connect(widgetContainer.id, ConstraintSet.BOTTOM, appList.id, ConstraintSet.TOP)
            }
        }
    }

    /**
     * Called at the end of refreshWallpaper when the remote transparency flag is on. The wallpaper
     * branch queues its own bar colours first; both are queued with runOnUiThread from the same
     * thread and run in order, so this transparent setup runs last and overrides them.
     */
    private fun setStatusAndNavigationBarToTransparent() {
        Logger.debug(TAG, "setStatusAndNavigationBarToTransparent: true")
        runOnUiThread {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            // Below Lollipop only the translucent flags exist. From Lollipop on, the window draws
            // the bar backgrounds itself with transparent colours, so the translucent flags are
            // cleared instead of set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                applyWindowFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true
                )
            } else {
                applyWindowFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true)
                applyWindowFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false
                )

                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            }
            // Below R the legacy system UI flags let content extend under the bars; R and later
            // use setDecorFitsSystemWindows(false) for the same purpose.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            } else {
                window.setDecorFitsSystemWindows(false)
            }
            // Only in this transparent mode, deviceName2 gets a 50 px bottom margin by changing
            // its constraint layout params in place.
            val esperDeviceNameTextView = findViewById<View>(R.id.deviceName2)
            val deviceNameLayoutParams =
                esperDeviceNameTextView.layoutParams as ConstraintLayout.LayoutParams?
            deviceNameLayoutParams?.setMargins(0, 0, 0, 50)
        }
    }

    /**
     * Sets or clears exactly the given bits and leaves all others alone. For example, with flags
     * 0b0110 and set false, the current flags are ANDed with the inverse, so only those two bits
     * are cleared. Assigning attributes back is what makes the window apply the change.
     */
    private fun applyWindowFlags(flags: Int, set: Boolean) {
        val dashboardWindow: Window = window
        val winParams: WindowManager.LayoutParams = dashboardWindow.attributes
        if (set) {
            winParams.flags = winParams.flags or flags
        } else {
            winParams.flags = winParams.flags and flags.inv()
        }
        dashboardWindow.attributes = winParams
    }

    /**
     * Creates the manager at most once and starts its host listening immediately. If the widget
     * holder is missing, the field stays null, so the calls that follow in createWidget or
     * selectWidget do nothing.
     */
    private fun ensureWidgetManager() {
        if (widgetManager == null) {
            Logger.debug(TAG, "setupEsperWidgetManagerIfNeeded: Setting EsperWidgetManager")
            val launchOnStartLayout = viewBinding?.widgetHolder
            val manager = if (launchOnStartLayout != null) WidgetManager(
                applicationContext,
                launchOnStartLayout
            ) else null
            widgetManager = manager
            manager?.host?.startListening()
        }
    }

    /**
     * Fed by the view model's aliasName flow. With no status (empty, or the literal text "null"),
     * the first line shows the device name and the second is cleared; otherwise the status takes
     * the first line and the device name moves to the second. A missing device name is shown as
     * N/A.
     */
    private fun setStatusText(statusText: String) {
        var deviceName = CommonsUtils.getDeviceName(this)
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "N/A"
        }

        if (TextUtils.isEmpty(statusText) || (statusText == "null")) {
            viewBinding?.deviceName?.text = deviceName
            viewBinding?.deviceName2?.text = ""
        } else {
            viewBinding?.deviceName?.text = statusText
            viewBinding?.deviceName2?.text = deviceName
        }
    }

    /**
     * Runs only when the acknowledgement flag is set and kiosk mode is off. The message says "not
     * installed" or "not launchable" depending on whether the kiosk package is installed. Lock
     * task is stopped before the non-cancelable dialog appears, and the OK button writes the flag
     * back to false.
     */
    private fun showKioskAppNotLaunchableDialog() {
        val prefs = PrefsHelper.getPreferences(this, "KIOSK_APP_PREFS", Context.MODE_PRIVATE)
        if (prefs.getBooleanOrDefault("SPK_KIOSK_APP_NOT_LAUNCHABLE_ACK", false) && !PolicyUtils.isKioskModeEnabled(this)) {
            val kioskApp = PolicyUtils.getKioskAppPackageName(this)
            val reason = if (AppUtils.isPackageInstalled(this, kioskApp)) " is not launchable." else " is not installed in this device."

            runIfActive {
                stopLockTaskSafely()
                val builder = AlertDialog.Builder(this@DashboardActivity)
                builder.setMessage("The Specified template kiosk app " + kioskApp + reason + "Please contact the IT-admin to install the kiosk application.")
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                        prefs.edit().putBoolean("SPK_KIOSK_APP_NOT_LAUNCHABLE_ACK", false)
                        dialog.dismiss()
                    }
                builder.create().show()
            }
        }
    }

    /**
     * Used by the blueprint events: in-progress states keep the bar on screen and outcomes use a
     * short one. When the bar is dismissed, compliance is checked again on a background executor,
     * so every blueprint step is followed by a compliance check. If rootView is null,
     * activeAlertSnackbar ends up null.
     */
    private fun showStatusSnackbar(message: String, persistOnScreen: Boolean) {
        runOnUiThread {
            val currentSnackbar = activeAlertSnackbar
            var snackbar: Snackbar? = null
            if (currentSnackbar != null && currentSnackbar.isShown) {
                activeAlertSnackbar = null
            }
            rootView?.let {
                snackbar = Snackbar.make(
                    it, message,
                    if (persistOnScreen) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_SHORT
                ).addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                        ExecutorUtils.runDefault {
                            refreshDeviceLockDownStatus()
                        }
                    }
                })
                DpcUtils.adjustSnackbarMargins(snackbar, 0, 150)
            }
            activeAlertSnackbar = snackbar
        }
    }

    /**
     * Called only from the token observer in processOnResumeExtrasAll; the dock service starts
     * only after launchKioskApp has actually started a kiosk app.
     */
    private fun startDockService() {
        Logger.debug(TAG, "startDockService: condition to start dock service satisfied $dockConditionMet")
        if (dockConditionMet) {
            DockService.start(this)
            Logger.debug(TAG, "startDockService: started dock service")
        }
    }

    /**
     * Only the forced launch-on-start path calls this, always with true, just before it starts the
     * app.
     */
    private fun applyLockTaskFeaturesState(requestedFromSettings: Boolean) {
        DpcUtils.setLockTaskFeatures(this, requestedFromSettings)
        // Calls the base startLockTaskSafely directly, skipping this class's override. Lock-task features
        // therefore come from the explicit flag here rather than from
        // DpcUtils.applyLockTaskFeatures.
        super.startLockTaskSafely()
    }

    /**
     * Runs once the token observer reports true: it starts monitoring, starts MQTT when needed and
     * retries pending package syncs.
     */
    private fun startServices() {
        Logger.debug(TAG, "startServices: called")
        MonitoringManager.startMonitoringService(this)
        DpcUtils.startMqttIfNeeded(this)
        PackageSyncManager.getInstance().syncPendingQuietly()
    }

    /**
     * Asks for vendor activation only on supported devices that are not yet activated.
     * processOnCreateExtras calls initKnox right after this, whatever the outcome.
     */
    private fun checkKnoxActivation() {
        if (KnoxUtils.isKnoxSupported()) {
            Logger.info(TAG, "Knox support detected, checking activation")
            if (!KnoxUtils.isKnoxActivated(this)) {
                Logger.info(TAG, "Requesting knox activation")
                KnoxUtils.activateKnox(applicationContext)
            } else {
                Logger.info(TAG, "Knox already activated")
            }
        } else {
            Logger.info(TAG, "Knox not supported")
        }
    }

    /**
     * On a ClearAFWAccount event, existing accounts are cleared on the UI thread, and only after
     * that the AFW_ACCOUNT_ADDED provisioning state is run again on a background executor. This
     * ordering means the clearing always happens before the account is added back.
     */
    private fun subscribeToClearAfwAccountsEvent() {
        Logger.debug(TAG, "subscribeToClearExistingAFWAccountsEvent: Subscribing to CLEAR_EXISTING_AFW_ACCOUNTS event...")
        EventBus.subscribe(
            "ClearAFWAccount", DashboardActivity::class.java.simpleName,
            Consumer<Any> {
                Logger.debug(TAG, "clearExistingAFWAccounts: Clearing existing afw accounts...")
                runOnUiThread {
                    EmmUtils.clearExistingAccounts(this)
                    ExecutorUtils.runDefault {
                        Logger.debug(TAG, "clearExistingAFWAccounts: Adding AFW account...")
                        ApplicationProcessor.getInstance(this)
                            .executeState(ProvisioningState.AFW_ACCOUNT_ADDED.name, false, false, null, null)
                    }
                }
            }, false
        )
    }

    /**
     * Built anew each time the RESET_PASSWORD_TOKEN_NOT_ACTIVATED state is seen. The resolve
     * action keeps the screen on while the biometric prompt is open, and each of the prompt's
     * error, failure and success callbacks turns it off again.
     */
    private fun setResetTokenSnackbar() {
        resetTokenSnackbar = rootView?.let {
            Snackbar.make(it, R.string.activate_reset_password_token_string, Snackbar.LENGTH_INDEFINITE)
        }
        resetTokenSnackbar?.setAction(R.string.resolve) {
            DpcUtils.setKeepScreenOn(true, this@DashboardActivity)
            createBiometricPrompt().authenticate(createBiometricPromptInfo())
        }
        if (this.isActivityAlive()) {
            DpcUtils.adjustSnackbarMargins(resetTokenSnackbar, 0, 150)
        }
    }

    private fun subscribeToSetWidgetEvents() {
        // Add/Set Widget request from MDM command
        EventBus.subscribe("AddWidget", DashboardActivity::class.java.simpleName, Consumer<Any> { param ->
            Logger.debug(TAG, "subscribeToSetWidgetEvents: " + "ADD_WIDGET")
            // run() is called directly, so the widget change happens on the EventBus delivery
            // thread.
            Runnable { addWidgetEvent(param) }.run()
        }, false)
        EventBus.subscribe("RemoveWidget", DashboardActivity::class.java.simpleName, Consumer<Any> { param ->
            Logger.debug(TAG, "subscribeToSetWidgetEvents: " + "REMOVE_WIDGET")
            Runnable { removeWidgetEvent(param) }.run()
        }, false)
    }

    /**
     * Synchronized on the activity together with removeWidgetEvent, so add and remove requests
     * from the bus do not interleave. Success means createWidget left failureReason empty. A
     * missing class name fails the callback with an explanatory message, and a parameter that is
     * not a map is ignored without any callback.
     */
    @Synchronized
    private fun addWidgetEvent(param: Any?) {
        try {
            if (param is HashMap<*, *>) {
                val commandParams = param
                Logger.debug(TAG, "addWidgetEvent: map = $commandParams")

                // A value of the wrong type throws ClassCastException here. The catch below only
                // logs it, so the callback is never told.
                val widgetClassName: String? = commandParams["widgetClassName"] as String?
                val callback = commandParams["callbackObject"] as AbstractExecuter.Callback?

                if (widgetClassName != null) {
                    val failureReason = StringBuilder()
                    createWidget(widgetClassName, failureReason)
                    val failureMsg = failureReason.toString()
                    if (TextUtils.isEmpty(failureMsg)) {
                        Logger.debug(TAG, "addWidgetEvent: " + "Widget creation was successful.")
                        callback?.onSuccess()
                    } else {
                        Logger.debug(TAG, "addWidgetEvent: Widget creation failed. Failure reason = $failureMsg")
                        callback?.onFailure(failureMsg)
                    }
                } else {
                    Logger.debug(TAG, "addWidgetEvent: " + " Widget class name is null.")
                    callback?.onFailure("Widget class name is required for setting the widget. Found 'null'.")
                }
            }
        } catch (ex: Exception) {
            Logger.errorWithThrowable(TAG, "addWidgetEvent: " + "Exception Occurred: ", ex)
            logFailureThrowable(
                "addWidgetEvent: ${ex.message}", ex,
                handledRuntimeExceptionFailure("Dashboard", "Dashboard", "WIDGET")
            )
        }
    }

    /**
     * Binds to the supervisor event-injection service with this activity as the connection. It
     * runs on every resume and 10 s after each disconnect. A SecurityException is logged, and no
     * retry is scheduled for it.
     */
    private fun applySupervisorBindWorkaround() {
        Logger.debug(TAG, "applySupervisorBindWorkaround")
        val intent = Intent()
        intent.component = ComponentName(
            CommonsUtils.getOculusSupervisorPackage(),
            "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService"
        )
        try {
            Logger.debug(TAG, "applySupervisorBindWorkaround: will bind: " + bindService(intent, this, Context.BIND_AUTO_CREATE))
        } catch (e: SecurityException) {
            Logger.warn(TAG, "applySupervisorBindWorkaround: exception: " + e)
        }
    }

    /**
     * The token observers use this to remove themselves from FgServiceNotifier once they have
     * fired, so their work runs only once per subscription.
     */
    private fun unsubscribeRebootListener(listener: Observable.Observer<Boolean>) {
        FgServiceNotifier.unsubscribe(listener)
    }

    /**
     * Only a non-empty package name makes AppStateUtils forget that package's cached state; a
     * missing extra does nothing.
     */
    private fun updateAppState(intent: Intent) {
        val pkg = intent.getStringExtra("updateAppStatePkg")
        if (!TextUtils.isEmpty(pkg)) {
            AppStateUtils.forgetAppState(pkg)
        }
    }

    /**
     * Callbacks run on the main executor. On success, the token bar is dismissed, the one-time
     * token flag is set, and if the last password reset was recorded as unsuccessful, the password
     * is cleared.
     */
    private fun createBiometricPrompt(): BiometricPrompt {
        val executor = ContextCompat.getMainExecutor(this) // uses the main thread
        val callback: BiometricPrompt.AuthenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                Logger.debug(TAG, "createBiometricPrompt:: onAuthenticationError: $errString")
                DpcUtils.setKeepScreenOn(false, this@DashboardActivity)
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Logger.debug(TAG, "createBiometricPrompt: Authentication failed for an unknown reason")
                DpcUtils.setKeepScreenOn(false, this@DashboardActivity)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                Logger.debug(TAG, "createBiometricPrompt: Reset Password Token Activated")
                DpcUtils.setKeepScreenOn(false, this@DashboardActivity)
                resetTokenSnackbar?.apply { if (this.isShown) dismiss() }

                val goodSettingsPrefs = PrefsHelper.getPreferences(this@DashboardActivity, "esperSettingsAppPrefs", Context.MODE_PRIVATE)
                goodSettingsPrefs.edit().putBoolean("ONE_TIME_RESET_PASSWORD_TOKEN_PROCESS", true)
                // Defaults to true, so the password is cleared only when a failed reset was
                // explicitly recorded.
                val isLastOperationSuccessful: Boolean = goodSettingsPrefs.getBooleanOrDefault("IS_LAST_PASSWORD_RESET_OPERATION_SUCCESSFUL", true)
                if (!isLastOperationSuccessful) {
                    Logger.debug(TAG, "createBiometricPrompt: last password reset operation was unsuccessful: clearing password")
                    PolicyUtils.clearPassword(applicationContext)
                }
            }
        }

        return BiometricPrompt(this, executor, callback)
    }

    /**
     * Both weak biometrics and the device credential are accepted. With DEVICE_CREDENTIAL allowed,
     * the androidx builder does not accept a negative button, so none is set.
     */
    private fun createBiometricPromptInfo(): BiometricPrompt.PromptInfo {
        val promptInfoBuilder = BiometricPrompt.PromptInfo.Builder()

        promptInfoBuilder.setTitle(getString(R.string.password_reset_feature_title))
        promptInfoBuilder.setSubtitle(getString(R.string.activate_reset_password_token_string))
        promptInfoBuilder.setAllowedAuthenticators(BIOMETRIC_WEAK or DEVICE_CREDENTIAL)
        promptInfoBuilder.setConfirmationRequired(false)
        return promptInfoBuilder.build()
    }

    /**
     * The manager fills failureReason when creation fails. Callers that pass no builder, such as
     * the restore in processOnCreateExtras, get no failure detail. A null class name does nothing
     * beyond making sure the manager exists.
     */
    private fun createWidget(widgetClassName: String?, failureReason: StringBuilder? = null) {
        ensureWidgetManager()
        Logger.debug(TAG, "createWidget: Create widget for class name: $widgetClassName")
        widgetClassName?.let {
            widgetManager?.createAndBindWidgetForClassName(this@DashboardActivity, it, failureReason)
        }
    }

    /**
     * Called from onResume only while kiosk mode is off. Branding first follows the stored
     * preference, shown by default. When the remote branding gate is on (its default), the value
     * is read again with the remote default in its place, which only changes the result when
     * nothing was stored. The device name follows the same stored-or-remote-default rule.
     */
    private fun updateBrandingAndDeviceNameVisibility() {
        val preferences = PrefsHelper.getPreferences(this, "esperSettingsAppPrefs", Context.MODE_PRIVATE)
        val esperBrandVisible = preferences.getBooleanOrDefault("esperBranding", true)
        // The group is looked up again through findViewById using the binding's id.
        val brandingGroup: Group? = viewBinding?.brandingGroup?.id?.let { findViewById(it) }

        brandingGroup?.visibility = if (esperBrandVisible) View.VISIBLE else View.GONE
        Logger.debug(TAG, "esperBrandingAndDeviceNameVisibility: esperBrandVisible: $esperBrandVisible")

        if (RemoteManager.getInstance(this@DashboardActivity).getBoolean("esper.dpc.esettings.branding", true)) {
            val esperBrandEnableValue: Boolean = RemoteManager.getInstance(this@DashboardActivity)
                .getBoolean("esper.dpc.dashboard.enableBranding", true)

            val esperBrandVisibility = preferences.getBooleanOrDefault("esperBranding", esperBrandEnableValue)

            brandingGroup?.visibility =
                if (esperBrandVisibility) View.VISIBLE else View.GONE

            Logger.debug(TAG, "esperBrandingAndDeviceNameVisibility: esperBrandEnableValue: $esperBrandEnableValue")
            Logger.debug(TAG, "esperBrandingAndDeviceNameVisibility: esperBrandVisibility: $esperBrandVisibility")
        }

        val esperDeviceNameEnableValue = RemoteManager.getInstance(this@DashboardActivity).getBoolean("esper.dpc.dashboard.enableDeviceName", true)
        val esperDeviceNameVisibility = preferences.getBooleanOrDefault("esperDeviceName", esperDeviceNameEnableValue)

        viewBinding?.deviceNameGroup?.visibility =
            if (esperDeviceNameVisibility) View.VISIBLE else View.GONE

        Logger.debug(TAG, "esperBrandingAndDeviceNameVisibility: esperDeviceNameEnableValue: $esperDeviceNameEnableValue")
        Logger.debug(TAG, "esperBrandingAndDeviceNameVisibility: esperDeviceNameVisibility: $esperDeviceNameVisibility")
    }

    /**
     * Forced variant, chosen by a remote flag. It sets the lock-task allowlist, enters lock task
     * with the settings-request flag, starts the app from the application context, and 5 s later
     * marks it launched and enters lock task again through this class's override. With no launch
     * intent it returns before anything is marked.
     */
    private fun forceLaunchAppOnStartIfApplicable() {
        Logger.debug(TAG, "forceLaunchAppOnStartIfApplicable: ")
        val packageName = PolicyUtils.getLaunchOnStartPackage(this)
        Logger.debug(TAG, "forceLaunchAppOnStartIfApplicable: packageName: $packageName")
        if (!TextUtils.isEmpty(packageName)) {
            Logger.debug(TAG, "forceLaunchAppOnStartIfApplicable: launching: $packageName")
            try {
                runOnUiThread(Runnable {
                    setLockTaskPackages()
                    applyLockTaskFeaturesState(true)
                    val launchIntent = packageManager.getLaunchIntentForPackage(packageName!!)
                    if (null == launchIntent) {
                        Logger.debug(TAG, "forceLaunchAppOnStartIfApplicable: Starter app is not available")
                        return@Runnable
                    }
                    Logger.debug(TAG, "forceLaunchAppOnStartIfApplicable: starting activity")
                    SelvarexApplication.context.startActivity(launchIntent)
                    Logger.debug(TAG, "forceLaunchAppOnStartIfApplicable: marking launchOnStart in next 5 seconds")
                    // Set up a Handler to execute the runnable after 5 seconds
                    Handler().postDelayed({
                        Logger.debug(TAG, "forceLaunchAppOnStartIfApplicable: marking launchOnStart true")
                        val prefs = launchOnStartPrefs!!
                        prefs.edit().putBoolean("SPK_APP_LAUNCHED_ON_START", true)
                        startLockTaskSafely()
                    }, 5000L)
                })
            } catch (e: ActivityNotFoundException) {
                logFailureThrowable(
                    "forceLaunchAppOnStartIfApplicable: Failed ${e.message}", e,
                    handledRuntimeExceptionFailure("Dashboard", "Dashboard", null)
                )
            }
        } else {
            Logger.debug(TAG, "forceLaunchAppOnStartIfApplicable: app not found")
        }
    }

    /**
     * Accepts a Command that carries contentDestinationPath or a PathStatus; any other type fails
     * the cast and is only logged. Each call takes the next counter value as the key in both maps
     * and as the offset of the request code. Example: the third request is stored under key 3 and
     * starts the screen with request code 1125, and onActivityResult maps it back by subtracting
     * 1122.
     */
    private fun askStoragePermission(data: Any?) {
        try {
            val command: Command?
            val pathStatus: PathStatus?
            if (data is Command) {
                command = data
                pathStatus = null
            } else {
                // A null data makes both values null, so the destination path is null as well.
                pathStatus = data as PathStatus?
                command = null
            }

            val destinationPath: String? = if (command != null) {
                command.params?.get("contentDestinationPath") as String?
            } else if (pathStatus != null) {
                pathStatus.path
            } else {
                null
            }
            val mDestinationPath = FileUtils2.getTranslatedPath(this, destinationPath)
            val commandID = command?.id
            Logger.debug(
                TAG,
                "getAskStoragePermissionRunnable: ASK_STORAGE_PERMISSION destinationPath $mDestinationPath commandID = $commandID"
            )
            storageRequestCounter++

            if (null != commandID) {
                commandIdMap?.put(storageRequestCounter, commandID.toLong())
            }
            destinationPathMap?.put(storageRequestCounter, destinationPath)
            // Below R, the intent comes from the translated path; from R on, the all-files access
            // screen is opened instead, whatever the path.
            val intent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) FileUtils2.getStoragePermissionIntent(
                this,
                mDestinationPath
            )
            else
                FileUtils2.getManageAllFilesIntent(this)
            val requestCode = storageRequestCounter + REQUEST_OPEN_DOCUMENT_TREE
            runOnUiThread {
                startActivityForResult(
                    intent, requestCode
                )
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(
                TAG,
                "getAskStoragePermissionRunnable: UNINSTALL Event error: ${e.message}",
                e
            )
        }
    }

    /**
     * Returns the first check that fails, in a fixed order: reset token, password, write settings,
     * accessibility (below M only), then overlay permission (only when a kiosk app is set).
     * Exceptions in the first two checks are logged and the later checks still run. Example: a
     * weak password and no write access gives PASSWORD_INCOMPLIANT; SYSTEM_SETTINGS_INACCESSIBLE
     * appears only once the password is fixed.
     */
    private fun getPolicyComplianceState(): ComplianceState {
        try {
            if (SecurityPolicyProcessor.needsResetPasswordToken(this)) {
                return ComplianceState.RESET_PASSWORD_TOKEN_NOT_ACTIVATED
            }
            // isPasswordCompliant is evaluated first, but its result only counts when a password
            // policy is set.
            if (!isPasswordCompliant() && PolicyUtils.isPasswordPolicySet(this)) {
                return ComplianceState.PASSWORD_INCOMPLIANT
            }
        } catch (ex: Exception) {
            Logger.errorWithThrowable(TAG, "getPolicyComplianceState: Exception Thrown ", ex)
        }
        if (!canWriteSystemSettings()) {
            return ComplianceState.SYSTEM_SETTINGS_INACCESSIBLE
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !DpcUtils.isAccessibilityEnabled(this)) {
            return ComplianceState.ACCESSIBILITY_SETTINGS_INACCESSIBLE
        }
        if (PolicyUtils.getKioskAppPackageName(this) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !Settings.canDrawOverlays(this)
        ) {
            // the overlay permission is only reported when its settings screen can be opened
            if (DpcUtils.canResolveIntent(this, Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))) {
                Logger.debug(TAG, "getPolicyComplianceState: Settings ACTION_MANAGE_OVERLAY_PERMISSION is resolvable")
                return ComplianceState.SYSTEM_ALERT_WINDOW_INACCESSIBLE
            }
            Logger.debug(TAG, "getPolicyComplianceState: Settings ACTION_MANAGE_OVERLAY_PERMISSION not present in the device")
        }
        return ComplianceState.POLICY_COMPLIANT
    }

    /**
     * Checks whether the active password satisfies the device admin and blueprint password policy.
     */
    private fun isPasswordCompliant(): Boolean {
        // The framework sufficiency test fails right away when the admin is active; a null
        // devicePolicyManager does not count as a failure.
        if (DpcUtils.isDeviceAdminActive(this) && devicePolicyManager?.isActivePasswordSufficient == false) {
            Logger.debug(TAG, "Password is not compliant")
            return false
        }

        // From M on, a positive minimum length in the policy only requires a secure keyguard. A
        // missing policy or length counts as 0, which passes. Example: a minimum of 6 with no lock
        // screen returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val keyguardManager = applicationContext
                .getSystemService(KEYGUARD_SERVICE) as KeyguardManager?
            var isKeyguardSecure = false
            isKeyguardSecure = keyguardManager?.isKeyguardSecure ?: false

            var minimumPasswordLength = 0
            val securityPolicy = PolicyUtils.getSecurityPolicy(this)
            val devicePasswordPolicy = securityPolicy?.devicePasswordPolicy
            val length = devicePasswordPolicy?.minimumPasswordLength
            if (securityPolicy == null || devicePasswordPolicy == null || length == null) {
                Logger.debug(TAG, "Cannot fetch password policy")
            } else {
                minimumPasswordLength = length
            }

            Logger.debug(TAG, "KeyGuard Secured : $isKeyguardSecure")
            Logger.debug(TAG, "Minimum password length : $minimumPasswordLength")

            if (minimumPasswordLength > 0) {
                return isKeyguardSecure
            }
        }
        return true
    }

    private fun canWriteSystemSettings(): Boolean {
        // Checking if the device has system write permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the write permission is missing, a ready supervisor still counts as access.
            if (!Settings.System.canWrite(this)) {
                if (!SupervisorManager.isSupervisorReady(this)) {
                    Logger.debug(TAG, "System settings access unavailable")
                    return false
                }
            }
        }
        return true
    }

    /**
     * Launches the launch-on-start app once after reboot.
     */
    private fun launchAppOnReboot() {
        // Unsubscribes first, so this runs once per subscription. The stored flag then prevents a
        // second launch once an app has already been started.
        DasNotifier.unSubscribe(launchOnRebootListener)
        val launchOnStartAlreadyLaunched =
            launchOnStartPrefs?.getBooleanOrDefault("SPK_APP_LAUNCHED_ON_START", false)
        if (launchOnStartAlreadyLaunched == true) {
            Logger.debug(TAG, "launchAppOnReboot:Has already been launched once.")
            return
        }

        // The forced path is off by default.
        val forced = RemoteManager.getInstance(this@DashboardActivity).getBoolean("esper.dpc.forcedLaunchOnStart", false)

        if (forced) {
            forceLaunchAppOnStartIfApplicable()
        } else {
            launchAppOnStartIfApplicable()
        }
    }

    /**
     * Plain variant: it does not change lock task. The launched flag is written just before
     * startActivity, and a package without a launch intent is only logged.
     */
    private fun launchAppOnStartIfApplicable() {
        val packageName = PolicyUtils.getLaunchOnStartPackage(this)
        if (!TextUtils.isEmpty(packageName)) {
            Logger.debug(TAG, "launchAppOnStartIfApplicable: launching: $packageName")
            val pm = packageManager
            try {
                val launchIntent = pm.getLaunchIntentForPackage(packageName!!)
                if (null == launchIntent) {
                    Logger.debug(TAG, "launchAppOnStartIfApplicable: Starter app is not available")
                } else {
                    val prefs = launchOnStartPrefs
                    prefs?.let {
                        val prefsEditor = prefs.edit()
                        prefsEditor?.putBoolean("SPK_APP_LAUNCHED_ON_START", true)
                    }
                    startActivity(launchIntent)
                }
            } catch (e: ActivityNotFoundException) {
                logFailureThrowable(
                    "launchAppOnStartIfApplicable: Failed ${e.message}", e,
                    handledRuntimeExceptionFailure("Dashboard", "Dashboard", null)
                )
            }
        } else {
            Logger.debug(TAG, "launchAppOnStartIfApplicable: app not found")
        }
    }

    /**
     * Called on each resume while the stored version is below the hard-coded value. Only onSuccess
     * stores that value, so after a failure or an unsuccessful sync the notice is sent again on
     * the next resume.
     */
    private fun notifyDpcUpgradeToCloud() {
        Logger.debug(TAG, "notifyDpcUpgradeToCloud: updating dpc version to cloud")
        PackageSyncManager.getInstance().markPendingSyncWithCallback(packageName, object : SyncCallback {
            override fun onFailure(e: Throwable) {
                Logger.debug(TAG, "notifyDpcUpgradeToCloud: dpc upgrade notification to cloud failed")
            }

            override fun onUnsuccessful() {
                Logger.debug(TAG, "notifyDpcUpgradeToCloud: dpc upgrade notification to cloud unsuccessful")
            }

            override fun onSuccess() {
                Logger.debug(TAG, "notifyDpcUpgradeToCloud: dpc upgrade notified to cloud")
                PrefsHelper.getPreferences(this@DashboardActivity, "deviceDPCPrefs", Context.MODE_PRIVATE)
                    .edit().putLong("installedDPCVersion", 70170324L)
            }
        })
    }

    /**
     * Runs after a successful policy switch. It recomputes lock-task state, then compliance unless
     * a compliance bar is already visible, then the lock-task allowlist.
     */
    private fun processOnResumeExtras() {
        refreshKioskMode()
        if (complianceSnackbar?.isShown == true) {
            Logger.debug(TAG, "processOnResumeExtras: compliance violation snackbar is already shown")
        } else {
            refreshDeviceLockDownStatus()
        }
        setLockTaskPackages()
    }

    /**
     * Only builds the dialog; showing it is left to the caller. It is not cancelable, so it closes
     * only through the positive button.
     */
    private fun showUpdateDialog(packageName: String) {
        if (updateDialog == null) {
            updateDialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.update_available_for_Esper_DPC))
                .setPositiveButton(
                    getString(R.string.ok),
                    DialogConfirmListener(
                        this,
                        packageName
                    )
                ).create()
        }
    }

    /**
     * Runs on the IO dispatcher from onCreate, which is why view and lifecycle work inside is
     * posted with runOnUiThread. The bus unsubscribe for this class's key comes before all the
     * subscriptions below, so a recreated activity does not add duplicate handlers. An exception
     * not caught here stops the rest of the setup and is logged by the handler in onCreate.
     */
    @Suppress("UNCHECKED_CAST")
    private fun processOnCreateExtras() {
        Logger.debug(TAG, "processOnCreateExtras: called")

        // Sets the Play Store lock-task workaround flag to false on every creation.
        val sharedPreferences =
            PrefsHelper.getPreferences(this, "emm_work_around_grp", Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean("is_playstore_locktask_enable", false)

        // Setting as default lock task packages
        setLockTaskPackages()
        // First kiosk launch attempt, taken only if the activity is already RESUMED and no kiosk
        // app was launched yet; otherwise onResume's switchToKioskMode covers it.
        runOnUiThread {
            val currentState = this@DashboardActivity.lifecycle.currentState
            if (currentState.isAtLeast(Lifecycle.State.RESUMED) && !dockConditionMet) {
                launchKioskApp(getKioskIntent())
            }
        }

        try {
            // Replaces the map container with a new SupportMapFragment. Once the transaction
            // commits, the fragment is found again by container id and asked for its map, which
            // then arrives in onMapReady.
            val ft = supportFragmentManager.beginTransaction()
            viewBinding?.googleMapsView?.let {
                ft.replace(it.id, SupportMapFragment())
            }
            ft.runOnCommit {
                this@DashboardActivity.runOnUiThread {
                    val fragment = viewBinding?.googleMapsView?.let {
                        supportFragmentManager.findFragmentById(it.id)
                    }
                    mapFragment = fragment as SupportMapFragment?
                    if (mapFragment != null) {
                        Logger.debug(TAG, "onCreate: initializing google map view")
                        mapFragment?.getMapAsync(this@DashboardActivity)
                    }
                }
            }
            ft.commit()
        } catch (ex: Exception) {
            logFailureThrowable(
                "processOnCreateExtras: error: ${ex.message}", ex,
                handledRuntimeExceptionFailure("Dashboard", "Dashboard", "Process onCreate Extras")
            )
        }

        // Registered on mainHandler, so account callbacks are delivered on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                AccountManager.get(this).addOnAccountsUpdatedListener(accountsUpdateListener, mainHandler, true)
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "processOnCreateExtras: error adding accountUpdateListener", e)
            }
        }

        // Seeds the last known write-settings value from preferences, so the first resume only
        // reports a change when the current result differs from what was stored.
        systemWritePermitted = readAllowed(this)

        // From M on, media projection access is granted except on devices matched by the
        // manufacturer check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ZebraUtils.isZebraDevice(Build.MANUFACTURER)) {
            SpecialAccessManager.grantMediaProjectionAccess(this)
        }

        showKioskAppNotLaunchableDialog()
        runOnUiThread { applyReverseAppListLayout() }
        // Restores a widget class saved earlier. The manager is built here, its host starts
        // listening only if the activity is at least STARTED (otherwise onStart does it), and the
        // widget is created again.
        val widgetClassName = WidgetManager.loadClassName(this)
        if (!TextUtils.isEmpty(widgetClassName)) {
            val container = viewBinding?.widgetHolder
            widgetManager = if (container != null) WidgetManager(
                applicationContext, container
            ) else null
            runOnUiThread {
                if (this@DashboardActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    widgetManager?.host?.startListening()
                }
            }
            createWidget(widgetClassName)
        }
        EventBus.unsubscribe(DashboardActivity::class.java.simpleName)

        FirebaseUtils.initCrashlytics(this)
        // Registered as exported with the activity context, so OTA broadcasts from other processes
        // reach it; onDestroy unregisters it.
        val otaInProgressFilter = IntentFilter(DpcEvent.OTA_IN_PROGRESS.name)
        ContextCompat.registerReceiver(this, otaProgressReceiver, otaInProgressFilter, ContextCompat.RECEIVER_EXPORTED)
        // When the helper revived this activity on an admin or owner device, the crash protector's
        // bound event closes the whole task with finishAffinity.
        val isRevivedByHelper = intent.getBooleanExtra("REVIVED_BY_HELPER", false)
        Logger.debug(TAG, "processOnCreateExtras: isRevivedByHelper: $isRevivedByHelper")
        if (isRevivedByHelper && DpcUtils.isDeviceAdminOrOwner(this)) {
            Logger.debug(TAG, "processOnCreateExtras subscribing to CrashProtection")
            EventBus.subscribe(
                "BoundCrashProtector",
                DashboardActivity::class.java.simpleName,
                Consumer<Any> {
                    Logger.debug(TAG, "processOnCreateExtras: CrashProtection bounded, closing dashboard")
                    finishAffinity()
                },
                false
            )
        }

        SelvarexHelperBridge.bindHelper(applicationContext)
        // Actions that commandReceiver listens for. An action without a branch in the receiver's
        // when block is received and ignored.
        val commandFilter = IntentFilter(DpcEvent.RELOAD_APP_LIST.name)
        commandFilter.addAction(DpcEvent.CAPTURE_SCREENSHOT.name)
        commandFilter.addAction(DpcEvent.INITIATE_VIDEO_STREAM_FOR_WS.name)
        commandFilter.addAction(DpcEvent.UPDATE_SECURITY_STATE.name)
        commandFilter.addAction(DpcEvent.OTA_IN_PROGRESS.name)
        commandFilter.addAction(DpcEvent.INSTALL.name)
        commandFilter.addAction(DpcEvent.UNINSTALL.name)
        commandFilter.addAction(DpcEvent.POLICY_CHANGE_STARTED.name)
        commandFilter.addAction(DpcEvent.POLICY_CHANGE_FAILED.name)
        commandFilter.addAction(DpcEvent.POLICY_CHANGE_SUCCEED.name)
        commandFilter.addAction(DpcEvent.REFRESH_WALLPAPER.name)
        commandFilter.addAction(DpcEvent.PASSWORD_RESET.name)
        commandFilter.addAction(DpcEvent.DB_MIGRATION_COMPLETE.name)

        // The update dialog action is only added below M, so on M and later the
        // SHOW_DPC_UPDATE_DIALOG branch is never reached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            commandFilter.addAction(DpcEvent.SHOW_DPC_UPDATE_DIALOG.name)
        }

        // Keeps the map so onActivityResult can report a cancelled uninstall, then starts the
        // uninstall. A missing commandObjectId gives -1; a non-numeric one throws and is logged
        // along with anything else that fails.
        EventBus.subscribe("Uninstall", DashboardActivity::class.java.simpleName, Consumer<Any> { param ->
            try {
                if (param is HashMap<*, *>) {
                    uninstallDetailsMap = param as HashMap<String, String>
                    Logger.debug(TAG, "processOnCreateExtras: UNINSTALL $uninstallDetailsMap")
                    Logger.debug(TAG, "processOnCreateExtras: UNINSTALL action - " + this.toString())
                    val packageToUninstall = uninstallDetailsMap?.let { it["packageName"] }
                    Logger.debug(TAG, "processOnCreateExtras: Event Received: UNINSTALL $uninstallDetailsMap")
                    val commandIdString = uninstallDetailsMap?.let { it["commandObjectId"] }
                    val commandId = commandIdString?.toLong() ?: -1L
                    val packageInformation = ApplicationInfo()
                    packageInformation.packageName = packageToUninstall
                    InstallManager(hostActivity, 1, packageInformation, null, commandId).run()
                }
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "processOnCreateExtras: UNINSTALL Event error: ${e.message}", e)
            }
        }, false)

        // Each event starts one storage permission request; see askStoragePermission for how the
        // request code is built.
        EventBus.subscribe("ASK_STORAGE_PERMISSION", DashboardActivity::class.java.simpleName, Consumer<Any> { data ->
            askStoragePermission(data)
        }, false)

        // Blueprint lifecycle events: in-progress states get an indefinite bar, and outcomes get a
        // short one whose dismissal triggers a compliance check.
        EventBus.subscribe("ApplyingBlueprint", DashboardActivity::class.java.simpleName, Consumer<Any> {
            logEvent("processOnCreateExtras: Applying Blueprint", LogBuider("Dashboard", "Event Bus", "ApplyingBlueprint"))
            showStatusSnackbar(getString(R.string.applying_settings_and_policies), true)
        }, false)

        EventBus.subscribe("RevertingBlueprint", DashboardActivity::class.java.simpleName, Consumer<Any> {
            logEvent("processOnCreateExtras: Blueprint revert started", LogBuider("Dashboard", "Event Bus", "RevertingBlueprint"))
            showStatusSnackbar(getString(R.string.reverting_settings), true)
        }, false)

        EventBus.subscribe("AwaitingGPlayAppsInstallation", DashboardActivity::class.java.simpleName, Consumer<Any> {
            logEvent("processOnCreateExtras: Awaiting GPlay Apps Installation", LogBuider("Dashboard", "Event Bus", "AwaitingGPlayAppsInstallation"))
            showStatusSnackbar(getString(R.string.awaiting_gplay_apps_installation), true)
        }, false)

        EventBus.subscribe("BlueprintApplicationFailed", DashboardActivity::class.java.simpleName, Consumer<Any> {
            logEvent("processOnCreateExtras: Blueprint application failed", LogBuider("Dashboard", "Event Bus", "BlueprintApplicationFailed"))
            showStatusSnackbar(getString(R.string.setup_failed), false)
        }, false)

        // Successful apply and revert also push feature flags to the cloud and reset the view
        // model with NoneState; the failure events only show a bar.
        EventBus.subscribe("BlueprintApplicationSuccessful", DashboardActivity::class.java.simpleName, Consumer<Any> {
            logEvent("processOnCreateExtras: Blueprint application successful", LogBuider("Dashboard", "Event Bus", "BlueprintApplicationSuccessful"))
            showStatusSnackbar(getString(R.string.setup_complete), false)
            Logger.debug(TAG, "processOnCreateExtras: Update feature flags, blueprint is updated")
            FeatureFlagsManager.getInstance(applicationContext).updateFeatureFlagsToCloud()
            dashboardViewModel?.onEvent(NoneState)
        }, false)

        EventBus.subscribe("BlueprintRevertSuccessful", DashboardActivity::class.java.simpleName, Consumer<Any> {
            logEvent("processOnCreateExtras: Blueprint revert successful", LogBuider("Dashboard", "Event Bus", "BlueprintRevertSuccessful"))
            showStatusSnackbar(getString(R.string.revert_success), false)
            Logger.debug(TAG, "processOnCreateExtras: Update feature flags, blueprint is updated")
            FeatureFlagsManager.getInstance(applicationContext).updateFeatureFlagsToCloud()
            dashboardViewModel?.onEvent(NoneState)
        }, false)

        EventBus.subscribe("BlueprintRevertFailed", DashboardActivity::class.java.simpleName, Consumer<Any> {
            logEvent("processOnCreateExtras: Blueprint revert failed", LogBuider("Dashboard", "Event Bus", "BlueprintRevertFailed"))
            showStatusSnackbar(getString(R.string.revert_failed), false)
        }, false)

        // Registered after all filter actions are added; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, commandFilter)

        // The kiosk app is launched here only if no migration is running and none has ever
        // started; otherwise the DB_MIGRATION_COMPLETE broadcast launches it.
        val migrationPrefs = PrefsHelper.getPreferences(this, "pref_to_table_migration", Context.MODE_PRIVATE)

        if (!ApplicationInfoDaoWrapper.isMigratingNow() && !migrationPrefs.contains("migration_started")) {
            Logger.debug(TAG, "processOnCreateExtras: launching the kiosk")
            launchKioskAppAfterBroadcast()
        }

        // Package broadcasts carry a package: URI, so the filter needs that data scheme to match.
        val packageUpdateFilter = IntentFilter()
        packageUpdateFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        packageUpdateFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        packageUpdateFilter.addDataScheme("package")
        registerReceiver(appInstallReceiver, packageUpdateFilter)
        subscribeToSetWidgetEvents()
        // Runs on the IO thread; refreshWallpaper posts its view changes to the UI thread itself.
        refreshWallpaper()
        launchOnStartPrefs = PrefsHelper.getPreferences(this, "SPN_LAUNCH_APP_ON_START", Context.MODE_PRIVATE)
        val launchOnStartAppLaunched = launchOnStartPrefs?.getBooleanOrDefault("SPK_APP_LAUNCHED_ON_START", false)
        Logger.debug(TAG, "processOnCreateExtras: launchOnStartAppLaunched: $launchOnStartAppLaunched")

        // On Android N, a shutdown recorded before the launch suppresses it. Otherwise the reboot
        // listener is subscribed only while the app has not been launched yet.
        val isShutdownBeforeLaunch = launchOnStartPrefs?.getBooleanOrDefault("SHUTDOWN_INITIATED", false)
        if (
            CommonsUtils.isAndroidNougat() &&
            (isShutdownBeforeLaunch == true)
        ) {
            Logger.debug(TAG, "processOnCreateExtras: skipping app launch before shutdown in Android N")
        } else if (launchOnStartAppLaunched == false) {
            Logger.debug(TAG, "processOnCreateExtras: trying to subscribe to launch app on reboot")
            DasNotifier.subscribeOrLaunchApp(launchOnRebootListener)
        }

        // The installed version in preferences is compared with a hard-coded value. While it is
        // lower, the upgrade steps below run on every creation, because that value is only stored
        // after the cloud has been notified on resume.
        val deviceDpcPrefs = PrefsHelper.getPreferences(this, "deviceDPCPrefs", Context.MODE_PRIVATE)
        val installedDPCVersion = deviceDpcPrefs.getLongOrDefault("installedDPCVersion", 0L)

        if (installedDPCVersion < 70170324) {
            Logger.debug(TAG, "onCreate: dpc upgraded")
            Logger.debug(TAG, "onCreate: new dpc version: 70170324")
            val ackUrl = deviceDpcPrefs.getStringOrDefault("commandAckURL", "")
            val commandObjectId = deviceDpcPrefs.getLongOrDefault("commandObjectId", -1L)
            // Success is reported only when both an ack URL and a command id were stored;
            // otherwise the missing data is only logged.
            if (!TextUtils.isEmpty(ackUrl) && commandObjectId != -1L) {
                CommandStatusUtils.broadcastCommandStatus(
                    this, commandObjectId, true,
                    "DPC has been successfully updated"
                )
            } else {
                Logger.debug(
                    TAG, "onCreate: dpc updated but no command data found: " +
                            "$commandObjectId, $ackUrl"
                )
            }
            DpcUtils.updateBootCount(applicationContext)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppUtils.checkRemoteViewerUpdates(this, null)
            }
            // remote settings to apply once after a DPC upgrade
            val customSettingsJson = RemoteManager.getInstance(this).getStringWithDefault("esper.dpc.versionUpdateDpcParams", "")

            // Blank or whitespace-only JSON is skipped. A parse result of null fails at the !!
            // and, like any other error from processing, is logged as a warning.
            if (!TextUtils.isEmpty(customSettingsJson.trim())) {
                try {
                    Logger.info(TAG, "processOnCreateExtras: Remote Configuration esper.dpc.versionUpdateDpcParams = $customSettingsJson")
                    val customSettings = DpcUtils.fromJson(
                        customSettingsJson,
                        CustomSettings::class.java
                    )

                    val processor = CustomSettingsProcessor(this.baseContext, customSettings!!)
                    processor.process()
                } catch (ex: Exception) {
                    Logger.warn(TAG, "processOnCreateExtras: Could not process esper.dpc.versionUpdateDpcParams, due to Exception: $ex")
                }
            }
        }
        // Post-provisioning fixups, vendor activation and vendor initialisation run in this order
        // on each creation.
        AdbUtils.enableAdbIfAlphaOrDebug(this)
        PostProvisionFixupTask.runFixups(applicationContext)
        checkKnoxActivation()
        KnoxUtils.initKnox(applicationContext)

        // Start services when dpc is made the device owner
        ServiceUtils.startServiceOrSubscribe(object : Observable.Observer<Boolean> {
            // Only a true token value starts the services. The observer removes itself first, so a
            // later notification does not start them a second time.
            override fun onChanged(boot: Boolean?, isTokenReceived: Boolean?) {
                if (isTokenReceived == true) {
                    Logger.debug(TAG, "EsperFgServiceNotifier: starting service")
                    unsubscribeRebootListener(this)
                    startServices()
                    TelemetryManager.init(TelDpcDataProviderImp()).restartConnection(applicationContext)
                }
            }
        })

        AnalyticsUtils.getInstance(applicationContext).flushStoredData()

        // Hide ESPER app icon if needed
        if (DpcUtils.isDeviceAdminOrOwner(this)) {
            // When the hide-icon parameter is present, the launcher component is disabled or
            // enabled with DONT_KILL_APP so the running process is kept. Without the parameter,
            // the current state is left as it is.
            val dashboardComponentName = ComponentName(this, DashboardActivity::class.java)
            if (DpcParams.getAllParams(this).has(DpcParam.HIDE_ESPER_ICON.toString())) {
                if (DpcParams.getBooleanParam(this, DpcParam.HIDE_ESPER_ICON, true)) {
                    Logger.debug(TAG, "Hiding Esper App Icon")
                    cachedPackageManager?.setComponentEnabledSetting(
                        dashboardComponentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
                    )
                } else {
                    Logger.debug(TAG, "Unhiding Esper App Icon")
                    cachedPackageManager?.setComponentEnabledSetting(
                        dashboardComponentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
                    )
                }
            }
        }
        // OEM-specific settings are applied on every creation.
        DeviceSettingProcessor(null, this).processOemSpecificSettings()

        ServiceUtils.enableDeviceAdminService(applicationContext)

        // Subscribed last, after the key-wide unsubscribe above, so it survives until onDestroy.
        subscribeToClearAfwAccountsEvent()
    }

    /**
     * Runs on IO after every resume. It re-checks what can change while the activity is in the
     * background: re-provisioning, pending policy apps, write-settings access, compliance, the
     * pending upgrade notice and storage access. It also finishes leftover onboarding activities
     * and starts the dock service once the token observer fires.
     */
    private fun processOnResumeExtrasAll() {
        ReprovisioningUtils.dispatchReProvisionCommand(this)

        showPolicyAppsAwaitingInstall()

        ServiceUtils.startServiceOrSubscribe(object : Observable.Observer<Boolean> {
            override fun onChanged(boot: Boolean?, isTokenReceived: Boolean?) {
                if (isTokenReceived == true) {
                    unsubscribeRebootListener(this)
                    startDockService()
                }
            }
        })

        // feature flags are re-sent whenever the write settings permission changes
        val canWriteSettings = canWriteSystemSettings()
        // Example: the stored value is false and the user then grants write access; the next
        // resume sees true, stores it and updates feature flags once, and later resumes see no
        // change.
        if (canWriteSettings != systemWritePermitted) {
            systemWritePermitted = canWriteSettings
            writeAllowed(this, canWriteSettings)
            Logger.debug(TAG, "Updating feature flags due to system settings write permission $canWriteSettings")
            FeatureFlagsManager.getInstance(applicationContext).updateFeatureFlagsToCloud()
        }

        // Closes any onboarding screens still in the back stack once the dashboard is running.
        FinishableActivity.finishActivities(
            this, MainActivity2::class.java,
            ScanQRActivity::class.java, ProvisionActivity::class.java
        )

        // Stops the ADB daemon when its allowed window has passed.
        AdbUtils.stopAdbDaemonIfWindowExceeded(this)

        // Rebinds the supervisor service on every resume.
        applySupervisorBindWorkaround()

        if (complianceSnackbar?.isShown == true) {
            Logger.debug(TAG, "processOnResumeExtras: compliance violation snackbar is already shown")
        } else {
            refreshDeviceLockDownStatus()
        }

        val deviceDpcPrefs = PrefsHelper.getPreferences(this, "deviceDPCPrefs", Context.MODE_PRIVATE)
        val installedDPCVersion = deviceDpcPrefs.getLongOrDefault("installedDPCVersion", 0L)

        if (installedDPCVersion < 70170324) {
            Logger.debug(TAG, "processOnResumeExtras: dpc upgraded, notification to cloud is pending")
            Logger.debug(TAG, "processOnResumeExtras: dpc version to be notified: 70170324")
            notifyDpcUpgradeToCloud()
        }
        // With all-files access, a grant is published with an empty map, so listeners receive no
        // path and no command id.
        if (FileUtils2.hasAllFilesAccess()) {
            Logger.debug(TAG, "processOnResumeExtras: DPC is Storage Manager")
            EventBus.publish("STORAGE_PERMISSION_GRANTED", HashMap<String, String>())
        }
        // Off by default; the log line only appears when hideNavigationBar2 returns true.
        val hideNavigationBar = RemoteManager.getInstance(this).getBoolean("esper.dpc.knoxSettings.knoxHideNavigationBar", false)
        if (KnoxUtils.hideNavigationBar2(applicationContext, hideNavigationBar)) {
            Logger.debug(TAG, "processOnResumeExtras: Hide Navigation Bar: $hideNavigationBar")
        }

        CSDKUtils.processCSDKFeatures(this)
        ServiceUtils.startEsperForegroundServiceSafely()
    }

    /**
     * Synchronized because it is called from several background threads: the IO resume work, the
     * executor after a policy switch, and the executor that runs when a status bar is dismissed.
     * Each compliance state gets one response: compliant unlocks the list; password,
     * write-settings and overlay states lock it and post a bar with a resolve action;
     * accessibility shows a dialog or applies OEM fixups; the token state posts the token bar.
     */
    @Synchronized
    private fun refreshDeviceLockDownStatus() {
        // Compliance UI is not shown while the device is locked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (keyguardManager != null && keyguardManager!!.isDeviceLocked) {
                Logger.debug(TAG, "refreshDeviceLockDownStatus: Device is locked")
                return
            }
        }
        val deviceComplianceState = getPolicyComplianceState()
        Logger.debug(TAG, "refreshDeviceLockDownStatus: compliance policy state = $deviceComplianceState")
        if (ComplianceState.POLICY_COMPLIANT === deviceComplianceState) {
            Logger.debug(TAG, "refreshDeviceLockDownStatus: policy compliant")
            runOnUiThread { appListAdapter?.setLockedDown(false) }
        } else if (ComplianceState.PASSWORD_INCOMPLIANT === deviceComplianceState) {
            Logger.debug(TAG, "refreshDeviceLockDownStatus: password incompliant")
            runOnUiThread { appListAdapter?.setLockedDown(true) }
            complianceSnackbar = rootView?.let {
                Snackbar.make(it, R.string.password_compliance_violation, Snackbar.LENGTH_INDEFINITE)
            }
            // The resolve action opens the system set-password screen, logs it if no app can
            // handle that intent, and dismisses the bar in both cases.
            complianceSnackbar?.setAction(R.string.resolve) {
                val passwordIntent = Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD)
                try {
                    startActivity(passwordIntent)
                } catch (e: ActivityNotFoundException) {
                    Logger.warn(TAG, "refreshDeviceLockDownStatus: ACTION_SET_NEW_PASSWORD not found")
                }
                complianceSnackbar?.dismiss()
            }
            if (this.isActivityAlive()) {
                DpcUtils.adjustSnackbarMargins(complianceSnackbar, 0, 150)
            }
        } else if (ComplianceState.SYSTEM_SETTINGS_INACCESSIBLE === deviceComplianceState) {
            Logger.debug(TAG, "refreshDeviceLockDownStatus: system settings inaccessible")
            runOnUiThread { appListAdapter?.setLockedDown(true) }
            complianceSnackbar = rootView?.let {
                Snackbar.make(
                    it, getString(R.string.system_settings_allow_request) +
                            ". " + getString(R.string.device_locked_down), Snackbar.LENGTH_INDEFINITE
                )
            }
            // Opens the write-settings screen and dismisses the bar; the next compliance check
            // posts it again if access is still missing.
            complianceSnackbar?.setAction(R.string.resolve) {
                val manageWriteSettingIntent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                startActivity(manageWriteSettingIntent)
                complianceSnackbar?.dismiss()
            }
            if (this.isActivityAlive()) {
                DpcUtils.adjustSnackbarMargins(complianceSnackbar, 0, 150)
            }
        } else if (ComplianceState.SYSTEM_ALERT_WINDOW_INACCESSIBLE === deviceComplianceState) {
            Logger.debug(TAG, "refreshDeviceLockDownStatus: system settings inaccessible")
            runOnUiThread { appListAdapter?.setLockedDown(true) }
            complianceSnackbar = rootView?.let {
                Snackbar.make(
                    it, getString(R.string.system_alert_window_allow_request) +
                            ". " + getString(R.string.device_locked_down), Snackbar.LENGTH_INDEFINITE
                )
            }
            // Opens the overlay permission screen; this bar is not dismissed by its action.
            complianceSnackbar?.setAction(
                R.string.resolve
            ) {
                val manageWriteSettingIntent =
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                startActivity(manageWriteSettingIntent)
            }
            if (this.isActivityAlive()) {
                DpcUtils.adjustSnackbarMargins(complianceSnackbar, 0, 150)
            }
        } else if (ComplianceState.ACCESSIBILITY_SETTINGS_INACCESSIBLE === deviceComplianceState) {
            Logger.debug(TAG, "refreshDeviceLockDownStatus: accessibility settings inaccessible")

            // On one device family the OEM settings are applied again instead of showing a dialog.
            if (SupervisorManager.isArchosNeonDevice(applicationContext)) {
                PostProvisionFixupTask.runOemSpecificSettings(applicationContext)
            } else {
                // a prompt that is already on screen is not shown again
                if (compliancePrompt != null) {
                    val dialog = compliancePrompt
                    if (dialog == null || dialog.isShowing) {
                        return
                    }
                }

                // The dialog is created on the UI thread and only while the activity is alive.
                runIfActive(Runnable {
                    compliancePrompt = DpcUtils.showAccessibilityDialog(this@DashboardActivity)
                })
            }
        } else if (ComplianceState.RESET_PASSWORD_TOKEN_NOT_ACTIVATED === deviceComplianceState) {
            // The token bar is built on the UI thread and only on Lollipop and later.
            runOnUiThread {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setResetTokenSnackbar()
                }
            }
        }
    }

    /**
     * Decides in this order. An active geofence hands over to GeofenceLockActivity and stops here.
     * An admin or owner device without lockdown leaves lock task after 1 s. Otherwise the back
     * soft key may be changed and lock task is started or stopped: from P only by whether the
     * keyguard reports the device locked, below P by kiosk mode being on or policy apps not yet
     * installed.
     */
    private fun refreshKioskMode() {
        var startLockTask = false
        val geofencePrefs = PrefsHelper.getPreferences(this, "geofence_state_pref", Context.MODE_PRIVATE)
        if (geofencePrefs.getBooleanOrDefault("geofence_enabled", false) && geofencePrefs.getBooleanOrDefault("extra_geofence_enable", false)) {
            Logger.debug(TAG, "Don't stop lock task")
            val geofenceIntent = Intent(this, GeofenceLockActivity::class.java)
            geofenceIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            geofenceIntent.putExtra("extra_geofence_enable", true)
            startActivity(geofenceIntent)
            return
        }
        if (DpcUtils.isDeviceAdminOrOwner(this) && !DeviceLockdownUtils.isLockdownEnabled(this)) {
            Logger.debug(TAG, "refreshKioskMode: stopping lock task")
            stopLockTaskSafelyDelayed(1000L)
            return
        }
        val policyAppsInstalled = PrefsHelper.getPreferences(this, "localPolicyPrefs", Context.MODE_PRIVATE)
            .getBooleanOrDefault("policyAppsInstalled", false)
        val systemKeyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager?
        if (PolicyUtils.hasCsdkKeyPolicy(this)) {
            // Changed only when CSDK is activated and the policy has not configured the back key
            // itself: the key is hidden while a kiosk intent exists and shown again when there is
            // none.
            val backKeyNotConfigured = !CSDKUtils.isBackKeyConfigured(this)
            if (getKioskIntent() != null && backKeyNotConfigured && CSDKUtils.isCSDKActivated(this)) {
                CSDKUtils.hideSoftKey(this, "BACK", true)
            } else if (getKioskIntent() == null && backKeyNotConfigured && CSDKUtils.isCSDKActivated(this)) {
                CSDKUtils.hideSoftKey(this, "BACK", false)
            }
        }
        val kioskModeEnabled = PolicyUtils.isKioskModeEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A null keyguard manager is treated like a locked device, so lock task is stopped.
            if (systemKeyguardManager == null || systemKeyguardManager.isDeviceLocked) {
                Logger.debug(TAG, "stopping locktask mode since device is locked")
            } else {
                Logger.debug(TAG, "starting locktaskmode since device is not locked")
                startLockTask = true
            }
        } else if (kioskModeEnabled || !policyAppsInstalled) {
            startLockTask = true
        }
        val shouldStartLockTask = startLockTask
        // Starting goes through this class's override, so lock-task features are applied first.
        runOnUiThread {
            if (shouldStartLockTask) {
                startLockTaskSafely()
            } else {
                stopLockTaskSafely()
            }
        }
    }

    /**
     * Counts the template apps that still need installing. While the installed flag is unset and
     * the count is above zero, an indefinite bar shows the count and the screen is kept on; for
     * example, 3 pending apps put 3 into the awaiting message. When the count is zero, the flag is
     * set and keep-screen-on is turned off.
     */
    private fun showPolicyAppsAwaitingInstall() {
        val totalPolicyAppsToInstall = TemplateUtils.countAppsToInstallDuringProvisioning(this)
        val prefs = PrefsHelper.getPreferences(
            this,
            "localPolicyPrefs",
            Context.MODE_PRIVATE
        )
        val isPolicyAppInstalled = prefs.getBooleanOrDefault("policyAppsInstalled", false)

        runIfActive(Runnable {
            if (!isPolicyAppInstalled && totalPolicyAppsToInstall > 0) {
                val resultantSnackbar = rootView?.let {
                    Snackbar.make(
                        it,
                        this@DashboardActivity.getString(R.string.awaiting_installation_of_apps, totalPolicyAppsToInstall), Snackbar.LENGTH_INDEFINITE
                    )
                }
                DpcUtils.adjustSnackbarMargins(resultantSnackbar, 0, 240)
                DpcUtils.setKeepScreenOn(true, this)
            } else {
                prefs.edit().putBoolean("policyAppsInstalled", true)
                DpcUtils.setKeepScreenOn(false, this)
            }
        })
    }

    /**
     * Returns false without a manager; otherwise the manager reports whether there was an active
     * widget to remove.
     */
    private fun removeActiveWidgetIfExists(): Boolean {
        if (widgetManager == null) {
            Logger.debug(TAG, "removeActiveWidgetIfExists: There is no active widget on the dashboard.")
            return false
        } else {
            return widgetManager!!.removeActiveWidget()
        }
    }

    /**
     * Removal expects no class name. A request that names one is rejected with a generic message,
     * and a parameter that is not a map is ignored without any callback.
     */
    @Synchronized
    private fun removeWidgetEvent(param: Any?) {
        try {
            if (param is HashMap<*, *>) {
                val commandParams = param
                Logger.debug(TAG, "removeWidgetEvent: map = $commandParams")

                val widgetClassName = commandParams["widgetClassName"] as String?

                val callback = commandParams["callbackObject"] as AbstractExecuter.Callback?
                if (widgetClassName == null) {
                    if (removeActiveWidgetIfExists()) {
                        Logger.debug(TAG, "removeWidgetEvent: " + "Widget removal was successful.")
                        callback?.onSuccess()
                    } else {
                        Logger.debug(TAG, "removeWidgetEvent: " + "There is no active widget on dashboard.")
                        callback?.onFailure("There is no active widget on dashboard.")
                    }
                } else {
                    Logger.debug(TAG, "removeWidgetEvent: " + "Widget class name was expected to be null but is not null.")
                    callback?.onFailure("Something went wrong.")
                }
            }
        } catch (ex: Exception) {
            Logger.errorWithThrowable(TAG, "removeWidgetEvent: " + "Exception Occurred: ", ex)
            logFailureThrowable(
                "removeWidgetEvent: ${ex.message}", ex,
                handledRuntimeExceptionFailure("Dashboard", "Dashboard", "WIDGET")
            )
        }
    }

    /**
     * The remote flag is off by default. When on, it changes both the constraint layout and the
     * list's own item order.
     */
    private fun applyReverseAppListLayout() {
        val reverseAppLayout = RemoteManager.getInstance(this).getBoolean("esper.dpc.dashboard.reverseAppListLayout", false)
        Logger.debug(TAG, "reverseAppLayout: $reverseAppLayout")
        applyReverseLayout(reverseAppLayout)
        viewBinding?.appList?.setReverseLayout(reverseAppLayout)
    }

    /**
     * The runnable is dropped, not queued, when the activity is not alive; when it is alive, it
     * runs at once on the UI thread or is posted there.
     */
    private fun runIfActive(runnable: Runnable) {
        if (this.isActivityAlive())
            runOnUiThread(runnable)
    }

    /**
     * Makes sure a manager exists, then opens the picker; the result comes back through
     * REQUEST_PICK_APPWIDGET in onActivityResult.
     */
    private fun selectWidget() {
        Logger.debug(TAG, "selectWidget")
        ensureWidgetManager()
        widgetManager?.pickWidget(this)
    }

    /**
     * Clones the current constraints, applies both adjustments and writes them back. When the flag
     * is false nothing is changed or reverted.
     */
    private fun applyReverseLayout(isReverseLayout: Boolean) {
        if (isReverseLayout) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(viewBinding?.contentRoot)
            applyDeviceNameConstraints(constraintSet)
            applyWidgetContainerConstraints(constraintSet)
            constraintSet.applyTo(viewBinding?.contentRoot)
        }
    }

    /**
     * Detaches the app list's top and anchors its bottom just above poweredBy, which places the
     * list at the bottom of the screen.
     */
    private fun applyDeviceNameConstraints(constraintSet: ConstraintSet) {
        val appList = viewBinding?.appList
        if (appList != null) {
            constraintSet.clear(appList.id, ConstraintSet.TOP)
        }
        val appListView = viewBinding?.appList
        if (appListView != null) {
            val poweredBy = viewBinding?.poweredBy
            if (poweredBy != null) {
                constraintSet.connect(appListView.id, ConstraintSet.BOTTOM, poweredBy.id, ConstraintSet.TOP)
            }
        }
    }

    /**
     * The allowed packages from AppUtils become the lock-task allowlist. This is a device-owner
     * call and is skipped until the admin component and policy manager are known.
     */
    private fun setLockTaskPackages() {
        Logger.debug(TAG, "setLockTaskPackages")
        val defaultPackages = AppUtils.getAllowedPackages(this)
        Logger.debug(TAG, "setLockTaskPackages: default lock task apps: $defaultPackages")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (adminComponent != null && devicePolicyManager != null) {
                val packagesToAllow = DpcUtils.toStringArray(defaultPackages)
                devicePolicyManager?.setLockTaskPackages(adminComponent!!, packagesToAllow)
            }
        }
    }

    /**
     * Limited to M and later, where Context.getColor(int) exists; used when a wallpaper image is
     * shown.
     */
    fun setStatusBarBlack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window?.statusBarColor = getColor(R.color.black)
        }
    }

    /**
     * Sets FLAG_LAYOUT_NO_LIMITS so the window may extend past the screen insets; used on the
     * gradient background path.
     */
    fun clearTransparentFlag() {
        val window = this.window
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    /**
     * Skipped with a toast while the kiosk app is being updated or removed. On P and later, when
     * the device is locked and its model is not in the remote exemption list (empty by default),
     * lock task is entered before the kiosk launch; otherwise the app is launched directly.
     */
    @SuppressLint("NewApi")
    fun switchToKioskMode() {
        if (CommonsUtils.isKioskAppUpdating(applicationContext)) {
            Logger.debug(
                TAG,
                "switchToKioskMode: kiosk app is either getting updated or deleted, skipping kiosk launch"
            )
            Toast.makeText(
                this,
                R.string.kiosk_mode_under_modification,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.P) {
            if (null != keyguardManager &&
                keyguardManager!!.isDeviceLocked &&
                !isDeviceInRemoteConfigList(
                    this, "esper.dpc.exemptedDeviceForStartingLockTaskBeforeKeyguardDismissed",
                    "{\"devices\":{\n}}"
                )
            ) {
                Logger.debug(TAG, "switchToKioskMode: Starting lock-task before keyguard is dismissed")
                startLockTaskSafely()
                launchKioskApp(getKioskIntent())
                return
            }
        }

        launchKioskApp(getKioskIntent())
    }

    /**
     * Clears FLAG_LAYOUT_NO_LIMITS so layout respects the system bars again; used when a wallpaper
     * image is applied.
     */
    fun clearFullscreenFlag() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * My-location is enabled when either fine or coarse location permission is granted; with
     * neither, the map stays without it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Logger.debug(TAG, "onMapReady: " + googleMap.toString())
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.debug(TAG, "onMapReady: Error: Permissions not granted")
            return
        }
        googleMap.isMyLocationEnabled = true
        Logger.debug(TAG, "onMapReady: enabled self location")
    }

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException, a
     * RuntimeException, for malformed JSON; isDeviceInRemoteConfigList catches that.
     */
    internal fun parseRemoteConfig(remoteConfig: String?): DeviceModelChecker? {
        return Gson().fromJson(remoteConfig, DeviceModelChecker::class.java)
    }

    /**
     * Returns a launch intent only when a kiosk package is set, that package has a launch intent,
     * and neither geofence lock nor device lockdown is active. In every other case it returns
     * null, which launchKioskApp treats as no kiosk.
     */
    fun getKioskIntent(): Intent? {
        val kioskAppPackage = PolicyUtils.getKioskAppPackageName(this)
        val isGeoFenceLockActive: Boolean = DpcUtils.isGeofenceEnabled(this)
        val isDeviceLockedDown = DeviceLockdownUtils.isLockdownEnabled(this)
        Logger.debug(TAG, "getKioskIntent: kioskAppPackage = $kioskAppPackage, isGeoFenceLockActive = $isGeoFenceLockActive, isDeviceLockedDown = $isDeviceLockedDown")

        if (!TextUtils.isEmpty(kioskAppPackage) &&
            CommonsUtils.hasLaunchIntent(this, kioskAppPackage!!) &&
            !isGeoFenceLockActive &&
            !isDeviceLockedDown &&
            kioskAppPackage != null
        ) {
            return packageManager.getLaunchIntentForPackage(kioskAppPackage)
        }
        return null
    }

    /**
     * Returns false for an empty config, a null parse result or any runtime error while reading or
     * parsing; otherwise the parsed checker decides.
     */
    fun isDeviceInRemoteConfigList(
        context: Context, configName: String?,
        defaultValue: String?
    ): Boolean {
        var devicePresent = false
        try {
            val configValue = RemoteManager.getInstance(context).getStringWithDefault(configName, defaultValue)
            if (TextUtils.isEmpty(configValue)) {
                return false
            }
            Logger.debug(TAG, "isDeviceInRemoteConfigList: device details  $configValue")
            val deviceModelChecker = parseRemoteConfig(configValue)
            if (deviceModelChecker != null) {
                devicePresent = deviceModelChecker.isDeviceListed()
            }
        } catch (exception: RuntimeException) {
            Logger.errorWithThrowable(TAG, "isDeviceInRemoteConfigList: Exception thrown", exception)
        }
        return devicePresent
    }

    /**
     * With an intent, a package that is not permitted for lock task is refused, and the app is
     * launched only when compliance is POLICY_COMPLIANT, which sets dockConditionMet. Without an
     * intent, the lockdown activity is shown when lockdown is on, and the dock service is stopped.
     * A non-compliant device leaves dockConditionMet unchanged.
     */
    fun launchKioskApp(kioskIntent: Intent?) {
        if (null != kioskIntent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                null != devicePolicyManager
            ) {
                if (!devicePolicyManager!!.isLockTaskPermitted(kioskIntent.getPackage())) {
                    Logger.debug(TAG, "launchKioskApp: kiosk app: ${kioskIntent.getPackage()} is not permitted on lock task")
                    return
                }
            }
            if (ComplianceState.POLICY_COMPLIANT === getPolicyComplianceState()) {
                try {
                    startActivity(kioskIntent)
                    Logger.debug(TAG, "launchKioskApp: started kiosk app")
                    dockConditionMet = true
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    logFailureThrowable(
                        "launchKioskApp: Failed to start kiosk app", activityNotFoundException,
                        systemAccessFailure("Dashboard", "Dashboard", "Kiosk App")
                    )
                } catch (securityException: SecurityException) {
                    logFailureThrowable(
                        "launchKioskApp: Failed to start kiosk app", securityException,
                        systemAccessFailure("Dashboard", "Dashboard", "Kiosk App")
                    )
                }
            }
        } else {
            if (DeviceLockdownUtils.isLockdownEnabled(this)) {
                Logger.debug(TAG, "launchKioskApp: starting lockdown activity")
                DeviceLockdownUtils.startLockDownActivity(this)
            }
            dockConditionMet = false
            DockService.stop(this)
            Logger.debug(TAG, "launchKioskApp: stopped dock service, failed pre-conditions")
        }
    }

    /**
     * Called from background threads, so the lifecycle check and the launch are posted to the UI
     * thread. It launches only while the activity is RESUMED and no kiosk app has been launched
     * yet, and the allowlist is set before that.
     */
    fun launchKioskAppAfterBroadcast() {
        if (PolicyUtils.isKioskModeEnabled(this)) {
            setLockTaskPackages()

            runOnUiThread {
                val currentState = this@DashboardActivity.lifecycle.currentState
                if (currentState.isAtLeast(Lifecycle.State.RESUMED) && !dockConditionMet) {
                    logEvent(
                        "launchKioskAppAfterBroadcastReceived: launching kiosk app: ${getKioskIntent()?.`package`}",
                        LogBuider("Dashboard", "Dashboard", "Kiosk App")
                    )
                    launchKioskApp(getKioskIntent())
                }
            }
        }
    }

    /**
     * Install and uninstall codes only report a cancellation, using the latest stored map. The
     * widget codes go to the widget manager. Any other request code with RESULT_OK is treated as a
     * storage grant for the request whose key equals the code minus REQUEST_OPEN_DOCUMENT_TREE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request it is that we're responding to
        if (requestCode == REQUEST_INSTALL) {
            val map = installDetailsMap
            // Only RESULT_CANCELED is reported; a stored map without a command id is only logged.
            if (null != map && resultCode == RESULT_CANCELED) {
                val commandId = map["commandObjectId"]
                if (TextUtils.isEmpty(commandId)) {
                    Logger.debug(TAG, "onActivityResult: command object id null")
                    return
                }
                CommandStatusUtils.broadcastCommandStatus(
                    this, commandId!!.toLong(), false,
                    "User denied application installation"
                )
            }
        } else if (requestCode == REQUEST_UNINSTALL) {
            val map = uninstallDetailsMap
            if (null != map && resultCode == RESULT_CANCELED) {
                val commandId = map["commandObjectId"]
                if (TextUtils.isEmpty(commandId)) {
                    Logger.debug(TAG, "onActivityResult: command object id null")
                    return
                }
                CommandStatusUtils.broadcastCommandStatus(
                    this, commandId!!.toLong(), false,
                    "User denied application uninstallation"
                )
            }
        } else if (requestCode == REQUEST_BIND_APPWIDGET) {
            val logPrefix = "onActivityResult: " + "REQUEST_BIND_WIDGET:: "
            // The user has decided whether the widget should be added.
            if (resultCode == RESULT_OK) {
                Logger.debug(TAG, logPrefix + "Widget binding is complete!")
            } else if (resultCode == RESULT_CANCELED) {
                Logger.debug(TAG, logPrefix + "Widget binding denied by user!")
            }
        } else if (requestCode == REQUEST_PICK_APPWIDGET) {
            val logPrefix = "onActivityResult: " + "REQUEST_CREATE_APP_WIDGET:: "
            // The picked widget is handled only if a manager exists and the result carries data.
            if (resultCode == RESULT_OK) {
                if (widgetManager == null) {
                    Logger.debug(TAG, logPrefix + "Error: EsperWidgetManager is null.")
                } else {
                    Logger.debug(TAG, logPrefix + "Create selected widget")
                    if (data != null) {
                        widgetManager!!.handleWidgetResult(this, data)
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                Logger.debug(TAG, logPrefix + "Widget picking was cancelled.")
            }
        } else if (requestCode == REQUEST_CREATE_APPWIDGET) {
            val logPrefix = "onActivityResult: " + "REQUEST_CREATE_APP_WIDGET:: "
            if (resultCode == RESULT_OK) {
                // created is null both when there is no data and when there is no manager, and the
                // log blames the manager in either case.
                val created = data?.let {
                    Logger.debug(TAG, logPrefix + "Widget configuring is done. Creating the widget.")
                    widgetManager?.createAndBindWidget(this@DashboardActivity, it)
                }
                if (created == null) {
                    Logger.debug(TAG, logPrefix + "Error: EsperWidgetManager is null.")
                }
            } else if (resultCode == RESULT_CANCELED) {
                Logger.debug(TAG, logPrefix + "Widget configuring was cancelled.")
            }
        } else if (RESULT_OK == resultCode) {
            // Result of a storage permission request
            val intentResponse = data ?: return
            // A result without a data URI ends here and publishes nothing.
            if (intentResponse.data !is Uri) {
                Logger.debug(TAG, "onActivityResult: Storage Permission check: not a URI intent")
                return
            }
            val treeUri = intentResponse.data
            Logger.debug(TAG, "onActivityResult: Storage Permission check: treeUri $treeUri")
            val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            if (null != treeUri) {
                // Taking a persistable grant keeps read and write access to the tree after the app
                // restarts or the device reboots.
                contentResolver.takePersistableUriPermission(treeUri, takeFlags)
            }
            val folderName = FileUtils2.getPathFromUri(treeUri, this)
            Logger.debug(TAG, "onActivityResult: path = $folderName")
            FileUtils2.saveUri(this, folderName, treeUri?.toString())
            val dataHashMap = HashMap<String, Any?>()
            // Example: request code 1123 gives key 1, the key that askStoragePermission stored for
            // the first request.
            dataHashMap["destinationPath"] = destinationPathMap?.get(requestCode - REQUEST_OPEN_DOCUMENT_TREE)
            Logger.debug(
                TAG, "onActivityResult: Storage Permission check: destPath = " + destinationPathMap?.get(
                    requestCode - REQUEST_OPEN_DOCUMENT_TREE
                )
            )
            dataHashMap["contentDestinationPath"] = treeUri
            dataHashMap["commandId"] = commandIdMap?.get(requestCode - REQUEST_OPEN_DOCUMENT_TREE)
            Logger.debug(
                TAG, "onActivityResult: Storage Permission check: commandId = " + commandIdMap?.get(
                    requestCode - REQUEST_OPEN_DOCUMENT_TREE
                )
            )
            // Listeners receive the stored path, the granted tree URI and the command id, which is
            // null for PathStatus requests.
            EventBus.publish("STORAGE_PERMISSION_GRANTED", dataHashMap)
        }
    }

    /**
     * On P and later, the app list gets top padding equal to the cutout's safe inset, so the list
     * starts below the cutout.
     */
    override fun onAttachedToWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val displayCutout = window.decorView.rootWindowInsets.displayCutout
            if (displayCutout != null) {
                val safeInsetTop = displayCutout.safeInsetTop
                viewBinding?.appList?.setPadding(0, safeInsetTop, 0, 0)
            }
        }
        super.onAttachedToWindow()
    }

    /**
     * The theme and binding are set before anything else, because every later step and the
     * background setup read views through the binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        viewBinding = DashboardBinding.inflate(layoutInflater)
        setContentView(viewBinding?.root)
        // The admin extras bundle is forwarded to onboarding when the device is not yet
        // provisioned.
        val provisioningBundle: PersistableBundle? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)
        } else {
            null
        }
        Logger.debug(TAG, "onCreate: Provisioning Method: getIntent: ${intent.action}")
        Logger.debug(TAG, "onCreate: provisioning Bundle available: $provisioningBundle")
        cachedPackageManager = packageManager
        // An unprovisioned device is sent to the onboarded-provisioning screen or to the first
        // onboarding screen, and this activity finishes before any field below is set.
        if (!DpcUtils.isProvisioned(this)) {
            val nextIntent: Intent
            if (DpcUtils.isOnboardingComplete(this)) {
                nextIntent = Intent(this, OnboardedAndProvisioningActivity::class.java)
                Logger.debug(TAG, "onCreate: onboarded device: launching OnboardedAndProvisioningActivity")
            } else {
                nextIntent = Intent(this, MainActivity2::class.java)
                nextIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, provisioningBundle)
                Logger.debug(TAG, "onCreate: un-provisioned device: launching MainActivity")
            }
            startActivity(nextIntent)
            finish()
            return
        }
        imageLoader = GlideImageLoader(Glide.with(this))
        Logger.debug(TAG, "onCreate: Initialising: ")
        // rootView and hostActivity are set before any receiver or subscription that uses them is
        // registered.
        rootView = findViewById(android.R.id.content)
        hostActivity = this
        val adapter = AppListAdapter(this, DispatcherAccess.getDispatchers(), lifecycleScope, imageLoader)
        appListAdapter = adapter
        viewBinding?.appList?.adapter = adapter
        viewBinding?.appList?.setHasFixedSize(false)
        adminComponent = DpcUtils.getAdminComponent(this)
        devicePolicyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?
        commandIdMap = HashMap()
        destinationPathMap = HashMap()
        keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
        clickHandler = ClickHandler()
        // Setup runs on the IO dispatcher inside lifecycleScope, so it is cancelled with the
        // activity; a failure is only logged.
        lifecycleScope.launch(DispatcherAccess.getDispatchers().io + CoroutineExceptionHandler { _, throwable ->
            Logger.errorWithThrowable(TAG, "onCreate: processOnCreateExtras failed", throwable)
        }) {
            processOnCreateExtras()
        }
        viewBinding?.headerText?.visibility = View.GONE
        viewBinding?.subHeaderText?.visibility = View.GONE
        // Tapping the device name fetches logs.
        viewBinding?.deviceName?.setOnClickListener {
            LogArchiver.fetchLogs(this, clickHandler!!, "Dashboard")
        }
        val database = ApplicationInfoDaoWrapper.getInstance(applicationContext)
        // SharedDataStore.getInstance() is assumed to be non-null here; a null value throws.
        val viewModelFactory = BaseDashboardViewModelFactory(
            database, application, SharedDataStore.getInstance()!!, DispatcherAccess.getDispatchers()
        )
        dashboardViewModel = ViewModelProvider(this, viewModelFactory).get(BaseDashboardViewModel::class.java)
        // The adapter receives each app list state, and the status text follows aliasName.
        dashboardViewModel?.let { viewModel ->
            collectLatestDashboardFlow(viewModel.appList) { state ->
                appListAdapter?.setApps(state)
            }
            collectLatestDashboardFlow(viewModel.aliasName) { statusText ->
                setStatusText(statusText)
            }
        }
        // A saved bar is restored as persistent only when its saved duration was
        // LENGTH_INDEFINITE; any other duration comes back as a short bar.
        if (savedInstanceState != null) {
            val message = savedInstanceState.getString(snackBarMessageKey)
            if (message != null) {
                val persistOnScreen = savedInstanceState.getInt(snackBarDurationKey) == Snackbar.LENGTH_INDEFINITE
                showStatusSnackbar(message, persistOnScreen)
            }
        }
    }

    /**
     * Event-bus subscriptions are removed with the same class key used when subscribing. The
     * accounts listener is removed in its own try, so a failure in the block above does not keep
     * it registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.debug(TAG, "onDestroy: ")
        try {
            viewBinding?.contentRoot?.background = null
            MonitoringManager.cleanup(this)
            EventBus.unsubscribe(DashboardActivity::class.java.simpleName)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver)
            unregisterReceiver(otaProgressReceiver)
            unregisterReceiver(appInstallReceiver)
            DasNotifier.unSubscribe(launchOnRebootListener)
            compliancePrompt?.dismiss()
            unbindService(this)
        } catch (e: RuntimeException) {
            // receivers or the supervisor service may not have been registered
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                AccountManager.get(this).removeOnAccountsUpdatedListener(accountsUpdateListener)
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "onDestroy: error removing accountsUpdateListener", e)
            }
        }
    }

    /**
     * Forwarded so the map fragment can release memory too.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        mapFragment?.onLowMemory()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.debug(TAG, "onNewIntent: ")
    }

    override fun onPause() {
        super.onPause()
        Logger.debug(TAG, "onPause: ")
    }

    /**
     * Order: on an unprovisioned device it returns early. Then the keyguard is handled, lock-task
     * state is refreshed, the kiosk launch is tried, branding is updated only when kiosk mode is
     * off, and the remaining checks run in the background.
     */
    override fun onResume() {
        super.onResume()
        Logger.debug(TAG, "onResume")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(
                TAG,
                "onResume: payloadBundle: " + intent.getParcelableExtra<Parcelable>(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE).toString()
            )
        }
        if (!DpcUtils.isProvisioned(this)) {
            return
        }
        // On P and later, with a secure keyguard, lock task starts only after the user dismisses
        // the keyguard; without a secure keyguard it starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (keyguardManager?.isKeyguardSecure == true) {
                keyguardManager?.requestDismissKeyguard(this, object : KeyguardManager.KeyguardDismissCallback() {
                    override fun onDismissSucceeded() {
                        Logger.debug(TAG, "Starting locktask mode after keyguard dismissed")
                        startLockTaskSafely()
                    }
                })
            } else {
                startLockTaskSafely()
            }
        } else {
            // Below P, the keyguard is only asked to exit when input is restricted; lock task is
            // then left to refreshKioskMode.
            if (keyguardManager?.inKeyguardRestrictedInputMode() == true) {
                Logger.debug(TAG, "inKeyguardRestrictedInputMode: true: exitKeyguardSecurely")
                keyguardManager?.exitKeyguardSecurely(null)
            }
        }
        refreshKioskMode()
        switchToKioskMode()
        if (!PolicyUtils.isKioskModeEnabled(this)) {
            Logger.debug(TAG, "onResume: kiosk mode is not enabled")
            updateBrandingAndDeviceNameVisibility()
        }
        // The remaining checks run on IO; a failure is logged and does not affect the UI.
        lifecycleScope.launch(DispatcherAccess.getDispatchers().io + CoroutineExceptionHandler { _, throwable ->
            Logger.errorWithThrowable(TAG, "onResume: processOnResumeExtrasAll failed", throwable)
        }) {
            processOnResumeExtrasAll()
        }
    }

    /**
     * Saves the text of a visible status bar, read from the material snackbar_text view, together
     * with its duration; a hidden bar saves nothing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val snackbar = activeAlertSnackbar
        if (snackbar != null && snackbar.isShown) {
            val messageView = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            outState.putString(snackBarMessageKey, messageView.text.toString())
            outState.putInt(snackBarDurationKey, snackbar.duration)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Only logs; the binding stays open until unbindService in onDestroy.
     */
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        Logger.debug(TAG, "onServiceConnected: $name, (supervisorBindWorkaround)")
    }

    /**
     * Schedules a rebind after 10 s on the main handler; every disconnect schedules another one.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        Logger.debug(TAG, "onServiceDisconnected: $name, will attempt re-connect in 10000 ms (supervisorBindWorkaround)")
        mainHandler.postDelayed({ applySupervisorBindWorkaround() }, 10000L)
    }

    /**
     * Starts host listening only when a manager already exists; a manager created later starts
     * listening on its own.
     */
    override fun onStart() {
        super.onStart()
        Logger.debug(TAG, "onStart: ")
        if (widgetManager != null) {
            widgetManager!!.host.startListening()
        }
    }

    /**
     * Errors from stopListening are logged so that stopping the activity still completes.
     */
    override fun onStop() {
        super.onStop()
        Logger.debug(TAG, "onStop: ")
        if (widgetManager != null) {
            try {
                widgetManager!!.host.stopListening()
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "onStop: Exception occurred while stopListening", e)
            }
        }
    }

    /**
     * The result is whatever the gesture detector consumed; an NPE is logged and the event is
     * reported as not consumed. super.onTouchEvent is not called.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return try {
            gestureDetector.onTouchEvent(event)
        } catch (e: NullPointerException) {
            Logger.errorWithThrowable(TAG, "onTouchEvent", e)
            false
        }
    }

    /**
     * Only MODERATE and COMPLETE trim levels release map memory; the lower, running levels do not.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level >= TRIM_MEMORY_MODERATE) {
            mapFragment?.onLowMemory()
        }
    }

    /**
     * Lock-task features from policy are applied before lock task is entered. Every start in this
     * class goes through here except applyLockTaskFeaturesState.
     */
    override fun startLockTaskSafely() {
        DpcUtils.applyLockTaskFeatures(this)
        super.startLockTaskSafely()
    }

    /**
     * Picks the landscape or portrait default wallpaper by the current orientation, treating -1 as
     * portrait. An existing regular file is loaded at display size and set as background, with
     * black system bars; otherwise the gradient drawable is used. It is called from background
     * setup and the REFRESH_WALLPAPER branch, so view changes are posted to the UI thread.
     */
    fun refreshWallpaper() {
        Logger.debug(TAG, "Refresh Wallpaper called")

        val orientation: Int = DisplayUtils.getActivityOrientation(this)
        val finalOrientation = if (orientation == -1) Configuration.ORIENTATION_PORTRAIT else orientation
        val wallpaperPath: String
        wallpaperPath = if (Configuration.ORIENTATION_LANDSCAPE == finalOrientation) {
            PolicyUtils.getDefaultLandscapeWallpaperPath(this)
        } else {
            PolicyUtils.getDefaultPortraitWallpaperPath(this)
        }

        // True when a path for a wall paper is been configured
        val isWallpaperPathConfigured: Boolean = wallpaperPath.isNotEmpty()

        val wallpaperFile = DpcUtils.getFile(wallpaperPath)

        // True when the wall paper has to be set
        val applyWallpaperPath = isWallpaperPathConfigured && wallpaperFile != null &&
                wallpaperFile.exists() && !wallpaperFile.isDirectory

        if (applyWallpaperPath) {
            val displayWidthInPx = DisplayUtils.getDisplayWidthPixels(this)
            val displayHeightInPx = DisplayUtils.getDisplayHeightPixels(this)
            // The decoded drawable arrives through the loader's callback and is set as background
            // on the UI thread.
            imageLoader?.loadImage(wallpaperPath, displayWidthInPx, displayHeightInPx) { drawable ->
                runOnUiThread {
                    this@DashboardActivity.viewBinding?.contentRoot?.background = drawable
                }
            }

            runOnUiThread {
                clearFullscreenFlag()
                this@DashboardActivity.setStatusBarBlack()
                this@DashboardActivity.setNavigationBarBlack()
            }
        } else {
            val selvarexGradientDrawable = DpcUtils.getDrawable(this@DashboardActivity, R.drawable.selvarex_gradient)
            runOnUiThread {
                selvarexGradientDrawable?.let {
                    this@DashboardActivity.viewBinding?.contentRoot?.background = selvarexGradientDrawable
                }
                this@DashboardActivity.clearTransparentFlag()
            }
        }

        // Checking whether to set the status and navigation bar to transparent
        if (RemoteManager.getInstance(this).getBoolean("esper.dpc.dashboard.enableTransparentStatusAndNavigationBar", false)) {
            setStatusAndNavigationBarToTransparent()
        }
    }

    /**
     * Limited to M and later, where Context.getColor(int) exists.
     */
    fun setNavigationBarBlack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window?.navigationBarColor = this.getColor(R.color.black)
        }
    }

    /**
     * Tag that BaseActivity uses for its own log lines.
     */
    override fun getLogTag(): String {
        return TAG
    }

    override fun onBackPressed() {
        // Back navigation is disabled on the dashboard
    }

    /**
     * Storage request codes start at 1123 (1122 plus the counter), which keeps them apart from the
     * install, uninstall and widget codes.
     */
    companion object {
        private const val TAG = "Dashboard"
        private const val REQUEST_INSTALL = 3
        private const val REQUEST_UNINSTALL = 4
        private const val REQUEST_BIND_APPWIDGET = 101
        private const val REQUEST_PICK_APPWIDGET = 102
        private const val REQUEST_CREATE_APPWIDGET = 103
        private const val REQUEST_OPEN_DOCUMENT_TREE = 1122

        /**
         * Only ever incremented, in the init block.
         */
        private var instanceCount = 0

        /**
         * Defaults to false, so on a device that can already write settings, the first resume
         * after this value was missing counts as a change.
         */
        private fun readAllowed(context: Context): Boolean {
            val prefs = PrefsHelper.getPreferences(context, "system_setting_writable", Context.MODE_PRIVATE)
            return prefs.getBooleanOrDefault("allowed", false)
        }

        /**
         * Stores the value processOnResumeExtrasAll last saw, under the same preference that
         * readAllowed reads.
         */
        private fun writeAllowed(context: Context, value: Boolean) {
            val prefs = PrefsHelper.getPreferences(context, "system_setting_writable", Context.MODE_PRIVATE)
            prefs.edit().putBoolean("allowed", value)
        }
    }
}
