package com.ralrilin.elrarex.database;

import android.content.Context;

import remoteconfig.RemoteManager;

/**
 * Keeps the device's stored configuration in step with the server once settings have been
 * applied. Only the application context is kept.
 */
public class DatabaseHelper {
    private static volatile DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the device configuration from the server and stores it, unless the last sync is
     * more recent than the configured threshold.
     */
    public void syncDeviceConfig() {
        RemoteManager.getInstance(context).syncConfig();
    }
}
