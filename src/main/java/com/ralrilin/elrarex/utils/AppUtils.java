/*
 * Keeps the agent's view of device packages in step with the platform. Packages are hidden,
 * unhidden, unsuspended and granted permissions through DevicePolicyManager, and per-package rows
 * with states such as SHOW, HIDE and DISABLE are recorded through ApplicationInfoDaoWrapper. A
 * hidden package no longer resolves through the package manager, so most per-package lookups read
 * the package's disabled row first and fall back to PackageManager only when no row exists.
 * buildApplicationInfo combines those lookups into one record. processPackageInstall and
 * processPackageUninstall use it, together with whitelist, template and installer checks, to
 * decide whether a package is whitelisted, hidden or skipped before it is marked pending sync.
 * Clearing app data uses the policy API on P and later; older releases copy the APKs and chain an
 * uninstall and a reinstall on a worker thread.
 */
package com.ralrilin.elrarex.utils;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alviza.installer.InstallManager;
import com.alviza.installer.updater.Updater;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.control.AppStateUtils;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.lazy.AdminChecker;
import com.ralrilin.packagesync.PackageSyncManager;
import com.ralrilin.elrarex.branding.AppsProcessor;
import com.ralrilin.elrarex.constants.PolicyConstants;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.dpcparams.DpcParams;
import com.ralrilin.elrarex.featureflags.FeatureFlagsManager;
import com.ralrilin.elrarex.manager.PackageIdentityManager;
import com.ralrilin.elrarex.manager.PermissionsManager;
import com.ralrilin.elrarex.manager.SupervisorManager;
import com.ralrilin.elrarex.models.PackageIdentity;
import com.ralrilin.elrarex.models.PackageVersionInfo;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.Permission;
import com.ralrilin.elrarex.utils.disabledapps.DisabledApps;

import io.esper.analytics.models.FailureBuilder;
import io.esper.analytics.models.LogBuider;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.elrarex.R;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
import app.supervisor.bridge.ShellPackage;

import manufacturer.RemoteInjectServiceConnection;
import manufacturer.ZebraUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Every method of this class is static. It extends ShellPackage and calls that class's static
 * getShellPackageName when building the internal package set and when deciding which installs
 * should refresh feature flags.
 */
public class AppUtils extends ShellPackage {

    private static final String TAG = "AppUtils";

    /**
     * Each cached collection has its own lock, so building one never waits on the other. A lock is
     * only taken while its cache is still null.
     */
    private static final Object systemPackagesLock = new Object();
    private static final Object internalPackagesLock = new Object();
    /**
     * Null until the first getSystemPackages call. After that it holds an unmodifiable list that
     * is never replaced.
     */
    private static List<String> systemPackages;
    /**
     * Null until the first getInternalPackages call. After that it holds an unmodifiable set that
     * is never replaced.
     */
    private static Set<String> internalPackages;

    public static void initialize(Context context) {
    }

    /**
     * Keeps the input order and any duplicates. An entry whose package name is null adds a null to
     * the result.
     */
    public static List<String> getPackageNames(List<ApplicationInfo> list) {
        final ArrayList<String> appNames = new ArrayList<>(list.size());
        for (ApplicationInfo applicationInfo : list) {
            appNames.add(applicationInfo.getPackageName());
        }
        return appNames;
    }

    /**
     * Passing true hides both fixed packages through setAppDisabled. Passing false sends them
     * through the unsuspend path, which unhides only packages that have a disabled row.
     */
    public static void setGoogleAssistantDisabled(Context context, boolean newState) {
        final String[] packages =
                {"com.google.android.googlequicksearchbox", "com.google.android.apps.assistant"};
        setAppsDisabled(context, packages, newState);
    }

    /**
     * Uses the application context, so callers that have no Context argument, such as
     * checkPackageVersionsForSync and savePreInstalledApps, can still reach the database.
     */
    private static ApplicationInfoDaoWrapper getDatabase() {
        return ApplicationInfoDaoWrapper.getInstance(SelvarexApplication.getContext());
    }

    /**
     * A null context makes this a no-op. Disabling only hides packages and records DISABLE rows;
     * it never suspends them. Re-enabling goes through unsuspendPackage, which unhides a package
     * only if it has a stored row and also lifts any suspension.
     */
    public static void setAppsDisabled(Context context, String[] packagesList, boolean newState) {
        if (context != null) {
            if (newState) {
                for (String pkg : packagesList) {
                    setAppDisabled(context, pkg, true);
                }
            } else {
                unsuspendPackages(context, packagesList);
            }
        }
    }

    /**
     * Callers treat a null result as "no stored row" and then fall back to the package manager.
     */
    public static ApplicationInfo getDisabledAppInfo(Context context, String packageName) {
        return ApplicationInfoDaoWrapper.getInstance(context).getDisabledApp(packageName);
    }

    /**
     * The package is whichever one getPhoneAppPackage resolves when this runs, and it is resolved
     * a second time for the installed check. The same value fills both state arguments of
     * createAppInfo. A null context or an empty state is only logged.
     */
    public static void setPhoneAppState(Context context, String data) {
        if (context != null && !TextUtils.isEmpty(data)) {
            Logger.debug(TAG, "setPhoneAppStateInTable: " + data);
            ApplicationInfoDaoWrapper database = ApplicationInfoDaoWrapper.getInstance(context);
            database.saveOrUpdateApp(UtilityKt.createAppInfo(getPhoneAppPackage(context),
                    ApplicationInfo.DefaultAppSource.preLoad.name(),
                    data,
                    data,
                    AdminChecker.isPackageInstalled(context, getPhoneAppPackage(context))));
        } else {
            Logger.debug(TAG, "setPhoneAppStateInDb: " +
                    "Either context is null Context: " + context +
                    " or appState is null/empty AppState: " + data);
        }
    }

    /**
     * Returns the stored disabled rows as a set. getAllApplications merges this set with the
     * installed packages.
     */
    public static HashSet<ApplicationInfo> getStoredApplications(Context context) {
        return ApplicationInfoDaoWrapper.getInstance(context).getDisabledAppSet();
    }

    /**
     * Writes a preLoad row for the store package with the given state in both state arguments,
     * plus whether that package is currently installed.
     */
    public static void setPlayStoreState(Context context, String data) {
        if (context != null && !TextUtils.isEmpty(data)) {
            Logger.debug(TAG, "setPlayStoreStateInTable: " + data);
            ApplicationInfoDaoWrapper database = ApplicationInfoDaoWrapper.getInstance(context);
            database.saveOrUpdateApp(UtilityKt.createAppInfo("com.android.vending",
                    ApplicationInfo.DefaultAppSource.preLoad.name(),
                    data,
                    data,
                    AdminChecker.isPackageInstalled(context, "com.android.vending")));
        } else {
            Logger.debug(TAG, "setPlayStoreStateInDb: " +
                    "Either context is null Context: " + context +
                    " or appState is null/empty AppState: " + data);
        }
    }

    /**
     * Collects package names into a set, so duplicates collapse and the order of the returned list
     * is not defined. Packages without a launch intent are left out and only logged.
     */
    public static ArrayList<String> getInstalledApps(Context context) {
        final Set<String> result = new HashSet<String>();

        final List<PackageInfo> list = AdminChecker.getInstalledPackageInfoList(context);
        Logger.debug(TAG, "getInstalledApps: " + "list" + list);
        if (list != null) {
            for (final PackageInfo packageInfo : list) {
                final String packageName = packageInfo.packageName;
                if (CommonsUtils.hasLaunchIntent(context, packageName)) {
                    result.add(packageName);
                } else {
                    Logger.debug(TAG, "getInstalledApps: " + packageName + " not launchable");
                }
            }
        }
        // Hidden packages drop out of the installed list, so packages stored in the DISABLE state
        // are added back. This lets callers still see apps that this code has hidden.
        final Set<String> disabledApps = ApplicationInfoDaoWrapper.getInstance(context).getPackagesByState("DISABLE");
        result.addAll(disabledApps);
        return new ArrayList<>(result);
    }

    /**
     * Runs two steps in order. First it restores a package this code had hidden and deletes its
     * row. Then it always asks the policy manager to lift suspension for that package. A null
     * policy manager logs a failure and returns false before either step runs.
     */
    public static boolean unsuspendPackage(final Context context, final String packageName) {

        final DevicePolicyManager dpm =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            LoggerKt.logFailure("unsuspendPackage: cannot unsuspend, dpm is dead", FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
            return false;
        } else {
            Logger.debug(TAG, "unsuspendPackage: " + "unsuspending: " + packageName);

            // Only packages with a disabled row are unhidden. The package is re-whitelisted before
            // it is unhidden. The row is removed only when setAppDisabled confirms the change, so
            // a failed unhide keeps the row for a later attempt.
            if (isAppStoredInDb(context, packageName)) {
                boolean isPackageWhitelisted = DpcUtils.whitelistPackage(context, packageName);
                boolean isEnabledBack = setAppDisabled(context, packageName, false);
                if (isEnabledBack) {
                    removeAppFromDb(context, packageName);
                }
                Logger.debug(TAG, "unsuspendPackage: " + "isPackageWhitelisted: " + isPackageWhitelisted);
                Logger.debug(TAG, "unsuspendPackage: " + "enabledBack: " + isEnabledBack);
                Logger.debug(TAG, "unsuspendPackage: " + packageName);
            } else {
                Logger.debug(TAG, "unsuspendPackage: " + "package is not disabled, no need to enable back: " + packageName);
            }

            // StringUtils.split breaks on whitespace, so "com.example.app" becomes the one-element
            // array ["com.example.app"]. The returned array lists the packages the platform could
            // not unsuspend, and that array is passed to isCommandFailed.
            String[] notUnsuspendedPackages = dpm.setPackagesSuspended(DpcUtils.getAdminComponent(context), StringUtils.split(packageName), false);
            return isCommandFailed(notUnsuspendedPackages);
        }
    }

