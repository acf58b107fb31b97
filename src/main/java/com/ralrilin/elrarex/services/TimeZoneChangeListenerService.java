/*
 * Keeps a TimeZoneChangeReceiver registered while the service runs. Each start command registers
 * it on a background task unless it is already registered, and releaseResources unregisters it.
 * The registered flag, checked under lock, prevents registering or unregistering twice.
 */
package com.ralrilin.elrarex.services;

import android.content.Intent;
import android.os.IBinder;

import app.logging2.Logger;
import com.ralrilin.elrarex.receivers.TimeZoneChangeReceiver;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.BaseService;

public class TimeZoneChangeListenerService extends BaseService {

    private static final String LOG_TAG = "TimeZoneChangeListenerService";

    private TimeZoneChangeReceiver receiver;
    private Boolean registered = false;

    @Override
    public void releaseResources(){
        synchronized (lock) {
            if(registered) {
                receiver.unregister();
                registered = false;
            }
        }
    }

  @Override
  protected void onServiceStop(){
      super.onServiceStop();
        synchronized (lock) {
            synchronized (registered) {
                if (!registered) {
                    Logger.debug(LOG_TAG,"onStartCommandInBackground: registering receiver");
                    receiver.registerWithHandler();
                    registered = true;
                } else {
                    Logger.info(LOG_TAG,"onStartCommandInBackground: receiver already registered");
                }
            }
        }
    }

    private final Object lock = new Object();


    @Override
    public void onCreate(){
        super.onCreate();
        Logger.debug(LOG_TAG,"onCreate");
        // Created in onCreate, before any start command, so both the register and unregister paths
        // have a receiver.
        receiver = new TimeZoneChangeReceiver(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Logger.debug(LOG_TAG,"onStartCommand");
        ExecutorUtils.runDefault(this::onServiceStop);
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
