/*
 * Static fixups run once provisioning is complete, all started from runFixups, with most steps
 * gated by Android API level. On Lollipop and later it blocks management of "com.google.work"
 * accounts, grants the supervisor package its dangerous permissions (M+), clears a leftover
 * unknown-sources restriction when no policy sets it (N+), starts OEM-specific settings through a
 * bound supervisor processor, re-applies a never-off screen timeout and un-suspends the Settings
 * app (N+). Auto-granting permissions to non-system apps is called last on every level, but it
 * returns below Oreo and acts only under the auto-grant permission policy. The class holds no
 * fields; the one-time state of the permission sweep lives in the "PrefPostProvFixUp" preferences.
 */
package com.ralrilin.elrarex.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;

import com.ralrilin.devicesettings.BlueprintManager;
import com.ralrilin.devicesettings.DeviceSettingsProcessor;
import com.ralrilin.elrarex.branding.DeviceSettingProcessor;
import com.ralrilin.elrarex.manager.PermissionsManager;
import com.ralrilin.elrarex.models.device_template.DevicePolicy;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

import java.util.List;

/**
 * This class should be responsible for fixing some obscure settings after provisioning is complete.
 */
public class PostProvisionFixupTask {
    // Disable account management on the AFW account, unless it is already disabled.
    private static void disableAfwAccountManagement(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The loop below treats a null array the same as an empty one, so either leads to
        // disabling management.
        String disabledAccountProtocols[] = dpm.getAccountTypesWithManagementDisabled();

        // Need to identify the AFW account, so we can disable management on it.
        Logger.debug("PostProvisionFixupTask", "Checking for AFW accounts");
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = am.getAccountsByType("com.google.work");
        // With no account of this type on the device, the method changes nothing.
        if (accounts.length > 0) {
            Logger.debug("PostProvisionFixupTask", "Found an AFW account, checking disabled state");
            if (disabledAccountProtocols != null && disabledAccountProtocols.length > 0) {
                for (String disabledProtocol : disabledAccountProtocols) {
                    // One of the disabled protocols is for an AFW account. No need to do anything.
                    if (disabledProtocol.equals("com.google.work")) {
                        Logger.debug("PostProvisionFixupTask", "No action needed");
                        return;
                    }
                }
            }
            Logger.debug("PostProvisionFixupTask", "Disabling account management on this account");
            // This DevicePolicyManager call needs the admin component of the active device or
            // profile owner, which DpcUtils supplies.
            dpm.setAccountManagementDisabled(DpcUtils.getAdminComponent(context),
                    "com.google.work",
                    true);
        }
    }

    private static void autoGrantPolicyAppPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        if (dpm == null) {
            return;
        }
        ComponentName adminComponent = DpcUtils.getAdminComponent(context);
        // Only the AUTO_GRANT policy leads to explicit grants; the prompt and deny policies leave
        // every app untouched.
        int currentPermPolicy = dpm.getPermissionPolicy(adminComponent);
        if (currentPermPolicy ==  DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT) {
            SharedDataWrapper prefs = PrefsHelper.getPreferences(context,
                    "PrefPostProvFixUp",
                    Context.MODE_PRIVATE);
            // This flag makes the package sweep a one-time step: once it reads true, later runs
            // skip the loop entirely.
            Boolean permGranted = prefs.getBooleanOrDefault("AutoGrantPolicyAppPermGranted", false);
            if (!permGranted) {
                PackageManager pm = context.getPackageManager();
                List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
                // Each installed package is checked against FLAG_SYSTEM; for example, a package
                // whose flags include that bit is skipped, and any other package goes to
                // AppUtils.autoGrantPermissions.
                for (PackageInfo packageInfo : installedPackages) {
                    // for apps in the system partition, we don't need to explicitly grant permissions.
                    if (!((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                        AppUtils.autoGrantPermissions(context, packageInfo.packageName);
                    }
                }
                prefs.edit().putBoolean("AutoGrantPolicyAppPermGranted", true);
            }
        }
    }

    /**
     * Order matters only in that each step runs after the ones above it. Example: on API 23, it
     * disables account management, grants the supervisor permissions, skips the N-only steps, runs
     * the OEM and screen-timeout fixups, and then autoGrantPolicyAppPermissions returns at its
     * Oreo check. Below Lollipop, nothing but that final call runs, and it returns at once.
     */
    public static void runFixups(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            disableAfwAccountManagement(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                applyDefaultSetting(context);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                migrateLocalAppInstallRestriction(context);
            }
            runOemSpecificSettings(context);
            runSettingsFixupTasks(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Un-suspend the Settings app if it is suspended.
                if (AppUtils.isAppSuspended(context, "com.android.settings")) {
                    AppUtils.setAppSuspended(context, "com.android.settings", false);
                    Logger.debug("PostProvisionFixupTask", "fixUp: un-suspend default Settings app, we don't do that anymore.");
                }
            }
        }

        autoGrantPolicyAppPermissions(context);
    }

