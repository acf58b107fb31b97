package com.ralrilin.command.executor;

import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

public class Lock extends AbstractExecuter
{
    private static final String TAG = "Lock";

    public Lock(Context context)
    {
        super(context);
    }

    @Override
    public void executeImpl(Command command, Callback callback) {

        // Success is reported as soon as lockDevice returns; nothing confirms the device actually
        // locked.
        CommandUtils.getDpcInterface().lockDevice(context);
        callback.onSuccess();
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
