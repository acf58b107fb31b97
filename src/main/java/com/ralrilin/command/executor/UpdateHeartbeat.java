/*
 * Handles a forced heartbeat. It sets HeartbeatState.lastHeartbeatMillis to the current time, asks
 * the DPC interface for a full device update with the forced-heartbeat trigger, rebuilds the
 * device profile and processes pending commands. No step's result is checked, so the callback
 * receives onSuccess unless one of these calls throws.
 */
package com.ralrilin.command.executor;

import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.lazy.HeartbeatState;

import io.selvarex.commons.CommonConstants;

public class UpdateHeartbeat extends AbstractExecuter {
    public UpdateHeartbeat(Context context) { super(context);}

    @Override
    protected String getTag() {
        return UpdateHeartbeat.class.getSimpleName();
    }

    @Override
    public void executeImpl(Command command, Callback callback) {
        HeartbeatState.lastHeartbeatMillis = System.currentTimeMillis();

        CommandUtils.getDpcInterface().sendDeviceUpdate(context,CommonConstants.UpdateTrigger.FORCED_HEARTBEAT,CommonConstants.UpdateMode.UPDATE_FULL);

        CommandUtils.getDpcInterface().buildDeviceProfile(context);
        // Pending commands are processed only after the update request and the profile rebuild.
        CommandProcessor.getInstance(context).processPending();
        callback.onSuccess();
    }
}
