/*
 * Thin facade over DataManager: each typed getter forwards its key and default, and update passes
 * a fetched ConfigModel on to be written. A subclass must set context and call initializeStorage
 * before any getter or update, because manager stays null until then.
 */
package app.config.observer;

import android.content.Context;

import io.esper.remoteconfig.network.ConfigModel;

import app.logging2.Logger;

public class DataAdapter {
    public Context context;
    DataManager manager;

    public boolean getBoolean(String key, boolean defaultValue) {
        return manager.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return manager.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return manager.getLong(key, defaultValue);
    }

    public double getDouble(String key, double defaultDouble) {
        return manager.getDouble(key, defaultDouble);
    }

    public String getString(String key) {
        // Passing a null default means an absent or empty stored value comes back as null.
        return getStringWithDefault(key,null);
    }

    public String getStringWithDefault(String key, String defaultString) {
        return manager.getString(key,defaultString);
    }

    protected void initializeStorage() {
        /*
         * Creating objects for the cache and database helpers
         */
        CacheHelper cache = new CacheHelper(context);
        DatabaseHelper database = new DatabaseHelper();

        // One CacheHelper and DatabaseHelper pair serves every later read, so cached values last
        // as long as this adapter.
        manager = new DataManager(context, cache, database);
        Logger.debug("RemoteConfig : DataAdapter", "initializeStorage init called");
    }

    public void update(ConfigModel configResponseModel) {
        manager.applyConfig(configResponseModel);
    }
}
