/*
 * Keeps one process-wide, two-tier in-memory LRU cache of grouped key-value data in front of the
 * persistent store EsperSharedDataHelper. Writes go to the cache tiers and to the store, but reads
 * are answered from the cache alone. A content observer on the store's base URI evicts the
 * matching entry whenever a change is reported, so a later read misses. New entries land in the
 * pending tier and are promoted to the primary tier on their first read. All cache access locks on
 * the class object.
 */
package io.selvarex.commons

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.util.LruCache
import app.logging2.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SharedDataCacheHelper private constructor(context: Context) {

    companion object {
        @Volatile
        private var instance: SharedDataCacheHelper? = null

        /**
         * Double-checked locking on the volatile field builds the instance once, and it keeps the
         * application context rather than the caller's.
         */
        fun getInstance(context: Context): SharedDataCacheHelper {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SharedDataCacheHelper(context.applicationContext)
                    }
                }
            }
            return instance!!
        }

    }

    private val mainCacheSize = 100
    private val secondaryCacheSize = 150
    private var primaryCache: LruCache<String, Any>
    private var pendingCache: LruCache<String, Any>
    private val store: EsperSharedDataHelper

    init {
        //on initialization, register change observer for watching any updates in the data
        try {
            registerChangeObserver(context)
        } catch (e: SecurityException) {
            Logger.errorWithThrowable("EsperSharedDataCacheHelper", "init: security exception occurred", e)
        }

        // Both sizes count entries (100 and 150) because LruCache's default sizeOf counts each
        // entry as 1.
        primaryCache = LruCache(mainCacheSize)
        pendingCache = LruCache(secondaryCacheSize)

        store = EsperSharedDataHelper(context)
    }

    private fun makeKey(group: String, key: String): String {
        // Flattens the two names into one cache key, so group "wifi" and key "ssid" give
        // "wifi.ssid".
        return "$group.$key"
    }

    private fun registerChangeObserver(context: Context) {

        context.contentResolver.registerContentObserver(
            EsperSharedDataHelper.getBaseUri(), true,
            object : ContentObserver(null) {
                // The second path segment is taken as the group and the last segment as the key,
                // so a path /a/wifi/ssid evicts "wifi.ssid"; shorter or null paths are ignored.
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    super.onChange(selfChange, uri)
                    if (uri == null) return
                    val path = uri.pathSegments
                    val group = path.getOrNull(1)
                    val key = path.lastOrNull()
                    if (group == null || key == null) return
                    remove(group, key)
                }
            }
        )
    }

    fun clear(dataGroup: String) {
        // Runs on the IO dispatcher and returns before eviction finishes.
        CoroutineScope(Dispatchers.IO).launch {
            removeGroup(dataGroup)
        }
    }

    fun removeGroup(dataGroup: String) {
        // Only evicts keys the store lists for the group right now; the store itself is not
        // changed.
        store.getAll(dataGroup).keys.forEach {
            remove(dataGroup, it)
        }
    }

    fun get(group: String, key: String): Any? {
        synchronized(SharedDataCacheHelper::class.java) {
            val cacheKey = makeKey(group, key)
            // A primary hit returns at once; a pending hit is moved into primary; a miss returns
            // null without reading the store.
            var returnValue = primaryCache.get(cacheKey)
            if (returnValue != null) return returnValue
            returnValue = pendingCache.get(cacheKey)
            if (returnValue == null) return null
            primaryCache.put(cacheKey, returnValue)
            pendingCache.remove(cacheKey)

            return returnValue
        }
    }

    fun put(group: String, key: String, value: Any?, callback: UpdateCallback? = null) {
        synchronized(SharedDataCacheHelper::class.java) {

            val cacheKey = makeKey(group, key)

            if (value != null) {
                // The lookup also refreshes the entry's recency; a key already in primary is
                // updated there, otherwise it goes to pending.
                val isLatest = (primaryCache.get(cacheKey) != null)

                if (isLatest) {
                    // Caches the value's string form, unlike putInMemory, which keeps the object
                    // itself.
                    primaryCache.put(cacheKey, value.toString())
                } else {
                    pendingCache.put(cacheKey, value.toString())
                }
            } else {
                // A null value evicts the key from both tiers; the lock is reentrant, so nesting
                // remove is allowed.
                remove(group, key)
            }

            // The store is written for null and non-null values alike, and the callback fires from
            // the store's completion.
            store.putValue(group, key, value) { callback?.onComplete() }
        }
    }

    fun remove(group: String, key: String) {
        synchronized(SharedDataCacheHelper::class.java) {
            val cacheKey = makeKey(group, key)
            primaryCache.remove(cacheKey)
            pendingCache.remove(cacheKey)
        }
    }

    fun putInMemory(group: String, key: String,  value: Any) {
        synchronized(SharedDataCacheHelper::class.java) {
            // Only the primary tier is written and nothing is persisted.
            primaryCache.put(makeKey(group, key), value)
        }
    }
}
