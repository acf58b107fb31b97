/*
 * Re-provisions the device from a command. It optionally reads a provisioning config from the
 * "reProvisionerConfig" JSON parameter, then wipes this app's preferences and data while saving
 * the current provisioning bundle into a separate preferences file that the wipe spares. Control
 * runs from executeImpl through loadConfig, which is skipped when "skipConfig" is true, to
 * reprovision. Inside the log-fetch callback, reprovision saves the bundle, clears data, writes
 * the config to the external config file, clears files again and reports completion. The
 * preferences file name is shared by clearDataDir, which keeps that file, and
 * editReProvisionState, which writes to it, so the two must stay in step.
 */
package com.ralrilin.command.executor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.elrarex.utils.ExtensionsKt;

import com.google.gson.Gson;

import io.selvarex.commons.FileUtils2;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.StreamUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Expected parameters:
 * <ul>
 * <li>reProvisionerConfig: the JSON of the provisioning config</li>
 * </ul>
 */
public class ReProvision extends AbstractExecuter {
  /**
   * Name of the preferences file that survives the data wipe; clearDataDir keeps any shared_prefs
   * entry whose path contains this string.
   */
  private static final String RE_PROVISION_PREFS_FILE = "RE_PROVISION_PREFS";
  /**
   * Boolean flag in the surviving preferences file; reprovision writes it as false before wiping
   * anything.
   */
  private static final String IS_RE_PROVISION_DONE_KEY = "IS_RE_PROVISION_DONE";
  private static final String TAG = "ReProvision";

  public ReProvision(Context context) {
    super(context);
  }

  /**
   * Deletes the files and folders present inside the data directory
   * of the dpc, keeping the logs and the reprovision preferences.
   * Only called on Android Nougat and above.
   */
  private void clearDataDir() {
    // Context.getDataDir exists only from API 24, which is why reprovision calls this method only
    // on N and above.
    File dataDir = context.getDataDir();
    File[] children = dataDir.listFiles();
    if (children == null) {
      return;
    }
    // Under "files" only paths containing "Logs" are kept, under "shared_prefs" only the
    // re-provision preferences file is kept, and every other top-level child is deleted
    // recursively.
    for (File child : children) {
      if ("files".equals(child.getName())) {
        deleteDirFiles(child, "Logs");
      } else if ("shared_prefs".equals(child.getName())) {
        deleteDirFiles(child, RE_PROVISION_PREFS_FILE);
      } else {
        FileUtils2.deleteFileRecursively(child);
      }
    }
  }

  /**
   * Deletes all the files and folders present in the provided directory,
   * except for those whose path contains {@code filesToKeepNames}.
   *
   * @param dir               directory to iterate on
   * @param filesToKeepNames  String to search in file paths to be kept
   */
  private void deleteDirFiles(File dir, String filesToKeepNames) {
    // A null directory, such as getExternalFilesDir returns when external storage is unavailable,
    // makes this a no-op.
    if (dir == null) {
      return;
    }
    File[] children = dir.listFiles();
    if (children == null) {
      Logger.debug(TAG, "deleteAllDirFiles: null children for dir :: " +
              dir.getAbsolutePath());
      return;
    }
    for (File child : children) {
      // The keep test is a substring match on the absolute path, so "Logs" keeps any child whose
      // path contains it anywhere. A null or empty keep-name deletes every child.
      if (TextUtils.isEmpty(filesToKeepNames) ||
              !child.getAbsolutePath().contains(filesToKeepNames)) {
        FileUtils2.deleteFileRecursively(child);
      }
    }
  }

  /**
   * Deletes external files
   */
  private void clearExternalFiles() {
    File externalFilesDir = context.getExternalFilesDir(null);
    // Passing null as the keep-name means nothing in the external files directory is kept.
    deleteDirFiles(externalFilesDir, null);
  }

  /**
   * Deletes the contents of the files directory, keeping the logs
   */
  private void clearLogs() {
    // Below N, where clearDataDir is skipped, this is the only step that clears the files
    // directory.
    File dataDir = context.getFilesDir();
    deleteDirFiles(dataDir, "Logs");
  }

  private ProvisioningConfig loadConfig(Map<String, String> params,
                                        Callback callback,
                                        Command command) {
    // A missing key gives a null string, for which Gson returns null, so prepareConfig then
    // receives null.
    final String rawConfig = params.get("reProvisionerConfig");
    final ProvisioningConfig rawReprovisionerConfig =
        new Gson().fromJson(rawConfig, ProvisioningConfig.class);

    final ProvisioningConfig config =
        CommandUtils.getDpcInterface().prepareConfig(context, rawReprovisionerConfig);

    // A null return is the only failure signal. The failure callback has already fired, so callers
    // must simply stop.
    if (config == null) {
      String msg = formatMessage("Valid Config not found.", command);
      LoggerKt.logFailure(msg, FailureEvents.commandFailure(
          TAG,
          "COMMAND",
          TAG
      ));

      callback.onFailure("Valid Config not found.");
      return null;
    }
    // Marks the config as a re-provision before it is written to external storage.
    config.setReProvision(true);
    return config;
  }

