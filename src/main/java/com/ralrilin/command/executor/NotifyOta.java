package com.ralrilin.command.executor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.control.OtaConstants;
import com.ralrilin.command.models.CommandNameBody;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import io.selvarex.commons.CommonConstants;

import app.analytics.core.FailureEvents;

import static app.sync.LoggerKt.logFailure;

/**
 * Hands the OTA payload in "meta_data" to the updater app by explicit broadcast. The result
 * arrives through monitorStatus.
 */
public class NotifyOta extends AbstractExecuter
{
    private static final String TAG = "NotifyOta";

    public NotifyOta(Context context) {
        super(context);
    }

    @Override
    public void executeImpl(Command command, Callback callback){

        // Rejected before the payload is even read when the device is in launcher-less mode.
        if (CommandUtils.getDpcInterface().isLauncherLessMode(context)) {
            logFailure(formatMessage("Command is unsupported in launcher-less mode", command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("Command is unsupported in launcher-less mode");
            return;
        }

        final String otaString = command.getParams().get("meta_data");

        if(TextUtils.isEmpty(otaString)) {
            logFailure(formatMessage("OTA payload not provided", command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("OTA payload not provided");
            return;
        }

        boolean isUpdaterPresent = CommandUtils.getDpcInterface().isPackageInstalled(context, "io.selvarex.shoonyaosupdater")
                || CommandUtils.getDpcInterface().isPackageInstalled(context, "test.selvarex.shoonyaosupdater");

        if (!isUpdaterPresent) {
            logFailure(formatMessage("Northwind Updater not present on this device", command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("Northwind Updater not present on this device");
            return;
        }

        Gson gsonHelper = new Gson();
        // Only the name is taken from the parsed payload. It is stored together with the command
        // id; the full payload is sent unchanged.
        CommandNameBody commandNameBody = gsonHelper.fromJson(otaString, CommandNameBody.class);
        String commandName = commandNameBody.getName();
        CommandUtils.getDpcInterface().setOtaCommand(context, commandName, command.getId());


        Intent intent = new Intent(OtaConstants.OTA_ACTION);
        ComponentName cn = new ComponentName("io.selvarex.shoonyaosupdater", "io.selvarex.shoonyaosupdater" +
                    ".receivers.UpdateReceiver");


        intent.putExtra("incomingOtaData", otaString);

        intent.setComponent(cn);

        // Registered before the broadcast so the updater's reply is not missed.
        monitorStatus(command, callback);

        // The OTA_IN_PROGRESS event with state INITIATED goes out before the updater is contacted.
        Intent prepareIntent = new Intent(CommonConstants.DpcEvent.OTA_IN_PROGRESS.name());
        prepareIntent.putExtra("otaState", CommonConstants.TaskStatus.INITIATED.name());
        LocalBroadcastManager.getInstance(context).sendBroadcast(prepareIntent);

        // The explicit component means only the named receiver gets the payload.
        context.sendBroadcast(intent);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
