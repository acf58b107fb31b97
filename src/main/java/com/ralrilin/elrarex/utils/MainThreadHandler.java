/*
 * Passes the main thread's looper to BaseLooperHandler.
 */
package com.ralrilin.elrarex.utils;

import android.os.Looper;

public class MainThreadHandler extends BaseLooperHandler {
    public MainThreadHandler() {
        super(Looper.getMainLooper());
    }
}