    /**
     * Builds a full record for every installed package, not only launchable ones, then adds the
     * stored disabled rows. Every fixed system package is removed before the list is returned.
     */
    public static ArrayList<ApplicationInfo> getAllApplications(Context context) {

        ArrayList<ApplicationInfo> installedApplications = toApplicationInfos(context, context.getPackageManager().getInstalledPackages(0));
        Set<ApplicationInfo> allAppSet = new HashSet<>(installedApplications);

        // Add disabled apps into installedApps list.
        HashSet<ApplicationInfo> disabledAppSet = AppUtils.getStoredApplications(context);
        allAppSet.addAll(disabledAppSet);

        List<String> systemApps = getSystemPackages();
        ArrayList<ApplicationInfo> allApps = filterApplications(allAppSet, systemApps);

        return allApps;

    }

    /**
     * Handles each package on its own and ignores each result, so one failure does not stop the
     * rest of the array.
     */
    public static void unsuspendPackages(Context context, String[] data) {
        for (String item : data) {
            unsuspendPackage(context, item);
        }
    }

    /**
     * Double-checked lazy build: the set is assembled under the lock only while the field is still
     * null, then published as an unmodifiable set.
     */
    public static Set<String> getInternalPackages() {
        if (internalPackages == null) {
            synchronized (internalPackagesLock) {
                if (internalPackages == null) {
                    Set<String> set = new HashSet<>();
                    set.add("io.selvarex.elrarex");
                    set.add("io.selvarex.helper");
                    set.add("io.esper.remoteviewer");
                    // The supervisor and shell package names come from helper calls, so they are
                    // read once when the set is first built and not again.
                    set.add(CommonsUtils.getOculusSupervisorPackage());
                    set.add(ShellPackage.getShellPackageName());
                    internalPackages = Collections.unmodifiableSet(set);
                }
            }
        }
        return internalPackages;
    }

    /**
     * Runs only on a provisioned device. An empty rename parameter falls back to the string
     * resource. The row is renamed through its fixed settings-entry key, not through a package
     * name.
     */
    public static void updateAgentSettingsAppName(Context context) {
        if (DpcUtils.isProvisioned(context)) {
            String rename = DpcParams.getParam(context, DpcParam.RENAME_ESPER_SETTINGS);
            if (TextUtils.isEmpty(rename)) {
                rename = context.getString(R.string.esper_settings);
            }
            Logger.debug(TAG, "updateAcmeSettingsAppName: Updating Acme Settings App Name -> " + rename);
            ApplicationInfoDaoWrapper.getInstance(context).renameApp("ESPER SETTINGS", rename);
        }
    }

    /**
     * Drops null names and duplicates but keeps the order in which names first appear. For
     * example, [a, null, b, a] becomes ["a", "b"].
     */
    public static String[] toPackageNameArray(ArrayList<ApplicationInfo> list) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (ApplicationInfo info : list) {
            if (info.getPackageName() != null) {
                set.add(info.getPackageName());
            }
        }

