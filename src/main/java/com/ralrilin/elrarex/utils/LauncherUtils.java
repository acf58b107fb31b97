/*
 * Chooses which home activity the device opens, using device-owner persistent preferred
 * activities, and keeps the previous launcher on record so it can be restored. setAsLauncher is
 * the shared path. It requires API 21 and device owner, can save the current non-filtered launcher
 * under LAUNCHER_PREFS, registers the target for the HOME intent, and then checks the resolved
 * home activity to choose SUCCESS or REBOOT_REQUIRED. revertToStockLauncher clears this app's
 * preference and sets the saved launcher again; a setup flag lets it save that launcher late when
 * this app took over during setup. The rest compute which other launchers to suspend, from
 * installed HOME packages minus a stored exempt set and the current template's apps, and apply
 * that through AppUtils.
 */
package com.ralrilin.elrarex.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.ralrilin.onboardingandmanagement.provisioning.OnboardedAndProvisioningActivity;
import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.activities.ProvisionActivity;
import com.ralrilin.elrarex.dpcparams.DpcParam;
import com.ralrilin.elrarex.dpcparams.DpcParams;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.logging2.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of util functions for setting, managing launchers. The individual results of the launcher actions
 * are represented by the type {@link LauncherResult}.
 *
 * To register an activity as launcher:
 *      - addPersistentPreferredActivity(for our package and directly our launcher activity)
 */
public class LauncherUtils {

    private static final String TAG = "LauncherUtils";

    /**
     * Preferences file holding the "launchers" string set of exempt launchers, read by
     * getSuspendExemptLaunchers and written by saveSuspendExemptLaunchers.
     */
    private static final String LAUNCHER_SUPER_PREFS = "suspendExemptLaunchers";

    /**
     * Packages that getStockLauncher skips when several home activities exist; a new list is built
     * on each call.
     */
    private static List<String> getLauncherWhitelist() {
        // Filter this app in any case.
        ArrayList<String> filterList = new ArrayList<>();
        filterList.add("io.selvarex.elrarex");
        filterList.add("com.android.settings");
        filterList.add("com.LogiaGroup.LogiaDeck");
        return filterList;
    }

    /**
     * Returns the set of packages which have the intent category CATEGORY_HOME attached.
     *
     * @param context
     * @return
     */
    public static HashSet<String> getLauncherPackages(Context context) {
        // Keeps package names only, so a package with several home activities appears once.
        HashSet<String> launcherPackages = new HashSet<>();

        // Get the current launcher.
        PackageManager packageManager = context.getPackageManager();
        Intent mLauncherIntent = new Intent(Intent.ACTION_MAIN);
        mLauncherIntent.addCategory(Intent.CATEGORY_HOME);

        // Flag 0 lists every HOME activity, not just the default one.
        List<ResolveInfo> launchers = packageManager.queryIntentActivities(mLauncherIntent, 0);

        for (ResolveInfo resolveInfo : launchers) {
            launcherPackages.add(resolveInfo.activityInfo.packageName);
        }

        // We don't let the package for ourselves be returned.
        launcherPackages.remove(context.getPackageName());

        //remove settings app to avoid suspend settings app
        String packageNameFilter = "com.android.settings";
        launcherPackages.remove(packageNameFilter);

        return launcherPackages;
    }

    public static Set<String> getSuspendExemptLaunchers(Context context) {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, LAUNCHER_SUPER_PREFS, Context.MODE_PRIVATE);

