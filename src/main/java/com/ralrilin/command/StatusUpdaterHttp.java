/*
 * Pushes command state changes to the remote command API through Retrofit and keeps the local
 * command store in step. `updateState` supplies the base URL and auth header from `DpcInterface`,
 * and `updateStateInternal` does the work. Terminal states are saved locally first. For formal
 * commands it then reads the remote state and stops early if that state is unknown, already
 * terminal, or already matches. Only then does it send the request for the new state. Every
 * request goes through `callWithRetry`, which retries I/O failures and keeps a per-command cloud
 * error count that eventually deletes the command.
 */
package com.ralrilin.command;

import com.ralrilin.command.Command.State;
import com.ralrilin.command.api.CommandApi;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.models.CommandExecDetailsBody;
import com.ralrilin.command.models.CommandStateBody;
import com.ralrilin.lazy.HttpClientFactory;

import app.analytics.core.FailureEvents;
import io.esper.analytics.models.FailureBuilder;
import app.sync.LoggerKt;
import app.logging2.Logger;
import java.io.IOException;
import java.util.Map;

public class StatusUpdaterHttp {

    private final static String TAG = "StatusUpdaterHttp";

    /**
     * Returns Unknown when the call yields nothing, is unsuccessful, or has an empty body. Callers
     * treat Unknown as "try again later".
     */
    private static Command.State fetchRemoteState(Command command) {
        // fetch command status from remote
        String authHeader = CommandUtils.getDpcInterface().getAuthHeader();
        String urlBase = CommandUtils.getDpcInterface().getBaseUrl();
        CommandApi commandInterface = HttpClientFactory.getClient(urlBase).create(CommandApi.class);
        retrofit2.Call<CommandStateBody> getCommand = commandInterface.fetchCommand(authHeader, command.getUrl());
        retrofit2.Response<CommandStateBody> response = callWithRetry(getCommand, command);

        if (response != null && response.isSuccessful() && response.body() != null) {
            String stateString = response.body().getState();
            return parseState(stateString);
        }

        return State.Unknown;
    }

