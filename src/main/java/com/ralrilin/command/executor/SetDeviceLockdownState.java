/*
 * Locks or unlocks the device, based on the "state" parameter, through the interface from
 * CommandUtils.getDpcInterface(). Locking passes a message for the user, falling back to a string
 * resource; unlocking passes null. Both directions handle the returned CommonsUtils.ResultCode the
 * same way. SUCCESS and FAILURE go to the callback. REBOOT_REQUIRED records the command as
 * succeeded and requests a reboot, and if the reboot cannot start, a dialog asks the user to
 * reboot.
 */
package com.ralrilin.command.executor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import io.selvarex.commons.CommonsUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.resources.StringResourceIds;
import app.logging2.Logger;
public class SetDeviceLockdownState extends AbstractExecuter {

    /**
     * Only the constant names are used, compared with the "state" parameter.
     */
    private enum State {
        LOCKED, UNLOCKED;
    }

    public SetDeviceLockdownState(Context context) {
        super(context);
    }

    /**
     * Requests a reboot. If the result reports that the reboot did not start, it posts a
     * non-cancelable dialog to the main thread asking the user to reboot.
     */
    private void rebootDevice(Command command) {
        Logger.debug("SetDeviceLockdownState", "rebootDevice: rebooting device now");
        CommandUtils.getDpcInterface().requestReboot(context, rebootStarted -> {
            if(!rebootStarted){
                Logger.debug("SetDeviceLockdownState", "rebootDevice: failed, requesting user to reboot");
                /*
                 * If the reboot could not be started, ask the user to reboot.
                 */
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Showing a dialog from this context can throw. The exception is logged with
                    // the command so that it does not escape on the main thread.
                    try {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle(StringResourceIds.reboot_needed);
                        alert.setMessage(StringResourceIds.reboot_request_message);
                        alert.setCancelable(false);
                        alert.show();
                    } catch (RuntimeException e){
                        LoggerKt.logFailureThrowable(formatMessage("rebootDevice: " + e.getLocalizedMessage(),command), e, FailureEvents.commandFailure("SetDeviceLockdownState", "COMMAND", "SetDeviceLockdownState"));
                    }
                });
            }
        });
    }

    @Override
    public void executeImpl(Command command, AbstractExecuter.Callback callback) {
        String state = command.getParams().get("state");
        CommonsUtils.ResultCode status;
        // The match is exact and case-sensitive: "LOCKED" locks, while "locked", any other value
        // or a missing key takes the unlock path.
        if(State.LOCKED.name().equals(state)) {
            Logger.debug("SetDeviceLockdownState", "executeImpl: locking down");
            String message = command.getParams().get("message");
            if(TextUtils.isEmpty(message)) {
                message = context.getString(StringResourceIds.lockdown_contact_admin_msg);
            }

            status = CommandUtils.getDpcInterface().setDeviceLockdown(context, message);
            Logger.debug("SetDeviceLockdownState", "executeImpl: status = " + status);

            switch (status) {
                // The callback is not called in this branch. Instead the command is marked Success
                // and passed to updateCommand before the reboot request, so the result is recorded
                // before the device goes down.
                case REBOOT_REQUIRED:
                    command.setState(Command.State.Success);
                    CommandUtils.getDpcInterface().updateCommand(command);
                    rebootDevice(command);
                    break;
                case SUCCESS:
                    callback.onSuccess();
                    break;
                case FAILURE:
                    String err = "Failed to lockdown device";
                    LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetDeviceLockdownState", "COMMAND", "SetDeviceLockdownState"));
                    callback.onFailure(err);
                    break;
                default:
                    // err reuses the variable declared in the FAILURE case, because all cases of a
                    // Java switch share one scope.
                    err = "unknown status";
                    LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetDeviceLockdownState", "COMMAND", "SetDeviceLockdownState"));
                    callback.onFailure(err);
                    break;
            }
        } else {
            Logger.debug("SetDeviceLockdownState", "executeImpl: unlocking");
            status = CommandUtils.getDpcInterface().setDeviceLockdown(context, null);
            Logger.debug("SetDeviceLockdownState", "executeImpl: status = " + status);

            switch (status) {
                case REBOOT_REQUIRED:
                    command.setState(Command.State.Success);
                    CommandUtils.getDpcInterface().updateCommand(command);
                    rebootDevice(command);
                    break;
                case SUCCESS:
                    callback.onSuccess();
                    break;
                case FAILURE:
                    String err = "Failed to lockdown device";
                    LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetDeviceLockdownState", "COMMAND", "SetDeviceLockdownState"));
                    callback.onFailure("Failed to unlock device");
                    break;
                default:
                    err = "unknown status";
                    LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetDeviceLockdownState", "COMMAND", "SetDeviceLockdownState"));
                    callback.onFailure(err);
                    break;
            }
        }
    }

    @Override
    protected String getTag() {
        return "SetDeviceLockdownState";
    }
}
