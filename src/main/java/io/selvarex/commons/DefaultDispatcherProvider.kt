/*
 * Uses every default dispatcher that DispatcherProvider defines, with no overrides.
 */
package io.selvarex.commons

object DefaultDispatcherProvider : DispatcherProvider
