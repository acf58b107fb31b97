/*
 * Bound service whose onBind returns a single SdkBinder. It holds the state that the binder and
 * its callbacks share: a static map of app-op results by request key, a static monitor lock, and a
 * counter that keeps those keys distinct.
 */
package com.ralrilin.elrarex.services;

import android.content.Intent;
import android.os.IBinder;

import com.ralrilin.sdk.SdkService;

import io.selvarex.commons.BaseService;

import java.util.HashMap;

/*
SDK service that can be invoked by IPC clients.
*/
public class EsperSDKService extends BaseService {

    private final String tag = "EsperSDKService";

    static final HashMap<String, String> appOpModeResults = new HashMap<>();

    private static final Object lock = new Object();

    static Object getLock() { return lock; }

    public EsperSDKService() {
    }

    public SdkService.Stub binder = new SdkBinder(this);

    long requestCounter = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