        // Copies the set into an array sized to the set, so the array has no trailing nulls.
        String[] result = new String[set.size()];
        int i = 0;
        for (String name : set) {
            result[i] = name;
            i++;
        }
        return result;
    }

    /**
     * Prefers com.android.phone over com.android.dialer and returns null when neither is
     * whitelisted. migrateCustomerEndpointApps checks for that null before storing a phone row.
     */
    public static String getPhoneAppPackage(Context context) {
        if (DpcUtils.isPackageWhitelisted("com.android.phone", context)) {
            return "com.android.phone";
        } else if (DpcUtils.isPackageWhitelisted("com.android.dialer", context)) {
            return "com.android.dialer";
        }
        return null;
    }

    /**
     * Grant states are resolved only on M and later. A stored disabled row supplies the
     * permissions for a package that the package manager may no longer resolve. Otherwise the
     * package's requested runtime permissions are paired with their current grant states.
     */
    private static Permission[] getAppPermissions(Context context, String pkg) {
        Permission[] permissions;

        // Not supported on pre-MM devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissions = new Permission[0];
        } else {
            // The stored row wins even when the package is installed, so a hidden package reports
            // the permissions that were recorded when it was disabled.
            ApplicationInfo application = getDisabledAppInfo(context, pkg);
            if (application != null) {
                permissions = application.getPermissions();
            } else {
                String[] requestedPermissions = getRequestedPermissions(context, pkg);
                // A package that requests no permissions, or one that cannot be found, gets an
                // empty array instead of null.
                if ((requestedPermissions != null) && (requestedPermissions.length != 0)) {
                    String[] grantablePermissions = filterGrantablePermissions(context, requestedPermissions);
                    // The array is sized before the policy manager is checked. If the manager is
                    // null, or the loop throws part way, the slots that were not reached stay
                    // null.
                    permissions = new Permission[grantablePermissions.length];
                    DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
                    if (dpm == null) {
                        LoggerKt.logFailure("getAppPermissions: failed to access dpm", FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
                    } else {
                        ComponentName admin = DpcUtils.getAdminComponent(context);

                        try {
                            for (int i = 0; i < grantablePermissions.length; i++) {
                                String perm = grantablePermissions[i];
                                Permission p = new Permission();
                                p.setPermission(perm);
                                // The platform's integer grant state is mapped through
                                // PolicyConstants.PermissionGrantState.get, and the enum
                                // constant's name is stored as text.
                                p.setGrantState(PolicyConstants.PermissionGrantState.get(dpm.getPermissionGrantState(admin, pkg, perm)).name());
                                permissions[i] = p;
                            }
                        } catch (IllegalArgumentException e) {
                            LoggerKt.logFailureThrowable("getRuntimePermissions: " + e.getMessage(), e, FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
                        }

                    }
                } else {
                    permissions = new Permission[0];
                }

            }
        }
        return permissions;
    }

    /**
     * Reads the default display's metrics through the activity's window manager and returns the
     * height in pixels.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Combines this app's two fixed packages, the database's visible packages, required system
     * apps and privileged apps. Passing the result through a HashSet removes duplicates but loses
     * the order. The whole list is rebuilt on every call.
     */
    public static ArrayList<String> getAllowedPackages(Context context) {
        ArrayList<String> allowedPackages = new ArrayList<>();
        allowedPackages.add("io.selvarex.elrarex");
        allowedPackages.add("io.selvarex.helper");
        allowedPackages.addAll(ApplicationInfoDaoWrapper.
                getInstance(context).getVisiblePackages());
        allowedPackages.addAll(Arrays.asList(toPackageNameArray(PolicyUtils.getRequiredSystemApps(context))));
        allowedPackages.addAll(Arrays.asList(toPackageNameArray(PolicyUtils.getPrivilegedApps(context))));
        return new ArrayList<>(new HashSet<String>(allowedPackages));
    }

    /**
     * Every Throwable is caught and logged, so a grant failure never reaches
     * installAndOpenRemoteViewer, which runs onComplete next in any case.
     */
    private static void grantRemoteViewerPermission(Context context) {
        try {
            // Devices that match the manufacturer check and run below P bind a remote service
            // instead of setting the app op.
            if (ZebraUtils.isZebraDevice(Build.MANUFACTURER) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)) {
                final RemoteInjectServiceConnection serviceConnection = new RemoteInjectServiceConnection(context);
                serviceConnection.bindRemoteService();
            } else {
                // 46: app op for media projection
                AppOpsUtils.setGranted(context, "io.esper.remoteviewer",
                        46, true,
                        new AppOpsUtils.OpsResultCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            // Only failures are reported. An app-op success needs no further
                            // action, so onSuccess is left empty.
                            @Override
                            public void onFailure(Throwable e) {
                                LoggerKt.logFailureThrowable("grantPermissionForRV: onFailure: " + e.getMessage(), e, FailureEvents.systemAccessFailure(TAG, "Remote Viewer", "App Management"));
                            }
                        });
            }
        } catch (Throwable throwable) {
            LoggerKt.logFailureThrowable("Remote viewer app grant permission failed", throwable, FailureEvents.systemAccessFailure(TAG, "Remote Viewer", "App Management"));
        }
    }

    /**
     * Grants all dangerous permissions only when the device's permission policy is AUTO_GRANT. An
     * empty package name, a null policy manager or any other policy leaves permissions as they
     * are.
     */
    public static void autoGrantPermissions(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
            if (dpm != null) {
                int permissionPolicy = dpm.getPermissionPolicy(DpcUtils.getAdminComponent(context));
                if (permissionPolicy == DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT) {
                    PermissionsManager.grantAllDangerousPermissions(context, packageName);
                }
            }
        }
    }

    /**
     * If the package is already installed, permissions are granted and onComplete runs right away.
     * Otherwise onComplete runs only after a successful install through Updater. The callback
     * argument is not used by this method.
     */
    public static void installAndOpenRemoteViewer(final Context context,
                                                  final AppsProcessor.Callback callback,
                                                  final Runnable onComplete) {
        Logger.debug(TAG, "Install and Open remote viewer");
        final boolean status = isPackageInstalled(context, "io.esper.remoteviewer");
        if (!status) {
            Logger.debug(TAG, "installRemoteviewer Remote viewer not present");
            Updater updater = Updater.getInstance(context);
            updater.updateRemoteViewer(new Updater.UpdateListener() {
                @Override
                public void onStartCheck() {

                }

                @Override
                public void onStartUpdate() {
                }


                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onSuccess() {
                    // The grant must come before onComplete so that whatever onComplete starts
                    // already has the permission.
                    grantRemoteViewerPermissionInternal(context);
                    onComplete.run();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // An install failure is only logged, and onComplete is never run on this path.
                    LoggerKt.logFailureThrowable("Remote viewer app installation failed", throwable, FailureEvents.systemAccessFailure(TAG, "Remote Viewer", "App Management"));
                }
            });
        } else {
            grantRemoteViewerPermission(context);
            onComplete.run();
        }
    }

    /**
     * A stored disabled row answers directly, and a null flag in that row counts as false.
     * Otherwise the package must be uninstallable, the device must run M or later, the
     * allow-clear-data flag must be set, and the package must not be this app.
     */
    public static boolean isAppDataClearable(Context context, final String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isAppStoredInDb(context, packageName)) {
                ApplicationInfo application = getDisabledAppInfo(context, packageName);
                if (application != null) {
                    return (application.getDataClearable() != null) ? application.getDataClearable() : false;
                }
            }
        }

        // Starts as true so that a failed lookup leaves this part neutral. isAppUninstallable
        // returns false for a package it cannot find, so the overall result is still false.
        boolean isDataClearable = true;

        try {
            isDataClearable = (context.getPackageManager().getApplicationInfo(packageName, 0).flags
                    & android.content.pm.ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            LoggerKt.logFailureThrowable("isAppDataClearable: Failed to obtain data ability to clear data", e, FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
        }


        // For example, an updated system app with FLAG_ALLOW_CLEAR_USER_DATA on API 28 gives true,
        // while the same app on API 22 gives false because of the M check.
        return isAppUninstallable(context, packageName)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && isDataClearable
                && !packageName.equals(context.getPackageName());
    }

    /**
     * Despite its name, this is true only when the wrapper reports the package as disabled, not
     * for every stored row.
     */
    public static boolean isAppStoredInDb(Context context, String data) {
        return ApplicationInfoDaoWrapper.getInstance(context).isPackageDisabled(data);
    }

    /**
     * Play services, the store and this app itself are exempt from both install and uninstall
     * processing.
     */
    public static boolean isProtectedPackage(Context context, String packageName) {
        return packageName.equals("com.google.android.gms")
                || packageName.equals("com.android.vending")
                || packageName.equals(context.getPackageName());
    }

    /**
     * A package with no launcher activity, and a package the package manager cannot see, both give
     * false.
     */
    public static boolean isAppLaunchable(Context context, String packageName) {

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return (launchIntent != null);
    }

    /**
     * Blocks the calling thread until the queued supervisor task completes the latch. Every path
     * completes it, so awaitResult returns. Any failure, an empty name or a missing service
     * reports true, meaning enabled.
     */
    public static boolean areAppNotificationsEnabled(Context context, String packageName) {
        BooleanLatch latch = new BooleanLatch();
        boolean notificationsValue = true;
        if(!TextUtils.isEmpty(packageName)) {
            SupervisorManager.getInstance(context).enqueueOnRemoteService((iSupervisionService) -> {
                if (iSupervisionService != null) {
                    try {
                        boolean result = iSupervisionService.areNotificationsEnabled(packageName);
                        Logger.debug(TAG, "isAppNotificationsEnabled: Notifications are enabled for : " + packageName + ", Result: " + result);
                        latch.complete(result);
                    } catch (IllegalArgumentException | RemoteException e) {
                        Logger.errorWithThrowable(TAG, "isAppNotificationsEnabled: Couldn't check if notifications are enabled/disabled for: " + packageName + ", Exception: ", e);
                        // A failed query falls back to true, the same as an unavailable service,
                        // so callers never treat an error as "notifications are off".
                        latch.complete(true);
                    }
                } else {
                    latch.complete(true);
                }
            }, true);
        } else {
            Logger.error(TAG, "isAppNotificationsEnabled: Package name is empty");
            latch.complete(true);
        }
        notificationsValue = latch.awaitResult();
        return notificationsValue;
    }

    /**
     * Returns false when the policy manager is unavailable or the package is unknown, so false
     * does not prove the package is unsuspended.
     */
    public static boolean isAppSuspended(Context context, String packageName) {
        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        if (dpm == null) {
            LoggerKt.logFailure("isAppSuspended: dpm is dead", FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
            return false;
        }
        try {
            return dpm.isPackageSuspended(DpcUtils.getAdminComponent(context), packageName);
        } catch (PackageManager.NameNotFoundException e) {
            LoggerKt.logFailureThrowable("isAppSuspended: package name not found", e, FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
            return false;
        }
    }

    /**
     * A stored disabled row decides on its own, and a null flag in it counts as false. Otherwise
     * the package manager flags decide, and a package the package manager cannot find gives false.
     */
    private static boolean isAppUninstallable(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isAppStoredInDb(context, packageName)) {
                ApplicationInfo application = getDisabledAppInfo(context, packageName);
                if (application != null) {
                    return (application.getUninstallable() != null) ? application.getUninstallable() : false;
                }
            }
        }
        // These defaults are only placeholders. Every path that skips the assignments returns
        // false from the catch block first.
        boolean isSystemApp = true;
        boolean isUpdatedSystemApp = true;
        boolean isManagedApp = true;

        try {
            android.content.pm.ApplicationInfo systemApplicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            isSystemApp = (systemApplicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
            isUpdatedSystemApp = (systemApplicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            isManagedApp = packageName.equals(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            LoggerKt.logFailureThrowable("Failed to get uninstallable flag", e, FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
            return false;
        }
        // The checks run in this order: this app is never uninstallable, an updated system app
        // always is, and otherwise only non-system apps are. For example, a preinstalled system
        // app that has received an update gives true.
        if (isManagedApp) return false;

        if (isUpdatedSystemApp) return true;


        return !isSystemApp;
    }

    /**
     * The boxed Boolean is never null. A visible database row or a matching privileged app gives
     * true.
     */
    public static Boolean isAppWhitelisted(Context context, String data) {

        if (ApplicationInfoDaoWrapper.getInstance(context).isVisible(data)) {
            return true;
        }

        // Iterates over a copy, so the loop works on a snapshot of the list returned by
        // getPrivilegedApps.
        ArrayList<ApplicationInfo> copyOfPrivilegedApps = new ArrayList<>(PolicyUtils.getPrivilegedApps(context));
        for (ApplicationInfo copyOfPrivilegedApp : copyOfPrivilegedApps) {
            if (copyOfPrivilegedApp.getPackageName() == null) {
                continue;
            }
            if (copyOfPrivilegedApp.getPackageName().equals(data)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isDisabledAppUninstalled(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PackageManager pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES includes packages that are hidden but still present, so a
            // package this code hid is found here and gives false.
            List<PackageInfo> packages = pm.getInstalledPackages(
                    PackageManager.GET_DISABLED_COMPONENTS
                            | PackageManager.GET_UNINSTALLED_PACKAGES
            );

            for (PackageInfo info : packages) {
                if (packageName.equals(info.packageName)) {
                    Logger.debug(TAG, "isDisabledAppGotUninstalled: " +
                            "package = " + packageName + " present in the system. Not Uninstalled.");
                    return false;
                }
            }
            Logger.debug(TAG, "isDisabledAppGotUninstalled: " +
                    "package = " + packageName + " not present in the system. Uninstalled.");
            return true;
        } else
            Logger.debug(TAG, "isDisabledAppGotUninstalled: " +
                    "API level is less than N, returning false");
        // Below N this always gives false, so isDisabledAppOnDevice then depends only on the
        // database row.
        return false;
    }

    /** A package still in the disabled table and still on the device was only hidden by DISABLE. */
    public static boolean isDisabledAppOnDevice(Context context, String packageName) {
        // processPackageUninstall uses this to treat a removal event for a package hidden by
        // DISABLE as a hide rather than an uninstall.
        return isAppStoredInDb(context, packageName) && !isDisabledAppUninstalled(context, packageName);
    }

    /**
     * A null mark from the database counts as false.
     */
    public static boolean isGooglePlayApp(Context context, String packageName) {
        Boolean isMarked = ApplicationInfoDaoWrapper.getInstance(context).isAppMarked(packageName);
        return (isMarked != null && isMarked);
    }

    /**
     * A package that has never been updated has equal first-install and last-update times. An
     * unknown package gives false.
     */
    public static boolean isInstalledFromUpdate(Context context, String data) {
        try {
            long firstInstallTime =
                    context.getPackageManager().getPackageInfo(data, 0).firstInstallTime;
            long lastUpdateTime =
                    context.getPackageManager().getPackageInfo(data, 0).lastUpdateTime;
            return (firstInstallTime != lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            LoggerKt.logFailureThrowable("isInstallFromUpdate: Failed to get install time info", e, FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
            return false;
        }
    }

    /**
     * A hidden package is not found by this lookup, so hidden packages also give false here.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Package-private entry point used by the success listener in installAndOpenRemoteViewer.
     */
    static void grantRemoteViewerPermissionInternal(Context context) {
        grantRemoteViewerPermission(context);
    }

    /**
     * Rebuilds the whole allowed list on every call, which costs several database and policy reads
     * per check.
     */
    public static boolean isInAllowedList(Context context, String packageName) {
        List<String> allowedList = AppUtils.getAllowedPackages(context);
        return allowedList.contains(packageName);
    }

    /**
     * Runs only when the environment base URL contains the marker string. A preference flag in a
     * dedicated preferences file makes the Contacts and phone SHOW rows a one-time step per
     * device.
     */
    public static void migrateCustomerEndpointApps(Context context) {
        Boolean status;
        String endpointURL = CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context));
        if (endpointURL.contains("examplecustomer")) {
            SharedDataWrapper preferences = PrefsHelper.getPreferences(context, "MIGRATE_PACKAGED_AND_POLICY_APPS_TO_DB", Context.MODE_PRIVATE);
            status = preferences.getBooleanOrDefault("BIGBASKET_ENDPOINT_SPECIFIC_APPS_ADDED_TO_DB", false);

            if (!status) {
                // The phone row is written only when a whitelisted phone or dialer package exists.
                // Otherwise setPhoneAppState would store a row with no package name.
                setContactsAppState(context, "SHOW");
                String phoneAppPackage = getPhoneAppPackage(context);
                if (phoneAppPackage != null) {
                    setPhoneAppState(context, "SHOW");
                }
                preferences.edit().putBoolean("BIGBASKET_ENDPOINT_SPECIFIC_APPS_ADDED_TO_DB", true);
            }
        }
    }

    /**
     * Below Lollipop this does nothing, so applyDeviceRestrictions leaves those restrictions
     * unchanged on such devices.
     */
    private static void clearUserRestriction(DevicePolicyManager dpm, ComponentName admin, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dpm.clearUserRestriction(admin, key);
        }
    }

    /**
     * Matches only the exact telephony package. The dialer package accepted by getPhoneAppPackage
     * gives false here.
     */
    public static boolean isPhonePackage(String data) {
        return data != null
                && data.equals("com.android.phone");
    }

    /**
     * Traced cases: null gives true, an empty array gives false, [""] gives true and
     * ["com.example.app"] gives false. Only the first element is checked.
     */
    private static boolean isCommandFailed(String[] list) {
        return list == null || (list.length > 0
                && TextUtils.isEmpty(list[0]));
    }

    /**
     * Always prefers the stored disabled-row name, so hidden apps keep the label they had when
     * they were hidden.
     */
    public static String getAppLabel(Context context, String packageName) {
        return getAppName(context, packageName, true);
    }

    /**
     * Settings and the store always get a SHOW or HIDE row from policy. The agent settings row is
     * only ever set to SHOW here, so when the condition is false an earlier state is left as it
     * is.
     */
    public static void applyDefaultAppStates(Context context) {

        // Handle default app states.
        setAndroidSettingsState(context,
                (PolicyUtils.isAndroidSettingsVisible(context)
                        ? "SHOW"
                        : "HIDE"));

        setPlayStoreState(context,
                !PolicyUtils.isPlayStoreDisabled(context)
                        ? "SHOW"
                        : "HIDE");

        if (PolicyUtils.isSettingsAppVisible(context) && !PolicyUtils.isSettingsAppOnlyAccessibleByDock(context)) {
            setAgentSettingsState(context, "SHOW");
        }
    }

    /**
     * Any installer is accepted unless local installs are disabled by policy. When they are
     * disabled, an empty package name gives false.
     */
    private static boolean isInstallerValid(Context context, String packageName) {
        boolean isValid = false;

        boolean disabled = PolicyUtils.isLocalAppInstallDisabled(context);
        if (disabled) {
            if (!TextUtils.isEmpty(packageName)) {
                String storePackage = getInstallerPackage(context, packageName);
                if (TextUtils.isEmpty(storePackage)) {
                    // An unknown installer is accepted only on API 22 or lower. On newer releases
                    // it counts as invalid.
                    isValid = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
                } else {
                    // When an installer is recorded, only the store, this app and the supervisor
                    // package count as valid sources.
                    isValid = storePackage.equals("com.android.vending") ||
                            storePackage.equals(context.getPackageName()) ||
                            storePackage.equals(CommonsUtils.getOculusSupervisorPackage());
                }

                if (!isValid) {
                    Logger.debug(TAG, packageName + " installer package is invalid: " + storePackage);
                }

            }
        } else {
            isValid = true;
        }


        return isValid;
    }

    /**
     * Compares each stored version code with the installed one, using the long code on P and up.
     * Packages whose version changed are marked sync pending. Packages no longer installed are
     * only logged.
     */
    public static void checkPackageVersionsForSync(Context context) {
        final ApplicationInfoDaoWrapper dbInstance = AppUtils.getDatabase();
        List<PackageVersionInfo> packageInfos = dbInstance.getPackageVersions();
        PackageManager pm = context.getPackageManager();
        List<String> packageWithChangedVersion = new ArrayList<>();
        PackageInfo packageInfo;
        long realVersionCode;
        String packageName;
        long cachedVersion;

        // Each stored row is compared on its own. A package the package manager no longer finds is
        // skipped after the debug log, and its row stays unchanged.
        for (PackageVersionInfo packageVersionInfo : packageInfos) {
            packageName = packageVersionInfo.getPackageName();
            cachedVersion = packageVersionInfo.getVersionCode();
            try {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                // Find version
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    realVersionCode = packageInfo.getLongVersionCode();
                } else {
                    realVersionCode = packageInfo.versionCode;
                }

                // Compare version

                if (realVersionCode != cachedVersion) {
                    packageWithChangedVersion.add(packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.debugWithThrowable(TAG, "checkPackageVersionAndSetSyncPending: " +
                        "Package not found", e);
            }
        }

        // Mark packages with changed version info sync pending in db
        if (!packageWithChangedVersion.isEmpty()) {
            // The removal runs once with the whole list, and not at all when no version changed.
            dbInstance.removePackages(packageWithChangedVersion);
        }
    }

    /**
     * onComplete may be null. When it is set, it runs after both success and failure, unlike
     * installAndOpenRemoteViewer. The super calls keep the base listener's logging.
     */
    public static void checkRemoteViewerUpdates(Context context, Runnable onComplete) {
        Logger.debug(TAG, "checkRemoteviewerUpdates: " +
                "Check for remote viewer updates"
                + " | packageName = io.esper.remoteviewer");
        Updater updater = Updater.getInstance(context);
        updater.updateRemoteViewer(new Updater.LoggingUpdateListener() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                Logger.errorWithThrowable(TAG, "checkRemoteviewerUpdates: onFailure", throwable);
                if (onComplete != null) {
                    Logger.debug(TAG, "checkRemoteviewerUpdates: onFailure: running runnable");
                    onComplete.run();
                }
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                Logger.debug(TAG, "checkRemoteviewerUpdates: onSuccess");
                if (onComplete != null) {
                    Logger.debug(TAG, "checkRemoteviewerUpdates: onSuccess: running runnable");
                    onComplete.run();
                }
            }
        });
    }

    /**
     * Only whitelisted packages are handled. On P and later the policy API clears the data in
     * place. Older releases go through clearAppDataLegacy's reinstall. Every path reports through
     * callback exactly once.
     */
    public static void clearAppData(Context context, final String packageName, final CommandUtils.ResultCallback callback) {

        Logger.debug(TAG, "clearAppData: " + packageName);
        if (DpcUtils.isPackageWhitelisted(packageName, context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DevicePolicyManager dpm = (DevicePolicyManager)
                        context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName adminComponent = DpcUtils.getAdminComponent(context);
                if (dpm != null) {
                    Logger.debug(TAG, "clearAppData: using dpm");
                    // The result is delivered through the MainThreadHandler passed as the
                    // listener's executor. A failure carries only a generic message because the
                    // platform gives no reason.
                    dpm.clearApplicationUserData(adminComponent, packageName, new MainThreadHandler(), (clearedPackageName, succeeded) -> {
                        if (succeeded) {
                            callback.onResult(true, null);
                        } else {
                            callback.onResult(false, "Failed to clear app data due to an unknown error");
                        }
                    });
                } else {
                    callback.onResult(false, "Device Policy Manager service unavailable");
                }
            } else {
                clearAppDataLegacy(context, packageName, callback);
            }
        } else {
            // Packages that are not whitelisted are refused with the "does not exist" message.
            callback.onResult(false, "Failed to clear app data. App does not exists.");
        }
    }

    /**
     * Builds one full record per package with forceWhitelist off. Each record costs several
     * database, package manager and policy queries.
     */
    public static ArrayList<ApplicationInfo> toApplicationInfos(Context context, Collection<PackageInfo> packageInfos) {
        ArrayList<ApplicationInfo> applicationInfos = new ArrayList<>();
        ApplicationInfo temp;
        for (PackageInfo info : packageInfos) {
            temp = buildApplicationInfo(context, info.packageName, false);
            applicationInfos.add(temp);
        }
        return applicationInfos;
    }

    /**
     * Runs only on releases before P. Clearing is done by copying the installed APK files,
     * uninstalling the package and installing the copies again, which leaves the app with no data.
     */
    public static void clearAppDataLegacy(Context context, final String packageName, final CommandUtils.ResultCallback callback) {
        Logger.debug(TAG, "clearAppDataForVersionsBelowP: " + packageName);
        try {
            android.content.pm.ApplicationInfo systemAppInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            File apkFile = new File(systemAppInfo.publicSourceDir);
            // A package with no split APKs has null split dirs, and this counts them as zero.
            int splitApkCount = systemAppInfo.splitPublicSourceDirs != null ? systemAppInfo.splitPublicSourceDirs.length : 0;
            // The list stays null when there are no splits. ClearAppDataThread checks for null
            // before copying splits.
            ArrayList<File> splitApkFiles = splitApkCount > 0 ? new ArrayList<>(splitApkCount) : null;

            // check whether all apk files exists or not, to be able to re-install the app
            boolean allApkExists = true;
            if (apkFile.exists()) {
                // check for split apks files too, if available. All or nothing
                for (int i = 0; i < splitApkCount; i++) {
                    File splitFile = new File(systemAppInfo.splitPublicSourceDirs[i]);
                    if (splitFile.exists()) {
                        splitApkFiles.add(splitFile);
                    } else {
                        allApkExists = false;
                        break;
                    }
                }
            } else {
                allApkExists = false;
            }

            // If the base APK or any split file is missing, nothing is uninstalled, because the
            // app could not be restored afterwards.
            if (!allApkExists) {
                callback.onResult(false, "Failed to clear app data. Unable to obtain current APK from the device");
            } else {
                // copies the APKs, then uninstalls and re-installs the app on a separate thread
                new ClearAppDataThread(context, packageName, apkFile, splitApkFiles, callback).start();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LoggerKt.logFailureThrowable("Failed to clear app data. App does not exists.", e, FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
            callback.onResult(false, "Failed to clear app data. App does not exists.");
        }
    }

    /**
     * A package without a launch intent is only logged, and no exception is thrown.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.warn(TAG, "launchApp: no launch intent for " + packageName);
            return;
        }
        // NEW_TASK is required when the context is not an Activity, for example an application or
        // service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Force-stops the package through the supervisor.
     */
    public static void closeApp(Context context, String packageName) {
        // A null supervisor binding makes this a no-op. A RemoteException is logged and not passed
        // on.
        SupervisorManager.getInstance(context).requestRemoteService(remoteSupervisor -> {
            try {
                if (remoteSupervisor != null) {
                    remoteSupervisor.stop(packageName);
                }
            } catch (RemoteException e) {
                Logger.errorWithThrowable(TAG, "closeApp: ", e);
            }
        });
    }

    /**
     * Acts only when the package is the configured kiosk app. Any other package, an empty name or
     * a null context returns without changes.
     */
    public static void relaunchKioskApp(Context context, String packageName) {
        Logger.debug(TAG, "processClearKioskAppData packageName = " + packageName);
        if (TextUtils.isEmpty(packageName) || context == null) {
            return;
        }
        String kioskAppPackageName = PolicyUtils.getKioskAppPackageName(context);
        if (!packageName.equals(kioskAppPackageName)) {
            Logger.debug(TAG, "processClearKioskAppData: package Name is not kiosk app");
            return;
        }

        // Below P the kiosk package is whitelisted again before its launch intent is looked up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            DpcUtils.whitelistPackage(context, packageName);
        }

        // re-launching kiosk app
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            Logger.debug(TAG, "processClearKioskAppData: re-launching kiosk app");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when it actually hid the package. A replacing install, or a package with a
     * non-empty stored value from getAppNameForPackage, is skipped.
     */
    public static boolean disableIfDisabledInTemplate(final Context context,
                                                      final String packageName,
                                                      final boolean isReplacing) {
        String appName = ApplicationInfoDaoWrapper.getInstance(context).getAppNameForPackage(packageName);
        if (isReplacing || !TextUtils.isEmpty(appName)) {
            Logger.debug(TAG, "disableAppIfDisabledInTemplate: package is updated, skipping disabling even " +
                    "disabled in template");
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // if the enable-disable state list contains this app and it's disabled.
            boolean isDisabled = ApplicationInfoDaoWrapper.
                    getInstance(context).isDisabledPackage(packageName);
            Logger.debug(TAG, "disableAppIfDisabledInTemplate: " +
                    "package: " + packageName
                    + " disabled in blueprint: " + isDisabled);
            // A package is hidden when the database marks it disabled or when DisabledApps reports
            // it. It is first removed from the whitelist, then setAppDisabled records a DISABLE
            // row and hides it.
            if (isDisabled || DisabledApps.INSTANCE.isAppDisabled(context, packageName)) {
                DpcUtils.removeFromWhitelist(context, packageName);
                setAppDisabled(context, packageName, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Grants permissions, then decides whether a newly added or replaced package is whitelisted,
     * hidden or skipped, and marks processed packages pending sync. isReplacing is unboxed on the
     * processing path, so it must be non-null there.
     */
    public static void processPackageInstall(Context context,
                                             String packageName,
                                             Boolean isReplacing) {
        boolean shouldWhitelist = false;
        if (!TextUtils.isEmpty(packageName)) {
            Logger.debug(TAG, "processPackageInstall: " +
                    "added " + packageName
                    + " updated = " + isReplacing);
            // From M, the supervisor package always gets every dangerous permission. From O, other
            // packages are granted according to the device's permission policy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (packageName.equals(CommonsUtils.getOculusSupervisorPackage())) {
                    Logger.info(TAG, "processNewAppInstall: supervisor updated, granting all permissions");
                    PermissionsManager.grantAllDangerousPermissions(context, packageName);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    autoGrantPermissions(context, packageName);
            }
            // A skip here only stops the whitelist and sync step. The feature-flag and
            // update-manager checks below still run for any non-empty name.
            if (isProtectedPackage(context, packageName)) {
                Logger.debug(TAG, "processPackageInstall: " + packageName + " didnt got processed");
            } else if (!CommonsUtils.hasLaunchIntent(context, packageName) &&
                    !DpcParams.getBooleanParam(context, DpcParam.UPLOAD_ALL_PACKAGES, false) &&
                    (!DisabledApps.INSTANCE.isAppDisabled(context, packageName) ||
                            getSystemPackages().contains(packageName))) {
                Logger.debug(TAG, "processPackageInstall: " + packageName + " didnt got processed");
            } else {
                Logger.debug(TAG, "processPackageInstall: " +
                        "processing " + packageName);
                // The first matching reason wins, and only the final else allows whitelisting. A
                // package marked HIDE_IN_PROGRESS is hidden in the database.
                if ("HIDE_IN_PROGRESS".equals(getAppState(context, packageName))) {
                    Logger.debug(TAG, "processPackageInstall: " +
                            packageName + " is being Hidden");
                    ApplicationInfoDaoWrapper.getInstance(context).hidePackage(packageName);
                } else if (isInstalledFromUpdate(context, packageName)
                        && !isAppWhitelisted(context, packageName)) {
                    Logger.debug(TAG, "processPackageInstall: " +
                            packageName + " not whitelisting after an update, since it was hidden.");
                } else if (!isInstallerValid(context, packageName)) {
                    Logger.debug(TAG, "processPackageInstall: " +
                            packageName + " not whitelisting since source is invalid.");
                } else if (isReplacing && !"SHOW".equals(getAppState(context, packageName))) {
                    Logger.debug(TAG, "processPackageInstall: "
                            + packageName + " is replaced and wasn't in Show state before, thus not whitelisting");
                } else if (ApplicationInfoDaoWrapper.getInstance(context).isHidden(packageName)) {
                    Logger.debug(TAG, "processPackageInstall: "
                            + packageName + " is declared as Hidden in template");
                } else {
                    shouldWhitelist = true;
                }

                // disable the app if its declared so in the template
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        AppUtils.disableIfDisabledInTemplate(context, packageName, isReplacing)) {
                    shouldWhitelist = false;
                    // the disabled package, do not whitelist
                    ExecutorUtils.runOnMainCoroutine(
                            () -> Toast.makeText(context,
                                    context.getResources().getText(R.string.app_disabled_by_admin), Toast.LENGTH_LONG).show()
                    );
                }

                // Whitelisting the configured kiosk package also relaunches the dashboard, so the
                // newly installed kiosk app can take over.
                if (shouldWhitelist) {
                    String addedPackageName = packageName;
                    DpcUtils.whitelistPackage(context, addedPackageName);
                    String mainPackageName = PolicyUtils.getKioskAppPackageName(context);
                    if (!TextUtils.isEmpty(mainPackageName) && addedPackageName.equals(mainPackageName)) {
                        DpcUtils.reLaunchDashboard(context);
                    }
                }

                // The record is built with the whitelist decision forced, but only its package
                // name is used, to queue the sync.
                ApplicationInfo info = buildApplicationInfo(context, packageName, shouldWhitelist);
                PackageSyncManager.getInstance().markPendingSync(info.getPackageName());
            }
            // Installing or updating the supervisor, shell or remote viewer package sends the
            // feature flags to the cloud again.
            if (CommonsUtils.getOculusSupervisorPackage().equals(packageName)
                    || ShellPackage.getShellPackageName().equals(packageName) || "io.esper.remoteviewer".equals(packageName)) {
                Logger.debug(TAG, "processPackageInstall: " + packageName + " is installed/updated, updating feature flags");
                FeatureFlagsManager.Companion.getInstance(context).updateFeatureFlagsToCloud();
            }
            if ("io.esper.otamanager".equals(packageName)) {
                Logger.debug(TAG, "processPackageInstall: Acme OTA Manager is upgraded");
                DpcUtils.updateDeviceDetails(context.getApplicationContext());
            }
        } else {
            LoggerKt.logFailure("Invalid package", FailureEvents.handledRuntimeExceptionFailure(TAG, "Utility", "App Management"));
        }
    }

    /**
     * Returns true only when the fixed package was visible and the policy manager hid it. A
     * package that is already hidden, a null policy manager, a null context or a runtime exception
     * gives false.
     */
    public static boolean disableTesseract(Context context) {
        boolean isDisabled = false;
        if (context == null) {
            Logger.debug(TAG, "disableTesseract: " + "context is null");
            return false;
        }
        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        ComponentName adminComponent = DpcUtils.getAdminComponent(context);
        if (dpm != null) {
            try {
                boolean isTesseractHidden = dpm.isApplicationHidden(adminComponent, "io.esper.tesseract");
                if (!isTesseractHidden) {
                    isDisabled = dpm.setApplicationHidden(adminComponent, "io.esper.tesseract", true);
                    Logger.debug(TAG, "disableTesseract: " + "disable operation success: " + isDisabled);
                    if (!isDisabled) {
                        LoggerKt.logEvent("disableTesseract: failed to disable Tesseract", new LogBuider(TAG, "Tesseract Failure", "Disable Tesseract Failure"));
                    }
                } else {
                    Logger.debug(TAG, "disableTesseract: " + "tesseract is already disabled, returning false.");
                    isDisabled = false;
                }
            } catch (RuntimeException runExp) {
                LoggerKt.logFailureThrowable("disableTesseract: failed to disable Tesseract", runExp, new FailureBuilder(TAG, "Tesseract Failure", "Disable Tesseract Failure"));
                isDisabled = false;
            }
        } else {
            Logger.debug(TAG, "disableTesseract: " + "device policy manager is null");
        }
        return isDisabled;
    }

    /**
     * Protected packages are ignored. Hidden packages that are still present are only logged. For
     * any other package, the whitelist and SDK activation entries are settled and the package is
     * marked pending sync.
     */
    public static void processPackageUninstall(Context context, String packageName) {
        if (isProtectedPackage(context, packageName)) {

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                isDisabledAppOnDevice(context, packageName)) {
            Logger.info(TAG, "processPackageUninstall: app " + packageName +
                    " is disabled, not uninstalled.");
        } else {
            if (!DpcUtils.isPackageWhitelisted(packageName, context)) {
                Logger.info(TAG, "processPackageUninstall: " +
                        "removing " + packageName + " from whitelist");
                DpcUtils.removeFromWhitelist(context, packageName);
            } else {
                Logger.info(TAG, "processPackageUninstall: "
                        + "not removing " + packageName + " from whitelist");
            }
            // Clears the package's SDK activation flag so that a later reinstall starts without
            // the earlier activation.
            if (DeviceSDKAuthorizationUtils.isActivated(context, packageName)) {
                Logger.info(TAG, "processPackageUninstall: "
                        + "removing SDK activation status for " + packageName);
                DeviceSDKAuthorizationUtils.setActivationStatus(context, packageName, false);
            }
            Logger.info(TAG, "processPackageUninstall: App uninstalled: " + packageName);
            PackageSyncManager.getInstance().markPendingSync(packageName);
        }
    }

    /**
     * A found package that requests nothing gives a null requestedPermissions, which
     * getAppPermissions treats like an empty array.
     */
    private static String[] getRequestedPermissions(Context context, String pkg) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            return pi.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            LoggerKt.logFailureThrowable("getAllAppPermissions: Failed to obtain permissions list of given app", e, FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
            return new String[0];
        }
    }

    public static void resyncApps() {
        PackageSyncManager.getInstance().syncPendingQuietly();
    }

    public static HashSet<String> getKnownPackages(Context context) {
        return KnownPackagesHelper.getKnownPackages(context);
    }

    /**
     * Removal is delegated to setAppStateOrRemove's remove branch, which calls hidePackage on the
     * wrapper instead of deleting through another call.
     */
    public static void removeAppFromDb(Context context, String packageName) {
        setAppStateOrRemove(context, packageName, true);
    }

    /**
     * A stored disabled row wins even if its installer is null. When the package is gone, the
     * package manager throws IllegalArgumentException and the result is null.
     */
    public static String getInstallerPackage(Context context, String packageName) {
        String installerName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                isAppStoredInDb(context, packageName)) {
            ApplicationInfo application = getDisabledAppInfo(context, packageName);
            if (application != null) {
                return application.getInstallerPackage();
            }
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            installerName = packageManager.getInstallerPackageName(packageName);
        } catch (IllegalArgumentException exp) {
            Logger.debug(TAG, "getAppInstallerName: " + "package " + packageName + " no more exists");
        }
        return installerName;
    }

    /**
     * Removes entries whose package names appear in the block list. For example, apps [a, b, c]
     * with block list [b] give [a, c]. A HashSet block list is used as it is; any other collection
     * is copied into one for fast lookups.
     */
    public static ArrayList<ApplicationInfo> filterApplications(Collection<ApplicationInfo> applicationInfos, Collection<String> blackListedPackages) {
        if (!applicationInfos.isEmpty() && !blackListedPackages.isEmpty()) {
            ArrayList<ApplicationInfo> filteredList = new ArrayList<>();
            Set<String> packageSet = blackListedPackages instanceof HashSet ? (HashSet) blackListedPackages : new HashSet(blackListedPackages);

            for (ApplicationInfo ai : applicationInfos) {
                if (!packageSet.contains(ai.getPackageName())) {
                    filteredList.add(ai);
                }
            }
            return filteredList;
        }

        // When either argument is empty, the input is returned without filtering. If it is already
        // an ArrayList, the same instance comes back, so changing the result changes the argument.
        return applicationInfos instanceof ArrayList ? (ArrayList<ApplicationInfo>) applicationInfos : new ArrayList<>(applicationInfos);
    }

    /**
     * With useCache set, a stored disabled row with a non-empty name supplies the label. Otherwise
     * the package manager label is used, and an unknown package gives "(unknown)".
     */
    public static String getAppName(Context context, String pkg, boolean useCache) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (useCache && isAppStoredInDb(context, pkg)) {
                ApplicationInfo application = getDisabledAppInfo(context, pkg);
                if (application != null && !TextUtils.isEmpty(application.getApplicationName())) {
                    return application.getApplicationName();
                }
            }
        }
        final PackageManager packageManager = context.getPackageManager();
        android.content.pm.ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(pkg, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // Value for applicationInfo will be null.
        }
        // setAppStateOrRemove compares against this "(unknown)" string to spot packages the
        // package manager cannot resolve.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
    }

    /**
     * The remove branch hides the stored row. The other branch rebuilds the full record and stores
     * it as DISABLE. When the label is unknown, it stores a null state and a version code of -2
     * instead.
     */
    private static void setAppStateOrRemove(Context context,
                                            String packageName,
                                            boolean shouldRemove) {
        if (shouldRemove) {
            ApplicationInfoDaoWrapper.getInstance(context).hidePackage(packageName);
        } else {
            ApplicationInfo applicationInfo =
                    buildApplicationInfo(context, packageName, false);
            if ("(unknown)".equals(applicationInfo.getApplicationName())) {
                applicationInfo.setAppState(null);
                applicationInfo.setVersionCode(-2L);
            } else {
                applicationInfo.setAppState("DISABLE");
            }
            ApplicationInfoDaoWrapper.getInstance(context).updateAppListElement(applicationInfo);
        }
    }

    /**
     * The stored value is read through getAppNameForPackage. A missing row counts as HIDE, so
     * processPackageInstall treats unknown packages as not shown.
     */
    public static String getAppState(Context context, String packageName) {

        String result = ApplicationInfoDaoWrapper.getInstance(context).getAppNameForPackage(packageName);
        if (result == null) {
            result = "HIDE";
        }
        return result;
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
     */
    public static List<ApplicationInfo> getInstalledAppInfos(Context context) {
        return Arrays.asList(getInstalledUserApps(context));
    }

    /**
     * An empty result writes nothing to the database.
     */
    public static void savePreInstalledApps(Context context) {
        Logger.debug(TAG, "savePreInstalledAppsInDB: called");
        List<ApplicationInfo> installedAppInfoList = getInstalledAppInfos(context);
        if (installedAppInfoList != null && !installedAppInfoList.isEmpty()) {
            Logger.debug(TAG, "savePreInstalledAppsInDB: " +
                    "saving " + installedAppInfoList.size()
                    + " installed apps" + " in DB");
            getDatabase().saveAppList(installedAppInfoList);
        } else {
            Logger.debug(TAG, "savePreInstalledAppsInDB: no installed apps founf");
        }
    }

    /**
     * Returns the version code as text from the installer library. buildApplicationInfo and
     * ClearAppDataThread convert it with toLongOrNull.
     */
    public static String getAppSignature(Context context, String pkg) {
        return com.alviza.installer.AppUtils.INSTANCE.getAppVersionCode(context, pkg);
    }

    /**
     * Keeps only runtime permissions, in request order. Install-time permissions have no grant
     * state to read.
     */
    private static String[] filterGrantablePermissions(Context context, String[] permissions) {
        ArrayList<String> filteredPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionsManager.isRuntimePermission(context, permission)) {
                filteredPermissions.add(permission);
            }
        }
        return filteredPermissions.toArray(new String[0]);
    }

    public static long getAppVersionCode(Context context, String pkg) {
        return com.alviza.installer.AppUtils.INSTANCE.getAppVersionCodeAsLong(context, pkg);
    }

    /**
     * Writes a preLoad row for the settings package with the given state in both state arguments,
     * plus whether that package is installed.
     */
    public static void setAndroidSettingsState(Context context, String data) {
        if (context != null && !TextUtils.isEmpty(data)) {
            Logger.debug(TAG, "setAndroidSettingsStateInTable: " + data);
            ApplicationInfoDaoWrapper database = ApplicationInfoDaoWrapper.getInstance(context);
            database.saveOrUpdateApp(UtilityKt.createAppInfo("com.android.settings",
                    ApplicationInfo.DefaultAppSource.preLoad.name(),
                    data,
                    data,
                    AdminChecker.isPackageInstalled(context, "com.android.settings")));
        } else {
            Logger.debug(TAG, "setAndroidSettingsStateInDb: " +
                    "Either context is null Context: " + context +
                    " or appState is null/empty AppState: " + data);
        }
    }

    /**
     * A stored disabled row supplies the version name. A found package whose version name is null
     * gives the text "null" through String.valueOf. An unknown package gives "N/A".
     */
    public static String getAppVersionName(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isAppStoredInDb(context, packageName)) {
            ApplicationInfo application = getDisabledAppInfo(context, packageName);
            if (application != null) {
                return application.getVersionName();
            }
        }
        String result = "N/A";
        try {
            result = String.valueOf(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    /**
     * Records a DISABLE row before hiding, then toggles the hidden state through the policy
     * manager. A null policy manager, or a package already in the requested state, gives false.
     */
    public static boolean setAppDisabled(Context context, String packageName, boolean disable) {
        Logger.debug(TAG, "setAppDisabled: " + packageName + ", disabled = " + disable);

        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        boolean isAppStateSet = false;

        if (dpm != null) {
            if (disable) {
                // The row is written while the package is still visible, so buildApplicationInfo
                // can read its label and version. Once hidden, it would resolve as not found and
                // be stored under the "(unknown)" branch.
                setAppStateOrRemove(context, packageName, false);
                AppStateUtils.forgetAppState(packageName);
            }

            ComponentName adminComponent = DpcUtils.getAdminComponent(context);
            boolean isAppHidden = dpm.isApplicationHidden(adminComponent, packageName);
            // The policy manager is called only when the hidden state must change. A package that
            // is already in the requested state returns false.
            if (disable != isAppHidden) {
                boolean result = dpm.setApplicationHidden(adminComponent, packageName, disable);
                Logger.verbose(TAG, "setAppDisabled: result from device policy manager: " + result);
                boolean isInstalled = isPackageInstalled(context, packageName);

                // Success is judged from whether the package still resolves, since a hidden
                // package resolves as not installed. For example, disable=true with
                // isInstalled=false gives true, and disable=false with isInstalled=true gives
                // true.
                isAppStateSet = (disable != isInstalled);
                Logger.verbose(TAG, "setAppDisabled: success = " + isAppStateSet);
            } else {
                Logger.debug(TAG, "setAppDisabled: already in same state");
            }
        }

        return isAppStateSet;
    }

    /**
     * Each field comes from the lookup helpers, which prefer stored disabled rows. forceWhitelist
     * sets only the whitelisted flag; the SHOW, HIDE or DISABLE state still uses the real
     * whitelist check.
     */
    public static ApplicationInfo buildApplicationInfo(Context context, String packageName, boolean forceWhitelist) {

        ApplicationInfo userApp = new ApplicationInfo();
        String installerPackageName = getInstallerPackage(context, packageName);
        boolean isWhiteListed = isAppWhitelisted(context, packageName);
        String packageHash = null;

        // Store installs get a product id. For example, installer com.android.vending with package
        // com.example.app gives "app:com.example.app". Other installers, or the store package
        // itself, get null.
        if (!TextUtils.isEmpty(installerPackageName) && (installerPackageName.equals("com.android.vending")
                && !packageName.equals(installerPackageName))) {
            userApp.setProductId("app:" + packageName);
        } else {
            userApp.setProductId(null);
        }

        // A version code that does not parse as a number is stored as null.
        userApp.setVersionCode(ExtensionsKt.toLongOrNull(getAppSignature(context, packageName)));
        userApp.setVersionName(getAppVersionName(context, packageName));
        userApp.setApplicationName(getAppLabel(context, packageName));
        userApp.setPackageName(packageName);
        PackageIdentity identity = PackageIdentityManager.getIdentity(packageName);
        // Both hash fields hold the identity hash, and both stay null when PackageIdentityManager
        // knows no identity for the package.
        userApp.setIdentityHash((identity == null) ? null : identity.getHash());
        packageHash = (identity != null) ? identity.getHash() : packageHash;
        userApp.setHash(packageHash);
        userApp.setDataClearable(isAppDataClearable(context, packageName));
        userApp.setUninstallable(isAppUninstallable(context, packageName));
        userApp.setPermissions(getAppPermissions(context, packageName));
        userApp.setInstallerPackage(installerPackageName);

        if (forceWhitelist) {
            userApp.setWhitelisted(true);
        } else {
            userApp.setWhitelisted(isWhiteListed);
        }

        userApp.setInternal(getInternalPackages().contains(packageName));
        userApp.setLaunchable(isAppLaunchable(context, packageName));

        // A whitelisted app is SHOW when it is launchable and allowed, or when upload-all is on;
        // otherwise it is HIDE. A non-whitelisted app is DISABLE if it has a disabled row on
        // Lollipop or later, and HIDE otherwise.
        if (isWhiteListed) {
            if ((userApp.isLaunchable() && AppUtils.getAllowedPackages(context).contains(packageName)) ||
                    DpcParams.getBooleanParam(context, DpcParam.UPLOAD_ALL_PACKAGES, false)) {
                userApp.setAppState("SHOW");
            } else {
                userApp.setAppState("HIDE");
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (AppUtils.isAppStoredInDb(context, packageName)) {
                    userApp.setAppState("DISABLE");
                } else {
                    userApp.setAppState("HIDE");
                }
            } else {
                userApp.setAppState("HIDE");
            }

        }

        if (AppUtils.isGooglePlayApp(context, packageName)) {
            userApp.setGPlay(true);
        }
        // The device id is the last path segment of the saved device URL.
        userApp.setDevice(DpcUtils.getLastUrlSegment(CommonsUtils.getSavedDeviceUrl(context)));
        // The kiosk flag reflects whether the wrapper reports the package as known.
        userApp.setKioskApp(ApplicationInfoDaoWrapper.getInstance(context).isPackageKnown(packageName));

        return userApp;
    }

    /**
     * Blocks until the queued supervisor task completes the latch. Unlike the read call, any
     * failure, empty name or missing service gives false, meaning the change was not applied.
     */
    public static boolean setAppNotificationsEnabled(Context context, String packageName, boolean isEnabled) {
        BooleanLatch latch = new BooleanLatch();
        boolean isAppNotificationsEnabled = false;
        if(!TextUtils.isEmpty(packageName)) {
            SupervisorManager.getInstance(context).enqueueOnRemoteService((iSupervisionService) -> {
                if (iSupervisionService != null) {
                    try {
                        boolean result = iSupervisionService.setNotificationsEnabled(packageName, isEnabled);
                        Logger.debug(TAG, "setAppNotificationsEnabled: Enable/disable the notifications for : " + packageName + ", Result: " + result);
                        latch.complete(result);
                    } catch (IllegalArgumentException | RemoteException e) {
                        Logger.errorWithThrowable(TAG, "setAppNotificationsEnabled: Enable/disable the notifications for : " + packageName + ", Exception: ", e);
                        latch.complete(false);
                    }
                } else {
                    latch.complete(false);
                }
            }, true);
        } else {
            Logger.error(TAG, "setAppNotificationsEnabled: Package name is empty");
            latch.complete(false);
        }
        isAppNotificationsEnabled = latch.awaitResult();
        return isAppNotificationsEnabled;
    }

    /**
     * Starts from launchable packages plus DISABLE rows, removes the fixed system packages, and
     * builds a full record marked installed for each one that remains.
     */
    public static ApplicationInfo[] getInstalledUserApps(Context context) {
        ArrayList<String> applications = getInstalledApps(context);
        applications.removeAll(getSystemPackages());
        ApplicationInfo[] installedSystemApps = new ApplicationInfo[applications.size()];
        int j = 0;
        for (String pkg : applications) {
            installedSystemApps[j] = buildApplicationInfo(context, pkg, false);
            installedSystemApps[j].setAppInstalled(true);
            j++;
        }
        return installedSystemApps;
    }

    /**
     * Suspending here hides the package through setAppsDisabled instead of using the platform's
     * suspend call. Resuming both unhides and unsuspends it. A null policy manager only logs a
     * failure.
     */
    public static void setAppSuspended(Context context, String packageName, boolean suspend) {
        final DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        if (dpm == null) {
            LoggerKt.logFailure("setAppSuspended: dpm is dead", FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
        } else {
            setAppsDisabled(context, new String[]{packageName}, suspend);
        }
    }

    /**
     * Writes a preLoad row for the Contacts package with the given state in both state arguments,
     * plus whether that package is installed.
     */
    public static void setContactsAppState(Context context, String data) {
        if (context != null && !TextUtils.isEmpty(data)) {
            Logger.debug(TAG, "setContactsAppStateInTable: " + data);
            ApplicationInfoDaoWrapper database = ApplicationInfoDaoWrapper.getInstance(context);
            database.saveOrUpdateApp(UtilityKt.createAppInfo("com.android.contacts",
                    ApplicationInfo.DefaultAppSource.preLoad.name(),
                    data,
                    data,
                    AdminChecker.isPackageInstalled(context, "com.android.contacts")));
        } else {
            Logger.debug(TAG, "setContactsAppStateInDb: " +
                    "Either context is null Context: " + context +
                    " or appState is null/empty AppState: " + data);
        }
    }

    public static List<String> getInstalledPackageNames(Context context) {
        return getPackageNames(getInstalledAppInfos(context));
    }

    /**
     * Clears the listed user restrictions, and on M and later turns the keyguard and status bar
     * back on. Below Lollipop the restriction calls do nothing.
     */
    public static void applyDeviceRestrictions(DevicePolicyManager dpm, ComponentName admin) {
        clearUserRestriction(dpm, admin, UserManager.DISALLOW_SAFE_BOOT);
        clearUserRestriction(dpm, admin, UserManager.DISALLOW_FACTORY_RESET);
        clearUserRestriction(dpm, admin, UserManager.DISALLOW_ADD_USER);
        clearUserRestriction(dpm, admin, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
        clearUserRestriction(dpm, admin, UserManager.DISALLOW_ADJUST_VOLUME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dpm.setKeyguardDisabled(admin, false);
            dpm.setStatusBarDisabled(admin, false);
        }
    }

    /**
     * A fixed list of platform and setup packages that is kept out of app lists and install
     * processing. It is built once on first use.
     */
    public static List<String> getSystemPackages() {
        if (systemPackages == null) {
            synchronized (systemPackagesLock) {
                if (systemPackages == null) {
                    ArrayList<String> packages = new ArrayList<>();
                    packages.add("com.google.android.gms");
                    packages.add("com.android.vending");
                    packages.add("com.android.systemui");
                    packages.add("com.android.settings");
                    packages.add("com.android.captiveportallogin");
                    packages.add("com.google.android.captiveportallogin");
                    packages.add("android");
                    packages.add("com.dti.hmdglobal");
                    packages.add("com.android.launcher3");
                    packages.add("com.aura.oobe.samsung");
                    systemPackages = Collections.unmodifiableList(packages);
                }
            }
        }

        return systemPackages;
    }

    /**
     * Stores the agent settings entry under its fixed key with the internal source. The display
     * name comes from the rename parameter, or from the string resource when the parameter is
     * empty.
     */
    public static void setAgentSettingsState(Context context, String data) {
        if (context != null && !TextUtils.isEmpty(data)) {
            String rename = DpcParams.getParam(context, DpcParam.RENAME_ESPER_SETTINGS);
            if (TextUtils.isEmpty(rename)) {
                rename = context.getString(R.string.esper_settings);
            }

            Logger.debug(TAG, "setAcmeSettingsStateInTable: " + data + " acmeSettingsAppName: " + rename);
            ApplicationInfoDaoWrapper database = ApplicationInfoDaoWrapper.getInstance(context);
            database.saveOrUpdateApp(UtilityKt.createAppInfoWithExtra("ESPER SETTINGS",
                    ApplicationInfo.DefaultAppSource.internal.name(),
                    data,
                    data,
                    rename,
                    true));
        } else {
            Logger.debug(TAG, "setAcmeSettingsStateInDb: " +
                    "Either context is null Context: " + context +
                    " or appState is null/empty AppState: " + data);
        }
    }

    /**
     * Worker thread for clearing data before P. It copies the APKs to app storage so they survive
     * the uninstall, then starts the uninstall-reinstall chain.
     */
    private static class ClearAppDataThread extends Thread {
        private final Context context;
        private final String packageName;
        private final File apkFile;
        private final ArrayList<File> splitApkFiles;
        private final CommandUtils.ResultCallback callback;

        ClearAppDataThread(Context context,
                           String packageName,
                           File apkFile,
                           ArrayList<File> splitApkFiles,
                           CommandUtils.ResultCallback callback) {
            this.context = context;
            this.packageName = packageName;
            this.apkFile = apkFile;
            this.splitApkFiles = splitApkFiles;
            this.callback = callback;
        }

        @Override
        public void run() {
            Logger.debug("AppUtils$ClearAppDataThread", "run");

            try {
                // The copies go into a temp folder under the app's external files directory, named
                // after the original files.
                String tempFilesDir = context.getExternalFilesDir(null) + "/temp/";
                File tempFile = new File(tempFilesDir + apkFile.getName());
                FileUtils.copyFile(apkFile, tempFile); // copying is important to be able to re-install the apk again
                ApplicationInfo info = new ApplicationInfo(packageName);
                info.setMinSdkVersion(String.valueOf(Build.VERSION.SDK_INT)); // using local android device sdk version
                info.setVersionCode(ExtensionsKt.toLongOrNull(AppUtils.getAppSignature(context, packageName)));
                info.setApkPath(tempFile.getAbsolutePath());

                // Split APKs are copied the same way, and their temp paths are passed with the
                // base APK so the reinstall gets every part.
                if (splitApkFiles != null && splitApkFiles.size() > 0) {
                    Logger.debug("AppUtils$ClearAppDataThread", "run: has split apk files");
                    ArrayList<String> splitFilePaths = new ArrayList<>(splitApkFiles.size());
                    File tempSplitFile;
                    for (File splitFile : splitApkFiles) {
                        tempSplitFile = new File(tempFilesDir + splitFile.getName());
                        FileUtils.copyFile(splitFile, tempSplitFile);
                        splitFilePaths.add(tempSplitFile.getAbsolutePath());
                    }
                    info.setSplitApkPaths(splitFilePaths);
                }

                Logger.debug("AppUtils$ClearAppDataThread", "run: calling InstallManager for OPERATION_UNINSTALL");
                // operation 1: uninstall
                InstallManager installManager = new InstallManager(context, 1, info, new UninstallCallback(context, info, callback), -1L);
                // run() is called directly, so the uninstall starts on this worker thread.
                // UninstallCallback continues the chain.
                installManager.run();
            } catch (IOException e) {
                LoggerKt.logFailureThrowable("Failed to clear app data. APK copy failed", e, FailureEvents.systemAccessFailure("AppUtils$ClearAppDataThread", "Utility", "App Management"));
                callback.onResult(false, "Failed to clear app data. APK copy failed");
            }
        }
    }

    /**
     * Second step of the chain. A successful uninstall starts the reinstall from the copied paths
     * stored in appInfo.
     */
    private static class UninstallCallback extends InstallManager.InstallCallback {

        private final Context context;
        private final ApplicationInfo appInfo;
        private final CommandUtils.ResultCallback callback;

        UninstallCallback(Context context, ApplicationInfo appInfo, CommandUtils.ResultCallback callback) {
            this.context = context;
            this.appInfo = appInfo;
            this.callback = callback;
        }

        @Override
        public void onFailure(String error) {
            // No reinstall is attempted after an uninstall failure, and the caller gets the
            // installer's error text.
            LoggerKt.logFailure("Failed to uninstall previous installation while clearing app data, error:" + error, FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
            callback.onResult(false, "Failed to uninstall previous installation while clearing app data, " + "error=" + error);
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess() {
            // operation 0: install
            new InstallManager(context, 0, appInfo, new ReinstallCallback(callback), -1L).run();
        }
    }

    /**
     * Last step of the chain. It reports the reinstall outcome to the original ResultCallback.
     */
    private static class ReinstallCallback extends InstallManager.InstallCallback {

        private final CommandUtils.ResultCallback callback;

        public ReinstallCallback(CommandUtils.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFailure(String error) {
            // The uninstall has already succeeded at this point, so a failed install can leave the
            // app removed. That is why the message asks for a manual reinstall.
            LoggerKt.logFailure("Failed to perform new installation while clearing app data. " +
                    "Please re-install the app, error: " + error, FailureEvents.systemAccessFailure(TAG, "Utility", "App Management"));
            callback.onResult(false, "Failed to perform new installation while clearing app data. " +
                    "Please re-install the app, error: " + error);
        }

        @Override
        public void onSuccess() {
            // Success means the app was reinstalled from its copied APKs with no data, which
            // completes the clear.
            callback.onResult(true, null);
        }
    }
}
