package com.ralrilin.command;

import android.text.TextUtils;

import com.ralrilin.command.Command.State;

import app.logging2.Logger;
/**
 * Entry points for reporting command state. Every route ends in StatusUpdaterHttp.
 */
public class StatusUpdaterCompat {


    private static final String TAG = "StatusUpdaterCompat";

    private static final String nullDetail = null;

    @SuppressWarnings("WeakerAccess")
    public static boolean updateState(Command command, State newState) {
        return updateMessage(command, newState, nullDetail);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean updateProgress(Command command, State newState, int progress) {
        return updateMessageProgress(command, newState, nullDetail, progress);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean updateMessage(Command command, State newState, String message) {
        // Plain message updates always report progress 0.
        return updateMessageProgress(command, newState, message, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean updateMessageProgress(Command command, State newState, String message, int progress) {
        String urlBase = null;
        String authHeader = null;
        // Passing both as null makes updateStatus use the DPC interface's base URL and auth
        // header.
        return updateStatus(command, newState, message, progress, urlBase, authHeader);
    }

    // For non-formal command updates, the url needs to be passed externally
    @SuppressWarnings("WeakerAccess")
    public static boolean updateStatus(Command command, State newState, String message, int progress, String urlBase, String authHeader) {
        String tag = "updateState: " + command;

        Logger.debug(TAG, tag + ": " + command.getState() + " --> " + newState);

        Logger.debug(TAG, "updateState: protocol_force_http is set, "
                + "going through http route");

        // The given endpoint is used only when both urlBase and authHeader are non-empty. If
        // either is null or empty, the defaults apply and the other value is ignored.
        if (!TextUtils.isEmpty(urlBase) && !TextUtils.isEmpty(authHeader)) {
            // For non formal command updates
            return StatusUpdaterHttp.updateStateInternal(command, newState, message, progress, urlBase, authHeader);
        } else {
            return StatusUpdaterHttp.updateState(command, newState, message, progress);
        }
    }

    /**
     * Update command status in cloud
     *
     * @param command Command object on which end point update has to be performed
     * @param newState Updated state
     * @param urlBase Url which has to be used to update the endpoint
     * @param authHeader Authorization header used while communicating with remote server.
     *
     * @return boolean
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean updateEndpoint(Command command, State newState, String urlBase, String authHeader) {
        // Sends no message and progress 0.
        return updateStatus(command, newState, null, 0, urlBase, authHeader);
    }
}
