/*
 * Pushes a DeviceSettings description onto the device: location mode, brightness, rotation, screen
 * timeout, ADB, stream volumes and time zone through processDeviceSettings, and Wi-Fi, Bluetooth,
 * Ethernet and saved-network rules through processNetworkSettings. Privileged writes go first
 * through the supervisor EventInjector binder, kept in a static field that every instance shares
 * and that onServiceConnected fills after bindSupervisor. When that binder is absent or its call
 * fails, the code falls back to Settings.System writes, DevicePolicyManager calls or the KnoxUtils
 * helpers. The rotation, location, timeout and volume setters read the applied value back from the
 * system to decide their boolean result. Time zone changes and OEM fixups instead ask
 * SupervisorManager for a binder asynchronously and report through callbacks or failure logs.
 */
package com.ralrilin.elrarex.branding;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.eventinjector.EventInjector;
import com.ralrilin.wifi.DeviceWiFiApi;
import com.ralrilin.wifi.WifiController;
import com.ralrilin.elrarex.manager.SupervisorManager;
import com.ralrilin.elrarex.models.device_template.DeviceSettings;
import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings;
import com.ralrilin.elrarex.models.wifi_models.WifiAp;
import com.ralrilin.elrarex.utils.AdbUtils;
import com.ralrilin.elrarex.utils.DisplayUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.EthernetUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.LocationTimeZoneUtils;
import com.ralrilin.elrarex.utils.PersistDeviceSettings;
import com.ralrilin.elrarex.utils.PolicyChecks;
import com.ralrilin.devicesettings.DeviceSettingsUtils;
import com.elrarex.knox.KnoxUtils;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.BluetoothUtils;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.wifi.WifiNetwork2;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;

import java.util.List;
import java.util.TimeZone;

/**
 * Applies the device settings, using the supervisor plugin when it is available
 * and falling back to the regular system APIs otherwise.
 */
public class DeviceSettingProcessor implements ServiceConnection {
    private final String tag = "DeviceSettingProcessor";
    /*
     * supervisor plugin binding, used for writing system settings like screen brightness,
     * rotation and screen timeout.
     */
    private static EventInjector supervisor = null;
    /* the delayed Wi-Fi disable that is still allowed to run, if any */
    private static volatile Object pendingWifiDisable;
    /**
     * May be null if the audio service is unavailable, which is why setVolume checks it before
     * every use.
     */
    private AudioManager audioManager;
    /**
     * Stored by bindSupervisor and run from onServiceConnected, so the deferred settings pass
     * starts only once the binder has been assigned.
     */
    private BindListener listener;
    private String eapMethod = "EAP";

    /**
     * Used directly by setLocationMode and setScreenTimeout; setTimeZone and setMaxTimeToLock look
     * up their own manager through DpcUtils instead.
     */
    private DevicePolicyManager devicePolicyManager;
    private ContentResolver contentResolver;
    /**
     * Admin identity passed to the DevicePolicyManager calls made through devicePolicyManager and
     * to the auto-time-required toggling in the KnoxUtils branch of setTimeZone.
     */
    private ComponentName adminComponent;

    /**
     * Used for every system service lookup and content resolver; the process methods still check
     * it for null before doing network work.
     */
    public final Context context;

    /**
     * Leaves deviceSettings null, so the process methods that need it return early, and resets the
     * shared static supervisor for every instance; supervisor paths are then skipped until a later
     * bind connects again.
     */
    public DeviceSettingProcessor(Context context) {
        this.context = context;
        adminComponent = DpcUtils.getAdminComponent(context);
        devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        contentResolver = context.getContentResolver();
        supervisor = null;
    }

    /**
     * Unlike the other constructor this leaves the static supervisor untouched, so a binder
     * connected through an earlier instance is still used by this one.
     */
    public DeviceSettingProcessor(DeviceSettings deviceSettings, Context context) {
        this.context = context;
        adminComponent = DpcUtils.getAdminComponent(context);
        this.deviceSettings = deviceSettings;
        devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        contentResolver = context.getContentResolver();
    }

    /**
     * unbindService throws IllegalArgumentException when this connection is not bound, so every
     * Throwable is swallowed; the static supervisor field is not cleared here.
     */
    public void unbindSupervisor() {
        try {
            context.unbindService(this);
        } catch (Throwable ignored) {

        }
    }