  @SuppressLint("ApplySharedPref")
  private void reprovision(ProvisioningConfig provisioningConfig,
                           Command command,
                           Callback callback) {
    // All work runs inside the log-fetch callback, so logs are gathered before anything is
    // deleted. The success flag and error are not checked, so the wipe runs either way.
    Logger.fetchLogs((success, error) -> {
      // Read before the preferences and data are cleared below, so its values are copied out
      // first.
      final Bundle provisioningBundle = CommandUtils.getDpcInterface()
          .getProvisioningBundle(context);

      PrefsHelper.setTelemetryEnabled(false);
      PrefsHelper.clearPreferences(context);
      // Editor on the re-provision preferences file with the done flag already set to false; the
      // bundle entries go into the same edit.
      final SharedPreferences.Editor editor =
              editReProvisionState(context, false);
      final Map<String, Object> provisioningMap = ExtensionsKt.toMap(
          provisioningBundle
      );

      // Every value is stored as its String.valueOf form, so types are flattened: an int 5 becomes
      // "5" and a null value becomes "null".
      for (String key : provisioningMap.keySet()) {
        editor.putString(key, String.valueOf(provisioningMap.get(key)));
      }

      // commit is synchronous, so the saved values are on disk before clearDataDir starts
      // deleting. The SuppressLint annotation silences the lint warning about using commit instead
      // of apply.
      editor.commit();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        clearDataDir();
      }

      clearExternalFiles();

      // With skipConfig the config is null and the write is skipped. A failed write reports
      // failure and returns before clearLogs, monitorStatus and reportCommandComplete.
      if (provisioningConfig != null &&
              !writeConfigToExternal(context, provisioningConfig)) {
        String msg = formatMessage("Config write to external failed.", command);
        LoggerKt.logFailure(msg, FailureEvents.commandFailure(
                TAG,
                "COMMAND",
                TAG));
        callback.onFailure("Config write to external failed.");
        return;
      }

      clearLogs();

      monitorStatus(command, callback);

      CommandUtils.getDpcInterface().reportCommandComplete(context, command);
    });
  }

  @SuppressLint("ApplySharedPref")
  public static SharedPreferences.Editor editReProvisionState(Context context, boolean state) {
    // Returns an editor that has not been committed. Callers must commit or apply it and may add
    // more entries first, as reprovision does.
    return context.getSharedPreferences(
            RE_PROVISION_PREFS_FILE,
            Context.MODE_PRIVATE
    ).edit().putBoolean(IS_RE_PROVISION_DONE_KEY, state);
  }

  private boolean writeConfigToExternal(
          Context context,
          ProvisioningConfig provisioningConfig
  ) {
    // try-with-resources closes the output stream. The config is serialised with Gson and copied
    // byte for byte, with getBytes using the platform default charset.
    try (FileOutputStream fileOutputStream = new FileOutputStream(
        CommandUtils.getDpcInterface().getExternalConfigFile(context))) {
      ByteArrayInputStream inputStream = new ByteArrayInputStream(
              new Gson().toJson(provisioningConfig).getBytes());

      StreamUtils.copyStream(inputStream, fileOutputStream);

      inputStream.close();
      fileOutputStream.close();

      Logger.debug(TAG, "writeConfigToOuterLocation: done");
      return true;
    } catch (IOException e) {
      // Any IOException is logged and turned into a false return, which reprovision reports as
      // "Config write to external failed."
      LoggerKt.logFailureThrowable("writeConfigToOuterLocation : " + e.getLocalizedMessage(),
              e,
              FailureEvents.commandFailure(TAG, "COMMAND", TAG));
    }
    return false;
  }

  @Override
  public void executeImpl(Command command, Callback callback) {
    final Map<String, String> params = command.getParams();
    // Only a present "skipConfig" that parses as true skips the config; an absent key or any other
    // value takes the loadConfig path.
    if (params.containsKey("skipConfig") &&
        ExtensionsKt.parseBooleanOrFalse(params.get("skipConfig"))) {
      reprovision(null, command, callback);
    } else {
      // When loadConfig returns null it has already logged and called onFailure, so nothing more
      // is done here.
      ProvisioningConfig config = loadConfig(params, callback, command);
      if (config != null) {
        reprovision(config, command, callback);
      }
    }
  }

  @Override
  protected String getTag() {
    return "ReProvision";
  }
}
