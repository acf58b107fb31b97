/*
 * Sends this device's status to the backend on a timed schedule. startJob runs the rate check,
 * records the send time and sets a one-shot flag, then hands runStatusJob to an executor.
 * runStatusJob refreshes remote config, runs several housekeeping steps that each have their own
 * interval, and takes a first CPU and network-traffic sample. It then schedules a task one second
 * later that takes the second sample, builds the status through DeviceStatusCollector and pushes
 * it with pushViaHttp. A successful push stores the send time that shouldSendDeviceStatus measures
 * from, clears a recorded shutdown event and stores pending OTA events; when the device URL or
 * auth header is missing, startJob is retried after ten seconds on a shared background thread.
 */
package com.ralrilin.selvarex_monitoring.devicestatus;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.CpuUsageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.HardwarePropertiesManager;
import android.text.TextUtils;

import com.alviza.installer.updater.UpdateManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.http_inbox.HttpInbox;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.lazy.RequestTag;
import com.ralrilin.onboarding.api.OnboardingRepository;
import com.ralrilin.packagesync.PackageSyncManager;
import com.ralrilin.selvarex_monitoring.api.DeviceApi;
import com.ralrilin.selvarex_monitoring.db.FoundationDatabase;
import com.ralrilin.selvarex_monitoring.db.FoundationOtaEvent;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.selvarex_monitoring.device_status.DeviceStatusCollector;
import com.ralrilin.selvarex_monitoring.remoteconfig.listeners.RemoteConfigNotificationListener;
import com.ralrilin.selvarex_monitoring.remoteconfig.listeners.RemoteConfigPermissionListener;
import com.ralrilin.selvarex_monitoring.status.models.DeviceStatusInfo;
import com.ralrilin.selvarex_monitoring.status.models.FoundationOtaEventModel;
import com.ralrilin.selvarex_monitoring.telemetry.TelDpcDataProviderImp;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.manager.ApplicationManager;
import com.ralrilin.elrarex.receivers.ShutdownTracker;
import com.ralrilin.elrarex.utils.AppInstallStatusSync;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcFeatureModule;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.ExtensionsKt;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.ServiceUtils;
import com.ralrilin.elrarex.utils.TimeUtils;
import com.ralrilin.elrarex.utils.WifiRegexScanManager;

import io.esper.analytics.models.LogBuider;
import io.esper.analytics.models.LogSeverity;
import io.esper.telemetry.init.TelemetryManager;
import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.provisioning.ProvisioningState;

import app.analytics.core.AnalyticsManager;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;
import remoteconfig.RemoteManager;
import app.config.observer.DataAdapter;
import app.config.remote.RemoteConfigSourceHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This class exports/posts the Device status information to the backend
 */
public class DeviceStatusUpdateTask {
    /**
     * One background thread is shared by every instance and started once when the class loads, so
     * each constructor can take its looper. The per-instance handler built on it carries only the
     * ten-second retry of startJob.
     */
    private static final HandlerThread statusThread = new HandlerThread("DeviceStatusUpdateTask");
    static {
        statusThread.start();
    }
    private final Handler handler;
    private final Context appContext;
    private final CommonConstants.UpdateTrigger updateType;
    private final CommonConstants.UpdateMode updateMode;
    /**
     * Set by startJob and cleared by the first delayed posting task that sees it. Each startJob
     * therefore leads to at most one post, even if several delayed tasks are queued; the later
     * ones log and skip.
     */
    private boolean syncRequested;
    /**
     * Captured in startJob before any work starts. pushViaHttp stores it as the last update time
     * on success, so the interval is measured from the start of the attempt, not from the
     * response.
     */
    private long lastSendTime;
    /**
     * Traffic counters are sampled in runStatusJob and again one second later in the delayed task.
     * The differences are reported as currentUp and currentDown.
     */
    private long baseRxBytes = 0;
    private long baseTxBytes = 0;
    private long currentRxBytes = 0;
    private long currentTxBytes = 0;
    /**
     * Taken from the collector just before the push. persistOtaEvents writes these to the database
     * only after a successful response.
     */
    List<FoundationOtaEvent> pendingOtaEvents = null;


