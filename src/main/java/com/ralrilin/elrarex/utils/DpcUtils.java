/*
 * Static helpers for a device-management app that acts as device owner or device admin. They wrap
 * DevicePolicyManager calls (wipe, reboot, lock-task packages and features, account limits,
 * factory-reset protection), Wi-Fi static IP set through reflection, and reads and writes of named
 * preference stores. Most policy calls pass the admin component built by getAdminComponent.
 * Changes to the allowed-app list recompute the lock-task package list and then send a local
 * RELOAD_APP_LIST broadcast. Remote-config flags gate several behaviours. Helpers such as
 * doesPackageExistInDevice and getPendingIntentFlags are called unqualified and come from
 * DpcBaseUtils.
 */
package com.ralrilin.elrarex.utils;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elrarex.knox.KnoxUtils;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.devicesettings.BlueprintRepository;
import com.ralrilin.eventinjector.EventInjector;
import com.ralrilin.selvarex_monitoring.DeviceProperties;
import com.ralrilin.selvarex_monitoring.MonitoringManager;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;
import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.manager.SupervisorManager;
import com.ralrilin.elrarex.branding.CustomSettingsProcessor;
import com.ralrilin.elrarex.models.branding.EsperBrandingDpcParam;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings;
import com.ralrilin.elrarex.receivers.AdminReceiver;
import com.ralrilin.elrarex.services.SelvarexActivityDetectionService;
import com.ralrilin.elrarex.services.SelvarexMqttCloudMessagingService;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.provisioning.ProvisioningStateUtilsKt;
import io.selvarex.commons.wifi.WifiNetwork2;
import io.selvarex.elrarex.R;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import remoteconfig.RemoteManager;
import app.supervisor.bridge.SupervisorBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static. Calls such as doesPackageExistInDevice, getPendingIntentFlags and
 * getAuthDetailsBundle resolve to the DpcBaseUtils superclass.
 */
public class DpcUtils extends DpcBaseUtils {

    private static final String TAG = "DpcUtils";

