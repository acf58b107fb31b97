/*
 * Exports the app's logs to a zip in the external cache directory, then uploads it with the
 * command id to "dpclog_url" through LogUploader. After the upload finishes, whether it succeeded
 * or failed, the temporary zip is deleted, falling back to deleteOnExit if delete fails, and the
 * outcome goes to the callback. If the export fails, the exporter's error string is passed to
 * onFailure unchanged.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.control.LogUploader;
import com.ralrilin.lazy.upload.UploadTask;

import io.selvarex.commons.CommonConstants;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.io.File;

/**
 * Responsible for executing RequestDpcLog request of the device.<br>
 */

public class RequestDpclog extends AbstractExecuter {
  private static final String TAG = "RequestDpclog";

  public RequestDpclog(Context context) {
    super(context);
  }

  @Override
  public void executeImpl(Command command, Callback callback) {
    String url = command.getParams().get("dpclog_url");
    String commandId = command.getParams().get("commandId");
    // A missing or empty upload URL fails before any export starts.
    if (TextUtils.isEmpty(url)) {
      final String msg = formatMessage("upload url absent", command);
      LoggerKt.logFailure(msg,
              FailureEvents.commandFailure(TAG, "COMMAND", TAG));

      callback.onFailure("upload url absent");
      return;
    }

    // The nanoTime suffix gives each run its own file name, for example "dpclogs_123456789.zip".
    File file = new File(context.getExternalCacheDir(), "dpclogs_" + System.nanoTime() + ".zip");
    // The DPC log path is handed to the uploader along with the archive.
    String logPath = CommandUtils.getDpcInterface().getLogPath(context, CommonConstants.LogType.DPC_LOGS);
    Logger.exportLogs(file.getAbsolutePath(), (success, error) -> {
      if (success) {
        Logger.debug(TAG, "executeImpl: prepared log archive");
        LogUploader.uploadLog(context, file, logPath, "application/zip", "dpclog_file", url, commandId,
            new UploadTask.UploadListener() {
              @Override
              public void onSuccess(Object o) {
                Logger.debug(TAG, "executeImpl: onSuccess");
                // If immediate deletion fails, the zip is scheduled for removal when the process
                // exits.
                if (!file.delete()) {
                  file.deleteOnExit();
                }
                callback.onSuccess();
              }

              @Override
              public void onProgress(double progress) {
                Logger.debug(TAG, "executeImpl: onProgress: " + progress);
              }

              @Override
              public void onFailure(String error) {
                Logger.debug(TAG, "executeImpl: onFailure: " + error);
                if (!file.delete()) {
                  file.deleteOnExit();
                }
                // The uploader's error text is appended, so a failure with "timeout" reports
                // "Failed to upload to endpoint: timeout".
                callback.onFailure("Failed to upload to endpoint: " + error);
              }
            });
      } else {
        final String msg = formatMessage("executeImpl :: failed : " + error, command);
        LoggerKt.logFailure(msg,
                FailureEvents.commandFailure(TAG, "COMMAND", TAG));

        callback.onFailure(error);
      }
    });
  }

  @Override
  protected String getTag() {
    return "RequestDpclog";
  }
}