    /**
     * Keeps the application context rather than the caller's context. The trigger is chosen in
     * this order: a stored no-network-fallback flag overrides whatever the caller passed, then a
     * non-null caller value, then ROUTINE_UPDATE. The flag is read only here, so later changes to
     * it don't affect this instance.
     */
    public DeviceStatusUpdateTask(Context appContext, CommonConstants.UpdateTrigger updateType,
                                  CommonConstants.UpdateMode updateMode) {
        this.appContext = appContext.getApplicationContext();
        final boolean noNetworkFallback  = PrefsHelper.getPreferences(appContext, "SPN_NO_NETWORK_FALLBACK", Context.MODE_PRIVATE)
                .getBooleanOrDefault("SPK_NO_NETWORK_FALLBACK", false);

        if (noNetworkFallback) {
            this.updateType = CommonConstants.UpdateTrigger.NO_NETWORK_FALLBACK;
        } else if (updateType != null) {
            this.updateType = updateType;
        } else {
            this.updateType = CommonConstants.UpdateTrigger.ROUTINE_UPDATE;
        }
        this.updateMode = updateMode;
        this.handler = new Handler(statusThread.getLooper());
    }

    /**
     * Clears the shutdown tracker only when the payload just sent carried a shutdown event. It is
     * called only after a successful response, so a recorded shutdown is not dropped by a failed
     * push.
     */
    private void clearShutdownEvent(DeviceStatusInfo statusInfo) {
        if (statusInfo.getData().getShutdownEvent() != null) {
            Logger.debug("DeviceStatusUpdateTask", "clearShutdownEvent: clearing");
            ShutdownTracker.clearShutdownEvent(appContext);
        }
    }

    /**
     * Used when data-usage optimisation is on. It disconnects telemetry if an instance exists and
     * flushes queued analytics events if analytics was initialized; each step is skipped
     * otherwise.
     */
    private void stopServices() {
        final TelemetryManager telemetryManager = TelemetryManager.Companion.getInstance();
        if (telemetryManager != null) {
            telemetryManager.disconnect(appContext, false);
        }
        if (AnalyticsManager.Companion.isInitialized()) {
            AnalyticsManager.Companion.getInstance().flushEvents(appContext);
        }
    }

    /**
     * Appends one total reading and one active reading per CPU core to the caller's lists. Without
     * device admin, below Android N, or when the service is unavailable, the lists are left
     * unchanged. A null core entry adds zeros, so each index stays aligned with the same core
     * across the two samples.
     */
    private void collectCpuUsage(ArrayList<Long> totalUsage, ArrayList<Long> activeUsage) {
        if (!DpcUtils.isDeviceAdminActive(appContext)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HardwarePropertiesManager hardwarePropertiesManager;
            CpuUsageInfo[] cpuUsageArray;
            hardwarePropertiesManager =
                    (HardwarePropertiesManager) appContext
                            .getApplicationContext()
                            .getSystemService(Context.HARDWARE_PROPERTIES_SERVICE);
            if (hardwarePropertiesManager != null) {
                cpuUsageArray = hardwarePropertiesManager.getCpuUsages();
                if (cpuUsageArray.length > 0) {
                    for (CpuUsageInfo cpuUsageInfo : cpuUsageArray) {
                        if (cpuUsageInfo != null) {
                            totalUsage.add(cpuUsageInfo.getTotal());
                            activeUsage.add(cpuUsageInfo.getActive());
                        } else {
                            totalUsage.add(0L);
                            activeUsage.add(0L);
                        }
                    }
                } else {
                    Logger.error("DeviceStatusUpdateTask", "CPU usage data unavailable!");
                }
            }
        } else {
            Logger.error("DeviceStatusUpdateTask", "CPU usage data unavailable for Android M and below!");
        }
    }