    /**
     * True only means the bind request was accepted; the listener runs later from
     * onServiceConnected on the main thread, not before this method returns.
     */
    public boolean bindSupervisor(BindListener bindListener) {
        this.listener = bindListener;
        Intent supervisorIntent = new Intent();
        supervisorIntent.setComponent(
                new ComponentName(CommonsUtils.getOculusSupervisorPackage(),
                        "com.ralrilin.oculus.plugin.supervisor.services" +
                        ".EventInjectionService"));
        // BIND_AUTO_CREATE starts the service if it is not already running, so the connection can
        // complete without any other start call.
        return context.bindService(supervisorIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Process device settings (brightness, rotation, etc) referenced
     */
    public void processDeviceSettings() {
        // Two exclusive paths: if the bind is accepted, the whole settings pass is deferred to the
        // bind callback; if it is refused, it runs at once without waiting. Because the listener
        // stays stored, a later reconnect that calls onServiceConnected again runs the pass again.
        if (!bindSupervisor(() -> {
            Logger.debug(tag, "processDeviceSettings: processing with super access");
            processDeviceSettingsPrivate();
        })) {
            // Runs with whatever the static supervisor holds right now, which may still be a
            // binder connected earlier through another instance.
            Logger.debug(tag, "processDeviceSettings: processing with normal access");
            processDeviceSettingsPrivate();
        }
    }

    /**
     * Process all the network related settings
     */
    public void processNetworkSettings() {
        // deviceSettings is always null after the single-argument constructor, so that instance
        // never applies network settings.
        if (deviceSettings == null || context == null) {
            Logger.debug(tag, "processNetworkSettings: pre requisites not available");
            return;
        }

        // Wi-Fi goes first and may schedule a delayed disable; processSavedApSettings then applies
        // the saved-AP flag again, the same flag processWifiSettings already wrote at its end.
        processWifiSettings();
        processBluetoothSettings();
        processEthernetSettings();
        processSavedApSettings(context, deviceSettings);

    }

    /**
     * Applies the device settings; the supervisor binding is used when it is connected.
     */
    @SuppressLint("NewApi")
    private void processDeviceSettingsPrivate() {
        // The block is skipped when either is null, yet processOemSpecificSettings below still
        // runs in that case.
        if (deviceSettings != null && context != null) {
            /*
             * set all the device settings
             */
            if (CommonsUtils.isLocationSupported(context)) {
                String locMode = deviceSettings.getGpsState();
                // exists screens the string before valueOf, which throws IllegalArgumentException
                // for a name that is not an enum constant.
                if (CommonConstants.LocationMode.exists(locMode)) {
                    setLocationMode(
                            CommonConstants.LocationMode.valueOf(locMode));
                } else {
                    Logger.debug(tag, "processDeviceSettingsPrivate: invalid " +
                            "location mode: " + locMode);
                }
            }
            // The boolean results of these setters are ignored here; each setter logs its own
            // failures and the pass moves on.
            setBrightness(deviceSettings.getBrightnessScale());
            setRotation(deviceSettings.getRotationState());
            setScreenTimeout(deviceSettings.getScreenOffTimeout());
            // Both values are needed together, and adbState is unboxed to a primitive on the call,
            // so a null state is kept away from it.
            if (deviceSettings.getAdbState() != null &&
                    deviceSettings.getAdbTimeout() != null) {
                setAdbSettings(deviceSettings.getAdbState(), deviceSettings.getAdbTimeout());
            }
            // Volumes are percentages of each stream's range, converted in setVolume; for example
            // 50 on a 0 to 7 alarm range becomes level 3.
            setVolume(deviceSettings.getAlarmVolume(), "STREAM_ALARM");
            // Only the ring stream is wrapped, so a SecurityException escaping setVolume for it is
            // logged and the music, notification and time zone steps still run.
            try {
                setVolume(deviceSettings.getRingVolume(), "STREAM_RING");
            } catch (SecurityException e) {
                LoggerKt.logFailureThrowable("Failed to set Ringer Volume", e,
                        FailureEvents.handledRuntimeExceptionFailure(
                                "DeviceSettingProcessor",
                                "Device Settings",
                                "Volume"));
            }
            setVolume(deviceSettings.getMusicVolume(), "STREAM_MUSIC");
            setVolume(deviceSettings.getNotificationVolume(), "STREAM_NOTIFICATION");
            Logger.debug(tag, "processDeviceSettingsPrivate setting TimeZone");
            // The time zone arrives asynchronously, so this pass returns before it is applied; the
            // callback may run after the other settings are done.
            LocationTimeZoneUtils.fetchTimeZone(context,
                    new LocationTimeZoneUtils.TimeZoneCallback() {

                        @Override
                        public void onTimeZoneReceived(String timeZone) {
                            Logger.debug(tag, "processDeviceSettingsPrivate: timeZone received = "
                                    + timeZone);
                            // A null or empty zone is dropped silently, leaving the device zone
                            // unchanged.
                            if(!TextUtils.isEmpty(timeZone)){
                                applyTimeZone(timeZone);
                            }
                        }
                    });
        }
        // Called outside the null check, so OEM fixups run even when no settings are present.
        processOemSpecificSettings();
    }

    /**
     * Results are the platform Surface rotation values: 0 for 0 degrees, 1 for 90, 2 for 180 and 3
     * for 270. "AUTO" and unknown strings give 0, but setAutoRotation ignores the angle when auto
     * rotation is on.
     */
    private int mapOrientation(String rotation) {
        switch (rotation) {
            case "PORTRAIT_ONLY":
                return 0;
            case "INVERTED_PORTRAIT_ONLY":
                return 2;
            case "LANDSCAPE_ONLY":
                return 1;
            case "INVERTED_LANDSCAPE_ONLY":
                return 3;
        }
        return 0;
    }

    /**
     * The timeout window is written before the daemon is toggled, so it is already in place when
     * ADB is switched on.
     */
    private void setAdbSettings(boolean adbState, Long adbTimeout) {
        AdbUtils.setAdbTimeoutWindow(context, adbTimeout);
        AdbUtils.toggleAdbDaemon(context, adbState);
    }

    /**
     * Tries the supervisor, then Settings.System if the supervisor path did not succeed, and
     * finally decides the result by reading both rotation settings back rather than trusting
     * either write.
     */
    private boolean setAutoRotation(boolean enable, int angle) {

        boolean result = false;

        // Using supervisor-plugin if available
        if (DpcUtils.isSupervisorCapable(context, supervisor)) {
            try {
                result = supervisor.putSystemInt(
                        "accelerometer_rotation", enable ? 1 : 0);
                // user_rotation only matters when auto rotation is off, and it is written only if
                // the first write reported success.
                if (enable == false) {
                    if (result) {
                        result = supervisor.putSystemInt("user_rotation", angle);
                    }
                }
            } catch (RemoteException | NullPointerException exception) {
                // A binder failure is logged and reset to false so the Settings.System fallback
                // below gets its turn.
                LoggerKt.logFailureThrowable(
                        "Failed to talk to supervisor plugin", exception,
                        FailureEvents.bindRemoteCommunicationFailure(
                                "DeviceSettingProcessor",
                                "Device Settings",
                                "Device Rotation"));
                result = false;
            }
        }

        // Set the values manually here if supervisor-plugin isn't available.
        if (result == false &&
                (Build.VERSION.SDK_INT < Build
                        .VERSION_CODES.M || Settings.System.canWrite(context))) {
            // The return values of these writes are not kept; the readback below decides the
            // outcome.
            Settings.System.putInt(contentResolver,
                    "accelerometer_rotation", enable ? 1 : 0);
            // A fixed angle is stored only when auto rotation is being turned off.
            if (enable == false) {
                Settings.System.putInt(contentResolver, "user_rotation", angle);
            }
        }


        // Once set cross-verify from system, in case supervisor-plugin / Settings.System
        // returned
        // true but still failed
        try {
            // Example: "LANDSCAPE_ONLY" gives enable false and angle 1, so success needs
            // accelerometer_rotation 0 and user_rotation 1; "AUTO" only needs
            // accelerometer_rotation 1.
            int rotationState = Settings.System.getInt(contentResolver, "accelerometer_rotation");
            int rotationValue = Settings.System.getInt(contentResolver, "user_rotation");
            if ((rotationState == 1 && enable == true) ||
                    (rotationState == 0 && enable == false && rotationValue == angle)) {
                // Settings are persisted only after the readback confirms them, never on a write
                // that merely reported success.
                PersistDeviceSettings.INSTANCE
                        .persistRotationSettings(context);
                return true;
            }
            return false;
        } catch (Settings.SettingNotFoundException e) {
            // Reached only when a rotation setting is missing; the method then falls back to the
            // earlier write result.
            LoggerKt.logFailureThrowable("Failed to find rotation setting", e,
                    FailureEvents.systemAccessFailure(
                            "DeviceSettingProcessor",
                            "Device Settings",
                            "Device Rotation"));
        }
        // Only reached after SettingNotFoundException, so this is the supervisor result or false
        // from the fallback path.
        return result;
    }

    /*
     * Writes the screen off timeout directly; -1 is stored as the largest usable value.
     */
    private boolean setScreenOffTimeoutSetting(int timeout) {
        // Below Marshmallow there is no write-settings permission to check; from Marshmallow on,
        // the write is attempted only when canWrite grants it, otherwise result stays false. -1 is
        // stored as 2147483646.
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (Settings.System.canWrite(context) == true)) {
            if (timeout == -1) {
                result = Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE - 1);
            } else {
                result = Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            }
        }

        // Covers both a denied permission and a putInt that returned false.
        if (result == false) {
            LoggerKt.logFailure("Failed to set screen timeout. Permission denied",
                    FailureEvents.systemAccessFailure(
                            "DeviceSettingProcessor",
                            "Device Settings",
                            "Screen timeout"));
        }
        return result;
    }

