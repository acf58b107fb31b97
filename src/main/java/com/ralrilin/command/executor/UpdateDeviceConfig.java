/*
 * Applies optional device configuration keys from a command: "deviceAlias", "deviceName" and
 * "customSettingsConfig", each through the DPC interface. Each key present is handled on its own.
 * A failed custom settings apply marks the run unsuccessful and adds a line to reason, but does
 * not stop later steps. After the keys, a local "DEVICE_CONFIG_UPDATED" broadcast is sent. Then
 * the callback gets onSuccess, or onFailure with the collected reason.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import app.sync.LoggerKt;

import java.util.Map;

public class UpdateDeviceConfig extends AbstractExecuter {

    private static final String TAG = "UpdateDeviceConfig";

    public UpdateDeviceConfig(Context context) { super(context); }

    @Override
    protected String getTag() { return UpdateDeviceConfig.class.getSimpleName(); }

    @Override
    public void executeImpl(Command commandObj, Callback callback) {
        Logger.debug(TAG,"executeImpl");
        boolean processedSuccessfully = true;
        // Failure lines are appended to this prefix. A failed custom settings apply yields
        // "Reason(s): Failed to parse custom settings JSON\n".
        String reason = "Reason(s): ";


        Map<String, String> params = commandObj.getParams();
        // A missing params map fails at once, without the broadcast.
        if (params == null) {
            reason += "Missing params\n";
            Logger.error(TAG, "executeImpl: " + reason);
            LoggerKt.logFailure(formatMessage(reason, commandObj), FailureEvents.commandFailure(getTag(), "COMMAND", "UpdateDeviceConfig"));
            callback.onFailure(reason);
            return;
        }
        if(params.containsKey("deviceAlias")){
            String aliasName = params.get("deviceAlias");
            Logger.debug (TAG, "executeImpl: deviceAlias = " + aliasName);
            // The alias is passed even when its value is null or empty, with false, where
            // deviceName below uses true.
            CommandUtils.getDpcInterface().updateDeviceName(context, aliasName, false);
        }

        if(params.containsKey("deviceName")){
            String deviceName = params.get("deviceName");
            Logger.debug (TAG, "executeImpl: deviceName = " + deviceName);
            // An empty deviceName is skipped without marking a failure.
            if (!TextUtils.isEmpty(deviceName))
                CommandUtils.getDpcInterface().updateDeviceName(context, deviceName, true);
        }

        if (params.containsKey("customSettingsConfig")) {
            String customSettingsConfigJson = params.get("customSettingsConfig");
            // An empty JSON value is skipped without marking a failure.
            if (!TextUtils.isEmpty(customSettingsConfigJson)) {
                Logger.debug (TAG, "executeImpl: custom settings provided");
                Logger.debug(TAG,"executeImpl: process: "+customSettingsConfigJson);
                boolean result = CommandUtils.getDpcInterface().applyCustomSettings(context, customSettingsConfigJson);
                // Only a false result from applyCustomSettings makes the command fail.
                if (!result) {
                    processedSuccessfully = false;
                    reason += "Failed to parse custom settings JSON\n";
                    Logger.error(TAG,"executeImpl: "+reason);
                }

            }
        }

        // Broadcast locally that the device config was updated
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("DEVICE_CONFIG_UPDATED"));

        // The broadcast above goes out even when processedSuccessfully is false.
        if(processedSuccessfully)
            callback.onSuccess();
        else {
            LoggerKt.logFailure(formatMessage(reason, commandObj), FailureEvents.commandFailure(getTag(), "COMMAND", "UpdateDeviceConfig"));
            callback.onFailure(reason);
        }
    }
}
