/*
 * Sets the screen brightness scale from the "brightnessScale" parameter through the interface from
 * CommandUtils.getDpcInterface(), then reads the scale back and publishes it as device state. The
 * work finishes asynchronously in an AbstractDeviceStateCallback that also holds the outer
 * callback.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.models.device_state.DeviceSettings;
import com.ralrilin.elrarex.models.device_state.DeviceState;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

public class SetBrightnessScale extends AbstractExecuter {
    public SetBrightnessScale(Context context) {
        super(context);
    }

    /**
     * Fills only the brightness setting of a new DeviceSettings inside a new DeviceState.
     */
    private DeviceState buildBrightnessState(int scale){
        DeviceSettings ds = new DeviceSettings();
        ds.setBrightnessScale(scale);

        DeviceState deviceState = new DeviceState();
        deviceState.setDeviceSettings(ds);

        return deviceState;
    }

    @Override
    public void executeImpl(Command command, AbstractExecuter.Callback callback) {
        String newBrightnessScale = command.getParams().get("brightnessScale");
        if(TextUtils.isEmpty(newBrightnessScale)){
            String err = "New brightness scale not specified";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetBrightnessScale", "COMMAND", "SetBrightnessScale"));
            callback.onFailure(err);
            return;
        }

        // A value that is not an integer, such as "high", makes Integer.parseInt throw
        // NumberFormatException out of this method before the interface is called.
        CommandUtils.getDpcInterface()
                .setBrightnessScale(
                        context,
                        Integer.parseInt(newBrightnessScale),
                        new AbstractDeviceStateCallback(callback) {
                            // Only onSuccess is overridden; the outer callback is also handed to
                            // the base class. The scale is read back rather than reusing the
                            // requested number, so the reported value is the one the device holds.
                            @Override
                            public void onSuccess() {
                                int scale = CommandUtils.getDpcInterface().getBrightnessScale(context);
                                DeviceState deviceState = buildBrightnessState(scale);

                                updateDeviceStateAndNotifyCommandSuccess(deviceState, callback);
                            }
                        }
                );
    }

    @Override
    protected String getTag() {
        return "SetBrightnessScale";
    }
}
