/*
 * Static steps of the provisioning flow that callers chain through a resolve callback. Each step
 * either runs resolve to move on or leaves progress to something else. In serial mode, updateDpc
 * and updateHelper hand the outcome to the Updater listener, and bindToSupervisor leaves a
 * successful bind to the ServiceConnection. requestPermissionsAndBind runs the supervisor
 * permission requests, each inside the previous one's callback, before binding. The other methods
 * handle values under the Onb&ProvStateManagement preferences, test whether the device is ready to
 * provision, and open the QR scanner, the dashboard or the onboarded screen, or the lockdown
 * screen instead when lockdown is on.
 */
package com.ralrilin.provisioning;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.provider.Settings;

import com.alviza.installer.updater.Updater;
import com.ralrilin.onboardingandmanagement.provisioning.OnboardedAndProvisioningActivity;
import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.activities.ScanQRActivity;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.permissions.SupervisorPermissions;
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.elrarex.utils.DeviceLockdownUtils;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.CommonsUtils;

import app.logging2.Logger;
import app.supervisor.bridge.SupervisorBridge;

public class ProvisionFlow {

    private static final String SHARED_PREF_NAME = "Onb&ProvStateManagement";
    /**
     * Keys inside SHARED_PREF_NAME; if a key is renamed, lookups no longer find values written
     * under the old name.
     */
    private static final String PASSWORD_KEY = "PW";
    private static final String BLUEPRINT_ID_KEY = "B";
    private static final String IS_ONBOARDING_AND_MANAGEMENT_ENABLED = "IsOnboardingAndManagementEnabled";
    /**
     * Class name of the service bound in bindToSupervisor, paired with the supervisor package from
     * CommonsUtils.
     */
    private static final String EVENT_INJECTION_SERVICE =
            "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService";

    public static String getPassword(Context context) {
        // Returns null when no password is stored, since null is passed as the default.
        return PrefsHelper.getPreferences(context, SHARED_PREF_NAME, Context.MODE_PRIVATE).getStringOrDefault(PASSWORD_KEY, null);
    }

    /**
     * Returns null when no blueprint id has been stored.
     */
    public static String getBlueprintId(Context context) {
        return PrefsHelper.getPreferences(context, SHARED_PREF_NAME, Context.MODE_PRIVATE).getStringOrDefault(BLUEPRINT_ID_KEY, null);
    }

