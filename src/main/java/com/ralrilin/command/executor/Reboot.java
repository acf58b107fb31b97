/*
 * Reboots the device in response to a command. It first records an update state of REBOOTING and
 * then marks the command Success, persisted through updateCommand, before attempting the reboot.
 * Below API 24 the reboot goes through the supervisor's remote service if SupervisorManager
 * reports support; from API 24 up it goes through the DPC interface's rebootDevice. Each failure
 * after the early Success reverts the state to Acknowledged, persists it and calls
 * callback.onFailure. No path here calls callback.onSuccess.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.manager.SupervisorManager;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
/**
 * Responsible for executing Reboot request of the device.<br>
 */

public class Reboot extends AbstractExecuter {
  private static final String TAG = "Reboot";

  public Reboot(Context context) {
    super(context);
  }

  @Override
  public void executeImpl(Command command, Callback callback) {
    // Set before any branching, so the REBOOTING state is recorded even when reboot turns out to
    // be unsupported.
    CommandUtils.getDpcInterface().setUpdateState(
        context,
        CommonConstants.UpdateTrigger.REBOOTING,
        CommonConstants.UpdateMode.UPDATE_FULL,
        true);

    // Below N (API 24) a reboot is possible only through the supervisor service.
    if (CommonsUtils.getSdkVersion() < Build.VERSION_CODES.N) {
      if (SupervisorManager.isRebootSupported(context)) {
        // Success is stored before the request; the listener below rolls it back to Acknowledged
        // if the reboot cannot be sent.
        command.setState(Command.State.Success);
        CommandUtils.getDpcInterface().updateCommand(command);

        Logger.debug(TAG, "executeImpl: marked success locally ahead of time");

        SupervisorManager.getInstance(context)
            .requestRemoteService(shellCommand -> {
              // A null shell is treated as a failure with its own message, "Failed to reboot(2)",
              // distinct from the RemoteException case "(1)".
              if (shellCommand != null) {
                try {
                  shellCommand.reboot();
                } catch (RemoteException e) {
                  String msg = formatMessage(
                          "reboot: failed to reboot, couldn't communicate with supervisor",
                          command
                  );
                  LoggerKt.logFailureThrowable(msg, e, FailureEvents.commandFailure(
                          TAG,
                          "COMMAND",
                          TAG));
                  command.setState(Command.State.Acknowledged);
                  CommandUtils.getDpcInterface().updateCommand(command);
                  callback.onFailure("Failed to reboot(1)");
                }
              } else {
                String msg = formatMessage("reboot: null binder was sent",
                        command);
                LoggerKt.logFailure(msg, FailureEvents.commandFailure(
                        TAG,
                        "COMMAND",
                        TAG));
                command.setState(Command.State.Acknowledged);
                CommandUtils.getDpcInterface().updateCommand(command);
                callback.onFailure("Failed to reboot(2)");
              }
            });
      } else {
        // This path never set Success, so there is no state to revert; only a failure is logged
        // and reported.
        String msg = formatMessage("Reboot not supported since device is <= Android" +
                " 6 and no Supervisor Support as well",
                command);
        LoggerKt.logFailure(msg,
                FailureEvents.commandFailure(TAG, "COMMAND", TAG));
        callback.onFailure("Reboot not Supported(1)");
      }
    } else {
      command.setState(Command.State.Success);
      CommandUtils.getDpcInterface().updateCommand(command);

      Logger.debug(TAG, "executeImpl: marked success locally ahead of time");

      // The callback acts only when success is false. On success nothing further is done here,
      // since Success was already stored.
      CommandUtils.getDpcInterface().rebootDevice(context, success -> {
        if (!success) {
          Logger.debug(TAG, "executeImpl: reboot failed");
          command.setState(Command.State.Acknowledged);
          CommandUtils.getDpcInterface().updateCommand(command);

          Logger.debug(TAG, "executeImpl: reverted locally marked success");
          final String msg = formatMessage("failed to reboot", command);
          LoggerKt.logFailure(msg,
                  FailureEvents.commandFailure(
                      TAG,
                      "COMMAND",
                      TAG));

          callback.onFailure("failed to reboot");
        }
      });
    }
  }

  @Override
  protected String getTag() {
    return "Reboot";
  }
}
