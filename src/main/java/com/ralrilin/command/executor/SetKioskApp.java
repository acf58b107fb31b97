/*
 * Sets or clears the single app the device runs in kiosk mode, using the interface from
 * CommandUtils.getDpcInterface(). A missing or empty "packageName" clears the kiosk app. Otherwise
 * the package must have a launch intent and be whitelisted before it is set. In both the clear and
 * the set path, success is reported first and the dashboard is relaunched afterwards.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import io.selvarex.commons.CommonsUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
public class SetKioskApp extends AbstractExecuter {
    public SetKioskApp(Context context) {
        super(context);
    }

    @Override
    public void executeImpl(Command command,AbstractExecuter.Callback callback) {
        /*
         * If the package name is empty, clear the kiosk package.
         */
        if(command.getParams() == null) {
            String err = "executeImpl: parameters are missing";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetKioskApp", "COMMAND", "SetKioskApp"));
            callback.onFailure("parameters are missing");
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so either value clears the kiosk app.
        String packageName = command.getParams().get("packageName");
        if(TextUtils.isEmpty(packageName)) {
            Logger.debug("SetKioskApp", "executeImpl: package name absent, clearing kiosk app");
            CommandUtils.getDpcInterface().clearKioskApp(context);
            // The callback fires before relaunchDashboard runs; the set path below keeps the same
            // order.
            callback.onSuccess();
            Logger.debug("SetKioskApp", "executeImpl: ReLaunching Dashboard after clearing kiosk app");
            CommandUtils.getDpcInterface().relaunchDashboard(context);
            return;
        }

        /*
         * Make sure that the package is launchable and whitelisted.
         */
        if(!CommonsUtils.hasLaunchIntent(context, packageName)) {
            String err = "executeImpl: " + packageName + " is not launchable";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetKioskApp", "COMMAND", "SetKioskApp"));
            callback.onFailure(packageName + " is not launchable");
            return;
        }

        // This check runs only after the launch check, so a package that is both unlaunchable and
        // not whitelisted reports "is not launchable".
        if(!CommandUtils.getDpcInterface().isWhitelisted(context, packageName)) {
            String err = "executeImpl: " + packageName + " is not whitelisted";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetKioskApp", "COMMAND", "SetKioskApp"));
            callback.onFailure(packageName + " is not whitelisted");
            return;
        }

        // Reached only when both checks pass, so a package that failed either one is never set.
        CommandUtils.getDpcInterface().setKioskApp(context, packageName);
        callback.onSuccess();
        Logger.debug("SetKioskApp", "executeImpl: ReLaunching Dashboard after setting kiosk app :" + packageName);
        CommandUtils.getDpcInterface().relaunchDashboard(context);
    }

    @Override
    protected String getTag() {
        return "SetKioskApp";
    }
}
