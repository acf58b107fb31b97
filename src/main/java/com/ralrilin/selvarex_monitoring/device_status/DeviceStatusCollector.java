package com.ralrilin.selvarex_monitoring.device_status;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.HardwarePropertiesManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralrilin.devicesettings.BlueprintRepository;
import com.ralrilin.selvarex_monitoring.MonitoringConfig;
import com.ralrilin.selvarex_monitoring.MonitoringState;
import com.ralrilin.selvarex_monitoring.db.FoundationDatabase;
import com.ralrilin.selvarex_monitoring.db.FoundationOtaEvent;
import com.ralrilin.selvarex_monitoring.receivers.ScheduledReportReceiver;
import com.ralrilin.selvarex_monitoring.status.models.AttachedUSBDevices;
import com.ralrilin.selvarex_monitoring.status.models.AudioSettings;
import com.ralrilin.selvarex_monitoring.status.models.BTDevice;
import com.ralrilin.selvarex_monitoring.status.models.BlueprintDetails;
import com.ralrilin.selvarex_monitoring.status.models.BluetoothStats;
import com.ralrilin.selvarex_monitoring.status.models.CPUStats;
import com.ralrilin.selvarex_monitoring.status.models.CellularNetworkInfo;
import com.ralrilin.selvarex_monitoring.status.models.DataUsageInfo;
import com.ralrilin.selvarex_monitoring.status.models.DeviceSettings;
import com.ralrilin.selvarex_monitoring.status.models.DeviceStatusInfo;
import com.ralrilin.selvarex_monitoring.status.models.DeviceStatusInfoData;
import com.ralrilin.selvarex_monitoring.status.models.DeviceStatusInfoDataNew;
import com.ralrilin.selvarex_monitoring.status.models.FoundationOtaEventModel;
import com.ralrilin.selvarex_monitoring.status.models.GeofenceEvent;
import com.ralrilin.selvarex_monitoring.status.models.LocationEvent;
import com.ralrilin.selvarex_monitoring.status.models.MemoryEvent;
import com.ralrilin.selvarex_monitoring.status.models.NetworkEvent;
import com.ralrilin.selvarex_monitoring.status.models.PowerManagementEvent;
import com.ralrilin.selvarex_monitoring.status.models.ShutDownEvent;
import com.ralrilin.selvarex_monitoring.status.models.USBDevice;
import com.ralrilin.selvarex_monitoring.status.models.WifiNetworkInfo;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.elrarex.manager.AdbBridgeManager;
import com.ralrilin.elrarex.models.telemetry_models.SocketList;
import com.ralrilin.elrarex.receivers.ShutdownTracker;
import com.ralrilin.elrarex.utils.WifiUtils;
import com.ralrilin.elrarex.utils.LocationTimeZoneUtils;
import com.ralrilin.elrarex.utils.DisplayUtils;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.systemcalls.SystemCalls;
import com.ralrilin.wifi.DeviceWiFiApi;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.models.BatteryInfo;
import io.selvarex.commons.models.BatteryStatus;
import io.selvarex.commons.models.ConfiguredWifiNetwork;
import io.selvarex.elrarex.R;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own ServiceConnection, so the constructor's bind request and the later unbind refer
 * to the same object, and the supervisor's binder proxy arrives asynchronously through the two
 * callbacks at the end of the class. An instance holds one trigger's values in final fields. After
 * its first getDeviceStatusInfo call the binding is gone and never re-established, so a later call
 * on the same instance cannot add open sockets.
 */
public class DeviceStatusCollector implements ServiceConnection {

    /**
     * Log tag, also passed as the source name into every failure event raised here.
     */
    private final String tag = "DeviceStatus";
    private final Context context;
    /**
     * Identifies the device in the wrapper's device field; Bundle.getString gives null when the
     * key is absent.
     */
    private final String deviceUrl;
    /**
     * Trigger name from the Bundle, compared against CommonConstants.UpdateTrigger names to pick
     * the location event type, the shutdown report type and the realtime branch; the location and
     * realtime checks call equals on it, so it must be non-null there.
     */
    private final String updateReason;
    /**
     * Current upload and download speeds supplied by the caller and copied unchanged into every
     * network event; Bundle.getLong yields 0 when the key is absent.
     */
    private final long uploadSpeed;
    private final long downloadSpeed;
    
    /**
     * Static and public, so the payload of the most recent report is visible to other code; it is
     * replaced, not merged, on each getDeviceStatusInfo call, and every populate helper writes
     * into whatever object it holds at that moment.
     */
    public static DeviceStatusInfoData currentStatusData;
    /**
     * Static holder for the last built wrapper, rewritten at the start of each getDeviceStatusInfo
     * call and returned at its end.
     */
    private static DeviceStatusInfo currentStatusInfo;
    /**
     * CPU usage values passed in the Bundle under cpuUsage; when the key is absent this stays null
     * and populateCpuStats leaves cpuUsages unset.
     */
    private double[] cpuUsages = null;

    /**
     * Binder proxy to the supervisor, set only in onServiceConnected, cleared on disconnect and
     * after the report is built, and read only by the per-minute open-socket step.
     */
    private SystemCalls telemetryService = null;
    /**
     * True only between an accepted bindService and the unbind in getDeviceStatusInfo, so
     * unbindService runs at most once per accepted bind; unbinding a connection that is not bound
     * throws IllegalArgumentException.
     */
    private boolean isBound = false;

    /**
     * Last non-empty batch of OTA entities read from the database, exposed through
     * getFoundationOtaEvents; it stays an empty list until a read returns rows, and an empty read
     * keeps the previous batch.
     */
    public List<FoundationOtaEvent> foundationOtaEvents = new ArrayList<>();

    /**
     * Reads the trigger values out of the Bundle and, when the supervisor package is signed with
     * the platform key, starts an asynchronous bind to its telemetry service; nothing else is
     * collected until getDeviceStatusInfo is called.
     */
    public DeviceStatusCollector(Context context, Bundle statusBundle) {
        this.context = context;
        this.deviceUrl = statusBundle.getString("deviceUrl");
        this.updateReason = statusBundle.getString("updateReason");
        this.uploadSpeed = statusBundle.getLong("currentUp");
        this.downloadSpeed = statusBundle.getLong("currentDown");

        if (statusBundle.containsKey("cpuUsage")) {
            this.cpuUsages = statusBundle.getDoubleArray("cpuUsage");
        }

        // The bind is attempted only for a platform-signed supervisor; otherwise telemetryService
        // stays null for the life of the instance and the open-socket step is skipped.
        if (null == telemetryService &&
                CommonsUtils.isSignedByPlatform(context, CommonsUtils.getTelemetrySupervisorPackage())){
            Intent plugin = new Intent();
            plugin.setComponent(
                    new ComponentName(CommonsUtils.getTelemetrySupervisorPackage(),
                            "com.ralrilin.telemetry.plugin.supervisor.Services.TelemetryService"));
            // A true result only means the request was accepted; the proxy is delivered later
            // through onServiceConnected, so telemetryService may still be null when the report is
            // built right after construction.
            if(context.bindService(plugin,
                    this,
                    Context.BIND_AUTO_CREATE)) {
                isBound = true;
                Logger.info(tag, "bind success for: " + CommonsUtils.getTelemetrySupervisorPackage());
            } else {
                // A refused bind is reported as a failure event and leaves isBound false, so
                // getDeviceStatusInfo does not try to unbind.
                LoggerKt.logFailure("bind failed for: " + CommonsUtils.getTelemetrySupervisorPackage(),
                        FailureEvents.bindServiceFailure(tag, "Device Monitoring", "Device Status"));
            }
        }
    }

