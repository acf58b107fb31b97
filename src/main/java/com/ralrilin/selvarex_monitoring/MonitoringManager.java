/*
 * Static entry points that provision and update the device record on the server and start
 * on-device monitoring. uploadDeviceProperties collects device data into
 * devicePropertiesCollector, looks the device up and hands off to DeviceLookupCallback. Its paths
 * finish in pushDeviceDetails, which saves the returned identifiers and reports to the
 * OperationCallback. startMonitoringService runs once per process: it enables the monitoring flag,
 * sends a status update, schedules alarms, registers Bluetooth, doze and screen receivers and
 * starts background services. cleanup cancels the alarm intents and unregisters the Bluetooth
 * receiver that the start step recorded in static fields.
 */
package com.ralrilin.selvarex_monitoring;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alviza.installer.InstallStateHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrilin.accessibility2.BluetoothListener;
import com.ralrilin.bluetooth.BluetoothEventReceiver;
import com.ralrilin.wifi.BluetoothHelper;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.selvarex_monitoring.api.DeviceApi;
import com.ralrilin.selvarex_monitoring.callback.OperationCallback;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;
import com.ralrilin.selvarex_monitoring.models.DevicePropertiesResponse;
import com.ralrilin.selvarex_monitoring.models.devicelookup.DeviceLookupResponse;
import com.ralrilin.selvarex_monitoring.receivers.DozeModeReceiver;
import com.ralrilin.selvarex_monitoring.receivers.ScheduledReportReceiver;
import com.ralrilin.selvarex_monitoring.services.LocationUpdateService;
import com.ralrilin.selvarex_monitoring.status.models.BTDevice;
import com.ralrilin.elrarex.manager.GeofenceManager;
import com.ralrilin.elrarex.models.DeviceGroupDetails;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.services.AppInstallListenerService;
import com.ralrilin.elrarex.services.InstallAppPostProvisioningService;
import com.ralrilin.elrarex.services.TimeZoneChangeListenerService;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;
import com.ralrilin.elrarex.utils.apn.ApnUtil;

