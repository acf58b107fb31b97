/*
 * Starts a bug report for a command that supplies "bugreportUrl". The DPC interface's
 * requestBugreport returns a state code: 0 ends the method, 1 also fetches the report text through
 * the supervisor shell and uploads it, and any other value goes straight on. Except for 0, the
 * method then optionally starts debug mode from "enable_debug_mode" and calls monitorStatus. Every
 * shell failure reports the same localised "unknown reason" message, whether connect returns
 * false, no shell is passed or getStatus throws or returns null.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.manager.SupervisorShellManager;

import io.selvarex.commons.PrefsHelper;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.resources.StringResourceIds;
import app.logging2.Logger;
import java.util.Map;

/**
 * Responsible for executing RequestBugReport request of the device.<br>
 */

public class RequestBugreport extends AbstractExecuter {
  private static final String TAG = "RequestBugReport";

  public RequestBugreport(Context context) {
    super(context);
  }

  private void fetchBugReportViaShell(
      Callback callback,
      Command command
  ) {
    // A false return from connect is handled at once as a failure. Otherwise the listener reports
    // later, with a null shell meaning the connection failed.
    if (!SupervisorShellManager.getInstance(context).connect((supervisorShell) -> {
      if (supervisorShell != null) {
        try {
          Logger.info(TAG, "fetchBugReportUsingSVShell: starting bugreport");
          String result = supervisorShell.getStatus();
          // A non-null status is uploaded with no success callback here; a null status is reported
          // as failure.
          if (result != null) {
            Logger.info(TAG, "fetchBugReportUsingSVShell: BugReport obtained from SVShell, uploading.");
            CommandUtils.getDpcInterface().uploadBugReport(context, result);
          } else {
            final String msg = formatMessage("fetchBugReportUsingSVShell: failure obtaining BugReport",
                    command);
            LoggerKt.logFailure(msg,
                FailureEvents.commandFailure(
                    TAG,
                    "COMMAND",
                    TAG
                )
            );
            callback.onFailure(context.getString(StringResourceIds.bugreport_failed_unknown_reason));
          }
        } catch (RemoteException e) {
          final String msg = formatMessage("fetchBugReportUsingSVShell: failure obtaining BugReport",
              command);
          LoggerKt.logFailureThrowable(msg, e,
              FailureEvents.commandFailure(
                  TAG,
                  "COMMAND",
                  TAG
              )
          );
          callback.onFailure(context.getString(StringResourceIds.bugreport_failed_unknown_reason));
        }
      } else {
        final String msg = formatMessage("fetchBugReportUsingSVShell: cannot connect with supervisor shell",
            command);
        LoggerKt.logFailure(msg,
            FailureEvents.commandFailure(
                TAG,
                "COMMAND",
                TAG
            )
        );
        callback.onFailure(context.getString(StringResourceIds.bugreport_failed_unknown_reason));
      }
    })) {
      final String msg = formatMessage("fetchBugReportUsingSVShell: Failure obtaining BugReport",
          command);
      LoggerKt.logFailure(msg,
          FailureEvents.commandFailure(
              TAG,
              "COMMAND",
              TAG
          )
      );
      callback.onFailure(context.getString(StringResourceIds.bugreport_failed_unknown_reason));
    }
  }

  @Override
  public void executeImpl(Command command, Callback callback) {
    // getParams is read without a null check, so a command must carry a params map.
    final Map<String, String> parameters = command.getParams();
    final String targetUrl = parameters.get("bugreportUrl");

    // A missing or empty URL fails before any bug report is requested.
    if (TextUtils.isEmpty(targetUrl)) {
      final String msg = formatMessage("Config write to external failed.", command);
      LoggerKt.logFailure(msg, FailureEvents.commandFailure(TAG, "COMMAND", TAG));
      callback.onFailure("no bug report URL provided");
      return;
    }

    Logger.debug(TAG, "executeImpl: Starting bug report");
    // The callback is passed through, so requestBugreport may report results on its own; the
    // returned code decides what happens here.
    int state = CommandUtils.getDpcInterface().requestBugreport(context,
        targetUrl,
        parameters.get("commandId"),
        command.getId(),
        callback
    );

    // With 1 the method does not return after starting the shell fetch. Debug-mode handling and
    // monitorStatus() therefore still run, possibly before the shell listener fires.
    if (1 == state) {
      Logger.info(TAG, "Generating bugreport using SVShell");
      fetchBugReportViaShell(callback, command);
    } else if (0 == state) {
      return;
    }
    // Boolean.parseBoolean is true only for "true" in any letter case; a missing key counts as
    // false.
    if (Boolean.parseBoolean(parameters.get("enable_debug_mode"))) {
      Logger.debug(TAG, "executeImpl: User enable the debug mode");
      startDebugMode();
    } else {
      Logger.debug(TAG, "executeImpl: User disable the debug mode");
    }
    monitorStatus(command, callback);
  }

  public void startDebugMode() {
    Logger.debug(TAG, "startDebugMode: Starting debug mode for 30 min");
    // Puts the current time under "DebugModeStartTime" on an editor of the "DebugMode"
    // preferences, then turns debug mode on through the DPC interface.
    PrefsHelper.getPreferences(context, "DebugMode", Context.MODE_PRIVATE).edit()
        .putLong("DebugModeStartTime", System.currentTimeMillis());
    CommandUtils.getDpcInterface().setDebugMode(context, true);
  }

  @Override
  protected String getTag() {
    return "RequestBugReport";
  }
}
