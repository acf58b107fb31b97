/*
 * Changes the location mode from the "gpsState" parameter, then reports the mode read back from
 * the device as device state. Guards run in order: the parameter map, then location support on the
 * device, then a name check against CommonConstants.LocationMode. Each failed guard logs, calls
 * onFailure and returns. Only when setLocationMode returns true does the mode go to
 * updateDeviceStateAndNotifyCommandSuccess.
 */
package com.ralrilin.command.executor;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.models.device_state.DeviceSettings;
import com.ralrilin.elrarex.models.device_state.DeviceState;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

import java.util.Map;

/**
 * Lint warnings about calls to newer APIs are suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class SetGpsState extends AbstractExecuter {
    public SetGpsState(Context context) {
        super(context);
    }

    /**
     * Holds only the location mode; every other setting in the new DeviceSettings stays unset.
     */
    private DeviceState buildGpsState(String gpsMode){
        DeviceSettings ds = new DeviceSettings();
        ds.setGpsState(gpsMode);

        DeviceState deviceState = new DeviceState();
        deviceState.setDeviceSettings(ds);

        return deviceState;
    }

    @Override
    public void executeImpl(Command command, AbstractExecuter.Callback callback) {
        Map<String, String> params = command.getParams();
        if(params == null) {
            String err = "Command object params is null";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetGpsState", "COMMAND", "SetGpsState"));
            callback.onFailure(err);
            return;
        }

        if(!CommonsUtils.isLocationSupported(context)){
            String err = "Command not supported";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetGpsState", "COMMAND", "SetGpsState"));
            callback.onFailure(err);
            return;
        }

        String reqState = params.get("gpsState");
        // The exists check guards valueOf below, which throws IllegalArgumentException for any
        // name that is not a constant of the enum.
        if (!CommonConstants.LocationMode.exists(reqState)) {
            String err = "invalid location mode";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetGpsState", "COMMAND", "SetGpsState"));
            callback.onFailure(err);
            return;
        }

        CommonConstants.LocationMode newState = CommonConstants.LocationMode.valueOf(reqState);
        // A false result skips the read-back and goes straight to the "Failed to Set GPS State"
        // failure.
        boolean status = CommandUtils.getDpcInterface().setLocationMode(context, newState);

        if(status){
            // The mode is read back as a string and stored as the device reports it, not as the
            // requested constant.
            String gpsMode = CommandUtils.getDpcInterface().getLocationMode(context);
            DeviceState deviceState = buildGpsState(gpsMode);

            updateDeviceStateAndNotifyCommandSuccess(deviceState, callback);
        } else {
            String err = "Failed to Set GPS State";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetGpsState", "COMMAND", "SetGpsState"));
            callback.onFailure(err);
        }
    }

    @Override
    protected String getTag() {
        return "SetGpsState";
    }
}