    /**
     * Copies OTA events from the local FoundationDatabase into the payload as
     * FoundationOtaEventModel objects carrying type, creation timestamp and details, and keeps the
     * entity list for getFoundationOtaEvents. Any exception, including one from the database
     * access, is logged and swallowed so the rest of the report is still produced.
     */
    private void addFoundationOtaEvents() {
        try {
            List<FoundationOtaEvent> otaEvents = FoundationDatabase.Companion.getInstance(context).getEventDao().getEvents(10);
            // An empty result changes neither field, so the payload's foundationOtaEvents keeps
            // what the freshly created payload holds and the public list keeps the previous batch.
            if (!otaEvents.isEmpty()) {
                foundationOtaEvents = otaEvents;
                List<FoundationOtaEventModel> eventModels = new ArrayList<>();
                for (FoundationOtaEvent foundationOtaEvent: otaEvents) {
                    eventModels.add(new FoundationOtaEventModel(foundationOtaEvent.getType(), foundationOtaEvent.getCreateTimeStamp(), foundationOtaEvent.getDetails()));
                }
                currentStatusData.foundationOtaEvents = eventModels;
            }
        } catch (Exception ex) {
            Logger.errorWithThrowable(tag, "addFoundationOtaEvents: " + "Error occurred while trying to add Foundation OTA events", ex);
        }
    }

    /**
     * Fills every section for UPDATE_FULL: power, memory, location, network, data usage, USB,
     * security and Bluetooth, with CPU only when device admin is active and OTA events last. Each
     * section is built on a new model object and then assigned, replacing any earlier value in the
     * shared payload.
     */
    private void collectFullStatus() {
        // Power Management Status
        PowerManagementEvent powerEvent = new PowerManagementEvent();
        populatePowerEvent(powerEvent);
        currentStatusData.powerManagementEvent = powerEvent;

        // Memory status
        currentStatusData.memoryEvents = getMemoryEvents();

        // Location status
        LocationEvent locationEvent = new LocationEvent();
        populateLocationEvent(locationEvent);
        currentStatusData.locationEvent = locationEvent;

        // Network status
        NetworkEvent networkEvent = new NetworkEvent();
        populateNetworkEvent(networkEvent);
        currentStatusData.networkEvent = networkEvent;

        // Data usage status
        DataUsageInfo dataUsageInfo = new DataUsageInfo();
        populateDataUsage(dataUsageInfo);
        currentStatusData.dataUsageStats = dataUsageInfo;

        // USB status
        AttachedUSBDevices usbDevices = new AttachedUSBDevices();
        populateUsbDevices(usbDevices);
        currentStatusData.attachedUSBDevices = usbDevices;

        // Security status
        currentStatusData.securityStatus = MonitoringState.getSecurityInfo();

        // CPU stats are gated on device-admin status; without it cpuStats stays unset in the
        // payload even when usage values were passed in.
        if (DpcUtils.isDeviceAdminActive(context)) {
            // CPU status
            CPUStats cpuStats = new CPUStats();
            populateCpuStats(cpuStats);
            currentStatusData.cpuStats = cpuStats;
        }

        BluetoothStats btInfo = new BluetoothStats();
        populateBluetoothStats(btInfo);
        currentStatusData.bluetoothStats = btInfo;

        addFoundationOtaEvents();
    }

    /**
     * Per-minute path: network, Bluetooth, power and, when monitoring is enabled, security are
     * refreshed on every call. Memory, CPU and location, and separately data usage and open
     * sockets, are refreshed only on ticks derived from the alarm interval. The two tick periods
     * are the number of alarm intervals in 5 and in 10 minutes, rounded up.
     */
    private void collectMinuteStatus() {
        double alarmIntervalMs;
        int networkStatusFreq;
        int systemStatusFreq;
        
        NetworkEvent networkEvent;

        alarmIntervalMs = ScheduledReportReceiver.alarmIntervalMs;
        // alarmIntervalMs is held as a double, so the division is floating point before the
        // ceiling and int cast: 60,000 ms gives ceil(5.0) = 5 and ceil(10.0) = 10, while 90,000 ms
        // gives ceil(3.33) = 4 and ceil(6.67) = 7. Intervals over 5 or 10 minutes give a period of
        // 1.
        systemStatusFreq = (int) Math.ceil(300 * 1000  / alarmIntervalMs);
        networkStatusFreq = (int) Math.ceil(600 * 1000 / alarmIntervalMs);

        // Update every minute info like data speed and active connection
        networkEvent = new NetworkEvent();
        populateNetworkEvent(networkEvent);
        currentStatusData.networkEvent = networkEvent;

        BluetoothStats btInfo = new BluetoothStats();
        populateBluetoothStats(btInfo);
        currentStatusData.bluetoothStats = btInfo;

        if (MonitoringState.isEnabled()) {
            Logger.debug(tag, "getDeviceStatusInfo: including security status");
            currentStatusData.securityStatus = MonitoringState.getSecurityInfo();
        }

        // Update power status
        PowerManagementEvent powerEvent = new PowerManagementEvent();
        populatePowerEvent(powerEvent);
        currentStatusData.powerManagementEvent = powerEvent;

        // The counter is read here and reset to 0 only inside the data-usage branch below, so both
        // modulo tests count ticks since the last 10-minute refresh.
        long tickCount = MonitoringState.getTickCount();

        // Intervals longer than 5 minutes refresh memory and location on every call; shorter ones
        // only when the tick count is a multiple of systemStatusFreq, e.g. ticks 0, 5 and 10 with
        // a 60,000 ms interval.
        if (ScheduledReportReceiver.alarmIntervalMs > (5 * 60 * 1000) || tickCount % systemStatusFreq == 0)
        {
            updateMemoryAndLocation();
        }

        // OTA events are read on every per-minute call, independent of the tick count.
        addFoundationOtaEvents();

        // Same pattern with a 10-minute period: intervals over 10 minutes refresh data usage and
        // sockets on every call, shorter ones only on multiples of networkStatusFreq.
        if (ScheduledReportReceiver.alarmIntervalMs > (10 * 60 * 1000) || tickCount % networkStatusFreq == 0)
        {
            DataUsageInfo dataUsageInfo = new DataUsageInfo();
            populateDataUsage(dataUsageInfo);
            currentStatusData.dataUsageStats = dataUsageInfo;

            // Sockets are added only when the supervisor proxy has already connected; otherwise
            // this step is skipped without a log entry and no socket list is written.
            if (telemetryService != null) {
                try {
                    // The supervisor returns the socket table as a JSON string, which Gson maps
                    // onto a list of SocketList.Socket through the TypeToken, since a plain class
                    // literal cannot carry the generic list type.
                    String openPortsList = telemetryService.getSystemInfo();

                    Type socketListType = new com.google.gson.reflect.TypeToken<List<SocketList.Socket>>() {
                    }.getType();
                    List<SocketList.Socket> socketList = null;
                    try {
                        // A parse failure is logged and leaves socketList null, so no socket list
                        // is written for this report.
                        socketList = new Gson().fromJson(openPortsList, socketListType);
                    } catch (JsonParseException e) {
                        LoggerKt.logFailureThrowable("Failed to parse JSON from openPortsList - " + e.getMessage(),
                                e, FailureEvents.parseFailure(tag, "Device Status", "Open Port List"));
                    }

                    if (socketList != null) {
                        // Each socket's UID is resolved to an app label on this device before the
                        // list is stored.
                        for (SocketList.Socket socket : socketList){
                            socket.setAppName(CommonsUtils.getAppLabelForUid(context, socket.getUID()));
                        }
                        currentStatusData.sockets = socketList;
                    }
                } catch (RemoteException exception) {
                    LoggerKt.logFailureThrowable("Failed to talk to selvarex telemetry plugin - " + exception.getMessage(),
                            exception,
                            FailureEvents.bindRemoteCommunicationFailure(tag, "Device Status", "Open Port List"));
                }
            }

            // Resetting here restarts both cadences from tick 0 after each 10-minute refresh.
            MonitoringState.setTickCount(0);
            // When the 10-minute period is not a multiple of the 5-minute one, the reset tick may
            // not have passed the memory check above, so memory and location are refreshed here as
            // well. With 90,000 ms the periods are 4 and 7; tick 7 gives 7 % 4 = 3, so memory was
            // skipped and this branch runs. With 60,000 ms, 10 % 5 = 0 and tick 10 was already
            // handled.
            if (ScheduledReportReceiver.alarmIntervalMs < (5 * 60 * 1000) && networkStatusFreq % systemStatusFreq != 0)
            {
                updateMemoryAndLocation();
            }
        }

    }

