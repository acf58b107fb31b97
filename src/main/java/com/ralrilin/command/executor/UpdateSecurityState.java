package com.ralrilin.command.executor;

import android.content.Context;
import android.content.Intent;

import com.ralrilin.command.Command;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.selvarex.commons.CommonConstants;

/**
 * UpdateSecurityState is a command executor class, it implements the abstract methods from
 * {@link AbstractExecuter}
 *
 * Sends an intent to DPC to initiate fetching of Security State and updating the data model.
 *
 */

public class UpdateSecurityState extends AbstractExecuter {

    public UpdateSecurityState(Context context) {
        super(context);
    }

    @Override
    protected String getTag() {
        return "UpdateSecurityState";
    }

    /**
     * Success is reported as soon as the intent is passed on, not after the security state has
     * been fetched or the data model updated.
     */
    @Override
    public void executeImpl(Command command, Callback callback) {
        Intent intent = new Intent(CommonConstants.DpcEvent.UPDATE_SECURITY_STATE.name());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        callback.onSuccess();
    }

}