    /**
     * The default is 60 s when called for the rate check (isRemoteConfigCall true) and 65 s
     * otherwise.
     */
    public static long getMinimumUpdateInterval(Context context, boolean isRemoteConfigCall) {
        long defaultInterval;
        if (isRemoteConfigCall) {
            defaultInterval = 60 * 1000;
        } else {
            defaultInterval = 60 * 1000 + 5 * 1000;
        }

        boolean shouldOptimiseDataUsage = RemoteManager.getInstance(context).getBoolean("esper.dpc.optimizeDataUsageOnlyOnLte", false);
        // The remote optimiseDeviceStatusInterval, falling back to the default, applies unless
        // optimizeDataUsageOnlyOnLte is on and the device is on Wi-Fi or Ethernet. Example: flag
        // on, on Wi-Fi, rate-check call: 60000 is returned and the remote value is ignored.
        if (!(shouldOptimiseDataUsage && (DeviceUtils.isWifiConnected(context) || CommonsUtils.isEthernetConnected(context)))) {
            return RemoteManager.getInstance(context).getLong("esper.dpc.optimiseDeviceStatusInterval", defaultInterval);
        }

        return defaultInterval;
    }

    /**
     * Returns true when no update time is stored. Otherwise it sends once the elapsed time reaches
     * the minimum interval minus the remote delta. With a minimum of 60000, a delta of 5000 and
     * 56000 ms since the last success, 56000 >= 55000 so it sends; at 54000 it doesn't. A skip is
     * logged as an analytics event, a send only at debug level.
     */
    public static boolean shouldSendDeviceStatus(Context appContext) {

        Long lastUpdateTime = CommonsUtils.getLastDeviceStatusUpdateTime(appContext);
        if (lastUpdateTime == null) {
            // no update time, maybe the first time it is run, allow it to update device status
            Logger.debug("DeviceStatusUpdateTask", "shouldSendDeviceStatus: first time... hence returning true");
            return true;
        }

        final long lastUpdateInterval = TimeUtils.currentTimeMillis() - lastUpdateTime;
        final long minimumUpdateInterval = getMinimumUpdateInterval(appContext, true);
        final long updateIntervalDelta = RemoteManager.getInstance(appContext).getLong("esper.dpc.devicestatus.updateIntervalDelta", 0);

        boolean shouldSendDeviceStatus = lastUpdateInterval >= (minimumUpdateInterval - updateIntervalDelta);

        if (shouldSendDeviceStatus) {
            Logger.debug("DeviceStatusUpdateTask", "shouldSendDeviceStatus: lastUpdateInterval = " + lastUpdateInterval
                    + ", minimumUpdateInterval = " + minimumUpdateInterval +
                    ", updateIntervalDelta = " + updateIntervalDelta);
        } else {
            LoggerKt.logEvent("shouldSendDeviceStatus: lastUpdateInterval = " + lastUpdateInterval
                    + ", minimumUpdateInterval = " + minimumUpdateInterval +
                    ", updateIntervalDelta = " + updateIntervalDelta, new LogBuider("DeviceStatusUpdateTask",  "Dpc Periodic Tasks", "Device Status"));
        }

        return shouldSendDeviceStatus;
    }

    /**
     * Writes only when the sent payload carried OTA events. The rows inserted are the collector's
     * pendingOtaEvents, not the payload's models. It runs only after a successful push, so events
     * from a failed push are not stored.
     */
    void persistOtaEvents(DeviceStatusInfo statusInfo) {
        final List<FoundationOtaEventModel> foundationOtaEvents = statusInfo.data.foundationOtaEvents;
        if (foundationOtaEvents == null || foundationOtaEvents.isEmpty()) {
            return;
        }

        if (!(pendingOtaEvents == null || pendingOtaEvents.isEmpty())) {
            FoundationDatabase.Companion.getInstance(appContext).getEventDao().insertEvents(pendingOtaEvents);
        }
    }

