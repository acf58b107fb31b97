package io.selvarex.commons

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface DispatcherProvider {
    /**
     * Defaults return the standard Dispatchers, and implementers may override any of them.
     */
    fun getMainDispatcher() : CoroutineDispatcher
        = Dispatchers.Main

    fun getIoDispatcher() : CoroutineDispatcher
        = Dispatchers.IO

    fun getDefaultDispatcher() : CoroutineDispatcher
        = Dispatchers.Default
}
