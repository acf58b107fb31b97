/*
 * Sets the screen rotation from the "rotationState" parameter, passing the string unparsed to the
 * interface from CommandUtils.getDpcInterface(). It then reads the rotation back and publishes it
 * as device state. The asynchronous result arrives in an AbstractDeviceStateCallback that also
 * holds the outer callback.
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

public class SetRotationState extends AbstractExecuter {

    public SetRotationState(Context context) {
        super(context);
    }

    /**
     * Fills only the rotation setting of a new DeviceSettings inside a new DeviceState.
     */
    private DeviceState buildRotationState(String rotation){
        DeviceSettings ds = new DeviceSettings();
        ds.setRotationState(rotation);

        DeviceState deviceState = new DeviceState();
        deviceState.setDeviceSettings(ds);

        return deviceState;
    }

    @Override
    public void executeImpl(Command command, AbstractExecuter.Callback callback) {
        String newRotationState = command.getParams().get("rotationState");
        // Null and "" are both rejected. Any other text is passed on, and setRotationState decides
        // whether it is valid.
        if (TextUtils.isEmpty(newRotationState)) {
            String err = "New rotation not specified";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetRotationState", "COMMAND", "SetRotationState"));
            callback.onFailure(err);
            return;
        }

        CommandUtils.getDpcInterface()
                .setRotationState(
                        context,
                        newRotationState,
                        new AbstractDeviceStateCallback(callback) {
                            // Only success is handled here. The reported rotation is whatever
                            // getRotationState returns after the change, not the requested text.
                            @Override
                            public void onSuccess() {
                                String rotation = CommandUtils.getDpcInterface().getRotationState(context);
                                DeviceState deviceState = buildRotationState(rotation);

                                updateDeviceStateAndNotifyCommandSuccess(deviceState, callback);
                            }
                        }
                );
    }

    @Override
    protected String getTag() {
        return "SetRotationState";
    }
}
