/*
 * Turns the Bluetooth adapter on or off from the "bluetoothState" parameter and, once a change is
 * made, reports the resulting adapter state as device state. Checks run in order: the parameter
 * map, then the parameter value, then the default adapter; each failure logs, calls onFailure and
 * stops. Success goes through updateDeviceStateAndNotifyCommandSuccess with a DeviceState holding
 * only the Bluetooth setting, rather than through a direct onSuccess.
 */
package com.ralrilin.command.executor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.elrarex.models.device_state.DeviceSettings;
import com.ralrilin.elrarex.models.device_state.DeviceState;

import io.selvarex.commons.BluetoothUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

import java.util.Map;

public class SetBluetoothState extends AbstractExecuter {

    public SetBluetoothState(Context context) {
        super(context);
    }

    /**
     * Wraps the flag in a DeviceSettings inside a fresh DeviceState; no other setting is filled
     * in.
     */
    private DeviceState buildBluetoothState(boolean isBluetoothEnabled){
        DeviceSettings ds = new DeviceSettings();
        ds.setBluetoothState(isBluetoothEnabled);

        DeviceState deviceState = new DeviceState();
        deviceState.setDeviceSettings(ds);

        return deviceState;
    }

    @Override
    public void executeImpl(Command command, AbstractExecuter.Callback callback) {
        Map<String, String> params = command.getParams();
        if(params == null){
            String err = "Command object params is null";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetBluetoothState", "COMMAND", "SetBluetoothState"));
            callback.onFailure(err);
            return;
        }

        String newBluetoothState = params.get("bluetoothState");
        if(TextUtils.isEmpty(newBluetoothState)){
            String err = "New bluetooth state not provided";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetBluetoothState", "COMMAND", "SetBluetoothState"));
            callback.onFailure(err);
            return;
        }

        // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1" mean disable.
        boolean toEnable = Boolean.parseBoolean(newBluetoothState);
        // A null default adapter means the device has no Bluetooth hardware.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter == null){
            String err = "bluetooth adapter not found";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetBluetoothState", "COMMAND", "SetBluetoothState"));
            callback.onFailure(err);
            return;
        }

        // Stays false when the adapter already matches the request. Asking to enable an already
        // enabled adapter therefore ends in the "Unable to change bluetooth state" failure.
        boolean actionTaken = false;
        if(toEnable && !adapter.isEnabled()){
            actionTaken = BluetoothUtils.setBluetoothEnabled(true);
        } else if(!toEnable && adapter.isEnabled()){
            actionTaken = BluetoothUtils.setBluetoothEnabled(false);
        }

        if(actionTaken){
            // The state is read back after the change instead of reusing toEnable, so the report
            // reflects what BluetoothUtils sees.
            boolean bluetoothState = BluetoothUtils.isBluetoothEnabled();
            DeviceState deviceState = buildBluetoothState(bluetoothState);

            updateDeviceStateAndNotifyCommandSuccess(deviceState, callback);
        } else {
            String err = "Unable to change bluetooth state";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetBluetoothState", "COMMAND", "SetBluetoothState"));
            callback.onFailure(err);
        }
    }

    @Override
    protected String getTag() {
        return "SetBluetoothState";
    }
}