    // Grants the supervisor package's permissions if that package is whitelisted.
    private static void applyDefaultSetting(Context context) {
        String packageName = CommonsUtils.getOculusSupervisorPackage();
        if (DpcUtils.isPackageWhitelisted(packageName, context)) {
            PermissionsManager.grantAllDangerousPermissions(context, packageName);
        }
    }

    /**
     * The local policy takes precedence, and the template policy is consulted only when no local
     * policy exists.
     */
    private static void migrateLocalAppInstallRestriction(Context context) {
        DevicePolicy devicePolicy = PolicyUtils.getLocalDevicePolicy(context);
        if (devicePolicy == null) {
            devicePolicy = PolicyUtils.getTemplateDevicePolicy(context);
        }
        // A non-null flag, true or false, means a policy already decides this restriction, so it
        // is left for that policy to apply.
        if (devicePolicy != null &&
                devicePolicy.getDisableLocalAppInstall() != null) {
            // nothing to do here, already have the required policy flag
            Logger.info("PostProvisionFixupTask",
                    "migrateLocalAppInstallRestriction: Nothing to do here.");
            return;
        }
        ComponentName adminComponent = DpcUtils.getAdminComponent(context);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        Bundle userRestrictions = dpm.getUserRestrictions(adminComponent);
        if (userRestrictions.containsKey(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES)) {
            // The restriction is cleared only when its stored value is true; a key present with
            // false falls through and changes nothing.
            if ((Boolean) userRestrictions.get(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES)) {
                dpm.clearUserRestriction(adminComponent, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
                Logger.info("PostProvisionFixupTask",
                        "migrateLocalAppInstallRestriction: clearing local app installation restriction");
                // Together with the N guard in runFixups, this branch runs only on API 24 and 25,
                // where the legacy secure setting is set to "1" as well.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    dpm.setSecureSetting(adminComponent, Settings.Secure.INSTALL_NON_MARKET_APPS, "1");
                }
            }
        } else {
            Logger.info("PostProvisionFixupTask",
                    "migrateLocalAppInstallRestriction: nothing to clear, already cleared.");
        }
    }

    /**
     * Picks a processor by whether BlueprintManager reports provisioning. Both paths bind first
     * and, from the bind callback, run the OEM settings on the default executor and then unbind.
     * The method returns once binding is requested, before any settings are applied.
     */
    public static void runOemSpecificSettings(Context context) {
        boolean isProvisioning = BlueprintManager.Companion.getInstance( context).isProvisioning();
        if (isProvisioning) {
            DeviceSettingsProcessor deviceApiProcessor = new DeviceSettingsProcessor();
            deviceApiProcessor.bind(context, () -> {
                Logger.debug("PostProvisionFixupTask", "runOemSpecificSettings: executing using supervisor plugin");
                // Here the unbind is passed as a completion callback, so it happens when
                // processOEMSpecificSettings signals completion rather than when the call returns.
                ExecutorUtils.runDefault(() -> deviceApiProcessor.processOEMSpecificSettings(context, () -> deviceApiProcessor.unbind(context))
                );
            });
        } else {
            DeviceSettingProcessor deviceSettingProcessor = new DeviceSettingProcessor(context);
            deviceSettingProcessor.bindSupervisor(() -> {
                        Logger.debug("PostProvisionFixupTask", "runOemSpecificSettings: executing using supervisor plugin");
                        ExecutorUtils.runDefault(() -> {
                            // On this path the unbind follows directly on the same executor task
                            // once processing returns.
                            deviceSettingProcessor.processOemSpecificSettings();
                            deviceSettingProcessor.unbindSupervisor();
                        });
                    }
            );
        }
    }

    private static void runSettingsFixupTasks(Context context) {
        DeviceSettingProcessor deviceSettingProcessor = new DeviceSettingProcessor(context);

        try {
            int screenOffTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            // Only the value -1 triggers a re-apply. For example, a stored timeout of 30000 is
            // left untouched, while -1 is sent back through setScreenTimeout(-1).
            if (screenOffTimeout == -1) {
                // Re-apply the "never turn off" screen timeout.
                deviceSettingProcessor.setScreenTimeout(-1);
            }
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting is logged as a failure event with no retry, and runFixups carries
            // on with the next step.
            LoggerKt.logFailureThrowable(
                    "runSettingsFixupTasks: Couldn't process the post-provisioning settings routines",
                    e,
                    FailureEvents.systemAccessFailure("PostProvisionFixupTask", "PostProvisioning", null));
        }
    }
}
