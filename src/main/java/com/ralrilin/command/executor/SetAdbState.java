/*
 * Applies an ADB state command. It checks parameters and optionally sets an ADB timeout. It then
 * builds an ADBInfo with the requested state, adding remote ADB settings when ip, port and url are
 * all given, and validates it with CommonsUtils.validateAdbInfo. On a device where
 * isBpv2Provisioned is true it skips the policy-violation check and brings the debugging-features
 * setting in line with the request. From API 21 up the info is applied through the DPC interface;
 * on success the ADB settings are read back, turned into a DeviceState and sent through
 * updateDeviceStateAndNotifyCommandSuccess.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.models.ADBInfo;
import com.ralrilin.elrarex.models.device_state.DeviceSettings;
import com.ralrilin.elrarex.models.device_state.DeviceState;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.util.Map;

/**
 * Responsible for executing SetAdbState request of the device.<br>
 */

public class SetAdbState extends AbstractExecuter {
  public SetAdbState(Context context) {
    super(context);
  }

  /**
   * True only when none of the three strings is null or empty.
   */
  private static boolean areAllNonEmpty(String first, String second, String third) {
    return !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second) && !TextUtils.isEmpty(third);
  }

  /**
   * Remote ip and port are copied only when remote ADB is enabled in the given info; otherwise
   * they stay unset in the settings.
   */
  private DeviceState toDeviceState(ADBInfo info) {
    final DeviceSettings settings = new DeviceSettings();
    settings.setAdbEnabled(info.isAdbEnabled());
    settings.setAdbTimeout(info.getAdbTimeout());
    settings.setRemoteAdbEnabled(info.isRemoteAdbEnabled());
    if (info.isRemoteAdbEnabled()) {
      settings.setRemoteAdbIp(info.getRemoteAdbIp());
      settings.setRemoteAdbPort(info.getRemoteAdbPort());
    }
    final DeviceState state = new DeviceState();
    state.setDeviceSettings(settings);
    return state;
  }

  @Override
  public void executeImpl(Command command, Callback callback) {
    if (command.getParams() == null) {
      final String msg = formatMessage("Command object params is null", command);
      LoggerKt.logFailure(
          msg,
          FailureEvents.commandFailure("SetAdbState", "COMMAND", "SetAdbState")
      );
      callback.onFailure("Command object params is null");
      return;
    }
    // When this is true the policy-violation check below is skipped and the debugging-features
    // step further down runs.
    final boolean onboarding = CommonsUtils.isBpv2Provisioned(context);
    if (!onboarding && CommandUtils.getDpcInterface().isAdbPolicyViolated(context)) {
      final String msg = formatMessage("Cannot change ADB state. Policy violation.",
          command);
      LoggerKt.logFailure(
          msg,
          FailureEvents.commandFailure("SetAdbState", "COMMAND", "SetAdbState")
      );
      callback.onFailure("Cannot change ADB state. Policy violation.");
      return;
    }
    final Map<String, String> params = command.getParams();
    final String state = params.get("state");
    final String timeout = params.get("adbTimeout");
    // The timeout is optional but the state is required.
    if (TextUtils.isEmpty(state)) {
      final String msg = formatMessage("upload url absent", command);
      LoggerKt.logFailure(
          msg,
          FailureEvents.commandFailure("SetAdbState", "COMMAND", "SetAdbState")
      );
      callback.onFailure("state is invalid");
      return;
    }

    // Set it only if a timeout is specified
    if (!TextUtils.isEmpty(timeout)) {
      try {
        final long timeoutValueMillis = Long.parseLong(timeout);
        CommandUtils.getDpcInterface().setAdbTimeout(context, timeoutValueMillis);
      } catch (final NumberFormatException formatException) {
        final String message = formatMessage(
            "Invalid ADB timeout specified, last provided timeout will be used",
            command
        );
        LoggerKt.logFailureThrowable(
            message,
            formatException,
            FailureEvents.commandFailure("SetAdbState", "COMMAND", "SetAdbState")
        );
        Logger.error("SetAdbState", "Invalid ADB timeout specified, last provided timeout will " +
            "be used");
      }
    } else {
      Logger.warn("SetAdbState", "No ADB timeout specified, last provided timeout will be " +
          "used");
    }

    final ADBInfo info = new ADBInfo();
    info.setAdbState(state);
    boolean isRemoteConfigured = false;
    final String remoteAdbHost = params.get("remoteAdbHost");
    final String remoteAdbIp = params.get("remoteAdbIp");
    final String remoteAdbPort = params.get("remoteAdbPort");
    final String remoteAdbUrl = params.get("remoteAdbUrl");
    // remoteAdbHost is not part of this check and is copied as given. The port must parse as an
    // int: "5555" becomes 5555, while "abc" fails the whole command.
    if (areAllNonEmpty(remoteAdbIp, remoteAdbPort, remoteAdbUrl)) {
      final int port;
      try {
        port = Integer.parseInt(remoteAdbPort);
      } catch (final NumberFormatException formatException) {
        final String msg = formatMessage("Invalid remote ADB port", command);
        LoggerKt.logFailureThrowable(
            msg,
            formatException,
            FailureEvents.commandFailure("SetAdbState", "COMMAND", "SetAdbState")
        );
        callback.onFailure("Invalid remote ADB port");
        return;
      }
      isRemoteConfigured = true;
      Logger.debug("SetAdbState", "executeImpl: " + state + "," + remoteAdbIp + "," + port);
      info.setRemoteAdbHost(remoteAdbHost);
      info.setRemoteAdbIp(remoteAdbIp);
      info.setRemoteAdbPort(port);
      info.setRemoteAdbUrl(remoteAdbUrl);
    }
    // A null result means the info is valid; a non-null result is the error text.
    // isRemoteConfigured tells the validator whether the remote fields were set.
    final String validationResult = CommonsUtils.validateAdbInfo(info, isRemoteConfigured);
    if (validationResult != null) {
      final String msg = formatMessage("Validation failed: " + validationResult, command);
      LoggerKt.logFailure(
          msg,
          FailureEvents.commandFailure("SetAdbState", "COMMAND", "SetAdbState")
      );
      callback.onFailure("Validation failed: " + validationResult);
      return;
    }
    if (onboarding) {
      final boolean debuggingFeaturesDisabled = CommandUtils.getDpcInterface()
          .isDebuggingFeaturesDisabled(context);

      // Only the exact text "ENABLED" counts as an enable request. Any other state, including
      // "enabled", is handled as a request to stop ADB.
      final boolean isAdbEnabledInfo = CommonConstants.EnabledState.ENABLED.name().equals(state);
      Logger.debug("SetAdbState", "executeImpl: onboarding enabled");
      if (isAdbEnabledInfo && debuggingFeaturesDisabled) {
        Logger.debug("SetAdbState",
            "executeImpl: debuggingFeaturesDisabled, enabling debuggingFeatures as received "
                + "request to start adb");
        // The argument is the disabled flag. False is passed when ADB is being enabled while
        // debugging features are disabled, and true in the reverse case; when they already match
        // nothing is changed.
        CommandUtils.getDpcInterface().setDebuggingFeatures(context, false);
      } else if (!isAdbEnabledInfo && !debuggingFeaturesDisabled) {
        Logger.debug("SetAdbState",
            "executeImpl: debuggingFeaturesEnabled, disabling debuggingFeatures as received "
                + "request to stop adb");
        CommandUtils.getDpcInterface().setDebuggingFeatures(context, true);
      }
    }
    // Below LOLLIPOP the command fails here, after any timeout or debugging-features changes above
    // have already been made.
    if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
      CommandUtils.getDpcInterface().applyAdbInfo(context, info, new AbstractDeviceStateCallback(callback) {
        @Override
        public void onSuccess() {
          // The reported state comes from getAdbInfo after the apply step, not from the requested
          // info.
          final ADBInfo info = CommandUtils.getDpcInterface().getAdbInfo(context);
          final DeviceState state = toDeviceState(info);
          updateDeviceStateAndNotifyCommandSuccess(state, callback);
        }
      });
    } else {
      final String errorMessage = "ADB operations are only supported on Android 5.0 and " +
          "above." ;
      final String msg = formatMessage(errorMessage, command);
      LoggerKt.logFailure(
          msg,
          FailureEvents.commandFailure("SetAdbState", "COMMAND", "SetAdbState")
      );
      callback.onFailure(errorMessage);
    }
  }

  @Override
  protected String getTag() {
    return "SetAdbState";
  }
}
