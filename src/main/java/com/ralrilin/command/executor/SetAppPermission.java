/*
 * Sets the runtime permission grant state of one app on API 23 and up, using "packageName",
 * "permission" and "grantState" from the command. It rejects missing fields and disabled apps,
 * then maps the grant-state text to a DevicePolicyManager constant. It reports success or failure
 * from the boolean that setAppPermission returns.
 */
package com.ralrilin.command.executor;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import io.selvarex.commons.CommonsUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

import java.util.Map;

/**
 * Responsible for executing SetAppPermission request of the device.<br>
 */

public class SetAppPermission extends AbstractExecuter {
  public SetAppPermission(Context context) {
    super(context);
  }

  @Override
  public void executeImpl(Command command, Callback callback) {
    //only applicable on Android 6.0 and above
    if (CommonsUtils.getSdkVersion() < Build.VERSION_CODES.M) {
      final String msg = formatMessage("Command not supported. Android 6.0+ required",
          command);
      LoggerKt.logFailure(
          msg,
          FailureEvents.commandFailure("SetAppPermission", "COMMAND", "SetAppPermission")
      );
      callback.onFailure("Command not supported. Android 6.0+ required");
      return;
    }

    // getParams is used without a null check, so a command must carry a params map.
    Map<String, String> params = command.getParams();

    String packageName = params.get("packageName");
    String permission = params.get("permission");
    //Get The State of the Permission
    String permissionState = params.get("grantState");

    // Any missing or empty field fails here, before the app-disabled check.
    if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(permission) || TextUtils.isEmpty(permissionState)) {
      callback.onFailure("Insufficient data provided");
      return;
    }

    // Permissions are not changed for a disabled app; the app must be enabled first.
    if (CommandUtils.getDpcInterface().isAppDisabled(context, packageName)) {
      final String msg = formatMessage("App is disabled, cannot set permissions, Please enable the app first.",
              command);
      LoggerKt.logFailure(msg, FailureEvents.commandFailure(
              "SetAppPermission",
              "COMMAND",
              "SetAppPermission"));

      callback.onFailure("App is disabled, cannot set permissions, Please enable the app first.");
      return;
    }

    int grantState;
    // permissionState is known to be non-empty here, so the String switch cannot see null. Only
    // the two exact names map to DENIED or GRANTED; any other text, such as "GRANTED", falls to
    // DEFAULT.
    switch (permissionState) {
      case "PERMISSION_GRANT_STATE_DENIED":
        grantState = DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED;
        break;
      case "PERMISSION_GRANT_STATE_GRANTED":
        grantState = DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED;
        break;
      default:
        grantState = DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT;
        break;
    }

    // A false return is the only failure signal and becomes "device policy manager returned
    // false".
    boolean isSuccess = CommandUtils.getDpcInterface().setAppPermission(context, packageName,
        permission, grantState);

    if (isSuccess) {
      callback.onSuccess();
    } else {
      final String msg = formatMessage("Device policy manager returned false", command);
      LoggerKt.logFailure(
          msg,
          FailureEvents.commandFailure("SetAppPermission", "COMMAND", "SetAppPermission")
      );
      callback.onFailure("device policy manager returned false");
    }
  }

  @Override
  protected String getTag() {
    return "SetAppPermission";
  }
}
