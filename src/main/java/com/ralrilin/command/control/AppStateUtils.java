/*
 * Moves an installed app between the SHOW, HIDE and DISABLE states through the DpcInterface
 * returned by CommandUtils.getDpcInterface, so CommandUtils.init must have run first.
 * changeAppState validates the request, reads the current state, and calls enablePackage,
 * hidePackage or disablePackage. When that call fails, rollbackToPreviousState reapplies the state
 * read before the change. forceHidePreloadedApp is a narrower path that only targets HIDE and does
 * not refuse the kiosk app. Outcomes are returned as strings, "success" or a readable reason,
 * rather than thrown.
 */
package com.ralrilin.command.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.selvarex.commons.CommonConstants;

import app.logging2.Logger;
public class AppStateUtils {
    private static final String TAG = "AppStateUtils";

    /**
     * Changes the state of a given app.
     *
     * @param pkg Package name of the app, whose state needs to be changed.
     * @param appState New app state, which needs to be applied to the app.
     *
     * @return "success" if app state changed, otherwise a message describing why it did not.
     */
    public static String changeAppState(String pkg, String appState, Context context) {
        // Checks run in a fixed order: empty name, not installed, kiosk app, already in the
        // requested state. Each returns its reason before any state is changed.
        if(TextUtils.isEmpty(pkg)) {
            String message =  "Package name found empty";
            Logger.debug(TAG, "changeAppState: " + message);
            return message;
        }
        boolean isInstalled = CommandUtils.getDpcInterface().isPackageInstalled(context, pkg);
        if(!isInstalled) {
            String message =  "app with package name " + pkg + " doesn't exist";
            Logger.debug(TAG, "changeAppState: " + message);
            return message;
        }

        // The state read here is kept as the rollback target for every failure branch below.
        String currentAppState = CommandUtils.getDpcInterface().getAppState(context, pkg);
        Logger.debug(TAG, "changeAppState:" + " currentAppState for " + pkg + " is " + currentAppState);

        String kioskPackage = CommandUtils.getDpcInterface().getKioskPackage(context);
        if(!TextUtils.isEmpty(kioskPackage) && kioskPackage.equals(pkg)) {
            Logger.debug(TAG, "changeAppState: " + "Cannot do state changes on a kiosk mode app.");
            return "Cannot do state changes on a kiosk mode app.";
        }

        boolean result;
        // The comparison ignores case, but the switch below matches only the exact upper-case
        // names. For example, "hide" is skipped when the app is already HIDE, yet falls to the
        // default branch when the app is SHOW.
        if (appState != null && appState.equalsIgnoreCase(currentAppState)) {
            String message = "The app " + pkg + " is already in " + appState + ".Skipping the changes.";
            Logger.debug(TAG, "changeAppState: " + message);
            return message;
        }

        Logger.debug(TAG, "changeAppState:" + " New App State " + appState);
        switch (appState) {
            case "SHOW":
                //Enable the Application, change state to SHOW.
                result = enablePackage(pkg, currentAppState,context);
                if (result) {
                    Logger.debug(TAG, "changeAppState: "+ "Successfully changed " + pkg + " state to " + appState);
                } else {
                    Logger.debug(TAG, "changeAppState:" + " Failed to change " + pkg + " App State to " + appState);
                    //If failed, rollback to current state
                    rollbackToPreviousState(pkg, currentAppState, context);
                    return pkg + " failed to enable app";
                }
                break;
            case "HIDE":
                //Hide the Application, change state to HIDE.
                result = hidePackage(pkg, currentAppState, context);
                if (result) {
                    Logger.debug(TAG, "changeAppState: "+ "Successfully changed " + pkg + " state to " + appState);
                } else {
                    Logger.debug(TAG, "changeAppState:" + " Failed to change " + pkg + " App State to " + appState);
                    //If failed, rollback to current state
                    rollbackToPreviousState(pkg, currentAppState, context);
                    return pkg + " failed to change app state";
                }
                break;
            case "DISABLE":
                // DISABLE needs API 21 or later; older devices get this message and nothing is
                // changed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    String error = "Disabling app is supported only on Android 5.0 and above";
                    Logger.debug(TAG, "changeAppState " + error);
                    return error;
                }

                //Disable the Application, change state to DISABLE.
                result = disablePackage(pkg, context);
                if (result) {
                    Logger.debug(TAG, "changeAppState: " + pkg + " state changed to " + appState);
                } else {
                    Logger.debug(TAG, "changeAppState:" + " Failed to change " + pkg + " App State to " + appState);
                    // On failure the disabled marker is cleared first, then the earlier state is
                    // reapplied, and finally forgetAppState is called for the package.
                    CommandUtils.getDpcInterface().clearDisabledState(context, pkg);
                    rollbackToPreviousState(pkg, currentAppState, context);
                    forgetAppState(pkg);
                    return pkg + " failed to disable app";
                }
                break;
            default:
                Logger.debug(TAG, "changeAppState:" + " Invalid App State.");
                return "Invalid App State.";
        }

