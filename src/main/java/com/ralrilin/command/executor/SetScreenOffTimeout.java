/*
 * Sets the screen-off timeout from the "screenOffTimeout" parameter, passing it on as the raw
 * string. It then reads the timeout back as a long and publishes it as device state. The result
 * arrives asynchronously in an AbstractDeviceStateCallback wrapping the outer callback.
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

public class SetScreenOffTimeout extends AbstractExecuter {

    public SetScreenOffTimeout(Context context) {
        super(context);
    }

    /**
     * Holds only the timeout; every other setting in the new DeviceSettings stays unset.
     */
    private DeviceState buildScreenOffTimeoutState(long timeout){
        DeviceSettings ds = new DeviceSettings();
        ds.setScreenOffTimeout(timeout);

        DeviceState deviceState = new DeviceState();
        deviceState.setDeviceSettings(ds);

        return deviceState;
    }

    @Override
    public void executeImpl(Command command, AbstractExecuter.Callback callback) {
        String newScreenOffTimeout = command.getParams().get("screenOffTimeout");
        if (TextUtils.isEmpty(newScreenOffTimeout)) {
            String err = "New screen timeout value not specified";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetScreenOffTimeout", "COMMAND", "SetScreenOffTimeout"));
            // The caller gets a shorter message than the one that is logged.
            callback.onFailure("New timeout value not specified");
            return;
        }

        CommandUtils.getDpcInterface()
                .setScreenOffTimeout(
                        context,
                        newScreenOffTimeout,
                        new AbstractDeviceStateCallback(callback) {
                            // Only onSuccess is overridden. The stored value is whatever
                            // getScreenOffTimeout returns after the change, not the requested
                            // string.
                            @Override
                            public void onSuccess() {
                                long timeout = CommandUtils.getDpcInterface().getScreenOffTimeout(context);
                                DeviceState deviceState = buildScreenOffTimeoutState(timeout);

                                updateDeviceStateAndNotifyCommandSuccess(deviceState, callback);
                            }
                        }
                );
    }

    @Override
    protected String getTag() {
        return "SetScreenOffTimeout";
    }
}