    /**
     * Runs on the executor that startJob hands it to. The rate check is repeated here because
     * config is synced first and the interval values come from remote config. After the
     * housekeeping steps, the actual post is deferred to a task one second later.
     */
    public void runStatusJob() {

        // Fetch remote changes if possible
        RemoteManager.getInstance(appContext).syncConfig();
        new RemoteConfigPermissionListener(appContext).dispatchIfChanged();
        new RemoteConfigNotificationListener(appContext).dispatchIfChanged();

        // validate if this call is needed.
        if (!shouldSendDeviceStatus(appContext)) {
            Logger.debug("DeviceStatusUpdateTask", "startJob: Last call to server was made less than the defined minimum update interval... so returning");
            return;
        }

        Logger.debug("DeviceStatusUpdateTask", "startJob: Starting device status...");

        // A downloader init failure surfaces as IllegalStateException, which is logged and
        // swallowed so the rest of the job still runs.
        try {
            SelvarexApplication.getDownloader().init(appContext);
        } catch (IllegalStateException e) {
            LoggerKt.logFailureThrowable("startJob: " + e.getMessage(), e, FailureEvents.handledRuntimeExceptionFailure("DeviceStatusUpdateTask", "Device Status", "CMS"));
        }

        final WifiRegexScanManager scanManager = WifiRegexScanManager.getInstance(appContext);
        scanManager.updateScanRegistration();

        // When data-usage optimisation is off, telemetry is started once its service reports
        // connected, and analytics is initialized on first use and then synced. When it is on,
        // both are shut down instead.
        if (!DpcUtils.shouldOptimiseDataUsage(appContext)) {

            ServiceUtils.startServiceOrSubscribe((serviceName, connected) -> {
               if(connected) {
                   final TelemetryManager mTelemetryManager = TelemetryManager.Companion.init(new TelDpcDataProviderImp());
                   mTelemetryManager.refreshConnection(appContext);
                   mTelemetryManager.scheduleSync(appContext);
               }
            });

            if (!AnalyticsManager.Companion.isInitialized()) {
                AnalyticsManager.Companion.initialize(appContext, RemoteConfigSourceHolder.INSTANCE.getInstance(appContext), new DpcFeatureModule());
            }

            AnalyticsManager.Companion.getInstance().syncForGoldenEye(appContext);

        } else {
            stopServices();
        }

        final DataAdapter remoteManager = RemoteManager.getInstance(appContext.getApplicationContext());

        ApplicationManager.checkUnauthorisedApps(appContext, CommonConstants.ONE_DAY_MILLIS);

        // The remote flag is copied into a local preference only when true; a false value never
        // clears an earlier true.
        final boolean shouldUseSharedPreference = remoteManager.getBoolean("esper.dpc.forceUseSharedPref", false);
        if (shouldUseSharedPreference) {
            appContext.getSharedPreferences("esper.dpc.forceUseSharedPref", Context.MODE_PRIVATE).edit().putBoolean("esper.dpc.forceUseSharedPref", true).apply();
        }


        // Logs are trimmed once more than the interval (default 12 hours) has passed since the
        // static launchTimestamp.
        long logOptimisationInterval = remoteManager.getLong("esper.dpc.logOptimiseInterval", 12 * 60 * 60 * 1000L);
        long logOptimisationDelta = System.currentTimeMillis() - SelvarexApplication.launchTimestamp;
        Logger.info("DeviceStatusUpdateTask", "startJob: logOptimisationInterval: " + logOptimisationInterval);
        Logger.info("DeviceStatusUpdateTask", "startJob: logOptimisationDelta: " + logOptimisationDelta);

        if (logOptimisationDelta > logOptimisationInterval) {
            // optimise logs
            final long maxLogFileSize = remoteManager.getLong("esper.dpc.maxLogFileSize", 100 * 1024 * 1024L);
            Logger.debug("DeviceStatusUpdateTask", "startJob: attempting to optimise logs");
            Logger.debug("DeviceStatusUpdateTask", "startJob: attempting to optimise logs with capped file size of: " + maxLogFileSize);
            // Reset before trimming, so the next trim waits another full interval.
            SelvarexApplication.launchTimestamp = System.currentTimeMillis();
            Logger.trimOldLogs(maxLogFileSize);
        }

        // additional check to get the dpc app updated.
        long dpcInterval = remoteManager.getLong("esper.dpc.devicestatus.dpcUpdateInterval", CommonConstants.ONE_HOUR_MILLIS);
        // Measured against the stored DPC update time, with a default interval of one hour. When
        // it has passed, any downloaded DPC APK is deleted before updates are triggered.
        long dpcDelta = System.currentTimeMillis() - CommonsUtils.getDpcUpdateTime(appContext);
        Logger.info("DeviceStatusUpdateTask", "startJob: dpcUpdateDelta: " + dpcDelta);
        Logger.info("DeviceStatusUpdateTask", "startJob: dpcUpdateInterval: " + dpcInterval);
        if (dpcDelta > dpcInterval) {
            DpcUtils.deleteDownloadedDpcApk(appContext);
            Logger.info("DeviceStatusUpdateTask", "startJob: Checking for Updating DPC");
            UpdateManager.getInstance(appContext).triggerUpdatesIfApplicable();
        }

        // The HTTP inbox is polled only on provisioned devices, only when polling is enabled, and
        // only when its own timer has expired.
        if (DpcUtils.isProvisioned(appContext)) {
            if (HttpInbox.isToBePolled()) {
                if (HttpInbox.isTimeToPoll()) {
                    HttpInbox.pollHttpInbox();
                }
            }
        }


        // check for device admin
        if (!DpcUtils.isDeviceAdminOrOwner(appContext)) {
            // Every step below needs device admin or owner. Without it the job stops here: no
            // status is posted and no retry is scheduled.
            LoggerKt.logFailure("startJob: Device admin not enabled, cannot report status", FailureEvents.necessaryDataMissingFailure("DeviceStatusUpdateTask", "Device Monitoring", "Device Status"));
            return;
        }

        // Check if app installation needs to be checked periodically
        long packageSyncInterval = remoteManager.getLong("esper.dpc.packageSyncInterval", 24 * 60 * 60 * 1000L);
        // Uses the static lastCheckTimestamp, which is reset only after the sync steps finish, so
        // the next sync waits a full interval (default 24 hours).
        long packageSyncDelta = System.currentTimeMillis() - SelvarexApplication.lastCheckTimestamp;
        Logger.info("DeviceStatusUpdateTask", "startJob: packageSyncDelta: " + packageSyncDelta + ", packageSyncInterval: " + packageSyncInterval);
        if (packageSyncDelta > packageSyncInterval) {
            new AppInstallStatusSync(ApplicationInfoDaoWrapper.getInstance(appContext), appContext).syncInstallStatus();
            AppUtils.checkPackageVersionsForSync(appContext);
            Logger.info("DeviceStatusUpdateTask", "startJob: syncing pending packages");
            PackageSyncManager.getInstance().syncPendingQuietly();
            SelvarexApplication.lastCheckTimestamp = System.currentTimeMillis();
        }

        final String deviceUrl = CommonsUtils.getSavedDeviceUrl(appContext);
        final String authHeader = CommonsUtils.getAuthorizationHeader(appContext);

        // Posting needs both a saved device URL and an auth header. The CPU lists are filled
        // twice, once now and once in the delayed task, so their lengths can be compared.
        if (!TextUtils.isEmpty(deviceUrl) &&
                !TextUtils.isEmpty(authHeader)) {
            Logger.info("DeviceStatusUpdateTask", "startJob: Reporting Device status");

            final ArrayList<Long> cpuTotal1 = new ArrayList<>();
            final ArrayList<Long> cpuActive1 = new ArrayList<>();
            final ArrayList<Long> cpuTotal2 = new ArrayList<>();
            final ArrayList<Long> cpuActive2 = new ArrayList<>();
            // First CPU and traffic samples. The second ones are taken about one second later, so
            // the reported usage and traffic cover that window.
            collectCpuUsage(cpuTotal1, cpuActive1);
            baseRxBytes = TrafficStats.getTotalRxBytes();
            baseTxBytes = TrafficStats.getTotalTxBytes();

            final long delay = 1000;
            // Any throwable in the posting task is recorded in Crashlytics and logged, so it does
            // not escape the executor.
            ExecutorUtils.scheduleDelayed(() -> {
                try {
                    // A queued duplicate finds the flag already cleared and returns without
                    // posting.
                    if (!syncRequested) {
                        Logger.debug("DeviceStatusUpdateTask", "startJob: skipping the sync.");
                        return;
                    }
                    Logger.debug("DeviceStatusUpdateTask", "startJob: getDataStatsAndPost");
                    syncRequested = false;
                    Bundle data = new Bundle();
                    data.putString("updateReason", updateType.name());
                    data.putString("deviceUrl", deviceUrl);
                    currentRxBytes = TrafficStats.getTotalRxBytes();
                    currentTxBytes = TrafficStats.getTotalTxBytes();
                    // The counters are device-wide totals, so these differences include traffic
                    // from all apps during the window.
                    final long currentUp = currentTxBytes - baseTxBytes;
                    final long currentDown = currentRxBytes - baseRxBytes;
                    data.putLong("currentUp", currentUp);
                    data.putLong("currentDown", currentDown);
                    collectCpuUsage(cpuTotal2, cpuActive2);

                    final ArrayList<Double> cpuUsage = new ArrayList<>();
                    // Computes each core's percentage of active time in the window. Example: total
                    // going from 1000 to 1400 and active from 200 to 300 gives 100 / 400 * 100 =
                    // 25.0. A zero total difference gives 0.0. If the two samples differ in
                    // length, the array is sent empty.
                    if(cpuActive2.size() == cpuActive1.size() && cpuTotal2.size() == cpuTotal1.size()) {
                        for (int i = 0; i < cpuTotal1.size(); i++) {
                            long total = cpuTotal2.get(i) - cpuTotal1.get(i);
                            long active = cpuActive2.get(i) - cpuActive1.get(i);
                            double usagePercent = 0.0D;
                            if (total != 0) {
                                usagePercent = (double) active / (double) total * 100.0D;
                            }
                            cpuUsage.add(DeviceUtils.roundTo(usagePercent, 2));
                        }
                    }

                    // The bundle takes a primitive double array, so the boxed list is copied.
                    double[] doubleCPUUsage = new double[cpuUsage.size()];

                    for (int i = 0; i < cpuUsage.size(); i++) {
                        doubleCPUUsage[i] = cpuUsage.get(i);
                    }

                    data.putDoubleArray("cpuUsage", doubleCPUUsage);

                    // The status is built from the sampled values placed in the bundle. The rate
                    // check is repeated because the last update time may have changed during the
                    // one-second delay.
                    DeviceStatusCollector collector = new DeviceStatusCollector(appContext.getApplicationContext(), data);
                    DeviceStatusInfo statusInfo = collector.getDeviceStatusInfo(updateMode, true);
                    pendingOtaEvents = collector.getFoundationOtaEvents();
                    if (shouldSendDeviceStatus(appContext)) {
                        pushViaHttp(deviceUrl, statusInfo);
                    } else {
                        Logger.debug("DeviceStatusUpdateTask", "startJob: skipping device status push");
                    }

                    //Ensuring that device status is patched to active in case of re-provisioning with out reset
                    if (DpcUtils.isProvisioned(appContext) &&
                            CommonsUtils.isOnboardingAndManagementEnabled(appContext, false) &&
                            RemoteManager.getInstance(appContext).getBoolean("esper.dpc.patchDeviceStatePostProvisioning", true) &&
                            CommonsUtils.isActiveStatePatchRequired(appContext)) {
                        // Reached whether or not the status push above ran or succeeded, as long
                        // as all four conditions hold.
                        Logger.debug("DeviceStatusUpdateTask", "startJob: Patching ACTIVE Device Status");
                        OnboardingRepository.patchDeviceState(appContext, ProvisioningState.ACTIVE.name());
                    }
                } catch (Throwable t) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                    Logger.errorWithThrowable("DeviceStatusUpdateTask",
                            "startJob: Exception while trying to send device status", t);
                }
            }, delay);
        } else {
            Logger.debug("DeviceStatusUpdateTask", "startJob: pre-conditions not yet fulfilled, will retry in 10 secs");
            // Retrying through startJob repeats the rate check and re-arms lastSendTime and
            // syncRequested before the job runs again.
            handler.postDelayed(this::startJob, 10 * 1000);
        }
    }

    /**
     * Runs synchronously on the calling thread, which is the delayed posting task. The output
     * format is formal for FORCED_HEARTBEAT and simple otherwise, lowercased with an English
     * locale. The target is deviceUrl plus "status/", and the auth bundle is read once for the
     * base URL and again for the header.
     */
    void pushViaHttp(String deviceUrl, DeviceStatusInfo statusInfo) {
        Logger.debug("DeviceStatusUpdateTask", "pushViaHttp: " + statusInfo);
        Bundle args = DpcBaseUtils.getAuthDetailsBundle(appContext);
        final String baseUrl = CommonsUtils.getEnvironmentBaseUrl(args);
        DeviceApi statusApi = HttpClientFactory.getClient(baseUrl).create(DeviceApi.class);
        Call<DeviceStatusInfo> statusCall = statusApi.patchDeviceStatus(
                CommonsUtils.buildAuthorizationHeader(DpcBaseUtils.getAuthDetailsBundle(appContext)),
                updateType == CommonConstants.UpdateTrigger.FORCED_HEARTBEAT ?
                        ExtensionsKt.toLowerCaseWithEnglishLocale(CommonConstants.OutputFormat.FORMAL.name()) : ExtensionsKt.toLowerCaseWithEnglishLocale(CommonConstants.OutputFormat.SIMPLE.name()),
                deviceUrl + "status/",
                statusInfo,
                RequestTag.DEVICE_STATUS);

        try {
            Response<DeviceStatusInfo> response = statusCall.execute();
            Logger.debug("DeviceStatusUpdateTask", "pushViaHttp: onResponse: " + response.code());
            // Only a successful response advances the stored time (to lastSendTime), clears the
            // shutdown event and stores OTA events. A failure or exception only logs and leaves
            // the stored time unchanged, so the next rate check still measures from the previous
            // success.
            if (response.isSuccessful()) {
                // Device Status was sent, now clear the cached preference values
                LoggerKt.logEvent("device status was sent successfully", new LogBuider("DeviceStatusUpdateTask", "Dpc Periodic Tasks", "Device Status"));
                if(CommonConstants.UpdateTrigger.NO_NETWORK_FALLBACK.equals(updateType)) {
                    final SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(appContext, "SPN_NO_NETWORK_FALLBACK", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("SPK_NO_NETWORK_FALLBACK", false);
                }
                CommonsUtils.setLastDeviceStatusUpdateTime(appContext, lastSendTime);
                clearShutdownEvent(statusInfo);
                persistOtaEvents(statusInfo);
            } else {
                LoggerKt.logFailureSeverity("failed to send device status... response code: " + response.code(),
                        FailureEvents.deviceStatusFailure("DeviceStatusUpdateTask", "Dpc Periodic Tasks", "Device Status"),
                        LogSeverity.MEDIUM);
            }
        } catch (Throwable e) {
            // Any throwable from the call, including network errors, is logged at medium severity
            // and is not rethrown.
            LoggerKt.logFailureFull("exception occurred while sending device status: " + e.getMessage(), e,
                    FailureEvents.deviceStatusFailure("DeviceStatusUpdateTask", "Dpc Periodic Tasks", "Device Status"),
                    LogSeverity.MEDIUM);
        }
    }

    /**
     * Entry point. It checks the rate limit, then records lastSendTime and sets syncRequested
     * before queuing runStatusJob, because the delayed posting task needs the flag and a
     * successful push stores this time. A SecurityException raised while handing off the job is
     * logged and not rethrown.
     */
    public void startJob() {
        final boolean shouldPostStatus = shouldSendDeviceStatus(appContext);
        if (!shouldPostStatus) {
            Logger.debug("DeviceStatusUpdateTask", "startJob: Last call to server was made less than the defined minimum update interval... so returning");
            return;
        }

        lastSendTime = System.currentTimeMillis();
        syncRequested = true;

        Logger.info("DeviceStatusUpdateTask", "startJob: Preparing Device status");

        try {
            ExecutorUtils.runDefault(this::runStatusJob);
        } catch (SecurityException se) {
            LoggerKt.logFailureThrowable("startJob: " + se.getMessage(), se, FailureEvents.handledRuntimeExceptionFailure("DeviceStatusUpdateTask", "Device Monitoring", "Device Status"));
        }
    }

}
