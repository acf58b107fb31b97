/*
 * Applies per-package managed app restrictions on the device and then mirrors each package's
 * stored restrictions to a server configuration record. process checks the API level and loads the
 * DevicePolicyManager and admin component into fields, and buildUpdateRequest reads those fields
 * later, so the private helpers depend on process running first. For each package it writes the
 * restrictions and reports to the optional callback. It then calls retrieveAndUpdateConfiguration,
 * which looks up any existing server record and has updateConfiguration create or update it. The
 * server calls block via execute() inside the runnable given to ExecutorUtils.runDefault.
 */
package com.ralrilin.elrarex.branding;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.elrarex.api.AppConfigApi;
import com.ralrilin.elrarex.models.ManagedAppConfigurationList;
import com.ralrilin.elrarex.models.ManagedAppConfigurationRequest;
import com.ralrilin.elrarex.models.device_template.custom_settings.ManagedAppConfigurations;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.JsonUtilsKt;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ResultCallback;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

import io.selvarex.commons.CommonsUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import com.google.gson.JsonObject;

public class ManagedAppConfigurationsProcessor {

    private static final String TAG = "ManagedAppConfigurationsProcessor";

    private final Context context;

    /**
     * Keys are package names and values are that package's restriction key/value pairs, later
     * turned into a Bundle; a null value skips that package, and a null map makes process fail
     * before any work.
     */
    private final Map<String, Map<String, Object>> configs;

    /**
     * Optional; when null, notifyResult drops every result.
     */
    private ResultCallback callback;
    /**
     * Null until process assigns it, so calling the request-building helpers earlier would throw a
     * NullPointerException.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    public ManagedAppConfigurationsProcessor(Context context, Map<String, Map<String, Object>> configs) {
        // Keeps the application context rather than the caller's, so work queued on the executor
        // does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
        this.configs = configs;
    }

    public ManagedAppConfigurationsProcessor(Context context,
                                             Map<String, Map<String, Object>> configs,
                                             ResultCallback callback) {
        this(context, configs);
        this.callback = callback;
    }

    public ManagedAppConfigurationsProcessor(Context context,
                                             ManagedAppConfigurations managedAppConfigurations) {
        // The template's map may be null, which process reports as missing data.
        this(context, managedAppConfigurations.getManagedAppConfigurations());
    }

    private ManagedAppConfigurationRequest buildUpdateRequest(String packageName) {
        // Reads the restrictions back from the device instead of using configs, so the server
        // receives what the system actually holds for the package; the Bundle becomes restriction
        // entries, wrapped in a one-element list and serialized to a single JSON object.
        final JsonObject entryBean = JsonUtilsKt.restrictionEntriesToJson(Arrays.asList(
                JsonUtilsKt.bundleToRestrictionEntries(devicePolicyManager.getApplicationRestrictions(adminComponent, packageName))
        ));
        Logger.debug(TAG, "getUpdateConfig: bundle json " + entryBean);
        // The request body carries no id; for an update the server id is passed to the API as a
        // separate argument.
        return new ManagedAppConfigurationRequest(null, packageName, entryBean);
    }

    private Call<ManagedAppConfigurationRequest> updateConfigCall(String packageName, String id) {
        Logger.debug(TAG, "getUpdateConfigCall: id " + id);
        final ManagedAppConfigurationRequest request = buildUpdateRequest(packageName);
        // Without a known configuration id a new one is created, otherwise the existing one is updated
        if(TextUtils.isEmpty(id)) {
            return AppConfigApi.Companion.getApi().createAppConfiguration(
                    DeviceUtils.getEnterpriseId(context),
                    CommonsUtils.getDeviceId(context),
                    request);
        } else {
            return AppConfigApi.Companion.getApi().updateAppConfiguration(
                    DeviceUtils.getEnterpriseId(context),
                    CommonsUtils.getDeviceId(context),
                    id,
                    request);
        }
    }

    /**
     * Asks the server for this device's configurations for the package and chooses create or
     * update. A missing body, count or list ends silently, and a failed response is only logged,
     * with no callback, because success was already reported.
     */
    private void retrieveAndUpdateConfiguration(String packageName) throws IOException {
        Logger.debug(TAG, "retrieveAndUpdateConfiguration");
        Response<ManagedAppConfigurationList> configRes = AppConfigApi.Companion.getApi().getAppConfigurations(
                DeviceUtils.getEnterpriseId(context),
                CommonsUtils.getDeviceId(context),
                packageName).execute();

        if(configRes == null) {
            Logger.debug(TAG, "retrieveAndUpdateConfiguration: error: Response is null");
            return;
        }
        if (configRes.isSuccessful()) {
            final ManagedAppConfigurationList configList = configRes.body();
            if(configList == null) return;
            if(configList.getCount() == null || configList.getConfigList() == null)
                return;
            // Example: count 0 calls updateConfiguration(pkg, null), which creates a record; count
            // 2 with ids "a" and "b" updates only "a", and if the first id is empty no call is
            // made.
            if(configList.getCount() == 0) {
                updateConfiguration(packageName, null);
            } else {
                final String id = configList.getConfigList().get(0).getId();
                if(!TextUtils.isEmpty(id)) {
                    updateConfiguration(packageName, id);
                }
            }
        } else {
            final String error = "updateConfigurations: error retrieving config list" + configRes.message();
            LoggerKt.logFailure(error, FailureEvents.networkCallExecutionFailure(TAG, "Policy", "DPC_PARAMS"));
        }
    }

