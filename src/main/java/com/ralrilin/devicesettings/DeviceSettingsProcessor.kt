/*
 * Applies blueprint device settings (location, brightness, rotation, screen timeout, volumes, time
 * zone, locale, Bluetooth, Ethernet, saved-AP policy and Wi-Fi). It reads each field from a map or
 * a BlueprintRepository and usually applies it only when the force/apply-all flag is set or the
 * field is locked; Ethernet and the saved-AP policy need the flag itself. processDeviceSettings
 * first tries to bind the EventInjectionService with this object as the ServiceConnection. Once
 * connected, the stored BindListener runs the settings pass with the supervisorService proxy; if
 * binding does not start, the pass runs at once. The pass ends in processOEMSpecificSettings,
 * which runs the caller's completion Runnable, while a Wi-Fi disable is deferred 30 seconds
 * through a shared pending task that later enables or disables supersede.
 */
package com.ralrilin.devicesettings

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import app.logging2.Logger
import com.elrarex.knox.KnoxUtils
import com.ralrilin.commandstatus.WifiSync
import com.ralrilin.eventinjector.EventInjector
import com.ralrilin.elrarex.branding.DeviceSettingProcessor
import com.ralrilin.elrarex.database.ElraRexDatabase
import com.ralrilin.elrarex.manager.SupervisorManager
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.EthernetUtils
import com.ralrilin.elrarex.utils.LocationTimeZoneUtils
import com.ralrilin.elrarex.utils.Outcome
import com.ralrilin.elrarex.utils.PolicyChecks
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.WifiConnector
import com.ralrilin.elrarex.utils.WifiProcessor
import com.ralrilin.wifi.DeviceWiFiApi
import com.ralrilin.wifi.WifiController
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import esper.service.base.ServiceException
import com.google.gson.Gson
import io.selvarex.commons.BluetoothUtils
import io.selvarex.commons.CommonsUtils

/**
 * Acts as its own ServiceConnection: bind passes this instance to bindService, so
 * onServiceConnected fills supervisorService and fires the listener stored by the latest bind
 * call.
 */
class DeviceSettingsProcessor : ServiceConnection {

    /** service reference */
    private var supervisorService: EventInjector? = null

    /** callback invoked once the supervisor service is connected */
    private var binderCallback: DeviceSettingProcessor.BindListener? = null

    /** logger tag */
    private val tag = "DeviceSettingsService"

    private companion object {
        /** the delayed Wi-Fi disable that is still allowed to run, if any */
        @Volatile
        private var pendingWifiDisable: Runnable? = null
    }

    /**
     * Runs only the Wi-Fi part of the blueprint. The result is false only when the strict sync or
     * the DPC database update reports a Failure, and true when wifi_settings is absent, skipped or
     * unreadable.
     */
    fun processWifiSync(context: Context, forceProcess: Boolean, blueprintRepository: BlueprintRepository) : Boolean {
        Logger.debug(tag, "processWifiSync: applyAll: $forceProcess")
        val isSuccess = processWifiSettings(context, forceProcess, blueprintRepository)
        Logger.debug(tag, "processWifiSync: is Processing wifi Success? $isSuccess")
        return isSuccess
    }

    /**
     * Applies Bluetooth, then Ethernet, then the saved-AP policy, in that order. Only the Ethernet
     * step is guarded, and only against ServiceException, so an Ethernet failure is logged and the
     * saved-AP step still runs; an exception from the other two steps reaches the caller.
     */
    fun processNetworkSettings(context: Context, forceProcess: Boolean, blueprintRepository: BlueprintRepository, gson: Gson) {
        Logger.debug(tag, "processNetworkSettings: applyAll = $forceProcess")
        processBluetoothSettings(forceProcess, blueprintRepository)
        try {
            processEthernetSettings(context, forceProcess, blueprintRepository)
        } catch (e: ServiceException) {
            Logger.errorWithThrowable(tag, "processNetworkSettings" + ": processEthernetSettings", e)
        }
        processSavedApSettings(context, forceProcess, blueprintRepository)
    }

