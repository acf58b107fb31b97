/*
 * Supplies coroutine dispatchers through an interface in which every member has a default body, so
 * an implementer that overrides nothing gets Dispatchers.Main, IO and Default. The three get
 * methods are the base. Every alias property and function below calls one of them, so overriding a
 * get method also changes each alias that routes to it.
 */
package io.selvarex.commons

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface DispatcherProvider {
    fun getMainDispatcher() : CoroutineDispatcher
        = Dispatchers.Main

    fun getIoDispatcher() : CoroutineDispatcher
        = Dispatchers.IO

    fun getDefaultDispatcher() : CoroutineDispatcher
        = Dispatchers.Default

    // The same dispatchers under the names the callers use; background work runs on IO.
    val io: CoroutineDispatcher get() = getIoDispatcher()
    val default: CoroutineDispatcher get() = getDefaultDispatcher()
    val dispatcher: CoroutineDispatcher get() = getIoDispatcher()

    fun main(): CoroutineDispatcher = getMainDispatcher()
    fun io(): CoroutineDispatcher = getIoDispatcher()
    fun default(): CoroutineDispatcher = getDefaultDispatcher()
    /**
     * Unlike dispatcher() and the dispatcher property, which both give IO, this alias gives
     * Default.
     */
    fun defaultDispatcher(): CoroutineDispatcher = getDefaultDispatcher()
    fun background(): CoroutineDispatcher = getIoDispatcher()
    fun backgroundDispatcher(): CoroutineDispatcher = getIoDispatcher()
    fun dispatcher(): CoroutineDispatcher = getIoDispatcher()
}