    /**
     * Each handled path ends in one callback call: onSuccess, or onFailure with a message on
     * failure. The supervisor path reports asynchronously, after this method returns.
     */
    public void setTimeZone(String timeZone, AbstractExecuter.Callback callback) {
        // "AUTO" switches on automatic time zone through a device policy global setting and
        // reports success without reading the setting back.
        if("AUTO".equals(timeZone)){
            Logger.debug(tag, "setTimeZone: timeZone is AUTO");
            DevicePolicyManager mgr = DpcUtils.getDevicePolicyManager(context);
            ComponentName admin = DpcUtils.getAdminComponent(context);

            Logger.debug(tag, "setTimeZone: setting auto timezone");

            if(mgr != null) {
                //set auto time zone
                mgr.setGlobalSetting(admin, Settings.Global.AUTO_TIME_ZONE, "1");
                // Success here means only that the global setting call returned without throwing.
                callback.onSuccess();
            } else {
                LoggerKt.logFailure(
                        "setTimeZone: cannot set timezone, dpm is dead",
                        FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                                "Device Settings", "Timezone"));
                callback.onFailure("Unable to change device timezone");
            }
            return;
        }

        // When SupervisorManager reports missing permissions the change is made locally through
        // one of three routes chosen by platform level and KnoxUtils support; otherwise it is
        // delegated to the supervisor binder.
        if (SupervisorManager.lacksRequiredPermissions(context)) {
            // Only the local routes validate the zone id; the supervisor route sends the string as
            // given.
            if (isValidTimeZone(timeZone)) {
                // From Pie the device policy API sets the zone; automatic time zone is switched
                // off first because setTimeZone returns false while it is on.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    DevicePolicyManager mgr = DpcUtils.getDevicePolicyManager(context);
                    ComponentName admin = DpcUtils.getAdminComponent(context);

                    if(mgr != null) {
                        //set manual time zone
                        mgr.setGlobalSetting(admin, Settings.Global.AUTO_TIME_ZONE, "0");
                        boolean result = mgr.setTimeZone(admin, timeZone);
                        if (!result) {
                            LoggerKt.logFailure(
                                    "setTimeZone: dpm returned false",
                                    FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                                            "Device Settings", "Timezone"));
                            callback.onFailure("Unable to change device timezone");
                            return;
                        }
                        callback.onSuccess();

                    } else {
                        LoggerKt.logFailure(
                                "setTimeZone: cannot set timezone, dpm is dead",
                                FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                                        "Device Settings", "Timezone"));
                        callback.onFailure("Unable to change device timezone");
                    }
                } else if (KnoxUtils.isKnoxSupported()) {
                    DevicePolicyManager mgr = DpcUtils.getDevicePolicyManager(context);

                    // An auto-time-required policy is lifted for the change and restored
                    // afterwards whether or not the change succeeded.
                    boolean autoTimeState = false;
                    //need to disable the auto flag for knox
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        autoTimeState = mgr.getAutoTimeRequired();
                        if (autoTimeState) {
                            mgr.setAutoTimeRequired(this.adminComponent, false);
                        }
                    }
                    boolean result = KnoxUtils.setTimeZone(context, timeZone);
                    if (autoTimeState) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            mgr.setAutoTimeRequired(this.adminComponent, true);
                        }
                    }
                    // On failure the requested zone is written to the "dpcParamPrefs" editor under
                    // TIME_ZONE, logged twice and reported as failed.
                    if (!result) {
                        PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE)
                                .edit().putString("TIME_ZONE", timeZone);
                        LoggerKt.logFailure(
                                "setTimeZone: KnoxUtils returned false",
                                FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                                        "Device Settings", "Timezone"));
                        Logger.error(tag, "setTimeZone: KnoxUtils returned false");
                        callback.onFailure("Unable to change device timezone");
                        return;
                    }
                    callback.onSuccess();
                } else {
                    // AlarmManager.setTimeZone needs the time zone permission; any exception it
                    // throws is turned into a failure callback.
                    try {
                        AlarmManager am =
                                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                        if (am == null) {
                            LoggerKt.logFailure(
                                    "setTimeZone: cannot set timezone, AlarmManager dead",
                                    FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                                            "Device Settings", "Timezone"));
                            callback.onFailure("Unable to change device timezone");
                            return;
                        }
                        am.setTimeZone(timeZone);
                        callback.onSuccess();
                    }
                    catch (Exception e) {
                        Logger.debug(tag, "Unable to set timezone " + e);
                        callback.onFailure("Unable to change device timezone");
                    }
                }
            } else {
                LoggerKt.logFailure(
                        "setTimeZone: invalid timezone string set",
                        FailureEvents.necessaryDataMissingFailure("DeviceSettingProcessor",
                                "Device Settings", "Timezone"));
                callback.onFailure("Unable to change device timezone");
            }
        } else {
            // Asynchronous: the binder arrives later, so the callback runs after setTimeZone has
            // returned, with onFailure for a null binder, a false result or a RemoteException.
            SupervisorManager.getInstance(context).requestRemoteService(eventInjector -> {
                if (eventInjector == null) {
                    LoggerKt.logFailure("setTimeZone: null binder was sent",
                            FailureEvents.necessaryDataMissingFailure("DeviceSettingProcessor",
                                    "Device Settings", "Timezone"));
                    callback.onFailure("Unable to change device timezone");
                    return;
                }
                try {
                    boolean value = eventInjector.setTimeZone(timeZone);
                    if (value) {
                        callback.onSuccess();
                    } else {
                        LoggerKt.logFailure("setTimeZone: eventInjector returned false",
                                FailureEvents.bindRemoteCommunicationFailure("DeviceSettingProcessor",
                                        "Device Settings", "Timezone"));
                        callback.onFailure("Unable to change device timezone");
                    }
                } catch (RemoteException ex) {
                    LoggerKt.logFailure(
                            "setTimeZone: failed to set timezone, couldn't communicate with supervisor",
                            FailureEvents.bindRemoteCommunicationFailure("DeviceSettingProcessor",
                                    "Device Settings", "Timezone"));
                    callback.onFailure("Unable to change device timezone");
                }
            });
        }
    }

    /**
     * Exact, case-sensitive linear scan of the platform's zone ids; a null id never matches and
     * gives false.
     */
    private boolean isValidTimeZone(String timeZoneID) {
        String[] validIDs = TimeZone.getAvailableIDs();
        for (String validID : validIDs) {
            if (validID.equals(timeZoneID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null Wi-Fi state leaves the radio as it is. False disables it only after 30 * 1000 = 30000
     * ms. Enabling Wi-Fi again within that window cancels the delayed task.
     */
    private void processWifiSettings() {

        // Same guard as processNetworkSettings, repeated so the check still holds wherever this is
        // called.
        if (deviceSettings == null || context == null) {
            Logger.debug(tag, "processWifiSettings: prerequisites not available");
            return;
        }

        // Wifi state
        Boolean wifi = deviceSettings.getWifiState();
        // A null state leaves the Wi-Fi radio as it is; only explicit true or false acts.
        if (wifi != null) {
            if (wifi) {
                // Clearing the token makes any pending delayed disable find a mismatch and do
                // nothing, so enabling wins over an earlier disable.
                pendingWifiDisable = null;
                DeviceWiFiApi.getApi(context).setEnabled(true);
            } else {
                /*
                 * NOTE: wifi is disabled only after 30 seconds.
                 */
                Logger.debug(tag, "processWifiSettings: will disable wifi after 30 secs");
                // Each disable request gets a fresh token, and only the task whose token is still
                // current acts. Example: a disable at 0 s stores A, another at 10 s stores B; A's
                // task at 30 s sees B and returns, B's at 40 s disables.
                Object disableTask = new Object();
                pendingWifiDisable = disableTask;
                // Delay is 30 * 1000 = 30000 ms; the check inside compares references, not values.
                ExecutorUtils.scheduleDelayed(() -> {
                    if (pendingWifiDisable != disableTask) return;
                    Logger.debug(tag, "processWifiSettings: disabling wifi");
                    DeviceWiFiApi.getApi(context).setEnabled(false);
                }, 30 * 1000);
            }
        }

        List<WifiAp> accessPoints = deviceSettings.getWifiApsList();
        // Each access point with a non-empty SSID is saved and enabled in list order; entries
        // without one are logged and skipped.
        if (accessPoints != null && !accessPoints.isEmpty()) {

            // Network to connect.
            for (WifiAp wifiAp : accessPoints) {

                if (!TextUtils.isEmpty(wifiAp.getWifiSsid())) {
                    WifiController api = DeviceWiFiApi.getApi(context);

                    // Validation is skipped, so the network is built from the template data as it
                    // is.
                    WifiNetwork2.WifiNetworkBuilder composerBase = new WifiNetwork2.WifiNetworkBuilder(wifiAp);
                    composerBase.skipValidation();
                    WifiNetwork2 network = composerBase.build();

                    // A null hidden flag is only logged; the network is still saved and enabled.
                    if (network.isHidden() == null) {
                        LoggerKt.logFailure("processWifiSettings: hidden null for " + network.getRawSsid() + ", assuming false",
                                FailureEvents.necessaryDataMissingFailure("DeviceSettingProcessor",
                                        "Device Settings", "WIFI"));
                    }

                    // Saving comes before enabling so the controller already knows the network
                    // when it is enabled.
                    api.saveNetwork(network);
                    api.enableNetwork(network);

                } else {
                    LoggerKt.logFailure("processWifiSettings: WiFi AP is null or empty",
                            FailureEvents.necessaryDataMissingFailure("DeviceSettingProcessor",
                                    "Device Settings", "WIFI"));
                }
            }
        }

        // Set auto connect to saved networks
        boolean useOnlySavedAp = deviceSettings.shouldUseOnlySavedAp();
        Logger.debug(tag, "processWifiSettings: useOnlySavedAp = " + useOnlySavedAp);

        // Written on every call, so a false here also turns off an earlier saved-only restriction.
        if (useOnlySavedAp) {
            DeviceWiFiApi.getApi(context).setUseOnlySavedAp(true);
        } else {
            DeviceWiFiApi.getApi(context).setUseOnlySavedAp(false);
        }
    }

    /**
     * A null Bluetooth state leaves the radio as it is; no context is needed because
     * BluetoothUtils is called statically.
     */
    private void processBluetoothSettings() {
        if (deviceSettings == null || deviceSettings.getBluetoothState() == null) {
            Logger.debug(tag, "processBluetoothSettings: Bluetooth settings not found");
        } else {
            Boolean bluetoothState = this.deviceSettings.getBluetoothState();
            BluetoothUtils.setBluetoothEnabled(bluetoothState);
        }
    }

    /**
     * Public so Ethernet can be applied on its own; it needs both deviceSettings and context.
     */
    public void processEthernetSettings() {
        if (deviceSettings == null || context == null) {
            Logger.debug(tag, "processEthernetSettings: prerequisites not available");
            return;
        }

        EthernetSettings ethernetSettings = deviceSettings.getEthernetSettings();
        if (ethernetSettings != null) {
            // The whole EthernetSettings object is handed over; certificate setup details live in
            // EthernetUtils.
            EthernetUtils.configureEthernetCertificate(context, ethernetSettings);
        } else {
            Logger.debug(tag, "processEthernetSettings: ethernet settings not available");
        }
    }

    /**
     * Two independent device checks, each requesting a binder from SupervisorManager
     * asynchronously; every device that fails a check logs an unsupported-operation failure for it
     * on each call.
     */
    public void processOemSpecificSettings() {

        if (PolicyChecks.isLenovoTabX605Device()) {

            // The lambda parameter shadows the static supervisor field and comes from
            // SupervisorManager, not from bindSupervisor.
            SupervisorManager.getInstance(context).requestRemoteService(supervisor -> {
                if (supervisor == null) {
                    LoggerKt.logFailure(
                            "processOEMSpecificSettings: navigationBarFixup: unable to apply OEM Specific settings, supervisor unavailable.",
                            FailureEvents.bindServiceFailure("DeviceSettingProcessor",
                                    "Device Settings", "Navigation Bar"));
                } else {
                    try {
                        // Both writes share one try, so if the first throws, the second is not
                        // attempted.
                        supervisor.putSecureString("swipe_up_to_switch_apps_enabled", "0");
                        supervisor.putSecureString("bookui_mode_on", "0");
                    } catch (RemoteException e) {
                        LoggerKt.logFailureThrowable(
                                "processOEMSpecificSettings: navigationBarFixup: unable to apply OEM Specific settings, supervisor failed.",
                                e,
                                FailureEvents.bindRemoteCommunicationFailure("DeviceSettingProcessor",
                                        "Device Settings", "Navigation Bar"));
                    }
                }
            });
        } else {
            LoggerKt.logFailure("processOEMSpecificSettings: navigationBarFixup: no OEM Specific settings for this device.",
                    FailureEvents.unsupportedOperationFailure("DeviceSettingProcessor",
                            "Device Settings", "Navigation Bar"));
        }

        if (PolicyChecks.isArchosLegacyDevice()) {

            // Same pattern as above, but it enables the app's accessibility service through secure
            // settings.
            SupervisorManager.getInstance(context).requestRemoteService(supervisor -> {
                if (supervisor == null) {
                    LoggerKt.logFailure(
                            "processOEMSpecificSettings: accessibilityFixup: unable to apply OEM Specific settings, supervisor unavailable.",
                            FailureEvents.bindServiceFailure("DeviceSettingProcessor",
                                    "Device Settings", "Accessibility"));
                } else {
                    try {
                        String accessibilityEnabledServiceName = DpcUtils.getAccessibilityServiceName(context);
                        // The service name from DpcUtils replaces the whole enabled-services value
                        // instead of being appended to it.
                        supervisor.putSecureString("enabled_accessibility_services", accessibilityEnabledServiceName);
                        supervisor.putSecureString("accessibility_enabled", "1");
                    } catch (RemoteException e) {
                        LoggerKt.logFailureThrowable(
                                "processOEMSpecificSettings: accessibilityFixup: unable to apply OEM Specific settings, supervisor failed.",
                                e,
                                FailureEvents.bindRemoteCommunicationFailure("DeviceSettingProcessor",
                                        "Device Settings", "Accessibility"));
                    }
                }
            });
        } else {
            LoggerKt.logFailure("processOEMSpecificSettings: accessibilityFixup: no OEM Specific settings for this device.",
                    FailureEvents.unsupportedOperationFailure("DeviceSettingProcessor",
                            "Device Settings", "Accessibility"));
        }
    }

    /**
     * The parameters shadow the fields of the same name, so callers can apply the saved-AP flag
     * with any settings object.
     */
    public void processSavedApSettings(Context context, DeviceSettings deviceSettings) {
        // The result is read into a Boolean so a null from shouldUseOnlySavedAp is logged instead
        // of unboxed; the non-null case is then read a second time below.
        Boolean useSavedAps = deviceSettings != null ? deviceSettings.shouldUseOnlySavedAp() : null;
        if (deviceSettings == null || useSavedAps == null) {
            Logger.debug(tag, "processSavedApSettings: Saved AP list not found");
        } else {
            boolean useOnlySavedAp = deviceSettings.shouldUseOnlySavedAp();
            DeviceWiFiApi.getApi(context).setUseOnlySavedAp(useOnlySavedAp);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is assigned before the listener runs, so the deferred settings pass already
        // sees the connected supervisor.
        supervisor = EventInjector.Stub.asInterface(iBinder);
        if (this.listener != null) {
            this.listener.onBound();
        }
    }

    /**
     * Nothing is cleared, so the static supervisor keeps its last binder; calls on it then raise
     * RemoteException, which the setters catch before falling back to local writes.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    /**
     * The percentage is first converted by DisplayUtils to the platform brightness scale; the
     * supervisor may be null here and DisplayUtils receives it as it is.
     */
    public boolean setBrightness(int brightnessPercent) {
        return DisplayUtils.setScreenBrightness(context, supervisor,
                DisplayUtils.percentToBrightness(context, brightnessPercent));
    }

    /**
     * Returns true only if the LOCATION_MODE read back after the change matches the requested
     * mode, as judged by DeviceSettingsUtils.
     */
    public boolean setLocationMode(CommonConstants.LocationMode mode) {

        Logger.debug(tag, "setLocationMode: " + mode);

        if (!CommonsUtils.isLocationSupported(context)) {
            Logger.debug(tag, "setLocationMode: feature unsupported");
            return false;
        }

        if (devicePolicyManager == null) {
            Logger.debug(tag, "setLocationMode: devicePolicyManager absent");
            return false;
        }

        /*
         * NOTE: if API version is P or above, the location mode is masked wherein
         * location value will be either on or off.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                (mode == CommonConstants.LocationMode.LOCATION_MODE_BATTERY_SAVING ||
                        mode == CommonConstants.LocationMode.LOCATION_MODE_HIGH_ACCURACY ||
                        mode == CommonConstants.LocationMode.LOCATION_MODE_SENSORS_ONLY)) {
            // From Pie the fine-grained modes collapse to plain on, so a request for high accuracy
            // is applied and verified as LOCATION_MODE_ON.
            mode = CommonConstants.LocationMode.LOCATION_MODE_ON;
            Logger.debug(tag, "setLocationMode: api >= P, masking mode to " + mode);
        }

        // From R only an on or off switch is available; any mode other than LOCATION_MODE_ON turns
        // location off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean shouldEnable = (mode == CommonConstants.LocationMode.LOCATION_MODE_ON);
            devicePolicyManager.setLocationEnabled(adminComponent, shouldEnable);
        } else {
            DeviceSettingsUtils.setLocationModeForQAndBelow(mode,
                    devicePolicyManager, adminComponent);
        }

        // Readback of the applied mode; a missing setting is logged and ends in false.
        try {
            int appliedMode = Settings.Secure.getInt(contentResolver,
                    Settings.Secure.LOCATION_MODE);
            Logger.debug(tag, "setLocationMode: applied mode: " + appliedMode);
            return DeviceSettingsUtils.isLocationModeValid(appliedMode, mode);
        } catch (Settings.SettingNotFoundException e) {
            LoggerKt.logFailureThrowable("setLocationMode", e,
                    FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                            "Device Settings", "Locatio "));
        }

        return false;
    }

    /**
     * Uses its own manager lookup; any exception, including a missing admin right, becomes false
     * after logging.
     */
    public boolean setMaxTimeToLock(long timeout) {
        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        ComponentName cmpName = DpcUtils.getAdminComponent(context);
        try {
            dpm.setMaximumTimeToLock(cmpName, timeout);
        } catch (Exception e) {
            LoggerKt.logFailure("Failed to set Max screen timeout. Permission denied",
                    FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                            "Device Settings", "Screen timeout"));
            return false;
        }
        return true;
    }

    /**
     * A null rotation means no change is requested; it is logged as a failure and false is
     * returned.
     */
    public boolean setRotation(String rotation) {
        //If not set then we don't set the rotation.
        if (rotation == null) {
            LoggerKt.logFailure("Unable to write system settings. Permission denied.",
                    FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                            "Device Settings", "Device Rotation"));
            return false;
        }

        // Only these five strings are accepted; any other value returns false without a log entry.
        if (rotation.equals("AUTO") || rotation.equals("PORTRAIT_ONLY") ||
                rotation.equals("LANDSCAPE_ONLY") ||
                rotation.equals("INVERTED_PORTRAIT_ONLY") ||
                rotation.equals("INVERTED_LANDSCAPE_ONLY")) {
            return setAutoRotation(rotation.equals("AUTO"), mapOrientation(rotation));
        } else {
            return false;
        }
    }

    /**
     * -1 means no timeout: it keeps the device awake on every charger type and stores 2147483646.
     * Other values must lie between 5000 and 7200000 ms, that is 5 s to 2 h, and may raise the
     * device's maximum lock time first.
     */
    public boolean setScreenTimeout(int timeout) {

        /*
         * NOTE: an infinite timeout (-1) keeps the device awake while plugged in.
         */
        if (timeout == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The flags combine to 1 | 2 | 4 = 7 on the platform, meaning stay on while
                // plugged into AC, USB or wireless charging.
                devicePolicyManager.setGlobalSetting(adminComponent,
                        Settings.Global.STAY_ON_WHILE_PLUGGED_IN,
                        String.valueOf(
                                (BatteryManager.BATTERY_PLUGGED_WIRELESS |
                                        BatteryManager.BATTERY_PLUGGED_AC |
                                        BatteryManager.BATTERY_PLUGGED_USB)));
            }
            // Stay-awake is also set through KnoxUtils, only when that API is both supported and
            // activated.
            if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context)) {
                KnoxUtils.setStayAwakeState(context, true);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Any finite timeout clears stay-on-while-plugged-in by writing 0.
                devicePolicyManager.setGlobalSetting(adminComponent,
                        Settings.Global.STAY_ON_WHILE_PLUGGED_IN, String.valueOf(0));
            }
            if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context)) {
                KnoxUtils.setStayAwakeState(context, false);
            }
            /*
             * NOTE: the max time to lock is only raised when it is set and lower than
             * the requested timeout.
             */
            long maxTimer = devicePolicyManager.getMaximumTimeToLock(adminComponent);
            // 0 means no admin limit, so nothing is raised. Example: limit 60000 and timeout
            // 120000 calls setMaxTimeToLock(120000); a limit of 300000 is left alone.
            if (maxTimer != 0 && maxTimer < timeout) {
                if (!setMaxTimeToLock(timeout)) {
                    Logger.debug(tag, "setScreenTimeout: unable to changeMaxTimeOut value");
                    return false;
                }
            }
        }

        // This range check runs after the stay-on and lock-time steps above, which have already
        // been applied by the time it is reached.
        if ((timeout < 5000 ||
                timeout > 7200000) &&
                timeout != -1) {
            LoggerKt.logFailure("Invalid screen timeout provided. Ignoring. Val = " + timeout,
                    FailureEvents.necessaryDataMissingFailure("DeviceSettingProcessor",
                            "Device Settings", "Screen timeout"));
            return false;
        }

        // An infinite timeout is written as the largest usable value.
        {
            boolean result;
            // Supervisor first; a false result or a binder exception falls back to
            // setScreenOffTimeoutSetting, and any failed fallback returns false at once.
            if (DpcUtils.isSupervisorCapable(context, supervisor)) {
                try {
                    result = supervisor.putSystemInt("screen_off_timeout",
                            timeout == -1 ? Integer.MAX_VALUE - 1 : timeout);
                    if (result == false) {
                        LoggerKt.logFailure("Failed to set screen timeout, supervisor failed",
                                FailureEvents.bindRemoteCommunicationFailure("DeviceSettingProcessor",
                                        "Device Settings", "Screen timeout"));
                        result = setScreenOffTimeoutSetting(timeout);
                        if (!result) {
                            return false;
                        }
                    }
                } catch (RemoteException | NullPointerException exception) {
                    LoggerKt.logFailureThrowable("Failed to talk to supervisor plugin", exception,
                            FailureEvents.bindRemoteCommunicationFailure("DeviceSettingProcessor",
                                    "Device Settings", "Screen timeout"));
                    result = setScreenOffTimeoutSetting(timeout);
                    if (!result) {
                        return false;
                    }
                }
            } else {
                // try permissions for write settings if supervisor is unavailable
                result = setScreenOffTimeoutSetting(timeout);
                if (!result) {
                    return false;
                }
            }
            // Check if the request was through
            try {
                // The final answer comes from this readback; if the setting is missing, result
                // keeps the write outcome.
                String settingToFetch = Settings.System.SCREEN_OFF_TIMEOUT;
                int screenTimeout = Settings.System.getInt(contentResolver, settingToFetch);
                // -1 is stored as 2147483646, so that stored value also counts as a match for it.
                if (screenTimeout == timeout ||
                        (timeout == -1 && screenTimeout == (Integer.MAX_VALUE - 1))) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                LoggerKt.logFailureThrowable(
                        "Exception in fetching timeout value from settings",
                        e,
                        FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                                "Device Settings", "Screen timeout"));
            }
            return result;
        }
    }

    /**
     * value is a percentage of the stream's maximum, the stream name is mapped through
     * AudioStreamType, and the result is true only if the stream reads back at the computed level.
     */
    public boolean setVolume(int value, String streamTypeStr) {
        if (audioManager == null) {
            return false;
        }
        int maxValue = audioManager.getStreamMaxVolume(CommonConstants.AudioStreamType.map(streamTypeStr));
        // Integer division rounds down: 50 percent of a maximum of 15 is 750 / 100 = 7, and 0
        // percent gives 0.
        int setValue = (value * maxValue) / 100;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Pie, a level below the stream's minimum is raised to that minimum, so 0 percent
            // can become a non-zero level.
            int minValue = audioManager.getStreamMinVolume(CommonConstants.AudioStreamType.map(streamTypeStr));
            // clamp to the minimum volume of the stream
            if (setValue < minValue) {
                setValue = minValue;
            }
        }
        try {
            // Flag 0 shows no volume UI and plays no sound; a SecurityException is logged and
            // returns false.
            audioManager.setStreamVolume(CommonConstants.AudioStreamType.map(streamTypeStr), setValue,
                    0);
        } catch (SecurityException e) {
            LoggerKt.logFailure("Failed to Set Volume level",
                    FailureEvents.systemAccessFailure("DeviceSettingProcessor",
                            "Device Settings", "Volume"));
            return false;
        }
        // Reads the level back, so any adjustment made by the system after the set call makes the
        // method return false.
        int curVolume = audioManager.getStreamVolume(CommonConstants.AudioStreamType.map(streamTypeStr));

        return curVolume != setValue ? false : true;
    }

    /**
     * Called from onServiceConnected once the supervisor binder has been stored; bindSupervisor
     * takes it as a lambda.
     */
    public interface BindListener {
        public void onBound();
    }

    /**
     * Passes a new AbstractExecuter.CallbackAdapter to setTimeZone, so callers of this method get
     * no outcome back.
     */
    public void applyTimeZone(String timeZone){
        setTimeZone(timeZone, new AbstractExecuter.CallbackAdapter());
    }

    /**
     * Set only by the two-argument constructor; it is null otherwise, which makes the process
     * methods return early or skip their settings.
     */
    public DeviceSettings deviceSettings;

}