    /** unbind from the supervisor service binder; failures are ignored */
    fun unbind(context: Context) {
        // Android throws IllegalArgumentException for a connection that was never bound or is
        // already unbound; catching Throwable lets unbind be called at any time.
        try {
            context.unbindService(this@DeviceSettingsProcessor)
        } catch (e: Throwable) {
        }
    }

    /**
     * bind to the supervisor service to process all the settings with super priorities
     * @param context = the context using which service needs to be bind
     * @param binderConnectionCallback = the callback invoked once the service is connected.
     * @return whether binding was started
     * */
    fun bind(context: Context, binderConnectionCallback: DeviceSettingProcessor.BindListener) : Boolean {
        // Stored before bindService so it is in place when onServiceConnected fires; a later bind
        // replaces it, so only the newest listener is ever called.
        binderCallback = binderConnectionCallback
        val intent = Intent()
        intent.component = ComponentName(CommonsUtils.getOculusSupervisorPackage(),
            "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService")
        // BIND_AUTO_CREATE creates the service if it is not running. A true return means binding
        // started, not that the connection exists yet; false means the service could not be bound.
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    /**
     * Processes the available device settings, with super priorities when the supervisor service can be bound.
     * @param context = the context through which the settings are applied.
     * @param forceProcess = whether fields are applied even when they are not locked.
     * @param useTimeZoneApi = whether the time zone is fetched when the map has no timezone_string.
     * @param map = Map containing the settings, keyed by field name.
     * @param blueprintRepository = blueprint repository holding the fields
     * @param onComplete = work to perform after completing this processing.
     * @return success once binding started, otherwise the outcome of processing with normal access.
     * */
    fun processDeviceSettings(context: Context, forceProcess: Boolean, useTimeZoneApi: Boolean,
                              map: Map<String, BlueprintField>,
                              blueprintRepository: BlueprintRepository, onComplete: Runnable) : Outcome<Boolean> {
        Logger.debug(tag, "processDeviceSettings: called")
        // When binding starts, the pass is deferred to onBound and Success(true) is returned at
        // once, so a Failure from the deferred pass, such as a screen-timeout denial, does not
        // reach the caller. Each reconnect of the service calls onBound again and reruns the pass.
        return if (!bind(context, object : DeviceSettingProcessor.BindListener {
            override fun onBound() {
                Logger.debug(tag, "processDeviceSettings: processing with super access")
                processDeviceSettingsPrivate(context, forceProcess, useTimeZoneApi, map, blueprintRepository, onComplete)
            }
        })) {
            // Binding did not start, so supervisorService keeps whatever an earlier connection
            // set, null if there was none, and the setters receive that value.
            Logger.debug(tag, "processDeviceSettings: processing with normal access")
            processDeviceSettingsPrivate(context, forceProcess, useTimeZoneApi, map, blueprintRepository, onComplete)
        } else {
            Outcome.Success(true)
        }
    }

    /**
     * Lint API-level checks are suppressed for the whole method; the only runtime version gate in
     * the body is the SDK_INT check on device_locale.
     */
    @SuppressLint("NewApi")
    private fun processDeviceSettingsPrivate(ctx: Context, applyAll: Boolean, useTimeZoneApi: Boolean,
                              map: Map<String, BlueprintField>, blueprintRepository: BlueprintRepository,
                              onSettingsProcessed: Runnable) : Outcome<Boolean> {
        // Location mode is touched only on devices where location is supported, and then under the
        // same selection rule as the other fields.
        if (CommonsUtils.isLocationSupported(ctx)) {
            Logger.debug(tag, "processDeviceSettingsPrivate: map[gps_state] = ${map["gps_state"]}")
            // Pattern used for each key: takeIf passes the field on when applyAll is true or the
            // field is locked, and a missing key gives null so the safe calls skip it. For
            // example, applyAll=false with an unlocked gps_state drops the setting, and
            // applyAll=true with an empty value also drops it.
            map["gps_state"]
                .takeIf { applyAll || it?.locked == true }
                ?.value
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = gps_state")
                    setLocationMode(ctx, it)
                }
        }

        Logger.debug(tag, "processDeviceSettingsPrivate: map[brightness_scale] = ${map["brightness_scale"]}")
        map["brightness_scale"]
            .takeIf { applyAll || it?.locked == true }
            ?.let {
                // Integer settings go through getIntValue; a null result skips the setter
                // entirely.
                blueprintRepository.getIntValue(it)?.let { scale ->
                Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = brightness_scale")
                // supervisorService may be null here when the pass runs without a bound service.
                setBrightnessScale(supervisorService, ctx, scale)
            } }

        Logger.debug(tag, "processDeviceSettingsPrivate: map[rotation_state] = ${map["rotation_state"]}")
        map["rotation_state"]
            .takeIf { applyAll || it?.locked == true }
            ?.value
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = rotation_state")
                setRotationState(ctx, supervisorService, it)
            }

