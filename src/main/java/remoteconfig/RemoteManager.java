package remoteconfig;

import android.content.Context;

import app.config.observer.DataAdapter;
import app.config.remote.ConfigSource;
import app.config.remote.RemoteConfigConstants;
import remoteconfig.sync.SyncAndSaveConfig;
import app.logging2.Logger;

/**
 * Process-wide singleton that links DataAdapter storage to a SyncAndSaveConfig syncer, both built
 * from the application context. The ConfigSource is held statically and read by the syncer, so
 * setProvider must run before a sync can reach the network.
 */
public class RemoteManager extends DataAdapter {
    private static final Object lock = new Object();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile RemoteManager instance = null;
    SyncAndSaveConfig syncer;
    static private ConfigSource provider;
    private RemoteManager(Context context) {
        this.context = context.getApplicationContext();
        Logger.debug("RemoteConfig: RemoteManager", "RemoteManager: init called");
        initializeStorage();
        syncer = new SyncAndSaveConfig(context.getApplicationContext());
    }

    public static RemoteManager getInstance(Context context) {
        if(instance==null){
            synchronized (lock) {
                if (instance==null) {
                    instance = new RemoteManager(context);
                }
            }
        }
        return instance;
    }

    static public void setProvider(Context context, ConfigSource remoteConfigApiProvider) {
        // Creates the singleton first, so storage exists before any sync uses the provider.
        getInstance(context);
        provider = remoteConfigApiProvider;

    }

    static public ConfigSource getProvider() {
        return provider;
    }

    public void syncConfig() {
        // The sync interval is itself a remote config value and falls back to the default
        // threshold.
        syncer.doWork(this.getLong(RemoteConfigConstants.SYNC_THRESHOLD_KEY, RemoteConfigConstants.DEFAULT_SYNC_THRESHOLD_MS));
    }
}
