/*
 * Refreshes the app list on request. It does a partial sync only when "partialSet" equals
 * TRUE_VALUE and no full sync is pending, and a full sync otherwise. A SyncCallback adapter
 * forwards results to the command callback and clears the pending-full-sync flag after a
 * successful sync that was run because of it.
 */
package com.ralrilin.command.executor;

import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.packagesync.FailureReporter;
import com.ralrilin.packagesync.SyncCallback;
import com.ralrilin.elrarex.utils.DpcBaseUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
/**
 * Responsible for executing RefreshApplist request of the device.<br>
 */

public class RefreshApplist extends AbstractExecuter {
  public RefreshApplist(Context context) {
    super(context);
  }

  @Override
  public void executeImpl(Command command, Callback callback) {
    String partialSet = command.getParams().get("partialSet");
    // Read once before the sync starts; the same value chooses the sync mode and decides whether
    // to clear the flag on success.
    final boolean syncAll = DpcBaseUtils.isPackageSyncAllNeeded(context);
    SyncCallback pkgSyncCallback = new SyncCallback() {
      @Override
      public void onSuccess() {
        callback.onSuccess();
        // The flag is cleared only after a successful full sync that it caused; a failed sync
        // leaves it set for the next run.
        if (syncAll) {
          DpcBaseUtils.setPackageSyncAllNeeded(context, false);
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        LoggerKt.logFailureThrowable(
            formatMessage("pkgSyncCallback: " + throwable.getLocalizedMessage(),
                command),
            throwable,
            FailureEvents.commandFailure("RefreshApplist",
                "COMMAND",
                "RefreshApplist"));
        callback.onFailure(throwable);
      }

      @Override
      public void onUnsuccessful() {
        // Passes this SyncCallback itself to FailureReporter.
        FailureReporter.reportInternalError(this);
      }
    };
    // For example, partialSet equal to TRUE_VALUE with syncAll false gives refreshAppList(false).
    // Any other partialSet, or syncAll true, gives a full refreshAppList(true).
    if (TRUE_VALUE.equals(partialSet) && !syncAll) {
      Logger.debug("RefreshApplist", "executeImpl: partial requested");
      CommandUtils.getDpcInterface().refreshAppList(false, pkgSyncCallback);
    } else {
      CommandUtils.getDpcInterface().refreshAppList(true, pkgSyncCallback);
    }
  }

  @Override
  protected String getTag() {
    return "RefreshApplist";
  }
}