import io.esper.telemetry.init.PairConsumer;
import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MonitoringManager {
    /**
     * Makes the monitoringStarted check and set one atomic step, so concurrent
     * startMonitoringService calls let just one through.
     */
    private static final Object startLock = new Object();
    /**
     * Serializes the Bluetooth connect and disconnect handlers, which mutate the same in-memory
     * device and MAC sets and rewrite both preferences.
     */
    private static final Object bluetoothLock = new Object();

    /**
     * Set by uploadDeviceProperties before the lookup call is enqueued and read by
     * DeviceLookupCallback when it builds the properties request, so that order must hold.
     */
    static DeviceProperties devicePropertiesCollector;

    /**
     * Assigned by registerBluetoothReceiver; cleanup unregisters it when non-null and ignores the
     * error thrown if it is not registered.
     */
    private static BluetoothEventReceiver btReceiver;

    /**
     * Holds the security alarm intent from startMonitoringService so that cleanup can cancel it.
     */
    private static PendingIntent scheduledAlarmIntent;
    private static PendingIntent secondaryAlarmIntent;

    private static final BaseReceiver screenStateReceiver;

    static {
        // Screen state receiver; startMonitoringService registers it
        screenStateReceiver = new BaseReceiver() {
            // Only SCREEN_ON and SCREEN_OFF are handled. A status task starts only if monitoring
            // was marked enabled in "selvarexMonitor".
            @Override
            public void onReceiveInBackground(Context context, Intent intent) {
                if (context != null && intent.getAction() != null && (intent.getAction()
                        .equals("android.intent.action.SCREEN_OFF")
                        || intent.getAction().equals("android.intent.action.SCREEN_ON"))) {
                    // The current screen state is stored on every SCREEN_ON or SCREEN_OFF, even
                    // when monitoring is not enabled.
                    SharedDataWrapper screenStatePrefs = PrefsHelper.getPreferences(context, "screenStateData", Context.MODE_PRIVATE);
                    // The bundle only carries the trigger name to the valueOf call below, so the
                    // stored name must match an UpdateTrigger constant.
                    Bundle bundle = new Bundle();
                    if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                        bundle.putString("updateReason", CommonConstants.UpdateTrigger.SCREEN_ON.name());
                        screenStatePrefs.edit().putString("currentScreenState", CommonConstants.UpdateTrigger.SCREEN_ON.name());
                    } else {
                        bundle.putString("updateReason", CommonConstants.UpdateTrigger.SCREEN_OFF.name());
                        screenStatePrefs.edit().putString("currentScreenState", CommonConstants.UpdateTrigger.SCREEN_OFF.name());
                    }
                    // startMonitoringService writes the enabled flag as true; before that, screen
                    // events only update the stored state.
                    if (PrefsHelper.getPreferences(context, "selvarexMonitor", Context.MODE_PRIVATE).getBooleanOrDefault("enabled", false)) {
                        new DeviceStatusUpdateTask(context,
                                CommonConstants.UpdateTrigger.valueOf(bundle.getString("updateReason")),
                                CommonConstants.UpdateMode.UPDATE_FULL).startJob();
                    }
                }
            }
        };
    }

    /**
     * A null context makes this a no-op. monitoringStarted stays true, so a later
     * startMonitoringService call still returns early.
     */
    public static void cleanup(Context context) {
        if (context == null) {
            return;
        }
        // unregisterReceiver throws when the receiver is not registered, for example on a second
        // cleanup. That exception is swallowed so alarm cancellation still runs.
        try {
            if (btReceiver != null) {
                context.unregisterReceiver(btReceiver);
            }
        } catch (RuntimeException ignored) {
        }
        try {
            final AlarmManager manager = (AlarmManager) context.getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                if (scheduledAlarmIntent != null) {
                    manager.cancel(scheduledAlarmIntent);
                }
                if (secondaryAlarmIntent != null) {
                    manager.cancel(secondaryAlarmIntent);
                }
            }
        } catch (RuntimeException e) {
            Logger.debugWithThrowable("SelvarexMonitoring", "cleanup", e);
        }
    }

    /**
     * Fetches the group of the saved device URL on the main thread and reports through callback.
     * It passes (false, null) on transport failure, and otherwise the HTTP success flag with the
     * parsed body.
     */
    public static void getDeviceGroupDetails(final Context context, final PairConsumer<Boolean, DeviceGroupDetails> callback) {
        ExecutorUtils.runOnMainThread(() -> {
            Logger.info("SelvarexMonitoring", "getDeviceGroupDetails: Starting fetch device group details");
            // The auth details supply both the environment base URL for the client and the
            // authorization header.
            final Bundle sp = DpcBaseUtils.getAuthDetailsBundle(context);
            HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(sp))
                    .create(DeviceApi.class)
                    .getDeviceGroup(CommonsUtils.buildAuthorizationHeader(sp), CommonsUtils.getSavedDeviceUrl(context)).enqueue(new Callback<DeviceGroupDetails>() {
                @Override
                public void onFailure(Call<DeviceGroupDetails> call, Throwable t) {
                    Logger.debugWithThrowable("SelvarexMonitoring", "getDeviceGroupDetails: onFailure", t);
                    // A null group is passed on failure, so callers must check the flag before
                    // using it.
                    callback.accept(false, null);
                }

                @Override
                public void onResponse(Call<DeviceGroupDetails> call, Response<DeviceGroupDetails> response) {
                    Logger.debug("SelvarexMonitoring", "getDeviceGroupDetails: onResponse: " + response.code());
                    DeviceGroupDetails groupDetails = response.body();
                    // The body is cached as JSON in GroupDetailsPref before the callback runs,
                    // even for an error status; Gson writes a null body as the JSON text null.
                    PrefsHelper.getPreferences(context, "GroupDetailsPref", Context.MODE_PRIVATE).edit().putString("GroupDetails", new Gson().toJson(groupDetails));
                    // The flag is false for non-2xx replies, and the body may still be null.
                    callback.accept(response.isSuccessful(), groupDetails);
                }
            });
        });
    }

    /**
     * Sends a prepared properties call and reports to callback. Success needs a 2xx status and a
     * non-null body; the returned identifiers are saved before onSuccess, so the callback can read
     * the saved values. Transport errors pass on the Throwable, and HTTP errors pass an Exception
     * carrying the status code.
     */
    static void pushDeviceDetails(
            final Context context, Call<DevicePropertiesResponse> call, final OperationCallback callback) {
        call.enqueue(new Callback<DevicePropertiesResponse>() {
            @Override
            public void onFailure(Call<DevicePropertiesResponse> call, Throwable t) {
                LoggerKt.logFailureThrowable("Device upload failed at push", t, FailureEvents.networkCallExecutionFailure("SelvarexMonitoring", "Provisioning", "Device Properties"));
                t.printStackTrace();
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<DevicePropertiesResponse> call, Response<DevicePropertiesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    saveDeviceProperties(context, response.body());
                    callback.onSuccess();
                } else {
                    Exception ex = new Exception("Response unsuccessful for " +
                            "pushDeviceDetails: " + response.code());
                    callback.onFailure(ex);
                }
            }
        });
    }

    /**
     * Set once under startLock by startMonitoringService; nothing in this class clears it.
     */
    private static boolean monitoringStarted;

    /**
     * Loads the persisted connected-device set (stored as JSON) and the MAC set, then registers a
     * receiver. Its connect and disconnect handlers update those same in-memory sets and write
     * them back after each change.
     */
    private static void registerBluetoothReceiver(final Context context) {
        Gson gsonHelper = new Gson();
        Type type = new TypeToken<HashSet<BTDevice>>() {
        }.getType();
        SharedDataWrapper btPref = PrefsHelper.getPreferences(context, "bt_devices_pref", Context.MODE_PRIVATE);
        String devices = btPref.getStringOrDefault("bt_connected_devices", null);
        // An empty or missing stored string starts from an empty set instead of being parsed.
        HashSet<BTDevice> bluetoothDevices = TextUtils.isEmpty(devices) ? new HashSet<>() : gsonHelper.fromJson(devices, type);
        Set<String> macSet =
                btPref.getStringSetOrDefault("bt_connected_devices_mac", new HashSet<>());
        // The listener captures context, the preferences and both sets; every connection event
        // after registration goes through it.
        btReceiver = new BluetoothEventReceiver(context,
                new BluetoothListener() {
                    @Override
                    public void onDeviceConnected(BluetoothDevice device) {
                        synchronized (bluetoothLock) {
                            BTDevice btDevice = new BTDevice();
                            btDevice.deviceName = device.getName();
                            btDevice.macAddress = device.getAddress();
                            Logger.debug("SelvarexMonitoring", "registerBluetoothReceiver: updating connected device: " + btDevice.deviceName);
                            // Guarded because Gson returns null when the stored JSON is the
                            // literal null.
                            if (bluetoothDevices != null) {
                                bluetoothDevices.add(btDevice);
                            }
                            // The whole set is re-serialized on each event rather than patched.
                            btPref.edit().putString("bt_connected_devices",
                                    gsonHelper.toJson(bluetoothDevices));
                            Logger.debug("SelvarexMonitoring", "registerBluetoothReceiver: mac list:  " + macSet.toString());
                            // The MAC is added after logging, so the log shows the set as it was
                            // before this device joined.
                            macSet.add(device.getAddress());
                            btPref.edit().putStringSet("bt_connected_devices_mac", macSet);
                        }
                    }

                    @Override
                    public void onDeviceDisconnected(BluetoothDevice device) {
                        synchronized (bluetoothLock) {
                            Logger.debug("SelvarexMonitoring", "registerBluetoothReceiver: updating disconnected device: " + device.getName());
                            if (bluetoothDevices != null) {
                                // Removal depends on BTDevice equality matching a stored entry
                                // against an instance built from the address alone.
                                bluetoothDevices.remove(new BTDevice(device.getAddress()));
                            }
                            btPref.edit().putString("bt_connected_devices",
                                    gsonHelper.toJson(bluetoothDevices));

                            // The MAC set shrinks by address directly, independent of BTDevice
                            // equality.
                            macSet.remove(device.getAddress());
                            btPref.edit().putStringSet("bt_connected_devices_mac", macSet);
                        }
                    }

                    @Override
                    public void onDeviceFound(BluetoothDevice device) {
                    }

                    @Override
                    public void onDiscoveryStarted() {
                    }

                    @Override
                    public void onDiscoveryFinished() {
                    }

                    @Override
                    public void onBondStateChanged(BluetoothDevice device) {
                    }

                    @Override
                    public void onPairingRequest(BluetoothDevice device, int pairingVariant, int otp) {
                    }

                    @Override
                    public void onAdapterStateChanged(boolean isTurningOn) {
                        // When the adapter turns on but policy does not permit Bluetooth, it is
                        // switched off again; turning off needs no check.
                        if (isTurningOn) {
                            Logger.info("SelvarexMonitoring", "BtChangeReceiver: Bluetooth turning on...");
                            boolean isBluetoothPermitted = PolicyUtils.isBluetoothEnabled(context);
                            if (!isBluetoothPermitted) {
                                BluetoothHelper.setBluetoothEnabled(false);
                            }
                        }
                    }
                });
        btReceiver.register();
    }

    /**
     * Save device properties received from server
     */
    public static void saveDeviceProperties(Context context, DevicePropertiesResponse devicePropertiesResponse) {
        DeviceUtils.setSavedDeviceUrl(context, devicePropertiesResponse.getDeviceUrl());
        DeviceUtils.setDeviceId(context, devicePropertiesResponse.getId());
        DeviceUtils.setDeviceName(context, devicePropertiesResponse.getDeviceName());
        DeviceUtils.setMqttId(context, devicePropertiesResponse.getMqttId());
        // A null or empty alias leaves any previously saved alias in place, while the URL, id,
        // name and MQTT id are always overwritten.
        if (!TextUtils.isEmpty(devicePropertiesResponse.getAliasName())) {
            DeviceUtils.setDeviceAlias(context, devicePropertiesResponse.getAliasName());
        }
    }

    /**
     * Pauses the calling thread for 2 seconds; an interrupt ends the pause early and is logged,
     * not rethrown.
     */
    private static void sleepSafely() {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            Logger.errorWithThrowable("SelvarexMonitoring",
                    "sleepSafely: error sleeping",
                    e);
        }
    }

    /**
     * Start all device information monitoring services
     */
    public static void startMonitoringService(final Context context) {
        // A null context logs and returns before the guard, so monitoringStarted stays false and a
        // later call can still start.
        if (context == null) {
            Logger.debug("SelvarexMonitoring", "startMonitoringService: context is null, can not proceed");
            return;
        }

        // Check and set under the lock: the first caller marks monitoring as started and
        // continues, and every later or concurrent caller returns here.
        synchronized (startLock) {
            if (monitoringStarted) {
                Logger.debug("SelvarexMonitoring", "startMonitoringService: already started");
                return;
            }
            monitoringStarted = true;
        }

        // The application context is used from here on, so receivers and services are tied to the
        // app rather than to the caller's context.
        final Context appContext = context.getApplicationContext();

        final SharedDataWrapper securityPrefs =
                PrefsHelper.getPreferences(appContext, "selvarexMonitor", Context.MODE_PRIVATE);
        // Enables the flag that screenStateReceiver checks before starting status tasks.
        securityPrefs.edit().putBoolean("enabled", true);

        Logger.info("SelvarexMonitoring", "Sending oneshot device status update");
        // One full status update is sent at once with the FORCED_HEARTBEAT trigger, before any
        // periodic alarm exists.
        DeviceStatusUpdateTask deviceStatusUpdateTask =
                new DeviceStatusUpdateTask(appContext, CommonConstants.UpdateTrigger.FORCED_HEARTBEAT,
                        CommonConstants.UpdateMode.UPDATE_FULL);
        deviceStatusUpdateTask.startJob();

        // Schedule status updates
        Logger.info("SelvarexMonitoring", "Scheduling device status schedule");
        // Status reports get their own alarm through ScheduledReportReceiver; the security alarm
        // below targets the same receiver with a distinct action.
        ScheduledReportReceiver.forceScheduleAlarm(appContext);

        // Schedule the periodic security update
        Intent intent = new Intent(appContext.getApplicationContext(), ScheduledReportReceiver.class);
        intent.setAction("SELVAREX_ALARM_SECURITY");

        // Request code 0 with action SELVAREX_ALARM_SECURITY identifies this intent. Rebuilding it
        // with the same values matches the existing alarm.
        final PendingIntent pendingIntentFull =
                PendingIntent.getBroadcast(appContext.getApplicationContext(),
                        0,
                        intent,
                        DpcBaseUtils.getPendingIntentFlags(false));
        scheduledAlarmIntent = pendingIntentFull;

        final AlarmManager mAlarmManager = (AlarmManager) appContext.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        if (mAlarmManager != null) {
            Logger.info("SelvarexMonitoring", "Scheduling security update task");
            // The first delivery is due right away, then roughly every 18000000 ms, which is 5
            // hours. Inexact timing lets the system batch it, and ELAPSED_REALTIME_WAKEUP wakes
            // the device.
            mAlarmManager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(),
                    18000000L,
                    pendingIntentFull);
        }

        registerBluetoothReceiver(appContext);
        new DozeModeReceiver(appContext).register();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The static screen receiver is registered only here; the one-time guard above keeps it
        // from being registered twice.
        appContext.registerReceiver(screenStateReceiver, screenFilter);

        final SharedDataWrapper geoFencePref = PrefsHelper.getPreferences(appContext,
                "geofence_state_pref", Context.MODE_PRIVATE);
        // Geofencing is restarted only when its saved state says it was enabled.
        if (geoFencePref.getBooleanOrDefault("geofence_enabled", false)) {
            final GeofenceManager geofenceManager = new GeofenceManager(appContext.getApplicationContext());
            Logger.debug("SelvarexMonitoring", "Restarting geofence services");
            geofenceManager.enableGeofence();
        }

        // Five 2-second pauses before the later steps block this call for about 10 seconds, so a
        // caller on the main thread stalls that long.
        sleepSafely();

        final Intent locationUpdateService = new Intent(appContext, LocationUpdateService.class);
        Logger.debug("SelvarexMonitoring", "startMonitoringService: Starting location service");
        startServiceLogged(appContext, locationUpdateService);

        sleepSafely();

        Intent timezonelistener = new Intent(appContext, TimeZoneChangeListenerService.class);
        Logger.debug("SelvarexMonitoring", "startMonitoringService: Starting timezone listener service");
        startServiceLogged(appContext, timezonelistener);

        sleepSafely();

        final Intent appInstallListener = new Intent(appContext, AppInstallListenerService.class);
        Logger.debug("SelvarexMonitoring", "startMonitoringService: Starting app install listener service");
        startServiceLogged(appContext, appInstallListener);

        sleepSafely();

        final SharedDataWrapper postInstallPrefs = PrefsHelper.getPreferences(appContext,
                "postInstallationPref", Context.MODE_PRIVATE);
        final Set<String> packageSet =
                postInstallPrefs.getStringSetOrDefault("postInstallationAppPackages", null);

        // A null or empty set of pending package names skips the post-provisioning install
        // service.
        if (packageSet != null && !packageSet.isEmpty()) {
            final Intent installAppSvc = new Intent(appContext, InstallAppPostProvisioningService.class);
            startServiceLogged(appContext, installAppSvc);
            Logger.debug("SelvarexMonitoring", "startMonitoringService: Starting InstallAppPostProvisioningService");
        }

        sleepSafely();
        ApnUtil.resolveApn(appContext, "SelvarexMonitoring");
    }

    /**
     * Starts a service and logs an IllegalStateException, which Android raises when background
     * service starts are not allowed, so the remaining startup steps still run.
     */
    private static void startServiceLogged(Context context, Intent service) {
        try {
            context.startService(service);
        } catch (IllegalStateException illegalStateException) {
            Logger.errorWithThrowable("SelvarexMonitoring",
                    "startMonitoringService: exception occur",
                    illegalStateException);
        }
    }

    /**
     * Update device properties on server
     *
     * @param context,             supplied context
     * @param dataBundle,          supplied auth details
     * @param provisioningBaseDevice, provisioning data object
     */
    public static void updateDevice(
            final Context context,
            final Bundle dataBundle,
            final DeviceProperties.DeviceData2 provisioningBaseDevice) {
        Logger.debug("SelvarexMonitoring", "updateDevice");
        // Requests target the saved device URL. The client's environment comes from the stored
        // auth bundle, while the header comes from dataBundle.
        String deviceUrl = CommonsUtils.getSavedDeviceUrl(context);

        final Bundle authDetailsBundle = DpcBaseUtils.getAuthDetailsBundle(context);

        // The cast requires provisioningBaseDevice to be a ProvisioningDeviceData; any other
        // DeviceData2 throws ClassCastException here, before any request is sent.
        final Call<DevicePropertiesResponse> patchCall =
                HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(authDetailsBundle))
                        .create(DeviceApi.class)
                        .replaceDeviceProperties(
                                CommonsUtils.buildAuthorizationHeader(dataBundle), deviceUrl,
                                (DeviceProperties.ProvisioningDeviceData) provisioningBaseDevice);

        // A fresh DeviceUpdateRetryCallback for each call gives every update its own retry budget.
        patchCall.enqueue(new DeviceUpdateRetryCallback(context));
    }

    /**
     * Sends the identifier for the saved device URL once, without retries; failures and error
     * statuses are only logged.
     */
    public static void updateDeviceIdentifier(final Context context, final String identifier) {
        // The auth bundle is read twice: auth supplies the header, and a second read supplies the
        // client's base URL.
        final Bundle auth = DpcBaseUtils.getAuthDetailsBundle(context);
        final String deviceUrl = CommonsUtils.getSavedDeviceUrl(context);
        Call<DevicePropertiesResponse> updateIdentifier =
                HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)))
                        .create(DeviceApi.class)
                        .updateDevicePolicy(CommonsUtils.buildAuthorizationHeader(auth), deviceUrl, identifier);
        updateIdentifier.enqueue(new Callback<DevicePropertiesResponse>() {
            @Override
            public void onFailure(Call<DevicePropertiesResponse> call, Throwable t) {
                Logger.errorWithThrowable("SelvarexMonitoring", "updateDeviceIdentifier: onFailure", t);
            }

            @Override
            public void onResponse(Call<DevicePropertiesResponse> call, Response<DevicePropertiesResponse> response) {
                if (!response.isSuccessful()) {
                    Logger.info("SelvarexMonitoring", "updateDeviceIdentifier: onResponse unsuccessful: " + response.code());
                }
            }
        });
    }

    /**
     * Update device state on server
     *
     * @param context, supplied context
     * @param newState , new device state
     */
    public static void updateDeviceState(
            final Context context, final int newState) {
        Logger.debug("SelvarexMonitoring", "updateDeviceState: newState = " + newState);
        final Bundle auth = DpcBaseUtils.getAuthDetailsBundle(context);
        final String deviceUrl = CommonsUtils.getSavedDeviceUrl(context);
        // The last argument is true when InstallStateHolder.active is false.
        Call<DevicePropertiesResponse> updateStateCall =
                HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)))
                        .create(DeviceApi.class)
                        .updateDeviceState(
                                CommonsUtils.buildAuthorizationHeader(auth),
                                deviceUrl,
                                newState, !InstallStateHolder.active);
        updateStateCall.enqueue(new Callback<DevicePropertiesResponse>() {

            // Shared by both handlers, so transport failures and error statuses draw on one budget
            // of three retries, four attempts in all.
            int retryCount = 0;

            @Override
            public void onFailure(Call<DevicePropertiesResponse> call, Throwable t) {
                Logger.debugWithThrowable("SelvarexMonitoring", "updateDeviceState: onFailure", t);
                // Trace: a network failure (0 to 1), then a 500 (1 to 2), then another 500 (2 to
                // 3) each retry; a fourth failure finds 3, gives up and shows a toast.
                if (retryCount < 3) {
                    ++retryCount;
                    Logger.debug("SelvarexMonitoring", "updateDeviceState: onFailure: retrying");
                    // Retries are immediate clones with no delay, enqueued with this same callback
                    // so the counter carries over.
                    call.clone().enqueue(this);
                } else {
                    Logger.debug("SelvarexMonitoring", "updateDeviceState: onFailure: giving up");
                    // After the last retry the user sees a toast, using the context passed to
                    // updateDeviceState.
                    DpcBaseUtils.showToast("Failed to update device state", context);
                }
            }

            @Override
            public void onResponse(
                    Call<DevicePropertiesResponse> call,
                    Response<DevicePropertiesResponse> response) {
                Logger.debug("SelvarexMonitoring", "updateDeviceState: onResponse: " + response.code());
                // A 2xx reply needs no further action; error statuses follow the same retry rule
                // as failures.
                if (!response.isSuccessful()) {
                    if (retryCount < 3) {
                        ++retryCount;
                        Logger.debug("SelvarexMonitoring", "updateDeviceState: onResponse: retrying");
                        call.clone().enqueue(this);
                    } else {
                        Logger.debug("SelvarexMonitoring", "updateDeviceState: onResponse: giving up");
                        DpcBaseUtils.showToast("Failed to update device state", context);
                    }
                }
            }
        });
    }

    /**
     * Upload device properties to server
     *
     * @param context,  supplied context
     * @param callback, to execute task after uploading device properties
     */
    public static void uploadDeviceProperties(
            final Context context,
            final OperationCallback callback,
            DeviceTemplate deviceTemplate) {
        // The auth details provide the header, the environment base URL and the device base URL
        // used for the lookup.
        final Bundle dataBundle = DpcBaseUtils.getAuthDetailsBundle(context);

        Logger.info("SelvarexMonitoring", "Starting device properties upload");
        final DeviceApi deviceApi =
                HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)))
                        .create(DeviceApi.class);
        Logger.debug("SelvarexMonitoring", "uploadDeviceProperties: admin enabled: " + DpcUtils.isDeviceAdminActive(context));
        Logger.debug("SelvarexMonitoring", "uploadDeviceProperties: userID: " + dataBundle.getString("userIdUrl"));

        // An active device admin gets the full collector with the admin component, auth bundle and
        // template; otherwise only the context-based collector is built.
        if (DpcUtils.isDeviceAdminActive(context)) {
            devicePropertiesCollector =
                    new DeviceProperties(context, DpcUtils.getAdminComponent(context), dataBundle, deviceTemplate);
        } else {
            devicePropertiesCollector =
                    new DeviceProperties(context);
        }

        // The data must be populated before the suid and local id are read below.
        devicePropertiesCollector.populateDefault(true);
        String deviceSuid = devicePropertiesCollector.getDeviceData().getSuid();

        // A null suid returns without calling callback, so the caller gets neither onSuccess nor
        // onFailure.
        if (deviceSuid == null) {
            Logger.debug("SelvarexMonitoring", "uploadDeviceProperties, aborting suid is null");
            return;
        }

        String deviceIdentifier =
                devicePropertiesCollector.getDeviceData().getLocalId();

        Logger.debug("SelvarexMonitoring", "uploadDeviceProperties: legacySuid " + deviceIdentifier);

        // The lookup sends both the local id and the suid; DeviceLookupCallback then replaces or
        // patches the device record.
        final Call<DeviceLookupResponse> lookupCall = deviceApi.getDevice(
                CommonsUtils.buildAuthorizationHeader(dataBundle),
                DeviceUtils.getDeviceBaseUrl(dataBundle),
                deviceIdentifier,
                deviceSuid);

        // The lookup callback gets the same api and bundle, so the follow-up delete, post or patch
        // share this environment and header.
        lookupCall.enqueue(new DeviceLookupCallback(callback, deviceApi, dataBundle, context));
    }

}