        Logger.debug(tag, "processDeviceSettingsPrivate: map[screen_off_timeout] = ${map["screen_off_timeout"]}")
        map["screen_off_timeout"]
            .takeIf { applyAll || it?.locked == true }
            ?.let { blueprintRepository.getIntValue(it)
                ?.let { timeout ->
                    Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = screen_off_timeout")
                    // A false result stops the pass: the completion Runnable runs here and the
                    // later settings (volumes, time zone, locale and OEM fixups) are not applied.
                    if (!setScreenTimeout(ctx, supervisorService, timeout)) {
                        onSettingsProcessed.run()
                        return Outcome.Failure("Failed to set screen timeout. Permission denied")
                    }
                } }

        Logger.debug(tag, "processDeviceSettingsPrivate: map[alarm_volume] = ${map["alarm_volume"]}")
        map["alarm_volume"]
            .takeIf { applyAll || it?.locked == true }
            ?.let { blueprintRepository.getIntValue(it)
                ?.let { volume ->
                    Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = alarm_volume")
                    setVolume(ctx, volume, "STREAM_ALARM")
                } }

        // Only the ring volume is guarded against SecurityException. A SecurityException from the
        // alarm, music or notification volume calls would leave the method, skipping the later
        // settings and the completion Runnable.
        try {
            Logger.debug(tag, "processDeviceSettingsPrivate: map[ring_volume] = ${map["ring_volume"]}")
            map["ring_volume"]
                .takeIf { applyAll || it?.locked == true }
                ?.let { blueprintRepository.getIntValue(it)
                    ?.let { volume ->
                        Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = ring_volume")
                        setVolume(ctx, volume, "STREAM_RING")
                    } }
        } catch (sec: SecurityException) {
            Logger.errorWithThrowable(tag, "processDeviceSettingsPrivate" + ": Failed to set Ringer Volume", sec)
        }

        Logger.debug(tag, "processDeviceSettingsPrivate: map[music_volume] = ${map["music_volume"]}")
        map["music_volume"]
            .takeIf { applyAll || it?.locked == true }
            ?.let { blueprintRepository.getIntValue(it)
                ?.let { volume ->
                    Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = music_volume")
                    setVolume(ctx, volume, "STREAM_MUSIC")
                } }

        Logger.debug(tag, "processDeviceSettingsPrivate: map[notification_volume] = ${map["notification_volume"]}")
        map["notification_volume"]
            .takeIf { applyAll || it?.locked == true }
            ?.let { blueprintRepository.getIntValue(it)
                ?.let { volume ->
                    Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = notification_volume")
                    setVolume(ctx, volume, "STREAM_NOTIFICATION")
                } }

