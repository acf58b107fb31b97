/*
 * Stand-in for a class of Google's dpcsupport library (not served): the message handler behind
 * ManagedConfigurationsProxy. The managed-configurations protocol of Google's apps is not rebuilt;
 * this plain stand-in logs and ignores the messages it gets.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ManagedConfigurationsHandler extends Handler {
    ManagedConfigurationsHandler(Context context) {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        Log.i("dpcsupport", "managed configurations message ignored: " + msg.what);
    }
}