        // Reached only when the chosen branch reported true.
        return "success";
    }

    /**
     * Reapplies a state read earlier, handling only HIDE, SHOW and DISABLE. Any other value, or
     * DISABLE below API 21, does nothing and the logged status stays false. The outcome is only
     * logged, never returned.
     */
    public static void rollbackToPreviousState(String pkg, String appState, Context context) {
        Logger.debug(TAG, "rollbackToPreviousState: Rolling back App State to " + appState);

        boolean rollBackStatus = false;
        switch (appState) {
            case "HIDE":
                rollBackStatus = hidePackage(pkg, appState, context);
                break;

            case "SHOW":
                rollBackStatus = enablePackage(pkg, appState, context);
                break;
            case "DISABLE":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    rollBackStatus = disablePackage(pkg, context);
                break;
        }

        Logger.debug(TAG, "rollbackToPreviousState: "+"Rollback Status: "+rollBackStatus);
    }

    /**
     * Clears any package overrides first, then returns the result of setPackageEnabled called with
     * true.
     */
    private static boolean disablePackage(String pkg, Context context) {
        CommandUtils.getDpcInterface().clearPackageOverrides(context, pkg);
        return CommandUtils.getDpcInterface().setPackageEnabled(context, pkg, true);
    }

    /**
     * Leaving DISABLE on API 21+ takes two steps: setPackageEnabled with false, then showPackage
     * only if that first step succeeded, so a failure there stops before showing. From any other
     * state, or below API 21, only showPackage runs.
     */
    private static boolean enablePackage(String pkg, String appState, Context context) {

        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if ("DISABLE".equals(appState)) {
                result = CommandUtils.getDpcInterface().setPackageEnabled(context, pkg, false);
                if (result) {
                    result = CommandUtils.getDpcInterface().showPackage(context, pkg);
                }
            } else {
                result = CommandUtils.getDpcInterface().showPackage(context, pkg);
            }
        } else {
            result = CommandUtils.getDpcInterface().showPackage(context, pkg);
        }
        return result;
    }

    /**
     * result starts true and only the DISABLE branch can change it, so the launcher-hide branch
     * and devices below API 21 always report success. Overrides are cleared up front on every
     * path.
     */
    public static boolean hidePackage(String pkg, String appState, Context context) {
        CommandUtils.getDpcInterface().clearPackageOverrides(context, pkg);
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An app coming from DISABLE is marked disabled and passed to setPackageEnabled with
            // false, and the returned flag becomes the result.
            if ("DISABLE".equals(appState)) {
                CommandUtils.getDpcInterface().markPackageDisabled(context, pkg);
                result = CommandUtils.getDpcInterface().setPackageEnabled(context, pkg, false);
            } else {
                CommandUtils.getDpcInterface().hidePackageFromLauncher(context, pkg);
            }
        }

        // The RELOAD_APP_LIST broadcast, carrying the package in updateAppStatePkg, is sent
        // whatever the result, including during a rollback.
        Intent intent = new Intent(CommonConstants.DpcEvent.RELOAD_APP_LIST.name());
        intent.putExtra("updateAppStatePkg", pkg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return result;
    }

    /**
     * Hides a package the same way as the HIDE case of changeAppState, but lets the kiosk app
     * through with only a log line, and takes no target state.
     */
    public static String forceHidePreloadedApp(String pkg, Context context) {
        String message;

        if(TextUtils.isEmpty(pkg)) {
            message =  "Package name found empty";
            Logger.debug(TAG, "setForceHideStateForPreloadedApp: " + message);
            return message;
        }
        boolean isInstalled = CommandUtils.getDpcInterface().isPackageInstalled(context, pkg);
        if(!isInstalled) {
            message =  "app with package name " + pkg + " doesn't exist";
            Logger.debug(TAG, "setForceHideStateForPreloadedApp: " + message);
            return message;
        }

        String currentAppState = CommandUtils.getDpcInterface().getAppState(context, pkg);
        Logger.debug(TAG, "setForceHideStateForPreloadedApp:" + " currentAppState for " + pkg + " is " + currentAppState);

        // An already hidden app is skipped with a message rather than "success"; the comparison
        // ignores case.
        if ("HIDE".equalsIgnoreCase(currentAppState)) {
            message = "The app " + pkg + " is already in HIDE.Skipping the changes.";
            Logger.debug(TAG, "setForceHideStateForPreloadedApp: " + message);
            return message;
        }

        String kioskPackage = CommandUtils.getDpcInterface().getKioskPackage(context);
        // pkg is known to be non-empty here, so equals simply returns false when there is no kiosk
        // package.
        if(pkg.equals(kioskPackage))
            Logger.debug(TAG,"setForceHideStateForPreloadedApp: for Kiosk App to Hide, since it is being uninstalled and it is preloaded");

        Logger.debug(TAG, "setForceHideStateForPreloadedApp: New App State HIDE");

        // Passing the current state lets an app in DISABLE take hidePackage's disabled branch.
        boolean result = hidePackage(pkg, currentAppState, context);
        if (result) {
            Logger.debug(TAG, "setForceHideStateForPreloadedApp: Successfully changed " + pkg + " state to HIDE");
            return "success";
        } else {
            Logger.debug(TAG, "setForceHideStateForPreloadedApp: Failed to change " + pkg + " App State to HIDE");
            //If failed, rollback to current state
            rollbackToPreviousState(pkg, currentAppState, context);
            return pkg + " failed to change app state";
        }
    }

    /**
     * Delegates to forgetPackage on the DPC interface; changeAppState calls it on the DISABLE
     * failure path.
     */
    public static void forgetAppState(String pkg) {
        CommandUtils.getDpcInterface().forgetPackage(pkg);
    }
}