    public static void setPassword(Context context, String password) {
        PrefsHelper.getPreferences(context, SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putString(PASSWORD_KEY, password);
    }

    public static void setOnboardingAndManagementEnabled(Context context, boolean enabled) {
        PrefsHelper.getPreferences(context, SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(IS_ONBOARDING_AND_MANAGEMENT_ENABLED, enabled);
    }

    public static void setBlueprintId(Context context, String blueprintId) {
        PrefsHelper.getPreferences(context, SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putString(BLUEPRINT_ID_KEY, blueprintId);
    }

    public static boolean isDeviceProvisioned(Context context) {
        // Reads the global DEVICE_PROVISIONED setting; a missing value counts as 0, so only an
        // explicit 1 means provisioned.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    @SuppressLint("NewApi")
    public static boolean isReadyToProvision(Context context) {
        // API 23 and below always count as ready. Above that, a device is ready if it is
        // provisioned or if DpcUtils reports no pending setup.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return true;
        } else {
            return isDeviceProvisioned(context) || !DpcUtils.isSetupPending(context);
        }
    }

    public static void updateDpc(Context context, Runnable resolve, ProvisioningConfig config, Updater.UpdateListener listener, String tag) {
        Logger.debug(tag,"updateDpc");
        if (DpcUtils.isDebugBuild()) {
            Logger.debug(tag,"updateDpc: debug build, skipping");
            // Debug builds move on without any update.
            resolve.run();
        } else {
            if (config == null) {
                resolve.run();
                Logger.debug(tag,"updateDpc: config is null");
            } else if (DpcUtils.isParallelUpdateEnabled(context)) {
                Logger.debug(tag,"updateDpc: performing parallel update");
                Updater updater = Updater.getInstance(context);
                // Parallel mode starts the update with an empty completion callback and resolves
                // at once, so the flow does not wait for the update to finish.
                updater.updateDpcWithConfigThen(() -> { }, config);
                resolve.run();
            } else {
                Logger.debug(tag,"updateDpc: performing serial update");
                Updater updater = Updater.getInstance(context);
                // Serial mode does not run resolve here, so the flow moves on only through
                // listener.
                updater.updateDpcWithConfig(listener, config);
            }
        }
    }

    public static void updateHelper(Context context, Runnable resolve, Updater.UpdateListener listener, String tag) {
        Logger.debug(tag,"updateHelper");
        if (DpcUtils.isParallelUpdateEnabled(context)) {
            Logger.debug(tag,"updateHelper: performing parallel update");
            Updater updater = Updater.getInstance(context);
            // Same split as updateDpc: resolve runs at once in parallel mode, while in serial mode
            // only listener hears the outcome.
            updater.updateHelperThen(() -> { });
            resolve.run();
        } else {
            Logger.debug(tag,"updateHelper: performing serial update");
            Updater updater = Updater.getInstance(context);
            updater.updateHelperApp(listener);
        }
    }


    @SuppressLint("NewApi")
    public static void bindToSupervisor(Context context, ServiceConnection connection, Runnable resolve, String tag) {
        // Without the supervisor shell there is nothing to bind, so the flow continues at once.
        if (!SupervisorBridge.getInstance(context).isShellInstalled()) {
            Logger.debug(tag,"bindToSupervisor: not installed");
            resolve.run();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, permissions for the supervisor package are granted before it is
            // bound.
            AppUtils.autoGrantPermissions(context.getApplicationContext(), CommonsUtils.getOculusSupervisorPackage());
        }

        Intent injectionServiceIntent = new Intent();
        injectionServiceIntent.setComponent(new ComponentName(
                CommonsUtils.getOculusSupervisorPackage(), EVENT_INJECTION_SERVICE));

        // BIND_AUTO_CREATE starts the service if it is not already running.
        boolean result = context.bindService(injectionServiceIntent, connection, Context.BIND_AUTO_CREATE);

        if (!result) {
            Logger.debug(tag,"bindToSupervisor: bindService returned false");
            // A refused bind moves the flow on here; on success, resolve is left to connection.
            resolve.run();
        } else {
            Logger.debug(tag,"bindToSupervisor: sent bind request, waiting for service connection");
        }
    }

    @SuppressLint("NewApi")
    public static void requestPermissionsAndBind(Context context, ServiceConnection connection, Runnable resolve, String tag) {
        // Permission steps run one after another, binding happens at the end of the chain
        if (SupervisorBridge.getInstance(context).isShellInstalled()) {
            // Below API 21 no permission request runs, and on API 21 and 22 only the base
            // permissions are requested. From API 23 the runtime, special-access and additional
            // requests follow, each started from the previous step's callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SupervisorPermissions.requestBasePermissions(context, () -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        SupervisorPermissions.requestRuntimePermissions(context, () -> {
                            SupervisorPermissions.requestSpecialAccess(context, () -> {
                                SupervisorPermissions.requestAdditionalPermissions(context, () -> {
                                    bindToSupervisor(context, connection, resolve, tag);
                                });
                            });
                        });
                    } else {
                        bindToSupervisor(context, connection, resolve, tag);
                    }
                });
            } else {
                bindToSupervisor(context, connection, resolve, tag);
            }
        } else {
            // With no shell installed, bindToSupervisor repeats the installed check and runs
            // resolve at once.
            bindToSupervisor(context, connection, resolve, tag);
        }
    }

    public static void launchQRCodeScanner(Context context, String tag) {
        Logger.debug(tag,"launchQRCodeScanner");

        Intent intent = new Intent(context, ScanQRActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //required when starting from a non-activity context
        context.startActivity(intent);
    }

    public static void launchDashboard(Context context, String tag) {
        Logger.debug(tag,"launchDashboard");
        // Lockdown takes precedence, so the lockdown activity opens instead of the dashboard.
        if (DeviceLockdownUtils.isLockdownEnabled(context)) {
            Logger.debug(tag,"launchDashboard: device is locked down");
            DeviceLockdownUtils.startLockDownActivity(context);
        } else {
            Logger.debug(tag,"launchDashboard: launching");
            Intent dashboardIntent = new Intent(context, DashboardActivity.class);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dashboardIntent);
        }
    }

    public static void launchOnboardedActivity(Context context, String tag) {
        Logger.debug(tag,"launchOnboardedActivity");
        // Same lockdown check as launchDashboard, with OnboardedAndProvisioningActivity as the
        // normal target.
        if (DeviceLockdownUtils.isLockdownEnabled(context)) {
            Logger.debug(tag,"launchOnboardedActivity: device is locked down");
            DeviceLockdownUtils.startLockDownActivity(context);
        } else {
            Logger.debug(tag,"launchOnboardedActivity: launching");
            Intent intent = new Intent(context, OnboardedAndProvisioningActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