    /**
     * Builds the location event from the last coordinates stored as strings in the location_data
     * preferences, with "N/A" for any missing value. The event type separates significant-change
     * updates from periodic ones, and createTime is the collection time rather than the time the
     * coordinates were stored.
     */
    private void populateLocationEvent(LocationEvent locationEvent) {
        SharedDataWrapper uPreferences = PrefsHelper.getPreferences(this.context, "location_data", Context.MODE_PRIVATE);
        String lats = uPreferences.getStringOrDefault("latitude", "N/A");
        String longs = uPreferences.getStringOrDefault("longitude", "N/A");
        String alts = uPreferences.getStringOrDefault("altitude", "N/A");

        if (updateReason.equals(CommonConstants.UpdateTrigger.SIGNIFICANT_LOCATION_UPDATE.name())) {
            locationEvent.eventType = MonitoringConfig.LocationUpdateType.LOCATION_UPDATE_SIGNIFICANT.name();
        } else {
            locationEvent.eventType = MonitoringConfig.LocationUpdateType.LOCATION_UPDATE_PERIODIC.name();
        }
        locationEvent.createTime = CommonsUtils.getUtcTimestamp();

        // If the device is not yet provisioned, do not send location info
        if (!DpcUtils.isProvisioned(this.context)) {
            Logger.debug(tag, "getLocationEvents: Device is not yet provisioned, skipping location details");
            // Coordinates read above are replaced by "N/A" on an unprovisioned device, so no
            // stored position is reported before provisioning.
            locationEvent.locationAlts = locationEvent.locationLats = locationEvent.locationLongs = "N/A";
        } else {
            Logger.debug(tag, "getLocationEvents: Device is provisioned, sending location details");
            locationEvent.locationLongs = longs;
            locationEvent.locationLats = lats;
            locationEvent.locationAlts = alts;
        }
    }

    /**
     * Measures available RAM, free internal storage, space used on the system partition and, when
     * an SD card is mounted, available external storage, returning one MemoryEvent per measure in
     * that order. Internal storage is in decimal megabytes on Android O and later and in binary
     * mebibytes before, and the binaryPrefix flag on that event records which.
     */
    private ArrayList<MemoryEvent> getMemoryEvents() {
        ArrayList<MemoryEvent> memoryEvents = new ArrayList<>();

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        long availableRamMegs;
        long availableInternalMegs = 0;
        boolean isBinaryPrefix = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 0x100000 is 1,048,576 bytes, so RAM is in mebibytes on every API level, e.g.
            // 2,147,483,648 available bytes give 2048.
            availableRamMegs = mi.availMem / 0x100000L;
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);

