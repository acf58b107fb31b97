package com.ralrilin.commandstatus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import app.logging2.Logger;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.api.CommandApi;
import com.ralrilin.command.models.CommandExecDetailsBody;
import com.ralrilin.command.models.CommandStateBody;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.elrarex.utils.DpcBaseUtils;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.models.CommandStatus;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends stored command results on one background thread and deletes each record once it is
 * accepted or given up on.
 */
class CommandStatusSyncManager {

    private static final HandlerThread syncThread;
    private static final Handler syncHandler;

    /**
     * Returns false only when network retries run out or the wait between them is interrupted,
     * which ends the current pass. The record is deleted on success, on any non-IO error, or
     * after too many rejected responses.
     */
    private static boolean performCall(Call<CommandStateBody> call, CommandStatus commandStatus,
                                       CommandStatusDao commandStatusDao, int retries) {
        try {
            Logger.debug("CommandStatusSyncManager", "performCall: calling API, network " +
                    "retries remaining: " + retries);
            Response<CommandStateBody> response = call.execute();
            if (response.isSuccessful()) {
                // delete data after success submission
                commandStatusDao.delete(commandStatus);
                Logger.debug("CommandStatusSyncManager", "performCall: succeed");
            } else {
                // unsuccessful call
                Logger.debug("CommandStatusSyncManager", "performCall: " + response.code());
                int syncAttempts = commandStatus.getSyncAttempts();
                // syncAttempts counts rejected responses. Starting from 0, the seventh rejection
                // deletes the record.
                if (syncAttempts > 5) {
                    Logger.debug("CommandStatusSyncManager", "performCall: max attempted exceeded");
                    // too many failed attempts, drop the record
                    commandStatusDao.delete(commandStatus);
                } else {
                    Logger.debug("CommandStatusSyncManager", "performCall: will try in next run");
                    commandStatus.setSyncAttempts(syncAttempts + 1);
                    commandStatusDao.update(commandStatus);
                }
            }
            return true;
        } catch (Throwable e) {
            Logger.debugWithThrowable("CommandStatusSyncManager", "performCall", e);
            if (e instanceof IOException) {
                // network error, lets try after sometime
                if (retries == 0) {
                    Logger.debug("CommandStatusSyncManager", "performCall: retries exceeded, giving up");
                    return false;
                }
                // An interrupt here ends the pass and keeps the interrupt flag set.
                try {
                    // we are already on the sync manager background thread
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Logger.debugWithThrowable("CommandStatusSyncManager", "performCall", ex);
                    Thread.currentThread().interrupt();
                    return false;
                }
                // A Retrofit Call can execute only once, so each retry uses a clone. With 8
                // retries a record gets up to 9 tries about a second apart.
                return performCall(call.clone(), commandStatus, commandStatusDao, retries - 1);
            }
            // delete data for all other exceptions
            Logger.debug("CommandStatusSyncManager", "performCall: error can not be handled, " +
                    "purging this object: " + commandStatus);
            commandStatusDao.delete(commandStatus);
            return true;
        }
    }

    // performs a sync, runs on the sync handler thread
    private static void sync(Context context) {
        Logger.debug("CommandStatusSyncManager", "sync");

        Context appContext = context.getApplicationContext();

        // get all command status to sync
        List<CommandStatus> unsyncedCommandsStatus = SelvarexApplication.
                getDatabase().getCommandStatusDao().getAll();
        // With nothing stored, the pass ends before any auth lookup or client creation.
        if (unsyncedCommandsStatus.isEmpty()) return;

        // extract auth details
        Bundle bundle = DpcBaseUtils.getAuthDetailsBundle(appContext);
        // create api object
        CommandApi commandApi = HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(bundle))
                .create(CommandApi.class);
        String authHeader = CommonsUtils.buildAuthorizationHeader(bundle);
        // build request
        CommandExecDetailsBody.Details reason = new CommandExecDetailsBody.Details();
        CommandExecDetailsBody body = new CommandExecDetailsBody();
        // One body is shared by all records, and its reason is overwritten before each call.
        body.setDetails(reason);

        // get dao
        CommandStatusDao commandStatusDao = SelvarexApplication.
                getDatabase().getCommandStatusDao();
        // perform request for each pending record
        for (CommandStatus commandStatus : unsyncedCommandsStatus) {
            // These records are neither sent nor deleted, so they stay stored across passes.
            if ("test_command".equals(commandStatus.getCommandName())) {
                continue;
            }

            Logger.debug("CommandStatusSyncManager", "sync: " + commandStatus);
            reason.setReason(commandStatus.getReason());

            // perform actual call
            Call<CommandStateBody> bodyCall = commandStatus.isSuccess() ?
                    commandApi.reportSuccess(authHeader, commandStatus.getCommandUrl(), body) :
                    commandApi.reportFailed(authHeader, commandStatus.getCommandUrl(), body);

            boolean success = performCall(bodyCall, commandStatus, commandStatusDao, 8);
            // Network failure after all retries stops the pass, and later records wait for the
            // next sync.
            if (!success) break;
        }
    }

    static {
        // A single thread runs every pass in turn, so two syncs never overlap.
        syncThread = new HandlerThread("CommandStatusSyncManager");
        syncThread.start();
        syncHandler = new Handler(syncThread.getLooper());
    }

    public static void startSync(Context context) {
        // Each call queues a full pass, and passes run one after another on syncThread.
        syncHandler.post(() -> sync(context));
    }
}
