/*
 * Keeps an in-memory LRU cache of config values and a set of keys already found absent, so that
 * reads can skip the provider query. The callback given to the content observer on the remote
 * config provider URI empties both together. Reads go straight to the cache, while puts take a
 * class-wide lock.
 */
package app.config.observer;

import android.content.Context;
import android.util.LruCache;

import io.esper.remoteconfig.database.RemoteConfigProvider;

import app.config.remote.RemoteConfigConstants;
import app.logging2.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CacheHelper {
    LruCache<String, Object> cache;
    /**
     * Wrapped in a synchronized set so that each add, contains and clear runs under one lock.
     */
    Set<String> missingKeys = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Creates the LRU cache with its default size and registers the content observer
     */

    CacheHelper(Context context) {
        cache = new LruCache<>(RemoteConfigConstants.DEFAULT_PRIORITY_LIMIT);
        // If registration throws SecurityException, the helper still serves cached values, but no
        // observer callback will then clear them.
        try {
            registerObserver(context);
        } catch (SecurityException e) {
            Logger.errorWithThrowable("RemoteConfig : CacheHelper", "CacheHelper: exception occurred", e);
        }
    }

    /*
    Register content  observer for remote config provider
     */
    private void registerObserver(Context context) {
        context.getContentResolver().registerContentObserver(RemoteConfigProvider.CONTENT_URI, true, new RemoteConfigObserver(null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                cache.evictAll();
                missingKeys.clear();
                return Unit.INSTANCE;
            }
        }));
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public boolean isKnownMissing(String key) {
        return missingKeys.contains(key);
    }


    public void put(String key, Object value) {
        synchronized (CacheHelper.class) {
            cache.put(key, value);
        }
    }


    public void markMissing(String key) {
        missingKeys.add(key);
    }
}
