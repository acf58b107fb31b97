/*
 * Uninstalls the app named in the command after checking the parameters and the app's state.
 * executeImpl requires non-empty "packageName" and "installType". It refuses an app that the DPC
 * interface reports as disabled, and it records the kiosk app name when the target is the kiosk
 * package. It then hands the command and callback to monitorStatus and sends the request one of
 * two ways. Without privileged access it publishes an "Uninstall" event carrying a copy of the
 * params plus the command URL and id. With privileged access it calls uninstallApp directly. On
 * the paths shown, only the checks before monitorStatus call callback.onFailure.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.observer.EventBus;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;

import io.selvarex.commons.CommonsUtils;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;

import java.util.HashMap;
import java.util.Map;

public class Uninstall extends AbstractExecuter {
    private static final String TAG = "Uninstall";

    public Uninstall(Context context) {
        super(context);
    }

    @Override
    public void executeImpl(Command commandObj, Callback callback) {

        if (commandObj == null) {
            LoggerKt.logFailure("Invalid command object : null", FailureEvents.commandFailure(getTag(), "COMMAND", "Uninstall"));
            callback.onFailure("Invalid command object : null");
            return;
        }

        if (commandObj.getParams() == null) {
            LoggerKt.logFailure(formatMessage("Invalid command object : null", commandObj), FailureEvents.commandFailure(getTag(), "COMMAND", "Uninstall"));
            callback.onFailure("Invalid command object : null");
            return;
        }

        Map<String, String> params = commandObj.getParams();

        // First check that all required keys are present
        if (!CommandUtils.containsAllKeys(params, "packageName", "installType")) {
            LoggerKt.logFailure(formatMessage("Insufficient data for uninstall", commandObj), FailureEvents.commandFailure(getTag(), "COMMAND", "Uninstall"));
            callback.onFailure("Insufficient data for uninstall");
            return;
        }

        String packageName = params.get("packageName");

        if (TextUtils.isEmpty(packageName)) {
            LoggerKt.logFailure(formatMessage("Package Name cannot be empty", commandObj), FailureEvents.commandFailure(getTag(), "COMMAND", "Uninstall"));
            callback.onFailure("Package Name cannot be empty");
            return;
        }

        String installType = params.get("installType");
        if (TextUtils.isEmpty(installType)) {
            LoggerKt.logFailure(formatMessage("Install Type cannot be empty", commandObj), FailureEvents.commandFailure(getTag(), "COMMAND", "Uninstall"));
            callback.onFailure("Install Type cannot be empty");
            return;
        }

        // Check whether the app is disabled
        if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP && CommandUtils.getDpcInterface().isAppDisabled(context, packageName)) {
            LoggerKt.logFailure(formatMessage("App is disabled, cannot be uninstalled, Please enable the app first.", commandObj), FailureEvents.commandFailure(getTag(), "COMMAND", "Uninstall"));
            callback.onFailure("App is disabled, cannot be uninstalled, Please enable the app first.");
            return;
        }
        String kioskPackageName = CommandUtils.getDpcInterface().getKioskPackageName(context);
        if (!TextUtils.isEmpty(kioskPackageName)) {
            // The kiosk name is saved only when the target is the current kiosk package, and
            // before the uninstall is requested.
            if (packageName.equals(kioskPackageName)) {
                Logger.debug(TAG, "executeImpl: saving the kiosk app name before uninstalling it");
                CommandUtils.getDpcInterface().saveKioskAppName(context, kioskPackageName);
            }
        }
        // monitorStatus is set up before either uninstall path is dispatched, so it is in place
        // before any status can come back.
        monitorStatus(commandObj, callback);
        // Extra keys go into a copy, leaving the command's own params map unchanged.
        HashMap<String, String> commandData = new HashMap<>(params);
        commandData.put("commandUrl", commandObj.getUrl());
        commandData.put("commandObjectId", Long.toString(commandObj.getId()));


        Logger.debug(TAG, "executeImpl: package Name " + packageName);

        // The EventBus event carries commandData. The direct uninstallApp call instead receives
        // the package name in an ApplicationInfo and the command id.
        if (!CommandUtils.getDpcInterface().hasPrivilegedAccess(context)) {
            EventBus.publish("Uninstall", commandData);

        }
        else {
            ApplicationInfo appInfo = new ApplicationInfo();
            appInfo.setPackageName(packageName);
            CommandUtils.getDpcInterface().uninstallApp(context, appInfo, commandObj.getId(), false, null);
        }
    }

    @Override
    protected String getTag() { return Uninstall.class.getSimpleName(); }
}