    /**
     * Maps the server's state labels to local states. Any unrecognised label becomes Unknown.
     */
    private static Command.State parseState(String stateString) {
        switch(stateString){
            case "Command Initiated":
                return State.UnAcknowledged;
            case "Command Acknowledged":
                return State.Acknowledged;
            case "Command In Progress":
                return State.InProgress;
            case "Command Scheduled":
                return State.Scheduled;
            case "Command Success":
                return State.Success;
            case "Command Failure":
                return State.Failure;
            case "Command TimeOut":
                return State.TimedOut;
            default:
                return State.Unknown;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static <T> retrofit2.Response<T> callWithRetry(retrofit2.Call<T> call, Command command) {
        // Five retries allow up to six attempts in total, and only I/O failures are retried.
        return performCall(call, command,/*retriesLeft=*/5);
    }

    private static <T> retrofit2.Response<T> performCall(retrofit2.Call<T> call, Command command, int retriesLeft) {
        String tag = "performCall: " + command;
        try {
            Logger.debug(TAG, tag + ": calling API, network retries remaining: " + retriesLeft);
            retrofit2.Response<T> response = call.execute();

            // Success is a 2xx response with a body, or a 204 with none. It clears the cloud error
            // count and persists the command.
            if (response.isSuccessful() && (response.body() != null || response.code() == 204)) {
                Logger.debug(TAG, tag + ": succeed");
                command.setCloudErrorCount(0);
                CommandUtils.getDpcInterface().updateCommand(command);
                return response;
            }

            Logger.debug(TAG, tag + ": " + response.code());
            int count = command.getCloudErrorCount();

            // An unsuccessful HTTP response is not retried here. Instead the count grows by one
            // per failure, and the command is deleted once the count is already above 10. Starting
            // from 0, the twelfth consecutive failed response deletes it.
            if (count > 10) {
                Logger.debug(TAG, tag + ": max attempts exceeded, purging this object");
                CommandUtils.getDpcInterface().deleteCommand(command);
            } else {
                Logger.debug(TAG, tag + ": will try in next run");
                command.setCloudErrorCount(++count);
                CommandUtils.getDpcInterface().updateCommand(command);
            }
            return response;

        } catch (Throwable throwable) {
            Logger.errorWithThrowable(TAG, tag, throwable);
            // Errors other than `IOException` cannot be retried, so the local command is deleted
            // and null returned.
            if (!(throwable instanceof IOException)) {
                Logger.debug(TAG, tag + ": error can not be handled, purging this object");
                CommandUtils.getDpcInterface().deleteCommand(command);
                return null;
            }

            if (retriesLeft == 0) {
                Logger.debug(TAG, tag + ": retries exceeded, giving up");
                return null;
            }

            try {
                // wait before retrying
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupted wait ends the retries and keeps the interrupt flag set.
                Logger.errorWithThrowable(TAG, tag, e);
                Thread.currentThread().interrupt();
                return null;
            }

            // A Retrofit `Call` can run only once, so each retry uses a clone. With `retriesLeft`
            // starting at 5, the sixth consecutive I/O failure returns null.
            return performCall(call.clone(), command, --retriesLeft);
        }
    }

    // wrapper for the compat layer updateState
    public static boolean updateState(Command command, State newState, String message, int progress) {
        // Uses the stored base URL and auth header, unlike `updateStateInternal`, which takes them
        // from the caller.
        return updateStateInternal(command, newState, message, progress,
                CommandUtils.getDpcInterface().getBaseUrl(), CommandUtils.getDpcInterface().getAuthHeader());
    }

    public static boolean updateStateInternal(Command command, State newState, String message, int progress, String urlBase, String authHeader) {
        String tag = "updateState: " + command;

        // Failure records its reason and then falls through to Success. Either way the terminal
        // state is saved locally before any network call, so it persists even if reporting fails.
        switch (newState) {
            case Failure:
                command.setFailureReason(message);
            case Success:
                command.setState(newState);
                CommandUtils.getDpcInterface().updateCommand(command);
                Logger.debug(TAG, tag + ": newState is terminal, saved to local first");
                break;

            default:
                break;
        }

        boolean formal = command.isFormalCommand();
        State localState = command.getState();

        // Non-formal commands skip the remote comparison and go straight to the request switch,
        // where only local bookkeeping happens.
        if (formal) {
            boolean shouldTerminate = false;
            State remoteState = fetchRemoteState(command);

            Logger.debug(TAG, tag + ": local = " + localState.name() + ", remote = " +
                    remoteState + ", target = " + newState.name());

            if (remoteState.equals(State.Unknown)) {
                Logger.debug(TAG, tag + ": failed to get remote state, will try next time");
                return false;
            }

            switch (remoteState) {
                case Failure:
                case Success:
                    Logger.debug(TAG, tag + ": remote already in terminal state, purging this object");
                    shouldTerminate = true;
                    break;
                default:
                    break;
            }

            // When the remote already shows Success or Failure, the local copy is deleted and
            // false is returned, so no new state is sent.
            if (shouldTerminate) {
                CommandUtils.getDpcInterface().deleteCommand(command);
                return false;
            }

            // It counts as up to date only when local, remote and target states are all equal. For
            // example, local and remote InProgress with target Success still sends the update.
            if (localState.equals(remoteState) && newState.equals(remoteState)) {
                Logger.debug(TAG, tag + ": already up to date");
                return true;
            }

        } else {
            Logger.debug(TAG, tag + ": local = " + localState.name() + ", target = " + newState.name());
        }

        retrofit2.Response<CommandStateBody> response;
        CommandApi commandInterface = HttpClientFactory.getClient(urlBase).create(CommandApi.class);

        switch (newState) {
            case Acknowledged:
                if (formal) {
                    retrofit2.Call<CommandStateBody> call = commandInterface.acknowledge(authHeader, command.getUrl());
                    response = callWithRetry(call, command);
                    if (response == null || !response.isSuccessful()) {
                        final FailureBuilder extras = FailureEvents.networkCallExecutionFailure(TAG,
                                "COMMAND",
                                command.getName());
                        LoggerKt.logFailure(tag + " resp :: " + response, extras);
                        return false;
                    }
                }

                // The local state becomes Acknowledged only after the remote acknowledge succeeds,
                // or right away for non-formal commands.
                command.setState(State.Acknowledged);
                CommandUtils.getDpcInterface().updateCommand(command);

                return true;

            case InProgress:
                if(formal) {
                    retrofit2.Call<CommandStateBody> call;
                    if (message == null) {
                        call = commandInterface.reportInProgress(
                                authHeader, command.getUrl(), new CommandExecDetailsBody(progress));
                    } else {
                        call = commandInterface.reportInProgress(
                                authHeader, command.getUrl(), new CommandExecDetailsBody(progress, message));
                    }
                    callWithRetry(call, command);
                }

                // the result of an in-progress update is not checked
                return true;

            // The command is deleted only after a successful report. On failure it stays stored
            // with the terminal state saved above, and false is returned.
            case Success:
                if (formal) {
                    retrofit2.Call<CommandStateBody> call;
                    if (message == null) {
                        call = commandInterface.reportSuccess(
                                authHeader, command.getUrl(), new CommandExecDetailsBody());
                    } else {
                        call = commandInterface.reportSuccess(
                                authHeader, command.getUrl(), new CommandExecDetailsBody(message));
                    }
                    response = callWithRetry(call, command);

                    if (response == null || !response.isSuccessful()) {
                        final FailureBuilder extras = FailureEvents.networkCallExecutionFailure(TAG,
                                "COMMAND",
                                command.getName());
                        LoggerKt.logFailure(tag + " resp :: " + response, extras);
                        return false;
                    }
                }

                CommandUtils.getDpcInterface().deleteCommand(command);

                return true;

            // Same as Success: the failure reason goes into the request body, and the local record
            // is deleted only when the report succeeds.
            case Failure:
                if (formal) {
                    retrofit2.Call<CommandStateBody> call = commandInterface.reportFailed(
                            authHeader, command.getUrl(), new CommandExecDetailsBody(message));
                    response = callWithRetry(call, command);

                    if (response == null || !response.isSuccessful()) {
                        final FailureBuilder extras = FailureEvents.networkCallExecutionFailure(TAG,
                                "COMMAND",
                                command.getName());
                        LoggerKt.logFailure(tag + " resp :: " + response, extras);
                        return false;
                    }
                }

                CommandUtils.getDpcInterface().deleteCommand(command);

                return true;

            // Other states, such as Scheduled or UnAcknowledged, send nothing and report true.
            default:
                Logger.debug(TAG, tag + ": ignoring, got unexpected state: " + newState.name());
                return true;
        }
    }
}