            try {
                // Free bytes on the default volume are divided by 1,000,000, e.g. 5,000,000,000
                // free bytes give 5000; an IOException or runtime error gives -1, so the event is
                // still emitted.
                availableInternalMegs = (long) (storageStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT) / 1E6f);
            } catch (IOException | RuntimeException exception) {
                Logger.debugWithThrowable(tag, "getMemoryEvents", exception);
                availableInternalMegs = -1;
            }
        } else {
            availableRamMegs = mi.availMem / 0x100000L;
            // Before O, free space comes from StatFs on the data directory and is divided by
            // 1,048,576, so the same 5,000,000,000 bytes give 4768; hence binaryPrefix is true on
            // this path.
            File dataDir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDir.getPath());
            availableInternalMegs = statFs.getFreeBytes() / 0x100000L;
            isBinaryPrefix = true;
        }

        Logger.debug(tag, "getMemoryEvents: availableInternalMegs = " + availableInternalMegs + ", binary prefix = " + isBinaryPrefix);
        // Very crude way to measure OS used storage

        File systemDir = Environment.getRootDirectory();
        StatFs systemStats = new StatFs(systemDir.getPath());
        long totalSystemStorage = systemStats.getTotalBytes();
        long freeSystemStorage = systemStats.getAvailableBytes();
        // Used space is total minus available bytes on the root directory's filesystem, in
        // mebibytes: 3,221,225,472 total and 1,073,741,824 available give 2048.
        long osOccupiedStorage = (totalSystemStorage - freeSystemStorage) / 0x100000L;


        // We always have available RAM
        {
            MemoryEvent ramEvent = new MemoryEvent();
            ramEvent.eventType = MonitoringConfig.ResourceMeasurementEvent.AVAILABLE_RAM_MEASURED.name();
            ramEvent.createTime = CommonsUtils.getUtcTimestamp();
            ramEvent.countInMb = availableRamMegs;
            memoryEvents.add(ramEvent);
        }

        // We always have available internal storage
        {
            MemoryEvent internalStorageEvent = new MemoryEvent();
            internalStorageEvent.eventType = MonitoringConfig.ResourceMeasurementEvent.AVAILABLE_INTERNAL_STORAGE_MEASURED.name();
            internalStorageEvent.createTime = CommonsUtils.getUtcTimestamp();
            internalStorageEvent.countInMb = availableInternalMegs;
            internalStorageEvent.binaryPrefix = isBinaryPrefix;
            memoryEvents.add(internalStorageEvent);
        }

        // We always have OS used storage
        {
            MemoryEvent osStorageEvent = new MemoryEvent();
            osStorageEvent.eventType = MonitoringConfig.ResourceMeasurementEvent.OS_OCCUPIED_STORAGE_MEASURED.name();
            osStorageEvent.createTime = CommonsUtils.getUtcTimestamp();
            osStorageEvent.countInMb = osOccupiedStorage;
            memoryEvents.add(osStorageEvent);
        }

        // If available, the device also has available external storage
        if(CommonsUtils.isSdCardMounted()) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            StatFs externalStorageStats = new StatFs(externalStorageDirectory.getPath());
            long externalNumBytesInBlock = externalStorageStats.getBlockSizeLong();
            long externalNumBlocks = externalStorageStats.getAvailableBlocksLong();
            long availableExternalMegs = externalNumBytesInBlock * externalNumBlocks / 0x100000L;

            MemoryEvent externalStorageEvent = new MemoryEvent();
            externalStorageEvent.eventType = MonitoringConfig.ResourceMeasurementEvent.AVAILABLE_EXTERNAL_STORAGE_MEASURED.name();
            externalStorageEvent.createTime = CommonsUtils.getUtcTimestamp();
            externalStorageEvent.countInMb = availableExternalMegs;
            memoryEvents.add(externalStorageEvent);
        }
        return memoryEvents;
    }

    /**
     * Fills the Bluetooth MAC, up to three connected devices and up to three bonded devices, and
     * does nothing when the Bluetooth service or its adapter is missing. Each profile query has
     * its own try, so an unsupported profile (IllegalArgumentException) is skipped silently and a
     * missing permission (SecurityException) is logged without losing devices found by the other
     * queries.
     */
    private void populateBluetoothStats(BluetoothStats bluetoothStats) {

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (null != manager && null != manager.getAdapter()) {
            // Bluetooth address is read only up to Android 12 (API 31)
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                bluetoothStats.bluetoothMac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            } else {
                // Later releases get the localized unavailable string instead of null, so the MAC
                // field is always set once an adapter exists.
                bluetoothStats.bluetoothMac = context.getString(R.string.unavailable);
            }

            // Devices from every profile query are appended in query order; nothing removes
            // duplicates, so a device reported by two profiles takes two entries.
            ArrayList <BluetoothDevice> allConnected = new ArrayList<>();
            try {
                allConnected.addAll(manager.
                                getConnectedDevices(BluetoothProfile.GATT_SERVER));
            } catch (IllegalArgumentException e) {
                // Profile not supported; skip
            } catch (SecurityException e) {
                Logger.errorWithThrowable(tag, "populateBluetoothStats: SecurityException while getting GATT_SERVER Connected devices", e);
            }
            try {
                allConnected.addAll(manager.
                                getConnectedDevices(BluetoothProfile.GATT));
            } catch (IllegalArgumentException e) {
                // Profile not supported; skip
            } catch (SecurityException e) {
                Logger.errorWithThrowable(tag, "populateBluetoothStats: SecurityException while getting GATT Connected devices", e);
            }
            // SAP is queried from M, HID_DEVICE from P and HEARING_AID from Q, the levels where
            // those profile constants were added; HEALTH is queried only below P.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    allConnected.addAll(manager.
                                    getConnectedDevices(BluetoothProfile.SAP));
                } catch (IllegalArgumentException e) {
                    // Profile not supported; skip
                } catch (SecurityException e) {
                    Logger.errorWithThrowable(tag, "populateBluetoothStats: SecurityException while getting SAP devices", e);
                }
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    allConnected.addAll(manager.
                                    getConnectedDevices(BluetoothProfile.HID_DEVICE));
                } catch (IllegalArgumentException e) {
                    // Profile not supported; skip
                } catch (SecurityException e) {
                    Logger.errorWithThrowable(tag, "populateBluetoothStats: SecurityException while getting HID devices", e);
                }
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                try {
                    allConnected.addAll(manager.
                                    getConnectedDevices(BluetoothProfile.HEALTH));
                } catch (IllegalArgumentException e) {
                    // Profile not supported; skip
                } catch (SecurityException e) {
                    Logger.errorWithThrowable(tag, "populateBluetoothStats: SecurityException while getting HEALTH devices", e);
                }

            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    allConnected.addAll(manager.
                                    getConnectedDevices(BluetoothProfile.HEARING_AID));
                } catch (IllegalArgumentException e) {
                    // Profile not supported; skip
                } catch (SecurityException e) {
                    Logger.errorWithThrowable(tag, "populateBluetoothStats: SecurityException while getting HEARING_AID devices", e);
                }
            }
            List<BTDevice> connectedBtDevices = new ArrayList<>();

            for (BluetoothDevice givenDevice : allConnected) {
               BTDevice btDeviceObject = new BTDevice();
                btDeviceObject.deviceName = givenDevice.getName();
                btDeviceObject.macAddress = givenDevice.getAddress();
                connectedBtDevices.add(btDeviceObject);
            }

            // Devices saved as JSON under bt_connected_devices are appended after the live ones;
            // an absent or empty string keeps the empty list, and a JSON null yields null, which
            // the next check skips.
            SharedDataWrapper uPreferences = PrefsHelper.getPreferences(context, "bt_devices_pref", Context.MODE_PRIVATE);
            String btDevicesStringFromPrefs = uPreferences.getStringOrDefault("bt_connected_devices", null);
            Gson gson = new Gson();
            Type listType = new com.google.gson.reflect.TypeToken<ArrayList<BTDevice>>(){}.getType();
            ArrayList<BTDevice> btDevicesListFromPrefs = new ArrayList<>();
            if(!TextUtils.isEmpty(btDevicesStringFromPrefs)) {
                btDevicesListFromPrefs = gson.fromJson(btDevicesStringFromPrefs, listType);
            }
            if(null != btDevicesListFromPrefs) {
                //Connecting BT Devices received from Prefs
                connectedBtDevices.addAll(btDevicesListFromPrefs);
            }
            // Only the first three entries are reported, so live connections come before saved
            // ones: two live plus two saved give both live devices and the first saved one.
            // subList returns a view backed by the list, not a copy.
            if(connectedBtDevices.size() > 3) {
                bluetoothStats.connectedDevices = connectedBtDevices.subList(0,3);
            } else {
                bluetoothStats.connectedDevices = connectedBtDevices;
            }

            // Bonded devices are read separately; a SecurityException here leaves pairedDevices
            // unset while the connected list above is kept.
            try {
                Set<BluetoothDevice> bondedDevices =
                                        manager.getAdapter().getBondedDevices();
                ArrayList<BTDevice> pairedBtDevices = new ArrayList<>();

                for (BluetoothDevice paired : bondedDevices) {
                    BTDevice btDeviceObject = new BTDevice();
                    btDeviceObject.deviceName = paired.getName();
                    btDeviceObject.macAddress = paired.getAddress();
                    pairedBtDevices.add(btDeviceObject);
                }
                if(pairedBtDevices.size() > 3) {
                    bluetoothStats.pairedDevices = pairedBtDevices.subList(0,3);
                } else {
                    bluetoothStats.pairedDevices = pairedBtDevices;
                }
            } catch (SecurityException e) {
                Logger.errorWithThrowable(tag, "populateBluetoothStats: Exception while getting bonded devices: ", e);
            }
        }
    }

    /**
     * Fills current CPU temperatures from HardwarePropertiesManager on Android N and later and
     * copies the caller-supplied usages. Both are written only inside the manager check, so on
     * older releases or without the service neither field is set, even when usages were supplied.
     */
    private void populateCpuStats(CPUStats cpuStats) {

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HardwarePropertiesManager hardwarePropertiesManager = (HardwarePropertiesManager)context.getSystemService(Context.HARDWARE_PROPERTIES_SERVICE);
            if(null != hardwarePropertiesManager) {
                try {
                    // An empty array leaves cpuTemperatures unset.
                    float[] temperatures = hardwarePropertiesManager.getDeviceTemperatures(
                            HardwarePropertiesManager.DEVICE_TEMPERATURE_CPU, HardwarePropertiesManager.TEMPERATURE_CURRENT);
                    if(temperatures.length > 0) {
                        cpuStats.cpuTemperatures = temperatures;
                    } else {
                        Logger.error(tag, "CPU temperature data unavailable");
                    }
                } catch (SecurityException e) {
                    // A SecurityException from the temperature read is logged and does not stop
                    // the usage copy below.
                    Logger.errorWithThrowable(tag, "Exception occurred while reading temperature - " + e.getMessage(), e);
                }
                if(this.cpuUsages != null) {
                    cpuStats.cpuUsages = this.cpuUsages;
                }
            }
        }
    }

    /**
     * Groups the slower-cadence sections of the per-minute path: memory, CPU (device admin only)
     * and location, each replacing its earlier value in the shared payload.
     */
    private void updateMemoryAndLocation() {
        currentStatusData.memoryEvents = getMemoryEvents();

        if (DpcUtils.isDeviceAdminActive(context)) {
            // CPU status
            CPUStats cpuStats = new CPUStats();
            populateCpuStats(cpuStats);
            currentStatusData.cpuStats = cpuStats;
        }

        LocationEvent locationEvent = new LocationEvent();
        populateLocationEvent(locationEvent);
        currentStatusData.locationEvent = locationEvent;
    }

    /**
     * Copies the TrafficStats byte counters, which count since device boot rather than per
     * reporting interval; a counter the device does not support comes back as
     * TrafficStats.UNSUPPORTED, which is -1.
     */
    private void populateDataUsage(DataUsageInfo dataUsageInfo) {
        dataUsageInfo.mobileDataDownload = TrafficStats.getMobileRxBytes();
        dataUsageInfo.mobileDataUpload = TrafficStats.getMobileTxBytes();

        dataUsageInfo.totalDataDownload = TrafficStats.getTotalRxBytes();
        dataUsageInfo.totalDataUpload = TrafficStats.getTotalTxBytes();
    }

    /**
     * Returns a one-element list for the stored geofence: DISABLED when geofence_enabled is false
     * or absent, INSIDE or OUTSIDE for the matching stored state, and INVALID for any other state,
     * including the default when none was saved. The name defaults to "undefined".
     */
    private ArrayList<GeofenceEvent> getGeofenceEvents() {
        SharedDataWrapper prefsHelper = PrefsHelper.getPreferences(context, "geofence_state_pref", Context.MODE_PRIVATE);
        ArrayList<GeofenceEvent> events = new ArrayList<>();
        GeofenceEvent geofenceEvent = new GeofenceEvent();
        geofenceEvent.name = prefsHelper.getStringOrDefault("geofence_name", "undefined");
        geofenceEvent.state = "DISABLED";

        if(prefsHelper.getBooleanOrDefault("geofence_enabled", false)) {
            geofenceEvent.state =  "INVALID";

            String currentState = prefsHelper.getStringOrDefault("geofence_current_state", "geofence_state_unknown");
            if(currentState.equals("geofence_inside")) {
                geofenceEvent.state = "INSIDE";
            } else if(currentState.equals("geofence_outside")) {
                geofenceEvent.state = "OUTSIDE";
            }
        }

        events.add(geofenceEvent);
        return events;
    }

    /**
     * On M and later takes the interface name and DNS servers from the active network's
     * LinkProperties; earlier releases get DNS from CommonsUtils and leave interfaceName unset.
     * With no connectivity service or no active network neither field is set, while the address
     * lists below are filled on every release.
     */
    private void populateIpAddresses(NetworkEvent networkEvent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Network currentNetwork = null;
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null) {
                currentNetwork = connectivityManager.getActiveNetwork();
            }

            // This null check also covers a missing ConnectivityManager, because currentNetwork
            // stays null in that case and the manager is used again only inside this block.
            if(currentNetwork != null){

                LinkProperties linkProperties = connectivityManager.getLinkProperties(currentNetwork);

                if(linkProperties != null) {
                    networkEvent.interfaceName = linkProperties.getInterfaceName();

                    if(linkProperties.getDnsServers() != null) {
                        ArrayList<String> dnsList = new ArrayList<>();
                        for(InetAddress address : linkProperties.getDnsServers()){
                            // InetAddress.toString gives a hostname, a slash and the literal
                            // address, with an empty hostname part when none is known, so entries
                            // usually start with a slash.
                            dnsList.add(address.toString());
                        }
                        networkEvent.dns = dnsList;
                    }
                }
            }

        } else {
            // have to do it the old way
            networkEvent.dns = CommonsUtils.getDnsServers();
        }

        networkEvent.ipv4Addresses = CommonsUtils.getIpAddresses(context, true);
        networkEvent.ipv6Addresses = CommonsUtils.getIpAddresses(context, false);

        // The combined list puts IPv6 addresses before IPv4 ones.
        ArrayList<String> ipAddressList = new ArrayList<>();
        ipAddressList.addAll(networkEvent.ipv6Addresses);
        ipAddressList.addAll(networkEvent.ipv4Addresses);

        networkEvent.ipAddress = ipAddressList;
    }

    /**
     * Fills one network event: cellular details when a SIM is present, link speeds from the
     * Bundle, the active connection type, Wi-Fi details, Ethernet state and addresses. The
     * annotation only silences lint's permission check for the telephony calls; it grants no
     * permission.
     */
    @SuppressLint("MissingPermission")
    private void populateNetworkEvent(NetworkEvent networkEvent) {
        // Common parameters
        networkEvent.createTime = CommonsUtils.getUtcTimestamp();

        // Cellular information
        CellularNetworkInfo cellularNetworkInfo = new CellularNetworkInfo();
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service or an absent SIM, cellularNetworkInfo stays unset on the event
        // rather than holding empty values.
        if(telephonyManager != null && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            ArrayList<String> networkOperatorList = new ArrayList<>();
            ArrayList<String> simOperatorList = new ArrayList<>();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                SubscriptionManager subscriptionManager =
                        (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                if(subscriptionManager != null) {
                    List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                    if(activeSubscriptionInfoList != null) {
                        // Carrier and display names are collected per active subscription, but
                        // nulls are dropped independently, so the two lists can differ in length
                        // and are not aligned by index.
                        for(SubscriptionInfo subscriptionInfo : activeSubscriptionInfoList) {
                            CharSequence carrierName = subscriptionInfo.getCarrierName();
                            if(carrierName != null) {
                                networkOperatorList.add(carrierName.toString());
                            } else {
                                Logger.debug(tag, "subscription carrier name is null");
                            }
                            CharSequence displayName = subscriptionInfo.getDisplayName();
                            if(displayName != null) {
                                simOperatorList.add(displayName.toString());
                            } else {
                                Logger.debug(tag, "subscription display name is null");
                            }
                        }
                    }
                }

            } else {
                networkOperatorList.add(telephonyManager.getNetworkOperatorName());
                simOperatorList.add(telephonyManager.getSimOperatorName());
            }

            cellularNetworkInfo.networkOperator = networkOperatorList;
            cellularNetworkInfo.simOperator = simOperatorList;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cellularNetworkInfo.numberOfSim = telephonyManager.getPhoneCount();
            }
            // Signal strength uses only the first CellInfo entry and only GSM, WCDMA, CDMA or LTE;
            // any other type or an empty list leaves it unset. The dBm value gets a dB suffix,
            // e.g. -95 becomes "-95dB".
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            if(allCellInfo != null) {
                if(allCellInfo.size() > 0) {
                    if(allCellInfo.get(0) instanceof CellInfoGsm) {
                        cellularNetworkInfo.signalStrength = ((CellInfoGsm) allCellInfo.get(0)).getCellSignalStrength().getDbm() + "dB";
                    } else if(allCellInfo.get(0) instanceof CellInfoWcdma) {
                        cellularNetworkInfo.signalStrength = ((CellInfoWcdma) allCellInfo.get(0)).getCellSignalStrength().getDbm() + "dB";
                    } else if(allCellInfo.get(0) instanceof CellInfoCdma) {
                        cellularNetworkInfo.signalStrength = ((CellInfoCdma) allCellInfo.get(0)).getCellSignalStrength().getDbm() + "dB";
                    } else if(allCellInfo.get(0) instanceof CellInfoLte) {
                        cellularNetworkInfo.signalStrength = ((CellInfoLte) allCellInfo.get(0)).getCellSignalStrength().getDbm() + "dB";
                    }
                }
            }

            cellularNetworkInfo.networkType = CommonsUtils.getNetworkGeneration(context);
            cellularNetworkInfo.mobileNetworkStatus = (CommonsUtils.isMobileDataConnected(context)) ? "CONNECTED" : "NOT CONNECTED";

            // Mobile addresses are read only while mobile data is connected; isMobileDataConnected
            // is called separately for status, addresses and connection type, each reflecting the
            // state at its own call.
            if(CommonsUtils.isMobileDataConnected(context)) {
                cellularNetworkInfo.mobileIPv4 = CommonsUtils.getFirstIpAddress(context, true);
                cellularNetworkInfo.mobileIPv6 = CommonsUtils.getFirstIpAddress(context, false);
            }

            networkEvent.cellularNetworkInfo = cellularNetworkInfo;
        }

        // Data speed and active connection
        networkEvent.dataSpeedDown = downloadSpeed;
        networkEvent.dataSpeedUp = uploadSpeed;
        // Connection type follows a fixed priority of cellular, then Wi-Fi, then Ethernet,
        // otherwise OTHER, so a device with mobile data and Wi-Fi both up reports CELLULAR.
        if(CommonsUtils.isMobileDataConnected(context)) {
            networkEvent.currentActiveConnection = "CELLULAR";
        } else if(DeviceUtils.isWifiConnected(context)) {
            networkEvent.currentActiveConnection = "WIFI";
        } else if(CommonsUtils.isEthernetConnected(context)) {
            networkEvent.currentActiveConnection = "ETHERNET";
        } else {
            networkEvent.currentActiveConnection = "OTHER";
        }

        populateWifiInfo(networkEvent);

        // Ethernet state is checked independently of the active connection, so it can read
        // CONNECTED while the active connection is CELLULAR or WIFI.
        networkEvent.ethernetState = CommonsUtils.isEthernetConnected(context)?"CONNECTED":"NOT CONNECTED";

        populateIpAddresses(networkEvent);
    }

    /**
     * Lets BatteryInfo fill a BatteryStatus, then derives power status and source from the same
     * BatteryInfo. Any charging that is not AC is reported as POWER_USB, and powerSource stays
     * unset when not charging. Screen state comes from the screenStateData preferences with "N/A"
     * as default.
     */
    private void populatePowerEvent(PowerManagementEvent powerEvent) {
        BatteryInfo batteryInfo = new BatteryInfo(context);
        BatteryStatus batteryStatus = new BatteryStatus();
        batteryInfo.populateBatteryStatus(batteryStatus);
        powerEvent.batteryStatus = batteryStatus;

        // Power information
        if(batteryInfo.isBatteryCharging()) {
            powerEvent.powerStatus = MonitoringConfig.SystemEvent.POWER_CONNECTED.name();

            if(batteryInfo.isAcCharging()) {
                powerEvent.powerSource = MonitoringConfig.PowerSource.POWER_AC.name();
            } else {
                powerEvent.powerSource = MonitoringConfig.PowerSource.POWER_USB.name();
            }

        } else {
            powerEvent.powerStatus = MonitoringConfig.SystemEvent.POWER_DISCONNECTED.name();
        }

        SharedDataWrapper prefsHelper = PrefsHelper.getPreferences(context, "screenStateData", Context.MODE_PRIVATE);
        powerEvent.screenState =  prefsHelper.getStringOrDefault("currentScreenState", "N/A");

        powerEvent.createTime = CommonsUtils.getUtcTimestamp();
    }

    /**
     * Lists every attached USB device from UsbManager's map, keyed by device name, with IDs and
     * class and, from Lollipop, names, serial and version. A missing UsbManager logs a failure and
     * leaves devices unset, while no attached devices gives an empty list.
     */
    private void populateUsbDevices(AttachedUSBDevices usbDeviceInfo) {
        ArrayList<USBDevice> usbDevices = new ArrayList<>();

        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if(usbManager != null) {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            for(UsbDevice usbDevice : deviceList.values()) {
                USBDevice usbDeviceInfoObject = new USBDevice();

                // First lets try to read everything that is simple to get
                usbDeviceInfoObject.devicePath = usbDevice.getDeviceName();
                usbDeviceInfoObject.deviceId = usbDevice.getDeviceId();
                usbDeviceInfoObject.vendorId = usbDevice.getVendorId();
                usbDeviceInfoObject.productId = usbDevice.getProductId();
                usbDeviceInfoObject.deviceClass = usbDevice.getDeviceClass();
                usbDeviceInfoObject.deviceSubclass = usbDevice.getDeviceSubclass();

                // Next section deals with API Level 21+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String manufacturerName = usbDevice.getManufacturerName();
                    String productName = usbDevice.getProductName();

                    if(manufacturerName != null) {
                        // NUL characters are removed from the descriptor strings before they go
                        // into the payload.
                        usbDeviceInfoObject.manufacturerName = manufacturerName.replace("\0", "");
                    }
                    if(productName != null) {
                        usbDeviceInfoObject.productName = productName.replace("\0", "");
                    }

                    try {
                        // A lot of encoded data is found in the serial number, so only keep it
                        // if it is printable ascii
                        String serialNumber = usbDevice.getSerialNumber();
                        if(DpcUtils.isAsciiPrintable(serialNumber)) {
                            usbDeviceInfoObject.serialNumber = serialNumber;
                        } else {
                            usbDeviceInfoObject.serialNumber = "N/A";
                        }
                    } catch (SecurityException exception) {
                        usbDeviceInfoObject.serialNumber = "N/A";
                    }


                    // API Level 23+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        usbDeviceInfoObject.deviceVersion = usbDevice.getVersion();
                    }

                }
                usbDevices.add(usbDeviceInfoObject);
            }

            usbDeviceInfo.devices = usbDevices;
        } else {
            LoggerKt.logFailure("USB Manager service is dead", FailureEvents.systemAccessFailure(tag, "Device Status", "USB"));
        }
    }

    /**
     * Adds the current Wi-Fi connection when Wi-Fi is enabled and, independently of that, the list
     * of saved networks. The WifiManager is taken from the application context, as in
     * populateDeviceSettings.
     */
    private void populateWifiInfo(NetworkEvent networkEvent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null) {
            if(wifiManager.isWifiEnabled()) {
                WifiNetworkInfo wifiNetworkInfo = new WifiNetworkInfo();
                // The info object is attached before its fields are set; since the event holds the
                // same object, the later assignments still show up in the report.
                networkEvent.wifiNetworkInfo = wifiNetworkInfo;

                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                wifiNetworkInfo.wifiSSID = connectionInfo.getSSID();
                // This is really a value between 0-4 when the number of signal levels is 5, we
                // could map it to dB if we assume negative values but i dont see the point
                wifiNetworkInfo.signalStrength = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 5);
                wifiNetworkInfo.linkSpeed = connectionInfo.getLinkSpeed();
                wifiNetworkInfo.bssid = connectionInfo.getBSSID();

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    wifiNetworkInfo.frequency = connectionInfo.getFrequency();
                }
            }

            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            // Saved networks are listed twice in the same order, as plain SSID strings and as
            // ConfiguredWifiNetwork objects; a null or empty result leaves both event fields
            // unset.
            if(configuredNetworks != null && !configuredNetworks.isEmpty()) {
                List<String> configuredWifiNetworks = new ArrayList<>();
                List<ConfiguredWifiNetwork> configuredNetworksV2 = new ArrayList<>();
                for (WifiConfiguration configuredNetwork : configuredNetworks) {
                    configuredWifiNetworks.add(configuredNetwork.SSID);
                    configuredNetworksV2.add(WifiUtils.toConfiguredNetwork(configuredNetwork));
                }

                networkEvent.configuredWifiNetworks = configuredWifiNetworks;
                networkEvent.configuredWifiNetworksV2 = configuredNetworksV2;
            }
        } else {
            LoggerKt.logFailure("populateWifiInfo: WifiManager is null", FailureEvents.necessaryDataMissingFailure(tag, "Device Status", "WIFI"));
        }
    }

    /**
     * Replaces both static report objects, fills the common sections and then one collection path
     * chosen by updateMode, and releases the supervisor binding before returning the wrapper.
     * Device settings are always included, the shutdown event only while a sync is pending, and
     * blueprint details only when onboarding and management are enabled.
     */
    public DeviceStatusInfo getDeviceStatusInfo(
            CommonConstants.UpdateMode updateMode,
            boolean addOptionalData) {

        DeviceSettings deviceSettings;
        BlueprintDetails blueprintDetails;

        currentStatusInfo = new DeviceStatusInfo();
        currentStatusInfo.device = deviceUrl;

        // A new payload on each call means sections not written by the chosen path stay at the
        // model's defaults instead of carrying over from the previous report.
        currentStatusData = new DeviceStatusInfoDataNew();
        
        currentStatusData.updateReason = updateReason;

        // Device Settings
        deviceSettings = new DeviceSettings();
        populateDeviceSettings(deviceSettings);
        currentStatusData.deviceSettings = deviceSettings;

        if (CommonsUtils.isSyncPending(context)) {
            // Include the saved shutdown event
            Logger.debug(tag, "getDeviceStatusInfo: reading saved shutdown event");
            currentStatusData.shutdownEvent = ShutdownTracker.getShutdownEvent(context);
            // The constant-first comparison works even when updateReason is null. A report
            // triggered by the shutdown itself is marked PRE; any other report sent while the
            // saved event is still pending is marked POST.
            if(CommonConstants.UpdateTrigger.DEVICE_SHUTDOWN.name().equals(updateReason)){
                currentStatusData.shutdownEvent.reportType = ShutDownEvent.ReportType.PRE.name();
            } else {
                currentStatusData.shutdownEvent.reportType = ShutDownEvent.ReportType.POST.name();
            }
        }

        if (CommonsUtils.isOnboardingAndManagementEnabled(context, false))
        {
            SharedDataWrapper preferences = PrefsHelper.getPreferences(context, "BlueprintPref", Context.MODE_PRIVATE);
            // The applied status is passed as null when the preference was never written, rather
            // than as false.
            blueprintDetails = new BlueprintDetails(
                    BlueprintRepository.getInstance(context).getIntByName("revision_id"),
                    preferences.contains("AppliedBlueprintStatus") ? preferences.getBoolean("AppliedBlueprintStatus") : null,
                    BlueprintRepository.getInstance(context).getStringValue("id")
            );
            currentStatusData.blueprintDetails = blueprintDetails;
        }

        // UPDATE_REALTIME refreshes only the section named by the trigger; a trigger outside the
        // four handled here adds nothing beyond the common sections.
        switch (updateMode) {
            case UPDATE_REALTIME:
                if(updateReason.equals(CommonConstants.UpdateTrigger.USB_DEVICE_CHANGED.name())) {
                    // USB status
                    AttachedUSBDevices usbDevices = new AttachedUSBDevices();
                    populateUsbDevices(usbDevices);
                    currentStatusData.attachedUSBDevices = usbDevices;
                } else if(updateReason.equals(CommonConstants.UpdateTrigger.POWER_CHANGE_UPDATE.name())) {
                    // Update power status
                    PowerManagementEvent powerEvent = new PowerManagementEvent();
                    populatePowerEvent(powerEvent);
                    currentStatusData.powerManagementEvent = powerEvent;
                } else if(updateReason.equals(CommonConstants.UpdateTrigger.ADB_STATE_CHANGE.name())) {
                    // deviceSettings is the object already stored in the payload, so re-reading
                    // the ADB flag here updates the report directly.
                    deviceSettings.adbEnabled = CommonsUtils.isAdbEnabled(context);
                } else if(updateReason.equals(CommonConstants.UpdateTrigger.GEOFENCE_STATE_CHANGE.name())) {
                    currentStatusData.geoFenceEvent = getGeofenceEvents();
                }
                break;

            case UPDATE_EVERY_MINUTE:
                collectMinuteStatus();
                break;

            case UPDATE_FULL:
                collectFullStatus();
                break;
        }

        // The payload is attached only after the chosen path has finished writing into it.
        currentStatusInfo.data = currentStatusData;

        // The supervisor binding is released once the report has been built.
        if (isBound) {
            // Unbinding clears the proxy as well, so a second call on this instance skips the
            // open-socket step.
            context.unbindService(this);
            isBound = false;
            telemetryService = null;
        }

        return currentStatusInfo;
    }

    /**
     * Returns the field itself, not a copy: the last non-empty database read, or the initial empty
     * list when no read returned rows.
     */
    public List<FoundationOtaEvent> getFoundationOtaEvents() {
        return foundationOtaEvents;
    }
    /**
     * Fills a DeviceSettings from radio switches, GPS, display, audio, ADB and the saved-AP
     * policy; brightnessScale is the current brightness scaled to a percentage of the value
     * DpcBaseUtils reports as on. Each section is independent, so a missing service or setting
     * leaves only its own fields unset.
     */
    @SuppressLint("HardwareIds")
    public void populateDeviceSettings(DeviceSettings deviceSettings) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi state is false both when Wi-Fi is off and when no WifiManager is available, while
        // bluetoothState stays unset without an adapter.
        deviceSettings.wifiState = ((wifiManager != null) && (wifiManager.isWifiEnabled()));

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null) {
            deviceSettings.bluetoothState = bluetoothAdapter.isEnabled();
        }

        ContentResolver resolver = context.getContentResolver();

        // GPS State
        deviceSettings.gpsState = LocationTimeZoneUtils.getCurrentGpsState(context);

        // Display Settings
        deviceSettings.brightnessScale = DisplayUtils.getBrightness(context) * 100/DpcBaseUtils.getBrightnessOnValue(context);
        try {
            // SCREEN_OFF_TIMEOUT is in milliseconds; a value such as 30000 is reported unchanged,
            // while -1 or Integer.MAX_VALUE - 1 becomes -1.
            int screenTimeoutMs = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);

            // Give infinite screen timeout if it is equal to max allowed screen timeout value
            if(screenTimeoutMs == Integer.MAX_VALUE - 1 || screenTimeoutMs == -1 ) {
                deviceSettings.screenOffTimeout = -1;
            } else {
                deviceSettings.screenOffTimeout = screenTimeoutMs;
            }

            // Also check if stay on while plugged in is enabled, if it is enabled, we set infinite screen timeout
            int stayAwake = Settings.Global.getInt(resolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN);

            // Any non-zero stay-on value, whatever the plug types it selects, overrides the
            // timeout with -1, even when the timeout itself is finite.
            if(stayAwake != 0) {
                deviceSettings.screenOffTimeout = -1;
            }

        } catch (Settings.SettingNotFoundException exception) {
            // A missing timeout setting also skips the stay-on check, leaving screenOffTimeout
            // unset.
            LoggerKt.logFailureThrowable("Cannot access screen timeout - " + exception.getMessage(),
                    exception, FailureEvents.systemAccessFailure(tag, "Device Status", "Screen timeout"));
        }

        try {
            deviceSettings.rotationState = DisplayUtils.getRotationState(context);
        } catch (Settings.SettingNotFoundException exception) {
            LoggerKt.logFailureThrowable("Cannot access device rotation - " + exception.getMessage(),
                    exception, FailureEvents.systemAccessFailure(tag, "Device Status", "Device Rotation"));
        }

        // Audio Settings
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null) {
            // Four streams are reported in a fixed order of ring, alarm, music and notification,
            // each as an integer percentage of its own maximum.
            ArrayList<AudioSettings> audioSettingsList = new ArrayList<>(4);

            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            AudioSettings volumeSettings = new AudioSettings();

            volumeSettings.audioStream = "STREAM_RING";
            if (maxVolume > 0) {
                // Integer division truncates: volume 5 of a maximum of 7 gives 500 / 7 = 71; a
                // zero maximum reports 0 instead of dividing by zero.
                volumeSettings.volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING) * 100 / maxVolume;
            } else {
                volumeSettings.volumeLevel = 0;
            }
            audioSettingsList.add(volumeSettings);

            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            volumeSettings = new AudioSettings();

            volumeSettings.audioStream = "STREAM_ALARM";
            if (maxVolume > 0) {
                volumeSettings.volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_ALARM) * 100 / maxVolume;
            } else {
                volumeSettings.volumeLevel = 0;
            }
            audioSettingsList.add(volumeSettings);

            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeSettings = new AudioSettings();

            volumeSettings.audioStream = "STREAM_MUSIC";
            if (maxVolume > 0) {
                volumeSettings.volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
            } else {
                volumeSettings.volumeLevel = 0;
            }
            audioSettingsList.add(volumeSettings);

            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            volumeSettings = new AudioSettings();

            volumeSettings.audioStream = "STREAM_NOTIFICATION";
            if (maxVolume > 0) {
                volumeSettings.volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) * 100 / maxVolume;
            } else {
                volumeSettings.volumeLevel = 0;
            }
            audioSettingsList.add(volumeSettings);

            deviceSettings.audioSettings = audioSettingsList;
        }

        // ADB Settings
        deviceSettings.adbEnabled = CommonsUtils.isAdbEnabled(context);
        deviceSettings.adbTimeout = CommonsUtils.getAdbTimeout(context);
        // Remote ADB fields reflect AdbBridgeManager's state at collection time.
        deviceSettings.remoteAdbEnabled = AdbBridgeManager.isConnected();
        deviceSettings.remoteAdbIp = AdbBridgeManager.getRemoteAdbIp();
        deviceSettings.remoteAdbPort = AdbBridgeManager.getRemoteAdbPort();

        // Preferred Wi-Fi AP Settings
        deviceSettings.useOnlySavedAp = DeviceWiFiApi.getApi(context.getApplicationContext()).isUseOnlySavedAp();
    }

    /**
     * Runs on the main thread once the bind from the constructor completes; only a connection from
     * the supervisor package produces a proxy, through SystemCalls.SystemCallsStub.asInterface.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info(tag, "Service connected:" + name.getPackageName());
        if(name.getPackageName().equals(CommonsUtils.getTelemetrySupervisorPackage())) {
            telemetryService = SystemCalls.SystemCallsStub.asInterface(service);
        }
    }

    /**
     * Clears the proxy when the supervisor's process goes away; the binding itself stays
     * registered, so isBound stays true and getDeviceStatusInfo still unbinds.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info(tag, "Service disconnected: " + name.getPackageName());
        if(name.getPackageName().equals(CommonsUtils.getTelemetrySupervisorPackage())) {
            telemetryService = null;
        }
    }
}