    /**
     * this method returns whether the app is in foreground
     *
     * @return boolean true if app is in foreground else false
     */
    public static boolean isAppInForeground() {
        // getMyMemoryState fills this empty holder with the calling process's own state, so the
        // importance check reflects this app rather than any other process.
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * this function return the drawable for passed resource id
     *
     * @param context : context
     * @param imageId : drawable resource id
     * @return the drawable, or null if context is null
     */
    public static Drawable getDrawable(Context context, int imageId) {
        // A null context gives null instead of an exception, so callers must handle a null
        // drawable.
        if (context == null) {
            Logger.debug(TAG, "getDrawable: context is null");
            return null;
        } else {
            return ContextCompat.getDrawable(context, imageId);
        }
    }

    public static String getProvisioningState(Context context) {
        // Returns an empty string when no state has been saved yet; saveProvisioningState writes
        // the same store and key.
        return PrefsHelper.getPreferences(context, "provisioningStatePrefs", Context.MODE_PRIVATE)
                .getStringOrDefault("currentProvState", "");
    }

    public static DevicePolicyManager getDevicePolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * The launcher preference store holds the boot count that updateBootCount compares against the
     * system's boot counter; 0 means nothing has been recorded yet.
     */
    public static int getBootCount(Context context) {
        return PrefsHelper.getPreferences(context, "SPN_LAUNCH_APP_ON_START", Context.MODE_PRIVATE)
                .getIntOrDefault("BOOT_COUNT", 0);
    }

    public static void setBootCount(Context context, int bootCount) {
        PrefsHelper.getPreferences(context, "SPN_LAUNCH_APP_ON_START", Context.MODE_PRIVATE)
                .edit().putInt("BOOT_COUNT", bootCount);
    }

    public static boolean isFeatureDisabled(){
        return false;
    }

    public static boolean isDeviceUnrestricted(Context context) {
        // A device counts as unrestricted exactly when its template does not disable managed
        // Google Play.
        return !TemplateUtils.isManagedGooglePlayDisabledInTemplate(context);
    }

    public static boolean isDeviceOwner(Context context) {
        // True only when this package is the device owner; an active device admin alone does not
        // qualify.
        return getDevicePolicyManager(context).isDeviceOwnerApp(context.getPackageName());
    }

    public static boolean whitelistPackage(Context context, String packageName) {
        return whitelistPackageAndNotify(context, packageName, false);
    }

    /**
     * this function whitelists any app on the device
     *
     * @param context     : context
     * @param packageName : package name of the app to be whitelisted
     * @param notify      : whether update app state broadcast should be fired including the app state
     */
    public static boolean whitelistPackageAndNotify(Context context, String packageName, boolean notify) {
        Logger.debug(TAG, "whitelistPackage: " + packageName);

        // The app is treated as already allowed only if it is visible in the local app table and
        // is not a Google Play app. Google Play apps therefore fall through and are shown again
        // even when they are already visible.
        boolean isAllowed = ApplicationInfoDaoWrapper.getInstance(context).isVisible(packageName) &&
                !AppUtils.isGooglePlayApp(context, packageName);
        // isPackageWhitelisted returns false for packages that are absent from the device, so such
        // packages are never shown.
        if (isAllowed || (!isPackageWhitelisted(packageName, context))) {
            // Already visible, or the package is not available on the device. Exit.
            return false;
        }

        Logger.debug(TAG, "whitelistPackage: whitelisting");
        ApplicationInfoDaoWrapper.getInstance(context).showApp(packageName);
        // showApp is repeated once if the first call did not leave the app visible. There is no
        // further retry, and the method still goes on to report true.
        if (!ApplicationInfoDaoWrapper.getInstance(context).isVisible(packageName)) {
            ApplicationInfoDaoWrapper.getInstance(context).showApp(packageName);
        }

        // The lock-task list is rebuilt from the full allowed set after the change, so the newly
        // shown package can run in lock task mode.
        ArrayList<String> packages = AppUtils.getAllowedPackages(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDevicePolicyManager(context).setLockTaskPackages(getAdminComponent(context), toStringArray(packages));
        }

        Intent i = new Intent(CommonConstants.DpcEvent.RELOAD_APP_LIST.name());
        // With notify set, receivers of the reload broadcast also get the package whose state
        // changed under updateAppStatePkg.
        if (notify) {
            i.putExtra("updateAppStatePkg", packageName);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        return true;
    }

    public static boolean isEmulator() {
        // Heuristic emulator check based on build fingerprint, model, manufacturer, brand, device
        // and product strings; any single match makes it true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MODEL.contains("Virtual Machine")
                || Build.MODEL.contains("VirtualBox")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Factory-resets the device. It returns true once wipeData has been called, and false when
     * device-policy access, elevated privileges or the KnoxUtils permission change is missing.
     */
    public static boolean wipeDevice(Context context, boolean wipeExtRequested, boolean tryWipingResetProtection) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (null != dpm) {
            ComponentName admin = getAdminComponent(context);
            // Before Lollipop an active admin is enough; from Lollipop on, device ownership is
            // required (see isDeviceAdminOrOwner).
            if (isDeviceAdminOrOwner(context)) {

                int flags = wipeExtRequested ? DevicePolicyManager.WIPE_EXTERNAL_STORAGE : 0;

                // The reset protection bit is added to the flags, so any WIPE_EXTERNAL_STORAGE
                // bit set above is still passed.
                if (tryWipingResetProtection && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // clear reset protection data so that factory reset can take place.
                    flags |= DevicePolicyManager.WIPE_RESET_PROTECTION_DATA;
                }

                // Clears DISALLOW_FACTORY_RESET first, since the app itself may have set that
                // restriction and it would otherwise block the wipe.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dpm.clearUserRestriction(admin, UserManager.DISALLOW_FACTORY_RESET);
                }

                // Perform a Knox check
                if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context)
                        && !KnoxUtils.isFactoryResetAllowed(context)) {
                    Logger.debug(TAG, "wipeDevice: Device is Knox Supported. Changing permission to " + "perform a factory reset");
                    // The factory-reset permission must be granted through KnoxUtils before
                    // wiping; if that call fails, no wipe is attempted.
                    boolean res = KnoxUtils.allowFactoryReset2(context, true);
                    if (res) {
                        dpm.wipeData(flags);
                    } else {
                        LoggerKt.logFailure("wipeDevice: Device is Knox Supported, but restriction policy API Failed." +
                                " Cannot perform a factory reset", FailureEvents.systemAccessFailure(TAG,"Utility",
                                "Wipe"));
                        return false;
                    }
                } else {
                    Logger.debug(TAG, "wipeDevice: Default Wipe Method");
                    dpm.wipeData(flags);
                }
                return true;
            } else {
                LoggerKt.logFailure("Elevated privileges not available, cannot perform a factory reset", FailureEvents.systemAccessFailure(TAG,"Utility",
                        "Wipe"));
                return false;
            }
        } else {
            LoggerKt.logFailure("Wipe failed as devicePolicyManager is null", FailureEvents.systemAccessFailure(TAG,"Utility",
                    "Wipe"));
            return false;
        }
    }

    /**
     * Reports external storage as unavailable, instead of throwing, when reading its state raises
     * a NullPointerException.
     */
    private static boolean isExternalStorageMounted() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (NullPointerException ex) {
            LoggerKt.logFailureThrowable("isExternalStorageMounted: ", ex, FailureEvents.handledRuntimeExceptionFailure(TAG, "Utility", "Storage"));
            return false;
        }
    }

    public static boolean isGeofenceEnabled(Context context) {
        SharedDataWrapper geofenceStatePrefs = PrefsHelper.getPreferences(context, "geofence_state_pref", Context.MODE_PRIVATE);

        // Geofencing counts as on only when both flags are true; either flag missing defaults to
        // false.
        return geofenceStatePrefs.getBooleanOrDefault("geofence_enabled", false) &&
                geofenceStatePrefs.getBooleanOrDefault("extra_geofence_enable", false);
    }

    /**
     * Creates a list of account types that exist on this device, and if the Google account type is among them, ensures
     * that there is no more than {@code maxAccounts} of that account type. Accounts in excess of this limit are not
     * removed, but they also cannot be created.
     *
     * @param maxAccounts - the maximum number of accounts for this account type that can exist on the phone. -1 means
     *                    unlimited
     */
    public static void enforceGoogleAccountRestrictions(Context context, Integer maxAccounts) {
        // Only the com.google account type is restricted. Other authenticator types are gathered
        // but not acted on.
        AccountManager accountManager = AccountManager.get(context);
        final AuthenticatorDescription[] authenticatorTypes = accountManager.getAuthenticatorTypes();
        // With no authenticators registered there is nothing to restrict, so the method returns
        // before touching DevicePolicyManager.
        if (authenticatorTypes.length == 0) {
            Logger.debug(TAG, "No account authenticators exist on this device");
            return;
        }

        // Build a list of all the account types that are active on this device.
        HashSet<String> existingAccountTypes = new HashSet<String>(authenticatorTypes.length);

        for (final AuthenticatorDescription desc : authenticatorTypes) {
            existingAccountTypes.add(desc.type);
        }

        final DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The current disabled set is read so that applyAccountRestrictions can skip the policy
        // call when the state would not change.
        final String[] disabledAccountTypes = devicePolicyManager.getAccountTypesWithManagementDisabled();
        final HashSet<String> existingDisabledAccountTypes = new HashSet<String>();


        if (disabledAccountTypes != null) {
            for (final String type : disabledAccountTypes) {
                existingDisabledAccountTypes.add(type);
            }
        }

        ComponentName adminComponent = getAdminComponent(context);

        // A null limit falls back to the policy value. If that is also null, -1 (unlimited) is
        // passed on.
        if (maxAccounts == null) {
            // Fall back to the maximum number of accounts from the policy.
            maxAccounts = PolicyUtils.getMaxAccounts(context);
        }

        if (existingAccountTypes.contains("com.google")) {
            applyAccountRestrictions("com.google", maxAccounts != null ? maxAccounts : -1,
                    existingDisabledAccountTypes.contains("com.google"), accountManager,
                    devicePolicyManager, adminComponent);
        } else {
            Logger.debug(TAG, "com.google account type doesn't exist");
        }
    }

    public static boolean isGoogleEmmAvailable(Context context) {
        return PrefsHelper.getPreferences(context, "googleEMMPrefs", Context.MODE_PRIVATE)
                .getBooleanOrDefault("googleEMMAvailable", true);
    }

    // Checks if user exceeded maximum number of accounts or not.
    private static void applyAccountRestrictions(String accountType, int maxAccounts,
                                                 boolean currentlyDisabled, AccountManager accountManager,
                                                 DevicePolicyManager devicePolicyManager, ComponentName itemSelected) {
        // Management is disabled once the account count reaches the limit. For example, max 1 with
        // 1 Google account disables adding more, max 0 always disables, and -1 never disables, so
        // an existing block is lifted.
        final boolean disable = (maxAccounts >= 0 && accountManager.getAccountsByType(accountType).length >= maxAccounts);

        Logger.debug(TAG, "applyAccountRestrictions: disable ::  " + disable + ", disabledStatus :: " + currentlyDisabled);

        // Skips the DevicePolicyManager call when the wanted state already matches the current
        // one.
        if (disable == currentlyDisabled) {
            return;
        }

        try {
            // A SecurityException here, for example when the app lacks owner rights, is logged and
            // the state stays unchanged.
            devicePolicyManager.setAccountManagementDisabled(itemSelected, accountType, disable);

            Logger.debug(TAG, "Disabling " + accountType + " account type management: "
                    + disable);
        } catch (SecurityException e) {
            LoggerKt.logFailureThrowable("Exception disabling " + accountType + " account type management: "
                    + disable, e, FailureEvents.systemAccessFailure(TAG, "Utility", "DPC"));
        }
    }

    /**
     * this function checks if google play services are installed on the device
     *
     * @param context : context
     * @return boolean : true if google play services are available. false otherwise
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAA = GoogleApiAvailability.getInstance();
        int status = googleAA.isGooglePlayServicesAvailable(context);
        // A status of 0 means success. User-resolvable errors such as an outdated Play services
        // build also count as working.
        boolean isGoogleServiceWorking = (status == 0) || googleAA.isUserResolvableError(status);

        // Both the Play services and Play Store packages must be allowed; otherwise the result is
        // false even when the services are healthy.
        boolean isGooglePlayAndServicesWhitelisted =
                isPackageWhitelisted("com.google.android.gms", context)
                        && isPackageWhitelisted("com.android.vending", context);

        return isGoogleServiceWorking && isGooglePlayAndServicesWhitelisted;
    }

    /**
     * this function converts ArrayList<String> to String[]
     *
     * @param arrayList : ArrayList<String>
     * @return String[] : resulting string array
     */
    public static String[] toStringArray(ArrayList<String> arrayList) {
        // Passing a zero-length array lets toArray allocate a new array of the correct size.
        return arrayList.toArray(new String[0]);
    }

    /**
     * checks whether any string of the list contains the pattern (ignoring case)
     *
     * @param pattern   : pattern to be searched
     * @param arrayList : strings to search in
     * @return true if pattern is present, false otherwise
     */
    public static boolean containsNormalized(String pattern, ArrayList<String> arrayList) {
        for (String element : arrayList) {
            // Both sides are lowercased with an English locale, so the match ignores case without
            // locale effects. For example, pattern "Cam" matches "com.android.camera".
            if (ExtensionsKt.toLowerCaseWithEnglishLocale(element).contains(ExtensionsKt.toLowerCaseWithEnglishLocale(pattern))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLauncherLess(Context context) {
        Logger.debug(TAG, "isLauncherLess: checking blueprint");
        // A blueprint value, when present, overrides the template; null means the blueprint does
        // not set it.
        Boolean launcherLessBlueprint = fetchLauncherLessFlag(context);

        if (launcherLessBlueprint != null) {
            return launcherLessBlueprint;
        }
        DeviceTemplate currDeviceTemplate = TemplateUtils.getCurrentTemplate(context);
        if (currDeviceTemplate == null) {
            // With neither a blueprint value nor a template, the device is treated as a
            // launcher-based setup.
            Logger.debug(TAG, "isLauncherLess: template null, returning default value as false");
            return false;
        }
        return currDeviceTemplate.getTemplate().isLauncherLessDpc();
    }

    /**
     * assigns static IP to the device
     *
     * @param staticIP        -> StaticIP to be assigned
     * @param gateway         -> Gateway for the network information
     * @param subnet          -> Subnetwork information corresponding to the network
     * @param dnsServer-> An array of DNS servers
     *
     * @return <code>true</code> wifi static IP configuration is applied <code>false</code> wifi static IP configuration failed
     */
    public static boolean assignStaticIp(Context context, InetAddress staticIP, InetAddress gateway, int subnet,
                                         InetAddress[] dnsServer) {

        // The Wi-Fi network that is currently connected is the one reconfigured; if there is none,
        // wifiConfig is null.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfig = getCurrentWifiConfiguration(context.getApplicationContext());
        boolean staticIpAssignmentResult = false;

        // Only one- and two-server DNS arrays are logged; other lengths are still applied.
        if (dnsServer.length == 1) {
            Logger.debug(TAG, "assignStaticIp: Parameters are => IP Address = " + staticIP + " | Gateway = " + gateway + " | " +
                    "Subnet Mask = " + subnet + " | Primary DNS = " + dnsServer[0]);
        } else if (dnsServer.length == 2) {
            Logger.debug(TAG, "assignStaticIp: Parameters are => IP Address = " + staticIP + " | Gateway = " + gateway + " | " +
                    "Subnet Mask = " + subnet + " | Primary DNS = " + dnsServer[0] + " | Secondary DNS = " + dnsServer[1]);

        }

        try {
            // Any reflection or platform exception is caught here and the method reports false.
            staticIpAssignmentResult = applyStaticIpConfiguration(wifiManager, wifiConfig, staticIP, gateway, subnet,
                    dnsServer);
            Logger.debug(TAG, "assignStaticIp: Wi-Fi Static IP configuration result = " + staticIpAssignmentResult);

        } catch (Exception ex) {
            Logger.error(TAG, "assignStaticIp: Wi-Fi Static IP configuration failed | Error => " + ex.getMessage());
        }

        return staticIpAssignmentResult;
    }


    private static Boolean fetchLauncherLessFlag(Context context) {
        // Reads the launcher_less_dpc flag from the blueprint store; the boxed result stays null
        // when the flag is absent.
        BlueprintRepository blueprintRepository = BlueprintRepository.getInstance(context);
        return blueprintRepository.getBooleanByName("launcher_less_dpc");
    }

    private static boolean setFrpEnabled(Context context, String[] frpAdminPackageNames, boolean enabled) {
        Logger.debug(TAG, "setFrpEnabled: " + enabled + ", " + Arrays.toString(frpAdminPackageNames));
        // Enabling needs at least one admin account. Disabling passes null admins and never trips
        // this check.
        if (enabled && (frpAdminPackageNames == null || frpAdminPackageNames.length == 0)) {
            Logger.debug(TAG, "setFrpEnabled: preconditions failed");
            return false;
        }
        Bundle restrictionsBundle = new Bundle();
        // The admin list is sent only when enabling. Disabling sends only the disable flag, which
        // is true in that case.
        if (enabled) {
            restrictionsBundle.putStringArray("factoryResetProtectionAdmin", frpAdminPackageNames);
        }
        restrictionsBundle.putBoolean("disableFactoryResetProtectionAdmin", !enabled);

        try {
            DevicePolicyManager devicePolicyManager = getDevicePolicyManager(context);
            if (devicePolicyManager == null) {
                Logger.debug(TAG, "setFrpEnabled: can not access device policy manager");
                return false;
            }
            // The restrictions go to the Play services package as application restrictions. The
            // broadcast after that prompts it to reread the protection settings.
            devicePolicyManager
                    .setApplicationRestrictions(getAdminComponent(context), "com.google.android.gms", restrictionsBundle);
            context.sendBroadcast(new Intent("com.google.android.gms.auth.FRP_CONFIG_CHANGED"));
            Logger.debug(TAG, "setFrpEnabled: looks good");
            return true;
        } catch (RuntimeException e) {
            Logger.debugWithThrowable(TAG, "setFrpEnabled", e);
            return false;
        }
    }

    /**
     * Method to create the instance of class using java reflection
     *
     * @param completeClassName     -> Class name as String includes package information {ex: android.net.wifi.WifiConfiguration}
     * @param parameterTypes        -> Parameter class list required to create instance {ex: String.class, Integer.class}
     * @param initialisationObjects -> Object of corresponding parameter passed to create instance {ex: "string", 10}
     *
     * @return Object of the class created by reflection
     */
    private static Object instantiateClass(String completeClassName, Class<?>[] parameterTypes,
                                           Object[] initialisationObjects)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        // Looks up a public constructor by exact parameter types. Primitive parameters must be
        // given as int.class and so on, not as the boxed classes.
        return Class.forName(completeClassName).getConstructor(parameterTypes).newInstance(initialisationObjects);
    }

    /**
     * Used to invoke the methods using java reflection
     *
     * @param object         -> The class object
     * @param methodName     -> The methodName that needs to be executed
     * @param parameterTypes -> Type of the parameter the method requires
     * @param initialisationObjects     -> The object type for the parameter classes
     */
    private static void callMethod(Object object, String methodName, String[] parameterTypes,
                                   Object[] initialisationObjects)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // Parameter types arrive as fully qualified class-name strings. Each is resolved with
        // Class.forName, so nested types use the $ form, for example
        // android.net.IpConfiguration$IpAssignment.
        Class[] parameterClassTypes = new Class[parameterTypes.length];

        for (int i = 0; i < parameterTypes.length; i++) {
            parameterClassTypes[i] = Class.forName(parameterTypes[i]);
        }

        if (object != null) {
            // getDeclaredMethod only finds methods declared directly on the object's runtime
            // class, not inherited ones.
            object.getClass().getDeclaredMethod(methodName, parameterClassTypes).invoke(object, initialisationObjects);
        } else {
            // A null target is logged and the call is skipped without an exception.
            Logger.debug(TAG, "callMethod: object.getClass().getDeclaredMethod cannot be executed since the object " +
                    "parameter is null");
        }

    }

    public static boolean isOnboardingComplete(Context context) {
        SharedDataWrapper stateUtil = PrefsHelper.getPreferences(context, "Onb&ProvStateManagement", Context.MODE_PRIVATE);
        // The stored state integer, or -1 when unset, is mapped by isOnboardedOrProvisioning. The
        // preference store and the key share the same name.
        return ProvisioningStateUtilsKt.isOnboardedOrProvisioning(stateUtil.getIntOrDefault("Onb&ProvStateManagement", -1));
    }

    public static void deleteDownloadedDpcApk(Context context) {
        try {
            // Prefers external storage when it is mounted. getConfirmedFilesDirectory throws
            // IllegalStateException if the folder cannot be created, and that is caught below.
            File downloadDirectory = getConfirmedFilesDirectory(context,
                    "Downloads", true);
            if (downloadDirectory.exists() && downloadDirectory.isDirectory()) {
                File[] files = downloadDirectory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Only files whose names start with this app's package name are deleted. A
                        // failed delete is logged and the loop moves on to the next file.
                        if (file.getName().startsWith(context.getPackageName()) && !file.delete()) {
                            LoggerKt.logFailure("Failed to delete downloaded DPC APK at path: " + file.getAbsolutePath(), FailureEvents.bindRemoteCommunicationFailure(TAG, "Utility", "App Management"));
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            LoggerKt.logFailureThrowable("Failed to delete downloaded DPC APK", e, FailureEvents.handledRuntimeExceptionFailure(TAG, "Utility", "App Management"));
        }
    }

    public static boolean shouldOptimiseDataUsage(Context context) {
        RemoteManager remoteManager = RemoteManager.getInstance(context);
        // Data saving applies only when the remote flag is on and the current connection is mobile
        // data.
        if (remoteManager.getBoolean("esper.dpc.optimiseDataUsage", false)) {
            return CommonsUtils.isMobileDataConnected(context);
        } else {
            return false;
        }
    }

    /**
     * Reads the SharedPreferences where Authorization info shall be stored.
     *
     * @return {@link boolean} true when an authorized user is found, false otherwise.
     */
    public static boolean isProvisioned(Context context) {
        SharedDataWrapper sp = PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE);
        // Uses the strict check (authSuccessful true), so the full key set must be present.
        boolean isAuthDataExists = doesAuthDataExist(sp, true, context);
        SharedDataWrapper currentAppDetailsSp = PrefsHelper.getPreferences(context, "currentAppDetails",
                Context.MODE_PRIVATE);
        // The flag defaults to true, so a device with no saved app details is never treated as
        // provisioned, even if auth data exists.
        boolean isFirstLaunch = currentAppDetailsSp.getBooleanOrDefault("isFirstLaunch", true);
        return !isFirstLaunch && isAuthDataExists;
    }

    public static boolean disableFrp(Context context) {
        // Passing null admins with false sets the disable flag in the Play services restrictions.
        return setFrpEnabled(context, null, false);
    }

    public static boolean isAsciiPrintable(String string) {
        // Delegates to commons-lang. A null string gives false, an empty string gives true, and
        // any character outside 32 to 126 gives false.
        return StringUtils.isAsciiPrintable(string);
    }

    public static void setTouchDisabled(boolean disabled, Activity activity) {
        if (disabled) {
            // FLAG_NOT_TOUCHABLE makes the window ignore touches; clearing it restores input.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public static boolean isIntentResolvable(Context context, String intentAction) {
        // Builds an intent from the action alone and checks whether any activity resolves it.
        return canResolveIntent(context, new Intent(intentAction));
    }

    /**
     * Adjust margins of a snackbar
     *
     * @param snackbar         snackbar to adjust
     * @param marginHorizontal horizontal margin delta
     * @param marginVertical   vertical margin delta
     */
    @SuppressWarnings("ConstantConditions")
    public static void adjustSnackbarMargins(Snackbar snackbar, int marginHorizontal, int marginVertical) {
        // The action text is forced to white before the margins change, and the snackbar is shown
        // at the end, so callers should not call show again.
        snackbar.setActionTextColor(snackbar.getContext().getResources().getColor(R.color.white));
        View snackbarView = snackbar.getView();
        // The cast assumes the snackbar view sits in a FrameLayout parent; other parent layouts
        // would make it fail.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        // The horizontal delta is added to both left and right, the vertical delta only to the
        // bottom; the top margin is unchanged.
        params.setMargins(params.leftMargin + marginHorizontal,
                params.topMargin, params.rightMargin + marginHorizontal,
                params.bottomMargin + marginVertical);
        snackbarView.setLayoutParams(params);
        snackbar.show();
    }

    public static boolean isSupervisorCapable(Context context, EventInjector eventInjector) {
        // The supervisor package must be allowed, and the bound injector must report ready
        if (isPackageWhitelisted(CommonsUtils.getOculusSupervisorPackage(), context) && eventInjector != null) {
            try {
                // isReady is a cross-process call; a RemoteException is logged and treated as "not
                // capable".
                if (eventInjector.isReady()) {
                    return true;
                }
            } catch (RemoteException e) {
                LoggerKt.logFailureThrowable("Failed to talk to supervisor" +
                        ", no supervisor capabilities on this device :(", e, FailureEvents.bindRemoteCommunicationFailure(TAG, "Utility", "DPC"));
            }
        }
        return false;
    }

    public static boolean doesAuthDataExist(SharedDataWrapper sp, boolean authSuccessful, Context context) {
        if (sp == null || context == null) {
            Logger.error(TAG, "doesAuthDataExists: preconditions fail");
            return false;
        }

        // The extra userIdUrl key is required only when Play services, Google EMM and an
        // unrestricted template all hold and the OS is M or later.
        boolean isPlayAvailable = isGooglePlayServicesAvailable(context)
                && isGoogleEmmAvailable(context) && DpcUtils.isDeviceUnrestricted(context);
        if (authSuccessful && isPlayAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Strict mode with Play: all four keys are needed, for example a device with a token
            // but no userIdUrl gives false.
            return sp.contains("environment")
                    && sp.contains("enterpriseId")
                    && sp.contains("authToken")
                    && sp.contains("userIdUrl");
        } else if (authSuccessful) {
            // Strict mode without Play: userIdUrl is not needed, and the other three keys are.
            return sp.contains("environment")
                    && sp.contains("enterpriseId")
                    && sp.contains("authToken");
        } else {
            // Lenient mode (authSuccessful false): any one key is enough to report that some auth
            // data exists.
            return sp.contains("environment")
                    || sp.contains("enterpriseId")
                    || sp.contains("authToken")
                    || sp.contains("userIdUrl");
        }
    }

    public static <T> T fromJson(String strObject, Class<T> cls) {
        try {
            // Malformed JSON gives null instead of an exception; callers must null-check.
            return new Gson().fromJson(strObject, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static boolean isDeviceAdminOrOwner(Context context) {
        // From Lollipop on only device ownership counts; earlier versions accept an active device
        // admin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isDeviceOwner(context);
        } else {
            return isDeviceAdminActive(context);
        }
    }

    public static <T> T fromJsonType(String value, Type type) {
        try {
            // Like fromJson but takes a Type, so generic targets such as a list of a class can be
            // parsed; bad JSON gives null.
            return new Gson().fromJson(value, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * enables factory reset protection with specified google accounts
     *
     * @param context  : context
     * @param accounts : list of accounts to be whitelisted that are capable of resetting the device
     * @return true if the passed accounts are whitelisted, false otherwise
     */
    public static boolean enableFrp(Context context, String[] accounts) {
        // An empty array is rejected here, before setFrpEnabled, which would also reject it.
        if (accounts.length == 0) {
            Logger.debug(TAG, "enableFrp: no admins specified");
            return false;
        }
        return setFrpEnabled(context, accounts, true);
    }

    public static double getStatusCodeRetryBaseNumber() {
        // Remote-config base used for retrying 5xx status codes; it is 3.5 when the key is not
        // set.
        return RemoteManager.getInstance(SelvarexApplication.getContext())
                .getDouble("esper.dpc.5xxStatusCodeRetryBaseNumber", 3.5);
    }

    public static String getAccessibilityServiceName(Context context) {
        // Builds the same "package/ClassName" form that isAccessibilityEnabled looks for in the
        // enabled services setting.
        return context.getPackageName() + "/" + SelvarexActivityDetectionService.class.getCanonicalName();
    }

    public static ComponentName getAdminComponent(Context context) {
        // Uses the application context, so the component does not hold on to an Activity.
        return new ComponentName(context.getApplicationContext(), AdminReceiver.class);
    }

    public static Bundle buildAuthBundle(SharedDataWrapper authInfoPrefs) {
        Bundle bundle = new Bundle();
        // Missing keys become empty strings, so the bundle always holds these five keys.
        bundle.putString("authToken", authInfoPrefs.getStringOrDefault("authToken", ""));
        bundle.putString("enterpriseId", authInfoPrefs.getStringOrDefault("enterpriseId", ""));
        bundle.putString("environment", authInfoPrefs.getStringOrDefault("environment", ""));
        bundle.putString("groupUrl", authInfoPrefs.getStringOrDefault("groupUrl", ""));
        bundle.putString("templateUrl", authInfoPrefs.getStringOrDefault("templateUrl", ""));

        // The Google user pair is copied only when both keys exist, so the bundle never holds just
        // one of them.
        if (authInfoPrefs.contains("userIdUrl") && authInfoPrefs.contains("googleUserAuthToken")) {
            bundle.putString("userIdUrl", authInfoPrefs.getStringOrDefault("userIdUrl", ""));
            bundle.putString("googleUserAuthToken", authInfoPrefs.getStringOrDefault("googleUserAuthToken", ""));
        }
        return bundle;

    }

    public static String getConfigFilePath(Context context) {
        // Points to config.json in the app-specific external files folder.
        return context.getExternalFilesDir(null) + "/config.json";
    }

    /**
     * returns a file descriptor for the passed directory and file path
     *
     * @param context    : context
     * @param filesDir   : different path to the files directory (e.g. databases/encrypted)
     * @param preferSDCard : true if external storage should be used when it is mounted
     * @return File : file descriptor
     */
    public static File getConfirmedFilesDirectory(Context context, String filesDir, boolean preferSDCard) {
        // External storage is used only if requested and currently mounted; otherwise the internal
        // files folder is used.
        File result = new File(preferSDCard && isExternalStorageMounted() ? context.getExternalFilesDir(null) :
                context.getFilesDir(), filesDir).getAbsoluteFile();
        // A plain file occupying the wanted path is deleted first so that mkdirs can create the
        // folder there.
        if (result.isFile()) {
            Logger.debug(TAG, "getConfirmedFilesDirectory: deleted existing file: " + result.delete());
        }
        // Throws IllegalStateException when the folder does not exist and cannot be created;
        // callers such as deleteDownloadedDpcApk catch it.
        if (!result.isDirectory() && !result.mkdirs()) {
            String message = "getConfirmedFilesDirectory: mkdirs failed: " + result;
            Logger.debug(TAG, message);
            throw new IllegalStateException(message);
        }
        return result;
    }

    /**
     * Checks whether the package is available and allowed on the device.
     *
     * @param packageName : package name of the app
     * @param context     : context
     * @return true if white listed
     */
    public static boolean isPackageWhitelisted(String packageName, Context context) {
        if (context == null) {
            // A null context is a programming error and throws, while an empty package name just
            // returns false.
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // A remote-config string (with a built-in default) is passed to doesPackageExistInDevice,
        // which gives true, false or null.
        final String undesiredApps = RemoteManager.getInstance(context)
                .getStringWithDefault("esper.dpc.manufacturers.defaultAppsReplacing", "samsung");
        // A non-null answer is final. Null means undecided and falls through to the app database
        // check.
        final Boolean result = doesPackageExistInDevice(packageName, context, undesiredApps);
        if (result != null) {
            return result;
        }

        // From Lollipop on, being stored in the local app database counts as allowed; earlier
        // versions get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AppUtils.isAppStoredInDb(context, packageName);
        }
        return false;
    }

    public static void refreshAfterProvisioning(Context context) {
        // Post-provisioning order: re-enable settings, turn off reset protection, clear the kiosk
        // app, relaunch the dashboard, then tell the app list to reload.
        PolicyUtils.setAndroidSettingsEnabled(context, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            disableFrp(context);
        }

        PolicyUtils.clearKioskApp(context, true);
        reLaunchDashboard(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CommonConstants.DpcEvent.RELOAD_APP_LIST.name()));
    }

    private static WifiConfiguration getCurrentWifiConfiguration(Context context) {
        WifiConfiguration wifiConfiguration = null;
        // Uses the legacy Wi-Fi network info; the configuration is looked up only while Wi-Fi is
        // connected.
        boolean connected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

        if (connected) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                List<WifiConfiguration> configuredWifiNetworks = wifiManager.getConfiguredNetworks();
                if (configuredWifiNetworks != null) {
                    for (WifiConfiguration existingConfig : configuredWifiNetworks) {
                        // The configured network with the same networkId as the live connection is
                        // the current one. With no match the method returns null.
                        if (existingConfig.networkId == connectionInfo.getNetworkId()) {
                            wifiConfiguration = existingConfig;
                            break;
                        }
                    }
                }
            }
        }
        Logger.debug(TAG, "getCurrentWiFiConfiguration: wifiConfiguration has been acquired");
        return wifiConfiguration;
    }

    public static boolean shouldPowerOff(Context context) {
        // Tries the CSDK shutdown, then KnoxUtils, then the supervisor. Short-circuit evaluation
        // stops at the first that reports success.
        return CSDKUtils.shutdownDevice(context) || KnoxUtils.powerOff(context) || powerOffUsingSupervisor(context);
    }

    public static int getDeviceBootCount(Context context) {
        int deviceBootCount = 0;
        try {
            // The global BOOT_COUNT setting exists from N on; older versions and a missing setting
            // both give 0.
            if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.N) {
                deviceBootCount = Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT);
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.debug(TAG, "getDeviceBootCount: SettingNotFoundException occurred");
        }
        return deviceBootCount;
    }

    /**
     * this function powers off the device using supervisor
     *
     * @return true if power off was successful, false otherwise
     */
    public static boolean powerOffUsingSupervisor(Context context) {
        // The latch carries the result from the asynchronous supervisor callback back to this
        // thread, which waits in awaitResult.
        BooleanLatch latch = new BooleanLatch();
        if (SupervisorManager.isPowerOffSupported(context)) {
            Logger.debug(TAG, "powerOffUsingSupervisor: powerOffIsSupported");
            // The callback completes the latch with the supervisor's answer, with false when no
            // injector is bound, or with false on a RemoteException.
            SupervisorManager.getInstance(context).requestRemoteService(eventInjector -> {
                try {
                    if (eventInjector != null) {
                        latch.complete(eventInjector.powerOff());
                    } else {
                        latch.complete(false);
                    }
                } catch (RemoteException e) {
                    Logger.errorWithThrowable(TAG,
                            "powerOffUsingSupervisor: unable to power off the device, supervisor failed.", e);
                    latch.complete(false);
                }
            });
        } else {
            Logger.debug(TAG, "powerOffUsingSupervisor: PowerOff Not Supported");
            // Completed immediately so awaitResult returns false without waiting for a service.
            latch.complete(false);
        }
        return latch.awaitResult();
    }

    public static void processAfterProvisioningCustomSettings(Context context) {
        SharedDataWrapper prefs =
                PrefsHelper.getPreferences(context, "processAfterProvisioningCustomSettingsPrefs", Context.MODE_PRIVATE);

        String processAfterProvCustomSettings =
                prefs.getStringOrDefault("processAfterProvisioningCustomSettings", null);

        if (processAfterProvCustomSettings != null) {
            // Unparseable JSON gives null and leaves the stored settings in place.
            CustomSettings customSettings = DpcUtils.fromJson(processAfterProvCustomSettings, CustomSettings.class);

            if (customSettings != null) {
                // The stored settings are cleared before processing, so a restart triggered by
                // processAndRestartDpc does not process them a second time.
                prefs.edit().clear();

                CustomSettingsProcessor processor = new CustomSettingsProcessor(context, customSettings);
                /* Process AfterProvisioningCustomSettings*/
                processor.processAndRestartDpc();
            }
        }
    }

    public static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        // Flags 0 means only activities matching the intent are returned, with no extra filtering.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static Boolean getDisableNotificationsSetting(Context context) {
        // A global setting set to 1 turns notifications off; a missing value counts as 0.
        boolean setting =
                (Settings.Global.getInt(context.getContentResolver(), "esper.notification.disable",
                        0) == 1);

        Logger.debug(TAG, "getDisableEsperNotificationsSetting: returning " + setting);
        return setting;
    }

    public static void reLaunchDashboard(Context context) {
        Logger.debug(TAG, "reLaunchDashboard");
        Intent start = new Intent(context, DashboardActivity.class);
        // NEW_TASK is required because the context may not be an Activity, for example when called
        // from a service or receiver.
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }

    public static void rebootDevice(Context context, Consumer<Boolean> callback) {
        // Rebooting through DevicePolicyManager needs N or later. Below N nothing happens and the
        // callback is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.debug(TAG, "rebootDevice: using dpm");
            DevicePolicyManager devicePolicyManager =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Logs are flushed before rebooting so pending entries are not lost.
            Logger.flush();
            {
                SharedDataWrapper launchPrefs =
                        PrefsHelper.getPreferences(context, "SPN_LAUNCH_APP_ON_START", Context.MODE_PRIVATE);
                try {
                    // The launched-on-start flag is reset before rebooting so the launch-on-start
                    // app opens again after boot. It is restored if the reboot call fails.
                    launchPrefs.edit().putBoolean("SPK_APP_LAUNCHED_ON_START", false);
                    devicePolicyManager.reboot(getAdminComponent(context));
                    callback.accept(Boolean.TRUE);
                } catch (RuntimeException e) {
                    launchPrefs.edit().putBoolean("SPK_APP_LAUNCHED_ON_START", true);
                    LoggerKt.logFailureThrowable("rebootDevice", e,
                            FailureEvents.bindRemoteCommunicationFailure(TAG, "Utility", "Reboot"));
                    callback.accept(Boolean.FALSE);
                }
            }
        }
    }

    public static void removeFromWhitelist(Context context, String packageName) {
        removeFromWhitelistAndNotify(context, packageName, false);
    }

    public static EsperBrandingDpcParam getBrandingParam(Context context) {
        // The branding setting is kept as a JSON string under the HIDE_ESPER_BRANDING parameter
        // name.
        String brandingJsonValueAsString = PrefsHelper.getPreferences(context, "dpcParamPrefs", Context.MODE_PRIVATE)
                .getString(DpcParam.HIDE_ESPER_BRANDING.toString());
        // Returns null both when nothing is stored and, further down, when the stored JSON is
        // malformed.
        if (TextUtils.isEmpty(brandingJsonValueAsString)) {
            return null;
        }
        EsperBrandingDpcParam brandingDpcParam = null;
        try {
            brandingDpcParam = new Gson().fromJson(brandingJsonValueAsString, EsperBrandingDpcParam.class);
        } catch (JsonSyntaxException e) {
            Logger.errorWithThrowable(TAG, "getEsperBrandingJsonValueAsString: Failed to parse : ", e);
        }
        return brandingDpcParam;
    }

    public static void removeFromWhitelistAndNotify(Context context, String packageName, boolean notify) {

        // This app's own package is never removed from the allowed set.
        if (packageName.equals(context.getPackageName())) {
            Logger.debug(TAG, "removeFromWhitelist: cannot remove DPC from white list");
            return;
        }

        ArrayList<String> allowedPackages = AppUtils.getAllowedPackages(context);
        // Packages that are not currently allowed are ignored, so no broadcast is sent for them.
        if (!allowedPackages.contains(packageName)) {
            return;
        }

        ApplicationInfoDaoWrapper.getInstance(context).hidePackage(packageName);
        // Read again after hidePackage so the lock-task list no longer holds the removed package.
        ArrayList<String> packages = AppUtils.getAllowedPackages(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DevicePolicyManager devicePolicyManager = getDevicePolicyManager(context);
            if (devicePolicyManager != null)
                devicePolicyManager.setLockTaskPackages(getAdminComponent(context), toStringArray(packages));
        }

        Intent i = new Intent(CommonConstants.DpcEvent.RELOAD_APP_LIST.name());
        if (notify) {
            i.putExtra("updateAppStatePkg", packageName);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static String getKeyboardInjectedToken(Context context) {
        // Null when no keyboard token has been saved; hasKeyboardToken treats null and empty
        // alike.
        return PrefsHelper.getPreferences(context, "ESPER_KB_TOKEN_PREFS", Context.MODE_PRIVATE)
                .getStringOrDefault("ESPER_KB_INJECTED_TOKEN", null);
    }

    public static boolean hasKeyboardToken(Context context) {
        return !TextUtils.isEmpty(getKeyboardInjectedToken(context));
    }

    public static void saveKeyboardInjectedToken(Context context, String injectToken) {
        Logger.debug(TAG, "saveEsperKeyboardInjectedToken");
        PrefsHelper.getPreferences(context, "ESPER_KB_TOKEN_PREFS", Context.MODE_PRIVATE).edit().putString("ESPER_KB_INJECTED_TOKEN", injectToken);
    }

    public static void setShutdownInitiated(Context context, boolean isInitiated) {
        // Kept in the launcher preference store and reset by updateBootCount when a new boot is
        // detected.
        PrefsHelper.getPreferences(context, "SPN_LAUNCH_APP_ON_START", Context.MODE_PRIVATE).edit()
                .putBoolean("SHUTDOWN_INITIATED", isInitiated);
    }

    public static void updateBootCount(Context context) {
        int deviceBootCount = getDeviceBootCount(context);
        int appBootCount = getBootCount(context);
        // Records the device count when nothing is stored, or when the device count is exactly one
        // above the stored count. For example, stored 5 and device 6 clears the shutdown flag and
        // stores 6; stored 5 and device 8 changes nothing.
        if (appBootCount == 0 || deviceBootCount == ++appBootCount) {
            setShutdownInitiated(context, false);
            setBootCount(context, deviceBootCount);
        }
    }

    public static List<String> getWhitelistedPackages(Context context) {
        List<String> packagesList = new ArrayList<>();
        // Four fixed helper packages, plus the supervisor package when its shell is installed.
        packagesList.add("io.selvarex.helper");
        packagesList.add("io.esper.remoteviewer");
        packagesList.add("io.selvarex.elrarex");
        packagesList.add("io.esper.tesseract");
        if (SupervisorBridge.getInstance(context)
                .isShellInstalled()) {
            packagesList.add(CommonsUtils.getOculusSupervisorPackage());
        }
        return packagesList;
    }

    public static void saveAuthToken(Context context, String authToken) {
        SharedDataWrapper.Editor editableAuthInfoPrefs = PrefsHelper.getPreferences(context, "authPrefs",
                Context.MODE_PRIVATE).edit();
        // The same token is stored as both the auth token and the Google user token.
        editableAuthInfoPrefs.putString("authToken", authToken);
        editableAuthInfoPrefs.putString("googleUserAuthToken", authToken);
    }

    public static File getFile(String filePath) {
        // A null path gives null instead of a File; other paths are wrapped without checking that
        // they exist.
        if (filePath == null) {
            Logger.debug(TAG, "getFile: path provided is null");
            return null;
        }
        return new File(filePath);
    }

    public static int getNormalizedWifiStrength(Context context, WifiNetwork2 network, int level) {
        // A network without a signal reading gives strength 0.
        if (network != null && network.getSignalStrength() == null) {
            return 0;
        }

        try {
            int rssiLevel = network.getSignalStrength();
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int signalLevel;
            // Up to Q the static helper maps RSSI straight onto 0..level-1 buckets.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                signalLevel = WifiManager.calculateSignalLevel(rssiLevel, level);
                Logger.debug(TAG, String.format("getNormalizedWifiStrength: WifiManager: calculateSignalLevel (rssi=%s, level=%s) = %s", rssiLevel, level, signalLevel));
            } else {
                // Example: maxLevel 4, platform level 3, requested level 4 gives 3*3/4 = 2 after
                // integer truncation. A maxLevel of 0 raises ArithmeticException, which is caught
                // and gives 0.
                int maxLevel = wifiManager.getMaxSignalLevel();
                // Above Q the platform level (0..maxLevel) for the RSSI is scaled linearly onto
                // 0..level - 1 and truncated.
                signalLevel = wifiManager.calculateSignalLevel(rssiLevel) * (level - 1) / maxLevel;

                Logger.debug(TAG, String.format("getNormalizedWifiStrength: signalLevel (rssi=%s, level=%s, max_rssi=%s) = %s",
                        rssiLevel, level, maxLevel, signalLevel));
            }
            return signalLevel;
        } catch (ArithmeticException | NullPointerException  e){
            Logger.errorWithThrowable(TAG, "getNormalizedWifiStrength: Failed to get normalized wifi strength : ", e);
            return 0;
        }
    }


    public static void saveProvisioningDate(Context context, String provisioningDate) {
        // Kept in the same store as the current provisioning state.
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(context, "provisioningStatePrefs", Context.MODE_PRIVATE).edit();
        editor.putString("provisioningDate", provisioningDate);
    }

    // first label of the environment host, without the "-api" suffix
    public static String getAuthEnvironmentName(Context context) {
        String environment = PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE)
                .getStringOrDefault("environment", "");
        if (environment == null) {
            return "<unknown>";
        }
        try {
            return environment.substring(environment.indexOf("//") + 2, environment.indexOf(".")).replace("-api", "");
        } catch (RuntimeException e) {
            return "<unknown>";
        }
    }

    public static String buildLogZipName(Context context, CommonConstants.LogType type) {
        // The name is the lowercase log type, the environment name, the date as MMM-dd-yyyy, the
        // device name and the epoch milliseconds, joined by dashes and ending in ".zip".
        String dateFormat = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH).format(new Date());
        return ExtensionsKt.toLowerCaseWithEnglishLocale(type.name())
                + "-" + getAuthEnvironmentName(context)
                + "-" + dateFormat
                + "-" + CommonsUtils.getDeviceName(context)
                + "-" + System.currentTimeMillis() + ".zip";
    }

    public static void saveProvisioningState(Context context, String provState) {
        // Overwrites the value that getProvisioningState reads.
        PrefsHelper.getPreferences(context, "provisioningStatePrefs", Context.MODE_PRIVATE).edit()
                .putString("currentProvState", provState);
    }

    public static String sha256Hash(String input) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LoggerKt.logFailureThrowable("Exception : " + "" + e.getMessage(), e, FailureEvents.systemAccessFailure(TAG, "Utility", "DPC"));
        }
        // The first round hashes the UTF-8 bytes of the input; every later round hashes the
        // previous 32-byte digest.
        byte[] digest = input.getBytes(StandardCharsets.UTF_8);

        // Hash 79 times.
        for (int i = 0; i < 79; i++) {
            // The digest is applied 79 times in total, each round feeding on the previous output.
            digest = messageDigest.digest(digest);
        }

        // BigInteger with signum 1 reads the digest as a non-negative number; it is printed in
        // lowercase hex, padded to at least 32 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }


    /**
     * checks if provisioning is complete and fires a device status update to reflect the new
     * adb status to the cloud
     */
    public static void sendAdbStatusToCloud(Context context) {
        // ignore calls during pre-provisioning/provisioning
        if (!isProvisioned(context)) {
            Logger.debug(TAG, "sendAdbStatusToCloud: not yet provisioned, ignoring call");
            return;
        }

        // Starts a real-time status update tagged as an ADB state change so the new ADB state
        // reaches the server.
        new DeviceStatusUpdateTask(context,
                CommonConstants.UpdateTrigger.ADB_STATE_CHANGE,
                CommonConstants.UpdateMode.UPDATE_REALTIME).startJob();
    }

    public static String getSettingsAppPasswordHash(Context context) {
        // An empty string means no settings-app password hash is stored.
        return PrefsHelper.getPreferences(context, "esperSettingsAppPrefs", Context.MODE_PRIVATE)
                .getStringOrDefault("esperSettingsAppPasswordHash", "");
    }

    public static Boolean getShouldSkipProvisionHelperBind(Context context) {
        // A global setting equal to 1 means the provision helper bind is skipped; a missing value
        // counts as 0.
        boolean setting =
                (Settings.Global.getInt(context.getContentResolver(), "esper.provision.bind",
                        0) == 1);
        Logger.debug(TAG, "getShouldSkipProvisionHelperBindSetting: returning " + setting);
        return setting;
    }

    public static void setGoogleEmmAvailable(Context context, boolean value) {
        // Writes the value that isGoogleEmmAvailable reads, which defaults to true when unset.
        PrefsHelper.getPreferences(context, "googleEMMPrefs", Context.MODE_PRIVATE).edit().putBoolean("googleEMMAvailable", value);
    }

    public static String getCurrentEpochSeconds() {
        // Whole seconds since the epoch as text; for example, 12345678 ms gives "12345".
        return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
    }

    /**
     * Sets up lock task features
     */
    public static void applyLockTaskFeatures(Context context) {
        // Passing false means the launch-on-start branch of setLockTaskFeatures is never chosen
        // from this entry point.
        setLockTaskFeatures(context, false);
    }

    /** Turns off the system's automatic updates where the CSDK is activated. */
    public static void disableAutoUpdates(Context context) {
        if (CSDKUtils.isCSDKActivated(context)) {
            // Acts only when the CSDK is activated; it grants app-ops permissions before turning
            // automatic system updates off.
            android.app.csdk.CSDKManager csdkManager = new android.app.csdk.CSDKManager(context);
            csdkManager.setAppOpsPermissions(true);
            csdkManager.enableSystemAutoUpdate(false);
        }
    }

    /** Whether provisioning goes on while the app and its helper update, set by remote config. */
    public static boolean isParallelUpdateEnabled(Context context) {
        // Remote-config flag, off by default.
        return RemoteManager.getInstance(context).getBoolean("esper.dpc.parallel_update", false);
    }

    /** Whether the app was built debuggable. */
    public static boolean isDebugBuild() {
        // Checks the debuggable flag of the application's own info.
        return (SelvarexApplication.getContext().getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Whether the setup wizard has not finished yet. */
    public static boolean isSetupPending(Context context) {
        // A missing setting counts as 0, so setup is treated as pending until it is explicitly 1.
        return Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0) != 1;
    }

    public static void setKeepScreenOn(boolean keepOn, Activity activity) {
        if (keepOn) {
            // FLAG_KEEP_SCREEN_ON holds the screen on only while this window is visible.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isProdBuild() {
        return "prod".equals(CommonConstants.BuildFlavor.prod.name());
    }

    public static String getLastUrlSegment(String url) {
        if (URLUtil.isValidUrl(url)) {
            url = url.substring(0, url.length() - 1);
            return url.substring(url.lastIndexOf("/") + 1);
        } else {
            return "";
        }
    }

    public static void setLockTaskFeatures(Context context, boolean fRequestedFromSettings) {
        Logger.debug(TAG, "setLockTaskFeatures");

        // Lock task features need Android P or later; earlier versions return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Logger.debug(TAG, "setLockTaskFeatures: not needed");
            return;
        }

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager == null) {
            Logger.debug(TAG, "setLockTaskFeatures: couldn't obtain device policy manager");
            return;
        }

        // With no local policy, the template policy is fetched first so the boolean policies read
        // below, such as the status bar flag, are stored locally.
        if (PolicyUtils.getLocalDevicePolicy(context) == null) {
            // fetch policy for persisting boolean policies to local
            PolicyUtils.getTemplateDevicePolicy(context);
        }
        // global actions are enabled by default
        int lockTaskFeatures = DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS;

        boolean statusBarDisabled = PolicyUtils.isStatusBarDisabled(context);
        // Branches are checked in order: geofence, then lockdown, then kiosk, then a
        // launch-on-start app still pending, then the default. Only the first match applies.
        if (isGeofenceEnabled(context)) {
            Logger.debug(TAG, "setLockTaskFeatures: device is in geofence mode, statusBarDisable: " + statusBarDisabled);
            if (!statusBarDisabled) {
                // show system info while the status bar is allowed
                lockTaskFeatures |= DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO;
            }
        } else if (DeviceLockdownUtils.isLockdownEnabled(context)) {
            // Lockdown always allows global actions and system info, whatever the status bar
            // setting.
            Logger.debug(TAG, "setLockTaskFeatures: device is in locktask mode, statusBarDisable: " + statusBarDisabled);
            // enable only global actions and system info in locktask
            lockTaskFeatures = DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS |
                    DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO;

        } else if (PolicyUtils.isKioskAppInstalled(context)) {

            Logger.debug(TAG, "setLockTaskFeatures: device is in kiosk mode, statusBarDisable: " + statusBarDisabled);
            // With the status bar disabled, kiosk keeps only global actions, plus any debug
            // additions.
            if (!statusBarDisabled) {
                if (RemoteManager.getInstance(context).getBoolean("esper.dpc.allowNotificationInKiosk",
                        false)) {
                    Logger.debug(TAG, "setLockTaskFeatures: statusBarDisable: " + statusBarDisabled
                            + ", notificationBarEnabledInKiosk: " + true);
                    // This assignment replaces the earlier value rather than adding to it, though
                    // global actions stay included.
                    lockTaskFeatures = DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS |
                            DevicePolicyManager.LOCK_TASK_FEATURE_HOME |
                            DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS;
                }

                if (RemoteManager.getInstance(context).getBoolean("esper.dpc.allowHomeButtonInKiosk",
                        false)) {
                    Logger.debug(TAG, "setLockTaskFeatures: homeButtonEnabledInKiosk: " + true);
                    lockTaskFeatures |= DevicePolicyManager.LOCK_TASK_FEATURE_HOME;
                }
                // Kiosk with an allowed status bar always adds system info. For example, with both
                // remote flags on the result is global actions, home, notifications and system
                // info.
                lockTaskFeatures |= DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO;
            }

            // Debug mode opens home and notifications even in kiosk and starts the timer that ends
            // debug mode.
            if (UtilityKt.isDebugModeActive(context)) {
                lockTaskFeatures |= DevicePolicyManager.LOCK_TASK_FEATURE_HOME |
                        DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS;
                // start debug timer
                DebugModeTimer.startDebugModeTimer(context);
            }

        } else if (fRequestedFromSettings && !TextUtils.isEmpty(PolicyUtils.getLaunchOnStartPackage(context)) &&
                !PrefsHelper.getPreferences(context, "SPN_LAUNCH_APP_ON_START", Context.MODE_PRIVATE).getBoolean("SPK_APP_LAUNCHED_ON_START")) {
            // no lock task features until the launch-on-start app has been launched
            lockTaskFeatures = 0;
        } else {
            // Outside any restricted mode, everything is allowed except notifications, which are
            // added only while the status bar is allowed.
            lockTaskFeatures = DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO |
                    DevicePolicyManager.LOCK_TASK_FEATURE_HOME |
                    DevicePolicyManager.LOCK_TASK_FEATURE_OVERVIEW |
                    DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS |
                    DevicePolicyManager.LOCK_TASK_FEATURE_KEYGUARD;
            if (!statusBarDisabled) {
                lockTaskFeatures |= DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS;
            }
        }

        try {
            // A RuntimeException from the policy call, such as missing owner rights, is logged and
            // reported; the features stay as they were.
            devicePolicyManager.setLockTaskFeatures(getAdminComponent(context), lockTaskFeatures);
        } catch (RuntimeException e) {
            Logger.errorWithThrowable(TAG, "setLockTaskFeatures: exception caught", e);
            LoggerKt.logFailureThrowable("setLockTaskFeatures: " + e.getMessage(), e, FailureEvents.handledRuntimeExceptionFailure(TAG, "Dpc Launcher", "Lock Task"));
        }
    }

    public static int getVolumePercentage(Context context, int currrentStreamVolume, String stream) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The stream name is mapped to an AudioManager stream type to find its maximum volume.
        int maxStreamVolume = audioManager.getStreamMaxVolume(CommonConstants.AudioStreamType.map(stream));

        int percentageValue = (currrentStreamVolume * 100);
        try {
            // Example: volume 7 of maximum 15 gives 700/15 = 46.67, rounded to 47.
            int volumePercentage = Math.round((float) percentageValue / maxStreamVolume);
            return volumePercentage;
        } catch (NumberFormatException e) {
            LoggerKt.logFailureThrowable("getVolumePercentage: error returning volume as percentage", e, FailureEvents.handledRuntimeExceptionFailure(TAG, "Utility", "Volume"));
            return 0;
        }
    }

    private static boolean applyStaticIpConfiguration(WifiManager wifiManager, WifiConfiguration wifiConfig,
                                                      InetAddress staticIP, InetAddress gateway, int subnet,
                                                      InetAddress[] dnsServer)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {

        boolean staticIpAssignmentResult;
        boolean isDisconnected = false;
        boolean configSaved = false;
        boolean isEnabled = false;
        boolean isReconnected = false;

        // Updating ipAssignment to static
        Enum ipAssignment = Enum.valueOf((Class<Enum>) Class.forName("android.net.IpConfiguration$IpAssignment"), "STATIC");
        callMethod(wifiConfig, "setIpAssignment",
                new String[]{"android.net.IpConfiguration$IpAssignment"},
                new Object[]{ipAssignment});

        // Creating staticIpConfig instance
        Object staticIpConfig = instantiateClass("android.net.StaticIpConfiguration", new Class[]{}, new Object[]{});

        // Creating linkAddress instance
        Object linkAddress = instantiateClass("android.net.LinkAddress",
                new Class[]{InetAddress.class, int.class}, new Object[]{staticIP, subnet});

        // Updating the ipAddress and gateway
        staticIpConfig.getClass().getDeclaredField("ipAddress").set(staticIpConfig, linkAddress);
        // The hidden StaticIpConfiguration fields are set directly. The address and prefix length
        // go in as a LinkAddress.
        staticIpConfig.getClass().getDeclaredField("gateway").set(staticIpConfig, gateway);

        // Updating the dnsServers
        Field staticIpConfigDnsServersField = staticIpConfig.getClass().getDeclaredField("dnsServers");
        // The existing DNS list is emptied first so that the given servers replace any earlier
        // ones instead of being added to them.
        ArrayList.class.cast(staticIpConfigDnsServersField.get(staticIpConfig)).clear();
        for (InetAddress inetAddress : dnsServer) {
            ArrayList.class.cast(staticIpConfigDnsServersField.get(staticIpConfig)).add(inetAddress);
        }

        // Updating the staticIPConfiguration
        callMethod(wifiConfig, "setStaticIpConfiguration",
                new String[]{"android.net.StaticIpConfiguration"}, new Object[]{staticIpConfig});

        // Applying the updated wifiConfiguration on the wifi network
        staticIpAssignmentResult = wifiManager.updateNetwork(wifiConfig) != -1;
        Logger.debug(TAG, "setStaticIpConfiguration: staticIpAssignmentResult = " + staticIpAssignmentResult);

        if (staticIpAssignmentResult) {
            // Disconnecting, saving, re-enabling and reconnecting make the new IP settings take
            // effect. Their results are only logged.
            isDisconnected = wifiManager.disconnect();
            configSaved = wifiManager.saveConfiguration();
            isEnabled = wifiManager.enableNetwork(wifiConfig.networkId, true);
            isReconnected = wifiManager.reconnect();
        }

        Logger.debug(TAG, "setStaticIpConfiguration: isDisconnected = " + isDisconnected +
                " | configSaved = " + configSaved + " | isEnabled = " + isEnabled + " | isReconnected = " + isReconnected);
        return staticIpAssignmentResult;
    }

    /**
     * This function detects if the AccessibilityService SelvarexActivityDetectionService is enabled.
     *
     * @param mContext : context
     * @return <code>true</code> AccessibilityService is switched on
     * <code>false</code> AccessibilityService is not enabled
     */
    public static boolean isAccessibilityEnabled(Context mContext) {
        // The expected entry has the form "package/fully.qualified.ServiceClass", matching
        // getAccessibilityServiceName.
        String service = mContext.getPackageName() + "/" + SelvarexActivityDetectionService.class.getCanonicalName();

        int accessibilityEnabled = 0;
        try {
            // A missing setting leaves the value at 0, which is treated as accessibility being
            // off.
            accessibilityEnabled = Settings.Secure.getInt(mContext.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Logger.debug(TAG, "isAccessibilityEnabled: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Logger.debug(TAG, "isAccessibilityEnabled: " + " Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {

            Logger.debug(TAG, "isAccessibilityEnabled : " + " ***ACCESSIBILIY IS ENABLED***: " + "");
            // The enabled services setting is a colon-separated list of component names, split
            // below.
            String settingValue = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Logger.debug(TAG, "isAccessibilityEnabled : " + "Setting: " + settingValue);

            if (settingValue != null) {

                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Logger.debug(TAG, "isAccessibilityEnabled: " + "Setting: " + accessibilityService);
                    // Each entry is compared case-insensitively; the first match means the service
                    // is on.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Logger.debug(TAG, "isAccessibilityEnabled: "
                                + "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }

            Logger.debug(TAG, "isAccessibilityEnabled: " + "***END***");
        } else {
            Logger.debug(TAG, "isAccessibilityEnabled: " + "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }

    /**
     * This function shows a non-cancelable dialog with an Enable option.
     * Enable option will release a navigation intent to the ACCESSIBILITY_SETTINGS activity
     *
     * @param context : context
     */
    public static AlertDialog showAccessibilityDialog(final Context context) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // The dialog cannot be dismissed by back or outside taps; only the Enable button closes
        // it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Enable", (dialog, which) -> {
            dialog.dismiss();
            Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // The settings screen is opened only if some activity can handle it; otherwise the tap
            // just closes the dialog.
            if (DpcUtils.canResolveIntent(context, accessibilityIntent)) {
                context.startActivity(accessibilityIntent);
            } else {
                Logger.debug(TAG, "showAccessibilityDialog: Setting not accessible");
            }
        });

        alertDialogBuilder.setMessage(R.string.accessibility_service_enable_msg);
        AlertDialog enableAccessibility = alertDialogBuilder.create();

        // The dialog is shown only while the context's activity is still alive. It is returned
        // either way so the caller can dismiss it later.
        if (ExtensionsKt.isActivityAlive(context)) {
            enableAccessibility.show();
        }

        return enableAccessibility;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> activities = queryActivities(context, intent);
        // A null or empty query result both count as not resolvable.
        return activities != null && !activities.isEmpty();
    }

    private static void startMqttService(Context context) {
        Intent mqttService = new Intent(context, SelvarexMqttCloudMessagingService.class);
        Logger.debug(TAG, "startMqtt: Starting MQTT service");

        try {
            // startService can throw, for instance when background service starts are refused;
            // this is logged and not rethrown.
            context.startService(mqttService);
            Logger.debug(TAG, "startMqtt: fired intent");
        } catch (RuntimeException e) {
            Logger.debugWithThrowable(TAG, "startMqtt", e);
        }
    }

    public static void startMqttIfNeeded(Context context) {

        // The messaging service is started only after an MQTT id has been assigned.
        if (TextUtils.isEmpty(DeviceUtils.getMqttId(context))) {
            Logger.debug(TAG, "startMqttIfNeeded: mqtt id absent, ignoring call");
            return;
        }

        Logger.debug(TAG, "startMqttIfNeeded: starting, build has ALWAYS ON config");
        startMqttService(context);
    }

    public static boolean isDeviceAdminActive(Context mContext) {
        DevicePolicyManager dpm =
                (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // Checks whether this app's admin receiver is an active device admin.
        return dpm.isAdminActive(DpcUtils.getAdminComponent(mContext));
    }

    @TargetApi(21)
    public static Bundle toBundle(PersistableBundle persistableBundle) {
        // A null input gives null, so callers can pass optional extras straight through.
        if (persistableBundle == null) {
            return null;
        }

        Bundle retVal = new Bundle();

        // putAll copies every entry of the persistable bundle into a new Bundle.
        retVal.putAll(persistableBundle);
        return retVal;
    }

    public static boolean hasCamera() {
        // Uses the legacy camera API count; any camera, front or back, is enough.
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * this function takes in the package name of the app to be uninstalled
     * and calls the appropriate uninstall function (supervisor or pm depending upon the SDK version)
     *
     * @param mContext    : context
     * @param packageName : package name of app to be uninstalled
     * @return boolean : true if the uninstall was requested, false otherwise
     */
    @SuppressLint("MissingPermission")
    public static boolean uninstallPackage(Context mContext, String packageName) {

        Logger.debug(TAG, "uninstallPackage: " + packageName);
        // Below API 23 the supervisor handles the removal. True only means the supervisor
        // connection was requested, not that the app is gone.
        if (CommonsUtils.getSdkVersion() < 23) {
            Logger.debug(TAG, "Uninstalling app via supervisor");

            boolean connected = SupervisorManager.getInstance(mContext).requestRemoteService(eventInjector -> {
                if (eventInjector != null) {
                    try {
                        eventInjector.stop(packageName);
                    } catch (RemoteException e) {
                        LoggerKt.logFailureThrowable("Uninstall not possible, execution" +
                                " with supervisor failed", e, FailureEvents.bindRemoteCommunicationFailure(TAG, "Utility", "UNINSTALL"));
                    }
                }
            });
            // A failed connection request is the only case in this branch that returns false.
            if (!connected) {
                LoggerKt.logFailure("Uninstall not possible, connection with supervisor failed",
                        FailureEvents.systemAccessFailure(TAG, "Utility", "UNINSTALL"));
                return false;
            }
            return true;
        } else {
            Logger.debug(TAG, "uninstallPackage: using pm");

            // The status PendingIntent targets the calling context's own class, which receives the
            // installer's result.
            Intent intent = new Intent(mContext, mContext.getClass());
            final PendingIntent statusReceiverIntent = PendingIntent.getActivity(mContext,
                    0, intent, getPendingIntentFlags(false));
            PackageInstaller packageInstaller = mContext.getPackageManager().getPackageInstaller();
            boolean retVal = false;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DevicePolicyManager devicePolicyManager = getDevicePolicyManager(mContext);
                    if (devicePolicyManager != null) {
                        // From N on the package is suspended first, so it cannot run while its
                        // uninstall is pending.
                        String[] uninstalledPackages =
                                devicePolicyManager.setPackagesSuspended(DpcUtils.getAdminComponent(mContext),
                                        new String[]{packageName}, true);
                        Logger.debug(TAG, "uninstallPackage: suspendPackage" + Arrays.toString(uninstalledPackages));
                    }
                }

                String kioskAppPackageName = PolicyUtils.getKioskAppPackageName(mContext);

                // The kiosk app is uninstalled after 5 seconds on a background scope; other
                // packages are uninstalled at once.
                if (packageName.equals(kioskAppPackageName)) {
                    Logger.debug(TAG, "uninstallPackage:  Scheduling uninstall for kiosk app after 5 seconds");
                    ExecutorUtils.getScope().schedule(() -> {
                        packageInstaller.uninstall(packageName, statusReceiverIntent.getIntentSender());
                    }, 5L, TimeUnit.SECONDS);
                } else {
                    packageInstaller.uninstall(packageName, statusReceiverIntent.getIntentSender());
                }
                // True means the uninstall request was sent; the final outcome arrives later
                // through the status intent.
                retVal = true;
                Logger.debug(TAG, "uninstallPackage: " + "pm returned");
            } catch (IllegalArgumentException ile) {
                LoggerKt.logFailureThrowable("Failed to uninstall app: " + ile.getMessage(), ile, FailureEvents.systemAccessFailure(TAG, "Utility", "UNINSTALL"));
            }

            return retVal;
        }
    }

    public static void updateDeviceDetails(Context mContext) {
        Logger.debug(TAG, "Updating device details");
        ComponentName adminComponentName = DpcUtils.getAdminComponent(mContext);
        Bundle authDetailsBundle = DpcBaseUtils.getAuthDetailsBundle(mContext);
        DeviceTemplate currTemplate = TemplateUtils.getCurrentTemplate(mContext);
        DeviceProperties deviceProperties =
                new DeviceProperties(mContext, adminComponentName, authDetailsBundle, currTemplate);

        // Fills the device properties with default values before the data object is read.
        deviceProperties.populateDefault(false);

        DeviceProperties.DeviceData2 currDeviceDataObject = deviceProperties.getDeviceData();

        Bundle bundle = new Bundle();
        // The same name is used as both the preference store and the key for the saved device
        // object.
        bundle.putString("sharedPreferenceName", "deviceObjectPrefs");
        bundle.putString("sharedPreferenceKeyName", "deviceObjectPrefs");

        DeviceProperties.DeviceData2 storedDeviceDataObject = null;
        try {
            // Any read or parse failure leaves the stored object null, which counts as changed
            // below.
            storedDeviceDataObject = (DeviceProperties.DeviceData2) SharedPrefObjectUtils.readSharedPrefObject(mContext, bundle,
                    DeviceProperties.DeviceData2.class);
        } catch (Exception ignored) {
        }

        // If it is fresh onboarded device or already provisioned or prov complete.
        if (DpcUtils.isOnboardingComplete(mContext) || DpcUtils.isProvisioned(mContext)) {
            // Update the device object if differs from stored devObj
            if (!(storedDeviceDataObject != null && storedDeviceDataObject.equals(currDeviceDataObject))) {
                //Need to update the data
                MonitoringManager.updateDevice(mContext, authDetailsBundle, currDeviceDataObject);
                // Persist the device data object.
                SharedPrefObjectUtils.writeSharedPrefObject(mContext, bundle, currDeviceDataObject,
                        DeviceProperties.DeviceData2.class);
            } else {
                // Unchanged data is reported as a handled failure event, and neither the server
                // nor the stored copy is updated.
                LoggerKt.logFailure("No changes detected in device object", FailureEvents.handledRuntimeExceptionFailure(TAG, "Utility", "Device Properties"));
            }
        }

    }

}
