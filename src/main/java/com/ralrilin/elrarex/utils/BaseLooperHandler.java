package com.ralrilin.elrarex.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A Handler on the given looper that also serves as an Executor, for platform calls that take one.
 */
public class BaseLooperHandler extends Handler implements Executor {
    public BaseLooperHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void execute(Runnable command) {
        post(command);
    }
}
