package io.selvarex.commons

/**
 * Get the instance of [DispatcherProvider] which can be utilised for providing coroutine dispatchers
 */
object DispatcherAccess {
    @JvmStatic
    fun getDispatcherProvider(): DispatcherProvider {
        // Always returns the same shared object, which has the default dispatchers.
        return DefaultDispatcherProvider
    }

    /** The same provider, under the names the callers use. */
    @get:JvmName("dispatcherProvider")
    @JvmStatic
    val dispatcherProvider: DispatcherProvider
        get() = getDispatcherProvider()

    @JvmStatic
    fun getInstance(): DispatcherProvider = getDispatcherProvider()

    @JvmStatic
    fun getDispatchers(): DispatcherProvider = getDispatcherProvider()

    @JvmStatic
    fun provider(): DispatcherProvider = getDispatcherProvider()
}
