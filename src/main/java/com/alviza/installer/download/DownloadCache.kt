/*
 * Keeps DownloadImpl instances in memory, keyed by URL, in two maps: one for content downloads and
 * one for every other type. Callers can thus find an existing download again. Both maps are plain
 * HashMaps created lazily on first access.
 */
package com.alviza.installer.download

object DownloadCache {
    private val objectCacheMap: HashMap<String, DownloadImpl> by lazy { HashMap() }
    private val contentObjectCacheMap: HashMap<String, DownloadImpl> by lazy { HashMap() }


    fun get(target: String): DownloadImpl? {
        // The object cache is checked first, so a key present in both maps returns the
        // object-cache entry.
        return getObjectCache()[target]
            ?: getContentObjectCache()[target]
    }

    fun findByContentHash(contentHash: String): DownloadImpl? {
        // Scans only the content map linearly and returns the first match, or null.
        return getContentObjectCache().values.firstOrNull{
            it.getContentInfoValue() == contentHash
        }
    }


    // download type 7 is kept in the content cache, every other type in the object cache
    fun put(url: String, impl: DownloadImpl, downloadType: Int) {
        if (downloadType != 7) {
            getObjectCache()[url] = impl
        } else {
            getContentObjectCache()[url] = impl
        }
    }

    fun clear() {
        // Running downloads are stopped before both maps are emptied, so no cleared entry keeps
        // transferring.
        for(download in getObjectCache().filter { it.value.isInitialized() && it.value.getState() == Download.DownloadState.RUNNING }.values)
            download.stop()

        for(download in getContentObjectCache().filter { it.value.isInitialized() && it.value.getState() == Download.DownloadState.RUNNING }.values)
            download.stop()

        getObjectCache().clear()
        getContentObjectCache().clear()
    }
    fun getAll() = getObjectCache().values + getContentObjectCache().values
    private fun getObjectCache(): HashMap<String, DownloadImpl> {
        return objectCacheMap
    }

    private fun getContentObjectCache(): HashMap<String, DownloadImpl> {
        return contentObjectCacheMap
    }


    /**
     * Returns the live map, so changes made by the caller alter the cache.
     */
    fun getCache(downloadType: Int): HashMap<String, DownloadImpl> {
        return  when(downloadType){
            7 -> getContentObjectCache()
            else -> getObjectCache()
        }
    }

}
