/*
 * Bound service that gives clients a Messenger wrapping ManagedConfigurationsHandler; onCreate
 * builds the messenger before onBind hands out its binder.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

public class ManagedConfigurationsProxy extends Service {

    private Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

    @Override
    public void onCreate() {
        this.messenger = new Messenger(new ManagedConfigurationsHandler(getApplicationContext()));
    }
}
