/*
 * Reports a command's outcome to local listeners, using the command id as the broadcast action so
 * each listener gets only its own command. broadcastCommandStatus first stores the outcome in the
 * database; the wait-for-reboot variant only broadcasts.
 */
package com.ralrilin.elrarex.utils;

import android.content.Context;
import android.content.Intent;

import app.logging2.Logger;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.Command;
import com.ralrilin.command.CommandDao;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CommandStatusUtils {

    private static final String LOG_TAG = "CommandDPCUtils";

    public static void broadcastCommandStatus(Context context, long commandId, boolean success, String message) {
        CommandDao commandDao = SelvarexApplication.getDatabase().getCommandDao();
        Command command = commandDao.getById(commandId);
        // An unknown id ends here: nothing is stored and no broadcast is sent.
        if (command == null) {
            Logger.debug(LOG_TAG, "broadcastCommandStatus: command not found");
            return;
        }

        Logger.debug(LOG_TAG, "broadcastCommandStatus: " + command);

        command.setState(success ? Command.State.Success : Command.State.Failure);
        // The message is stored as the failure reason even when success is true.
        command.setFailureReason(message);
        commandDao.update(command);

        // For commandId 42 the action string is "42".
        Intent intent = new Intent(String.valueOf(commandId));
        intent.putExtra("inProgress", false);
        intent.putExtra("success", success);
        intent.putExtra("reason", message);
        intent.putExtra("id", commandId);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void updateCommandAsWaitForReboot(Context context, long commandId) {
        Logger.debug(LOG_TAG, "updateCommandAsWaitForReboot: " + commandId);

        Intent intent = new Intent(String.valueOf(commandId));
        intent.putExtra("id", commandId);
        intent.putExtra("waitingForReboot", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