        Logger.debug(tag, "processDeviceSettingsPrivate: map[timezone_string] = ${map["timezone_string"]}")
        map["timezone_string"]
            .takeIf { applyAll || it?.locked == true }
            ?.value
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = timezone_string")
                setTimeZone(ctx, it)
            }

        // without a timezone_string field the time zone is fetched instead
        if (useTimeZoneApi && map["timezone_string"] == null) {
            Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = timezone_string via API")
            // The fetch happens only when the key is absent from the map. A present but unlocked
            // timezone_string with applyAll=false, or an empty one, sets nothing and fetches
            // nothing. Nothing here waits for the callback, so it may arrive after
            // onSettingsProcessed has run; a null time zone is ignored.
            LocationTimeZoneUtils.fetchTimeZone(ctx, object: LocationTimeZoneUtils.TimeZoneCallback {
                override fun onTimeZoneReceived(timeZone: String?) {
                    Logger.debug(tag, "processDeviceSettingsPrivate: timeZone received = $timeZone")
                    timeZone?.let { setTimeZone(ctx, it) }
                }
            })
        }

        Logger.debug(tag, "processDeviceSettingsPrivate: map[device_locale] = ${map["device_locale"]}")
        // The locale additionally requires Android N (API 24) or later, checked before the usual
        // applyAll/lock rule.
        map["device_locale"]
            .takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (applyAll || it?.locked == true) }
            ?.value
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = device_locale")
                // The locale is skipped with only a debug log when lacksRequiredPermissions is
                // true and the second support check is false; either one being available is enough
                // to call setLocale.
                if (SupervisorManager.lacksRequiredPermissions(ctx) && !KnoxUtils.isKnoxSupported()) {
                    Logger.debug(tag, "processDeviceSettingsPrivate" + ": processing setting = device_locale, error: supervisor not equipped and knox not supported")
                } else {
                    setLocale(ctx, it)
                }
            }

        // Called last so the completion Runnable fires after the settings above; on the success
        // path this is the only place that Runnable is run.
        processOEMSpecificSettings(ctx, onSettingsProcessed)
        return Outcome.Success(true)
    }

    /**
     * Two independent device checks, each requesting the supervisor through SupervisorManager.
     * Only the second branch runs onComplete, either directly when the device does not match or
     * inside its callback, so completion waits for that request but not for the first one.
     */
    fun processOEMSpecificSettings(context: Context, onComplete: Runnable) {
        Logger.debug(tag, "processOEMSpecificSettings")
        // On a match, two secure settings are written as "0" through the EventInjector; a null
        // injector or a RemoteException is only logged.
        if (PolicyChecks.isLenovoTabX605Device()) {
            SupervisorManager.getInstance(context).requestRemoteService(object: SupervisorManager.SupervisorCallback {
                override fun onSupervisorBound(eventInjector: EventInjector?) {
                    if (eventInjector != null) {
                        try {
                            eventInjector.putSecureString(
                                "swipe_up_to_switch_apps_enabled",
                                "0"
                            )
                            eventInjector.putSecureString("bookui_mode_on", "0")
                        } catch (e: RemoteException) {
                            Logger.errorWithThrowable(
                                tag,
                                "processOEMSpecificSettings" + ": " + "navigationBarFixup: unable to apply OEM Specific settings, supervisor failed.",
                                e
                            )
                        }
                    } else {
                        Logger.debug(
                            tag,
                            "processOEMSpecificSettings" + ": " + "navigationBarFixup: unable to apply OEM Specific settings, supervisor unavailable."
                        )
                    }
                }
            })
        } else {
            Logger.debug(tag, "processOEMSpecificSettings" + ": " + "navigationBarFixup: no OEM Specific settings for this device.")
        }
        // On a match, the accessibility service name from DpcUtils is written to the secure
        // accessibility settings and accessibility_enabled is set to "1".
        if (PolicyChecks.isArchosLegacyDevice()) {
            SupervisorManager.getInstance(context).requestRemoteService(object: SupervisorManager.SupervisorCallback {
                override fun onSupervisorBound(eventInjector: EventInjector?) {
                    if (eventInjector != null) {
                        try {
                            eventInjector.putSecureString(
                                "enabled_accessibility_services",
                                DpcUtils.getAccessibilityServiceName(context)
                            )
                            eventInjector.putSecureString("accessibility_enabled", "1")
                        } catch (e: RemoteException) {
                            Logger.errorWithThrowable(
                                tag,
                                "processOEMSpecificSettings" + ": " + "accessibilityFixup: unable to apply OEM Specific settings, supervisor failed.",
                                e
                            )
                        }
                    } else {
                        Logger.debug(
                            tag,
                            "processOEMSpecificSettings" + ": " + "accessibilityFixup: unable to apply OEM Specific settings, supervisor unavailable."
                        )
                    }
                    // Runs whether the writes succeeded, threw or had no injector, so the caller's
                    // completion does not depend on these writes succeeding.
                    onComplete.run()
                }
            })
        } else {
            Logger.debug(tag, "processOEMSpecificSettings" + ": " + "accessibilityFixup: no OEM Specific settings for this device.")
            onComplete.run()
        }
    }

    private fun processBluetoothSettings(applyAll: Boolean, blueprintRepository: BlueprintRepository) {
        blueprintRepository.getField("bluetooth_state")
            .takeIf { applyAll || it?.locked == true }
            ?.let {
                Logger.debug(tag, "processBluetoothSettings: processing field = bluetooth_state")
                // An unreadable boolean is treated as false, so Bluetooth is turned off in that
                // case.
                BluetoothUtils.setBluetoothEnabled(blueprintRepository.getBooleanValue(it) ?: false)
                // Returns early so the log below runs only when the field is absent or skipped by
                // the lock rule.
                return
            }
        Logger.debug(tag, "processBluetoothSettings: blueprintRepository.getField(bluetooth_state) returned null")
    }

    private fun processEthernetSettings(ctx: Context, applyAll: Boolean, blueprintRepository: BlueprintRepository) {
        // Ethernet ignores the lock flag: it is configured only when applyAll is true and the
        // ethernet_settings object can be read.
        blueprintRepository.getObjectByName<EthernetSettings>("ethernet_settings")
            .takeIf { applyAll }
            ?.let {
                Logger.debug(tag, "processEthernetSettings: processing field = ethernet_settings, value = $it")
                EthernetUtils.configureEthernetCertificate(ctx, it)
                return
            }
        Logger.debug(tag, "processEthernetSettings: blueprintRepository.getField(bluetooth_state) returned null")
    }

    fun processSavedApSettings(context: Context, forceProcess: Boolean, blueprintRepository: BlueprintRepository) {
        // use_only_saved_ap is applied only under forceProcess and when the boolean is present;
        // otherwise control falls through to the log below.
        blueprintRepository.getBooleanByName("use_only_saved_ap")
            .takeIf { forceProcess }
            ?.let {
                Logger.debug(tag, "processSavedApSettings: processing field = use_only_saved_ap, value = $it")
                DeviceWiFiApi.getApi(context).setUseOnlySavedAp(it)
                return
            }
        Logger.debug(tag, "processSavedApSettings: blueprintRepository.getField(use_only_saved_ap) returned null")
    }

    private fun processWifiSettings(ctx: Context, forceProcess: Boolean,
                                    blueprintRepository: BlueprintRepository) : Boolean {
        run {
            // wifi_state uses the usual lock rule; a null boolean leaves Wi-Fi untouched and
            // cancels nothing.
            blueprintRepository.getField("wifi_state")
                .takeIf { forceProcess || it?.locked == true }
                ?.let {
                    Logger.debug(tag, "processWifiSettings" + ": processing field = wifi_state")
                    blueprintRepository.getBooleanValue(it)
                        ?.let {
                            if (it) {
                                Logger.debug(tag, "processWifiSettings" + ": setting wifi as enabled")
                                // Clearing the pending task makes any already scheduled disable
                                // return without acting, so an enable wins over an earlier disable
                                // that has not fired yet.
                                pendingWifiDisable = null
                                DeviceWiFiApi.getApi(ctx).setEnabled(true)
                            } else {
                                Logger.debug(tag, "processWifiSettings" + ": will disable wifi after 30 secs")
                                val disableTask = object: Runnable {
                                    override fun run() {
                                        // Identity check so only the most recently scheduled task
                                        // may act. Disable at 0 s and again at 5 s: the first task
                                        // fires at 30 s, sees the second as pending and returns,
                                        // and the second disables Wi-Fi at 35 s. Disable at 0 s
                                        // then enable at 10 s: the task finds null at 30 s and
                                        // does nothing.
                                        if (pendingWifiDisable !== this) return
                                        pendingWifiDisable = null
                                        Logger.debug(tag, "processWifiSettings" + ": disabling wifi")
                                        DeviceWiFiApi.getApi(ctx).setEnabled(false)
                                    }
                                }
                                // Assigned before scheduling so that the task, when it fires,
                                // finds itself as the pending one.
                                pendingWifiDisable = disableTask
                                ExecutorUtils.scheduleDelayed(disableTask, 30000)
                            }
                        }
                }
                ?: Logger.debug(tag, "processWifiSettings" + ": blueprintRepository.getField(wifi_state)")
        }

        // A null value counts as not allowed, since only an explicit true selects strict sync
        // below.
        val isStrictWifiSyncAllowed = blueprintRepository.getBooleanByName("allow_strict_wifi_synchronization")
        // Starts true so the method reports success when wifi_settings is absent, skipped by the
        // lock rule or has no readable list.
        var isProcessingSuccessful = true

        blueprintRepository.getField("wifi_settings")
            .also {
                Logger.debug(tag, "processWifiSettings: Processing wifi access points: $it")
            }
            .takeIf { forceProcess || it?.locked == true }
            ?.let {
                Logger.debug(tag, "processWifiSettings" + ": processing field = wifi_settings")
                blueprintRepository.getListValue<WifiAp>(it)
                    ?.let { wifiAPList ->
                        val wifiApDao = ElraRexDatabase.getInstance(ctx).wifiApDao
                        val wifiController: WifiController = DeviceWiFiApi.getApi(ctx)
                        val wifiConnector = WifiConnector(ctx, wifiController)
                        val wifiProcessor = WifiProcessor(wifiController, wifiApDao, wifiConnector)
                        if (isStrictWifiSyncAllowed == true) {
                            Logger.debug(tag, "processWifiSettings" + ": strict wifi sync enabled.")
                            // Strict mode hands the whole blueprint list to WifiSync; otherwise
                            // the list is only added to the DPC database through
                            // addWifiNetworksToDpcDb.
                            val wifiSyncHandler = WifiSync(wifiController, wifiProcessor, wifiAPList, ctx)
                            when (val outcome = wifiSyncHandler.syncWifi()) {
                                is Outcome.Failure<*> -> {
                                    // On failure the error message is stored on the field and
                                    // persisted with addOrUpdateField, and the method returns
                                    // false.
                                    it.field_error_message = outcome.errorMessage
                                    blueprintRepository.addOrUpdateField(it)
                                    isProcessingSuccessful = false
                                }
                                is Outcome.Success<*> -> {
                                    isProcessingSuccessful = true
                                }
                            }
                        } else {
                            Logger.debug(tag, "processWifiSettings" + ": strict wifi sync disabled.")
                            when (val outcome = wifiProcessor.addWifiNetworksToDpcDb(wifiAPList)) {
                                is Outcome.Failure<*> -> {
                                    it.field_error_message = outcome.errorMessage
                                    blueprintRepository.addOrUpdateField(it)
                                    isProcessingSuccessful = false
                                }
                                is Outcome.Success<*> -> {
                                    isProcessingSuccessful = true
                                }
                            }
                        }
                    }
            }
        return isProcessingSuccessful
    }

    /**
     * asInterface wraps the binder as an EventInjector proxy, then the listener runs the deferred
     * settings pass. The system calls this again after a reconnect, which reruns the pass with the
     * new proxy.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        supervisorService = EventInjector.Stub.asInterface(service)
        binderCallback?.onBound()
    }

    /**
     * supervisorService is not reset here and keeps the last proxy it was given.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
    }
}
