/*
 * Removes the package named by "packageName" from the whitelist through the DPC interface. Before
 * that it checks that params exist, that the name is non-empty and that it is not this app's own
 * package. Each rejected case logs a failure event and reports a fixed message. Success is
 * reported right after the removal call, without checking any result.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

/**
 * Responsible for executing RemoveFromWhitelist request of the device.<br>
 */

public class RemoveFromWhitelist extends AbstractExecuter {
  public RemoveFromWhitelist(Context context) {
    super(context);
  }

  @Override
  public void executeImpl(Command command, Callback callback) {
    String packageNameForBlacklisting;
    // Checked first because every later step reads from the params map.
    if (command.getParams() == null) {
      final String msg = formatMessage("parameter for command is null", command);
      LoggerKt.logFailure(msg, FailureEvents.commandFailure("RemoveFromWhitelist",
          "COMMAND",
          "RemoveFromWhitelist"));

      callback.onFailure("parameter for command is null");
      return;
    }
    if (TextUtils.isEmpty(command.getParams().get("packageName"))) {
      final String msg = formatMessage("packageName absent", command);
      LoggerKt.logFailure(msg, FailureEvents.commandFailure("RemoveFromWhitelist",
          "COMMAND",
          "RemoveFromWhitelist"));

      callback.onFailure("packageName absent");
      return;
    }
    packageNameForBlacklisting = command.getParams().get("packageName");

    // Comparing against this app's own package name stops a command from removing the app itself
    // from the whitelist.
    if (context.getPackageName().equals(packageNameForBlacklisting)) {
      final String msg = formatMessage("can not blacklist self", command);
      LoggerKt.logFailure(msg, FailureEvents.commandFailure("RemoveFromWhitelist",
          "COMMAND",
          "RemoveFromWhitelist"));

      callback.onFailure("can not blacklist self");
      return;
    }
    CommandUtils.getDpcInterface().removeFromWhitelist(context, packageNameForBlacklisting);
    callback.onSuccess();
  }

  @Override
  protected String getTag() {
    return "RemoveFromWhitelist";
  }
}
