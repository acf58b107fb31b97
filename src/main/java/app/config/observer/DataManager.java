package app.config.observer;

import android.content.Context;
import android.text.TextUtils;

import io.esper.remoteconfig.network.ConfigModel;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

public class DataManager {
    Context context;
    DatabaseHelper database;
    CacheHelper cache;

    DataManager(Context context, CacheHelper cache, DatabaseHelper database) {
        this.database = database;
        this.cache = cache;
        this.context = context;
        Logger.debug("RemoteConfig: DataManager", "DataManager initalize done");
    }

    /**
     * This caches a Boolean, while the other getters cache the raw String and cast to String on a
     * hit, so one key should always be read through the same kind of getter.
     */
    protected boolean getBoolean(String key, boolean defaultValue) {
        // Return value from cache if cache contain it
        Object cached = cache.get(key);
        if (cached != null) {
            return (Boolean) cached;
        }

        // Return default value if it is known that value is not exist
        if (cache.isKnownMissing(key)) {
            return defaultValue;
        }

        // Null and empty text are both treated as no value.
        String json = database.getValue(context, key);

        if (!TextUtils.isEmpty(json)) {
            // Any text other than "true", ignoring case, parses as false rather than the default;
            // for example "yes" gives false.
            cache.put(key, Boolean.parseBoolean(json));
            return Boolean.parseBoolean(json);
        }

        // The key keeps returning the default until the content observer clears the missing set.
        cache.markMissing(key);

        return defaultValue;
    }

    /**
     * The raw string is cached, so a malformed value is parsed again on every call. Only the first
     * failure, read from the database, is logged; later hits return the default silently.
     */
    public double getDouble(String key, double defaultValue) {
        // Return value from cache if cache contain it
        Object cached = cache.get(key);
        if (cached != null) {
            try {
                return Double.parseDouble((String) cached);
            }catch (NumberFormatException e){
                return defaultValue;
            }
        }

        // Return default value if it is known that value is not exist
        if (cache.isKnownMissing(key)) {
            return defaultValue;
        }

        String value = database.getValue(context, key);

        if (!TextUtils.isEmpty(value)) {
            cache.put(key, value);
            try {
                return Double.parseDouble(value);
            }catch (NumberFormatException e){
                LoggerKt.logFailureThrowable("getDouble NumberFormatException", e, FailureEvents.handledRuntimeExceptionFailure("RemoteConfig: DataManager", "Remote Config", null));

                return defaultValue;
            }
        }

        cache.markMissing(key);

        return defaultValue;
    }

    /**
     * Return int value from cache if available else from database
     */
    protected int getInt(String key, int defaultValue) {

        // Return value from cache if cache contain it
        Object cached = cache.get(key);
        if (cached != null) {
            // Same as getDouble: unparsable text stays cached and yields the default on every hit.
            try {
                return Integer.parseInt((String) cached);
            }catch (NumberFormatException e){
                return defaultValue;
            }
        }
        // Return default value if it is known that value is not exist
        if (cache.isKnownMissing(key)) {
            return defaultValue;
        }

        String value = database.getValue(context, key);

        if (!TextUtils.isEmpty(value)) {
            cache.put(key, value);
            try {
                return Integer.parseInt(value);
            }catch (NumberFormatException e){
                LoggerKt.logFailureThrowable("getInt NumberFormatException", e, FailureEvents.handledRuntimeExceptionFailure("RemoteConfig: DataManager", "Remote Config", null));

                return defaultValue;
            }
        }

        cache.markMissing(key);

        return defaultValue;
    }

    /**
     * Return long value from cache if available else from database
     */
    protected long getLong(String key, long defaultValue) {

        // Return value from cache if cache contain it
        Object cached = cache.get(key);
        if (cached != null) {
            try {
                return Long.parseLong((String) cached);
            }catch (NumberFormatException e){
                return defaultValue;
            }
        }
        // Return default value if it is known that value is not exist
        if (cache.isKnownMissing(key)) {
            return defaultValue;
        }

        String value = database.getValue(context, key);

        if (!TextUtils.isEmpty(value)) {
            cache.put(key, value);
            try {
                return Long.parseLong(value);
            }catch (NumberFormatException e){
                LoggerKt.logFailureThrowable("getLong NumberFormatException", e, FailureEvents.handledRuntimeExceptionFailure("RemoteConfig: DataManager", "Remote Config", null));

                return defaultValue;
            }
        }

        cache.markMissing(key);

        return defaultValue;
    }

    /**
     * A cached Boolean comes back as "true" or "false" through String.valueOf.
     */
    protected String getString(String key, String defaultValue) {

        // Return value from cache if cache contain it
        Object cached = cache.get(key);
        if (cached != null)
            return String.valueOf(cached);


        // Return default value if it is known that value is not exist
        if (cache.isKnownMissing(key)) {
            return defaultValue;
        }

        String value = database.getValue(context, key);

        if (!TextUtils.isEmpty(value)) {
            cache.put(key, value);
            return value;
        }

        cache.markMissing(key);

        return defaultValue;
    }

    protected void applyConfig(ConfigModel configResponseModel) {
        database.writeData(context,configResponseModel);
    }
}
