package io.selvarex.commons

/**
 * Get the instance of [DispatcherProvider] which can be utilised for providing coroutine dispatchers
 */
fun getDispatcherProvider(): DispatcherProvider {
    // Always returns the same shared object, which has the default dispatchers.
    return DefaultDispatcherProvider
}