    /**
     * A null or empty message is replaced by a generic one; success carries no message.
     */
    private void notifyResult(boolean isSuccess, String msg) {
        if (this.callback != null) {
            if (isSuccess) {
                callback.onSuccess();
            } else {
                callback.onFailure(new Throwable(TextUtils.isEmpty(msg) ?
                        "Error settings Managed App Configuration" : msg));
            }
        }
    }

    /**
     * The outcome is only logged; a non-2xx response does not throw, while a transport IOException
     * propagates to the loop in process, which logs it and moves to the next package.
     */
    private void updateConfiguration(String packageName, String id) throws IOException {
        Response<ManagedAppConfigurationRequest> updateRes =
                updateConfigCall(packageName, id).execute();

        if(updateRes == null) {
            Logger.debug(TAG, "updateConfiguration: error: Response is null");
            return;
        }
        if (updateRes.isSuccessful()) {
            final ManagedAppConfigurationRequest configRequest = updateRes.body();
            Logger.debug(TAG, "updateConfiguration successful. ID " +
                    (configRequest != null ? configRequest.getId() : null));
        } else {
            Logger.debug(TAG, "updateConfiguration Failed." + updateRes.message());
        }
    }

    public void process() {
        // On lower API levels the callback gets a failure and nothing else runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.debug(TAG, "process: api unsupported");
            notifyResult(false, "Managed Application Configuration is not supported below Android " +
                    "Lollipop");
            return;
        }
        devicePolicyManager = DpcUtils.getDevicePolicyManager(this.context);
        if (devicePolicyManager == null) {
            LoggerKt.logFailure("process: failed to access dpm", FailureEvents.systemAccessFailure(TAG, "Policy", "Manage App Config"));
            notifyResult(false, "Error settings Managed App Configuration");
            return;
        }
        if (configs == null) {
            LoggerKt.logFailure("process: config is empty", FailureEvents.necessaryDataMissingFailure(TAG, "Policy", "Manage App Config"));
            notifyResult(false, "Error settings Managed App Configuration");
            return;
        }
        // Assigned before the runnable starts because buildUpdateRequest reads it from the field.
        adminComponent = DpcUtils.getAdminComponent(context);
        ExecutorUtils.runDefault(() -> {
            // Packages are handled independently: a null config or an IOException for one does not
            // stop the rest, and the callback can fire once per package with mixed results.
            for (String pkg : configs.keySet()) {
                final Map<String, Object> config = configs.get(pkg);
                if (config == null) {
                    Logger.debug(TAG, "process: config is null for " + pkg);
                    notifyResult(false, "Error settings Managed App Configuration");
                    continue;
                }
                Bundle bundle = JsonUtilsKt.mapToBundle(config);
                // Replaces the package's whole restriction set with this bundle.
                devicePolicyManager.setApplicationRestrictions(adminComponent, pkg, bundle);
                // Success is reported right after the local write, before the server sync and
                // regardless of how it turns out.
                notifyResult(true, null);
                try {
                    retrieveAndUpdateConfiguration(pkg);
                } catch (IOException e) {
                    LoggerKt.logFailure("process: error " + e.getMessage(), FailureEvents.handledRuntimeExceptionFailure(TAG, "Policy", "Manage App Config"));
                }
            }
        });
    }
}