        return prefs.getStringSetOrDefault("launchers", new HashSet<>());
    }

    /**
     * Returns the current launcher on the system.
     *
     * @param context
     * @return
     */
    public static ActivityInfo getCurrentLauncher(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent mLauncherIntent = new Intent(Intent.ACTION_MAIN);
        mLauncherIntent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY gives the activity chosen for HOME; setAsLauncher and isDpcLauncher
        // compare it against the activity they expect.
        ResolveInfo launcher = packageManager.resolveActivity(mLauncherIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if(launcher == null) {
            Logger.debug(TAG, "getCurrentLauncher: not found");
            return null;
        }
        ActivityInfo ai = launcher.activityInfo;
        if(ai == null) {
            Logger.debug(TAG, "getCurrentLauncher: unexpected null value");
            return null;
        }
        Logger.debug(TAG, "getCurrentLauncher: package = " + ai.packageName);
        Logger.debug(TAG, "getCurrentLauncher: activity = " + ai.name);
        return ai;
    }

    /**
     * Returns the only home activity, or the first one whose package is not in the filter list.
     *
     * @param context
     * @return
     */
    public static ActivityInfo getStockLauncher(Context context) {
        PackageManager packageManager = context.getPackageManager();

        Intent mLauncherIntent = new Intent(Intent.ACTION_MAIN);
        mLauncherIntent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> launcherList = packageManager.queryIntentActivities(mLauncherIntent, 0);

        // A single home activity is returned even if it is in the filter list. With several, the
        // first package outside the list wins. Example: when only this app and settings offer
        // HOME, both are filtered and null is returned.
        if (!launcherList.isEmpty()) {
            if (launcherList.size() > 1) {
                for (ResolveInfo resolveInfo : launcherList) {
                    String packageName = resolveInfo.activityInfo.packageName;

                    Logger.debug(TAG, "getStockLauncher: Checking launcher package: " + resolveInfo.activityInfo.packageName);
                    if (!getLauncherWhitelist().contains(packageName)) {
                        Logger.debug(TAG, "getStockLauncher: package = " + packageName);
                        Logger.debug(TAG, "getStockLauncher: activity = " + resolveInfo.activityInfo.name);
                        return resolveInfo.activityInfo;
                    }
                }
            } else {
                ActivityInfo ai = launcherList.get(0).activityInfo;
                if(ai == null) {
                    Logger.debug(TAG, "getStockLauncher: unexpected null value");
                    return null;
                }
                Logger.debug(TAG, "getStockLauncher: package = " + ai.packageName);
                Logger.debug(TAG, "getStockLauncher: activity = " + ai.name);
                return ai;
            }
        }

        Logger.debug(TAG, "getStockLauncher: not found");
        return null;
    }

    /**
     * Registers the given activity as the persistent HOME handler. FAILURE means nothing was
     * changed, REBOOT_REQUIRED means the preference was added but the resolved launcher differs,
     * and SUCCESS means it already matches.
     */
    private static LauncherResult setAsLauncher(Context context, String packageName, String activityName, boolean saveStockLauncherIfNonePresent) {

        Logger.debug(TAG, "setAsLauncher: package = " + packageName);
        Logger.debug(TAG, "setAsLauncher: activity = " + activityName);
        Logger.debug(TAG, "setAsLauncher: backup = " + saveStockLauncherIfNonePresent);

        // Persistent preferred activities need API 21, so older devices get FAILURE before any
        // state changes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "setAsLauncher: unsupported api level");
            return LauncherResult.FAILURE;
        }

        // Without Device Owner status, we can not successfully set the launcher.
        if (!DpcUtils.isDeviceOwner(context)) {
            Logger.debug(TAG, "setAsLauncher: device owner not enabled");
            return LauncherResult.FAILURE;
        }
        //On set launcher invocation, if there is no stock launcher saved, then save the current launcher as stock launcher (for fallback).
        if(saveStockLauncherIfNonePresent && getStockLauncherPackage(context) == null) {
            backupStockLauncher(context);
        }

        DevicePolicyManager manager = DpcUtils.getDevicePolicyManager(context);

        if (manager != null) {
            Intent launchIntent = null;
            // For any activity other than the onboarding one, the package's launch intent
            // component is used when there is one. The registered component can then differ from
            // activityName. The onboarding activity is always registered by its exact name.
            if(!activityName.equals(OnboardedAndProvisioningActivity.class.getName())) {
                PackageManager pm = context.getPackageManager();
                launchIntent = pm.getLaunchIntentForPackage(packageName);
                if(launchIntent != null) {
                    Logger.debug(TAG, "setAsLauncher: launchIntent = " + launchIntent.getComponent().getClassName());
                }
            }
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_HOME);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            manager.addPersistentPreferredActivity(
                    DpcUtils.getAdminComponent(context),
                    intentFilter,
                    launchIntent != null ? launchIntent.getComponent() : new ComponentName(packageName, activityName));
            Logger.debug(TAG, "setAsLauncher: added preference, confirming");
        } else {
            Logger.debug(TAG, "setAsLauncher: can not access device policy manager");
            return LauncherResult.FAILURE;
        }

        // The check uses the requested package and activityName. If the launch intent named a
        // different activity, the result is REBOOT_REQUIRED even though a preference was added.
        ActivityInfo ai = getCurrentLauncher(context);

        if (ai != null && packageName.equals(ai.packageName) && activityName.equals(ai.name)) {
            return LauncherResult.SUCCESS;
        }
        Logger.debug(TAG, "setAsLauncher: needs reboot");
        return LauncherResult.REBOOT_REQUIRED;

    }

    /**
     * Reverting to the stock launcher. On API 24 to 27 the stock launcher is un-suspended first.
     *
     * @param context
     * @return
     */
    public static LauncherResult revertToStockLauncher(Context context) {
        Logger.debug(TAG, "revertToStockLauncher: called");

        String stockLauncherPackage = getStockLauncherPackage(context);
        String stockLauncherActivity = getStockLauncherActivity(context);
        boolean activityUnavailable = false;

        Logger.debug(TAG, "revertToStockLauncher: packageName = " + stockLauncherPackage + ", activity = "+ stockLauncherActivity);

        // A missing package or activity marks the stock launcher unavailable. On API 24 to 27 a
        // known stock launcher is unsuspended before it is set.
        if (TextUtils.isEmpty(stockLauncherPackage) || TextUtils.isEmpty(stockLauncherActivity)) {
            Logger.debug(TAG, "revertToStockLauncher: stock launcher not available");
            activityUnavailable = true;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            //Un-suspend the stock launcher
            AppUtils.unsuspendPackage(context, stockLauncherPackage);
        }

        // If our launcher was set during setup, no stock launcher was saved yet: save it now and retry.
        if (activityUnavailable && isLauncherSetDuringSetup(context)) {
            Logger.debug(TAG, "revertToStockLauncher: launcher set earlier was during setup, thus ");
            backupStockLauncher(context);
            setLauncherSetDuringSetup(context, false);
            return revertToStockLauncher(context);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Clean dpc as previous preferred activity, so that switching is possible.
            DevicePolicyManager manager = DpcUtils.getDevicePolicyManager(context);
            if (manager != null) {

                // Runs even when the stock launcher is unknown, so this app's HOME preference is
                // removed in that case too.
                manager.clearPackagePersistentPreferredActivities(
                        DpcUtils.getAdminComponent(context),
                        context.getPackageName());
                Logger.debug(TAG, "revertToStockLauncher: cleared preference for dpc");
            } else {
                Logger.debug(TAG, "revertToStockLauncher: can not access device policy manager");
                return LauncherResult.FAILURE;
            }
        }

        // Stock launcher is not available. we can not set it as default launcher.
        if (activityUnavailable) {
            Logger.debug(TAG, "revertToStockLauncher: stock launcher not available, returning success");
            // SUCCESS here only means this app's preference was cleared; no launcher was set.
            return LauncherResult.SUCCESS;
        }

        //Set stock launcher
        return setAsLauncher(context, stockLauncherPackage, stockLauncherActivity, true);
    }

    /**
     * Remove the saved stock launcher from preferences and save the current stock launcher again
     *
     * @param context
     */
    public static void resetStockLauncherPackage(Context context) {
        Logger.debug(TAG, "resetStockLauncherPackage: invoked");

        // Both stored keys are cleared so backupStockLauncher records whatever getStockLauncher
        // finds now. If it finds nothing, the record stays empty.
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(context, "LAUNCHER_PREFS", Context.MODE_PRIVATE).edit();
        editor.remove("STOCK_LAUNCHER_PACKAGE");
        editor.remove("STOCK_LAUNCHER_ACTIVITY");
        backupStockLauncher(context);
    }

    /**
     * When getStockLauncher returns null, nothing is saved and getStockLauncherPackage keeps
     * returning null.
     */
    private static void backupStockLauncher(Context context) {
        Logger.debug(TAG, "backupStockLauncher: stock launcher details absent, saving stock launcher");
        ActivityInfo ai = getStockLauncher(context);
        if(ai != null) {
            Logger.debug(TAG, "backupStockLauncher: saving " + ai.packageName + " as stock launcher");
            saveStockLauncher(context, ai);
        }
    }

    /**
     * Method to set the current package as a launcher. The method should also save the existing launcher for fallback
     *
     * @param context
     * @return
     */
    public static LauncherResult setDpcAsLauncher(Context context) {
        Logger.debug(TAG, "setDpcAsLauncher: called");
        //Unregister Stock Launcher before making this app the default Launcher
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Retrieve stock launcher
            DevicePolicyManager manager = DpcUtils.getDevicePolicyManager(context);
            if (manager != null) {
                // The saved stock launcher's own persistent preference is cleared so that this
                // app's preference can be set; this is skipped when none is saved. setAsLauncher
                // is then called with backup on.
                String stockLauncher = getStockLauncherPackage(context);
                if(stockLauncher != null) {
                    manager.clearPackagePersistentPreferredActivities(DpcUtils.getAdminComponent(context), stockLauncher);
                    Logger.debug(TAG, "setDpcAsLauncher: cleared preference for stock launcher");
                }
            } else {
                Logger.debug(TAG, "setDpcAsLauncher: can not access device policy manager");
                return LauncherResult.FAILURE;
            }
        }
        return setAsLauncher(context, context.getPackageName(), DashboardActivity.class.getName(), true);
    }

    private static final String LAUNCHER_PREFS = "LAUNCHER_PREFS";
    /**
     * Boolean under LAUNCHER_PREFS that is set while this app is the launcher from setup;
     * revertToStockLauncher reads and clears it.
     */
    private static final String LAUNCHER_SET_DURING_SETUP = "LAUNCHER_SET_DURING_SETUP";

    //The purpose of this function is to make dpc default launcher during wizard
    public static LauncherResult setDpcAsLauncherForSetup(Context context) {
        //Set flag , that launcher is set during setup
        setLauncherSetDuringSetup(context, true);
        // No stock launcher is saved here. The flag set above lets revertToStockLauncher save one
        // later before it restores.
        return setAsLauncher(context, context.getPackageName(), DashboardActivity.class.getName(), false);
    }

    private static boolean isLauncherSetDuringSetup(Context context) {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, LAUNCHER_PREFS, Context.MODE_PRIVATE);
        // Reads false when the flag was never written.
        return prefs.getBooleanOrDefault(LAUNCHER_SET_DURING_SETUP, false);
    }

    private static void setLauncherSetDuringSetup(Context context, boolean launcherSet) {
        PrefsHelper.getPreferences(context, LAUNCHER_PREFS, Context.MODE_PRIVATE).edit().putBoolean(LAUNCHER_SET_DURING_SETUP, launcherSet);
    }

    public static LauncherResult setDpcAsLauncherForOnboarding(Context context) {
        Logger.debug(TAG, "setDpcAsLauncherForOnboarding");
        // Backup is on, so a stock launcher is saved first if none is stored.
        return setAsLauncher(context, context.getPackageName(), OnboardedAndProvisioningActivity.class.getName(), true);
    }

    private static void saveStockLauncher(Context context, ActivityInfo ai) {
        Logger.debug(TAG, "setStockLauncher: package = " + ai.packageName);
        Logger.debug(TAG, "setStockLauncher: activity = " + ai.name);
        // Package and activity are written together, so both keys describe the same launcher.
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(context, "LAUNCHER_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString("STOCK_LAUNCHER_PACKAGE", ai.packageName);
        editor.putString("STOCK_LAUNCHER_ACTIVITY", ai.name);
    }

    private static String getStockLauncherPackage(Context context) {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "LAUNCHER_PREFS", Context.MODE_PRIVATE);
        return prefs.getStringOrDefault("STOCK_LAUNCHER_PACKAGE", null);
    }

    private static String getStockLauncherActivity(Context context) {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "LAUNCHER_PREFS", Context.MODE_PRIVATE);
        return prefs.getStringOrDefault("STOCK_LAUNCHER_ACTIVITY", null);
    }

    /**
     * Returns the launcher packages that are neither exempted in preferences nor part of the
     * current application template.
     *
     * @param context
     * @return
     */
    public static Set<String> getSuspendableLaunchers(Context context) {
        // Starts from installed HOME packages without this app and settings, then removes the
        // stored exempt packages.
        Set<String> suspendableLaunchers = getLauncherPackages(context);

        Set<String> exemptedLaunchers = getSuspendExemptLaunchers(context);
        Logger.debug(TAG, "getSuspendableLaunchers: exempted launchers: " + exemptedLaunchers);
        suspendableLaunchers.removeAll(exemptedLaunchers);

        DeviceTemplate deviceTemplate = TemplateUtils.getCurrentTemplate(context);
        // The exempt set is emptied and reused to collect the template apps found among the
        // suspendable launchers; it is used only for the log line below.
        exemptedLaunchers.clear();
        // Only application templates add exemptions: template apps and preload apps that are also
        // launchers. Example: launchers {x, y} with template app y leaves {x} suspendable.
        if (TemplateUtils.isApplicationTemplate(deviceTemplate)) {
            List<ApplicationInfo> templateApps = TemplateUtils.getTemplateApps();

            for (ApplicationInfo templateApp : templateApps) {
                if (suspendableLaunchers.contains(templateApp.getPackageName())) {
                    exemptedLaunchers.add(templateApp.getPackageName());
                }
            }

            for (String preloadApp : deviceTemplate.getTemplate().getApplication().getPreloadApps()) {
                if (suspendableLaunchers.contains(preloadApp)) {
                    exemptedLaunchers.add(preloadApp);
                }
            }

            suspendableLaunchers.removeAll(exemptedLaunchers);
        }

        Logger.debug(TAG, "getSuspendableLaunchers: exempted template launchers apps: " + exemptedLaunchers);
        return suspendableLaunchers;
    }

    public static boolean isDpcLauncher(Context context) {
        ActivityInfo activityInfo = getCurrentLauncher(context);
        // True only when the resolved HOME activity is this app's DashboardActivity.
        return activityInfo != null &&
                DashboardActivity.class.getName().equals(activityInfo.name) &&
                context.getPackageName().equals(activityInfo.packageName);
    }

    /**
     * Outcome of the launcher actions: SUCCESS when the resolved launcher already matches,
     * REBOOT_REQUIRED when the preference was added but does not yet resolve, FAILURE when nothing
     * could be set.
     */
    public enum LauncherResult {
        SUCCESS,
        REBOOT_REQUIRED,
        FAILURE
    }

    /**
     * Suspends or unsuspends the suspendable launcher apps. Requires API 24; suspending is skipped on API 28 and above.
     *
     * @param context
     */
    public static void setOtherLaunchersSuspended(Context context, boolean suspend) {
        Logger.debug(TAG, "setOtherLaunchersSuspended: " + suspend);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.debug(TAG, "setOtherLaunchersSuspended: unsupported api level");
            return;
        }

        // Suspending is skipped on API 28 and above, but unsuspending still runs there, so
        // launchers suspended earlier can be released.
        if (suspend && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Logger.debug(TAG, "setOtherLaunchersSuspended: not suspending if device is 9 and above");
            return;
        }

        Set<String> suspendableStockLaunchers = getSuspendableLaunchers(context);

        if(suspendableStockLaunchers != null && suspendableStockLaunchers.size() > 0) {
            Logger.debug(TAG, "setOtherLaunchersSuspended: suspending launchers " + suspendableStockLaunchers);
            // The suspend flag is passed through, so one call either suspends or releases the
            // whole set.
            AppUtils.setAppsDisabled(context, suspendableStockLaunchers.toArray(new String[0]), suspend);
        } else {
            Logger.debug(TAG, "setOtherLaunchersSuspended: no launchers to suspend");
        }
    }

    /**
     * Compares the comma-separated SUSPEND_EXEMPT_LAUNCHERS parameter with the stored exempt set.
     * Packages no longer listed are suspended, newly listed ones are unsuspended, and the new list
     * is saved. A null parameter changes nothing.
     */
    public static void processSuspendExemptLaunchersDpcParam(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.debug(TAG, "processSuspendExemptLaunchersDpcParam: unsupported api level");
            return;
        }
        if (DpcUtils.isLauncherLess(context)) {
            Logger.debug(TAG, "processSuspendExemptLaunchersDpcParam: unsupported in launcher less mode");
            return;
        }

        String suspendExemptLauncherValue = DpcParams.getParam(context, DpcParam.SUSPEND_EXEMPT_LAUNCHERS);

        if (suspendExemptLauncherValue != null) {
            // Entries are trimmed and blank ones dropped. Example: stored {a, b} and the parameter
            // "b, c" suspend {a}, unsuspend {c} and save {b, c}; an empty parameter suspends every
            // stored package.
            String[] launchers = suspendExemptLauncherValue.split(",");

            ArrayList<String> launcherArrayList = new ArrayList<>();

            for (String launcher : launchers) {
                launcher = launcher.trim();
                if (!launcher.isEmpty()) {
                    launcherArrayList.add(launcher);
                }
            }
            Set<String> launcherSet = new HashSet<>(launcherArrayList);
            Set<String> currentLaunchers = getSuspendExemptLaunchers(context);

            HashSet<String> unprocessedLaunchers = new HashSet<>();
            unprocessedLaunchers.addAll(currentLaunchers);
            unprocessedLaunchers.removeAll(launcherSet);

            if (unprocessedLaunchers.size() > 0) {
                Logger.debug(TAG, "processSuspendExemptLaunchersDpcParam: suspending launchers " + unprocessedLaunchers);
                AppUtils.setAppsDisabled(context, unprocessedLaunchers.toArray(new String[unprocessedLaunchers.size()]), true);
            } else {
                Logger.debug(TAG, "processSuspendExemptLaunchersDpcParam: no launchers to suspend");
            }

            unprocessedLaunchers.clear();
            unprocessedLaunchers.addAll(launcherSet);
            unprocessedLaunchers.removeAll(currentLaunchers);

            if(unprocessedLaunchers.size() > 0) {
                Logger.debug(TAG, "processSuspendExemptLaunchersDpcParam: exempting launchers " + unprocessedLaunchers);
                AppUtils.setAppsDisabled(context, unprocessedLaunchers.toArray(new String[unprocessedLaunchers.size()]), false);
            } else {
                Logger.debug(TAG, "processSuspendExemptLaunchersDpcParam: no launchers to exempt");
            }

            // Saved even when neither difference had members, so the stored set always matches the
            // last parameter read.
            saveSuspendExemptLaunchers(context, launcherSet);
        }
    }

    public static void saveSuspendExemptLaunchers(Context context, Set<String> launcherSet) {
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(context, LAUNCHER_SUPER_PREFS, Context.MODE_PRIVATE).edit();
        // Overwrites the whole set rather than merging with what was stored.
        editor.putStringSet("launchers", launcherSet);
    }

    /**
     * Sets the provision screen of this app as the persistent launcher.
     *
     * @param context
     */
    public static void setProvisionScreenAsLauncherForTemplate(Context context) {
        Logger.debug(TAG, "setProvisionScreenAsLauncherForTemplate: called");
        // The LauncherResult is not returned, so callers cannot tell whether a reboot is needed.
        setAsLauncher(context,
                context.getPackageName(),
                ProvisionActivity.class.getName(),
                true);
    }
}
